/*
 * Binds a list of ArticleData questions into cards. For each question it shows the photo, decoded
 * HTML text with clickable links without underlines, the author, the id and either a date or a day
 * label. The layout variant is chosen from the "colors" preference each time a holder is created.
 * A long press offers a single delete action: it calls Feed.openDialog with the card's id and
 * removes the row from the shared list. The Roboto typeface is loaded once in the constructor and
 * reused for every bind.
 */
package me.slon.slon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyQuestionsAdapter extends RecyclerView.Adapter<MyQuestionsAdapter.QuestionViewHolder> {

    /**
     * The adapter works on this list in place: removeAt deletes from it, so the caller's list
     * changes too.
     */
    List<ArticleData> questions;
    private Context context;
    private String colorsSetting;
    private Typeface typeface;

    public MyQuestionsAdapter(List<ArticleData> questions, Context context) {
        this.questions = questions;
        this.context = context;
        String myFontString = "fonts/Roboto-Regular.ttf";
        this.typeface = Typeface.createFromAsset(context.getAssets(), myFontString);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        bindQuestion(holder, position);
    }

    public void bindQuestion(final QuestionViewHolder holder, int position) {
        ArticleData question = questions.get(position);
        Picasso.with(this.context).load(question.getPhotoUrl()).into(holder.userPhoto);
        // The stored text is decoded by decodeText before HTML parsing. LinkMovementMethod makes
        // the resulting links clickable.
        holder.questionText.setText(Html.fromHtml(decodeText(question.getQuestionText())));
        holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.questionText.setTypeface(typeface);
        // Must run after setText, because it rewrites the spans already in the TextView's text.
        makeLinksNoUnderline(holder.questionText);

        holder.dateText.setText(question.getDate());
        holder.fromLoginText.setText(question.getLogin());
        holder.idText.setText(question.getId());
        holder.idsText.setText(question.getId());

        // Holders are recycled, so each branch sets the visibility of all three views explicitly.
        // A flag of "1" shows the day label and never the report row. Otherwise the date shows,
        // and the report row appears only when visibility is "INVISIBLE".
        if (question.getFlag().equals("1")) {
            holder.dateText.setVisibility(View.GONE);
            holder.dayText.setVisibility(View.VISIBLE);
            holder.reportLayout.setVisibility(View.GONE);

        } else {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dayText.setVisibility(View.GONE);
            if (question.getVisibility().equals("INVISIBLE")) {
                holder.reportLayout.setVisibility(View.VISIBLE);
            } else {
                holder.reportLayout.setVisibility(View.GONE);
            }
        }

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                String delete = context.getResources().getString(R.string.context_delete);
                View parent = (View) v.getParent();
                // The id is read from the genId view inside the card's parent, which
                // onBindViewHolder last filled. It therefore matches the row as bound at the time
                // of the press.
                TextView idv = (TextView) parent.findViewById(R.id.genId);
                final String id = idv.getText().toString();

                final CharSequence[] actions = {delete};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Feed) context).openDialog(id);
                        // The context must be a Feed, because it is cast to Feed here. The row is
                        // removed at the holder's current adapter position rather than at the
                        // position captured during binding.
                        holder.removeAt(holder.getAdapterPosition());
                    }
                });

                builder.show();
                return true;
            }
        });
    }

    public QuestionViewHolder createHolder(ViewGroup viewGroup, int viewType) {

        SharedPreferences preferences = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorsSetting = preferences.getString("colors", "");

        // An empty value or "off" selects the plain layout. Any other stored value selects the
        // colored one.
        if(colorsSetting.equals("") || colorsSetting.equals("off") || colorsSetting.equals(null)){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myquestions_list, viewGroup, false);
            return new QuestionViewHolder(view);
        }else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myquestions_list_colored, viewGroup, false);
            return new QuestionViewHolder(view);
        }

    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView userPhoto;
        public TextView questionText;
        public TextView fromLoginText;
        public TextView idText;
        public TextView idsText;
        public TextView dateText;
        public CardView cardView;
        public TextView dayText;
        public LinearLayout reportLayout;

        public QuestionViewHolder(View view) {
            super(view);
            userPhoto = (CircleImageView) view.findViewById(R.id.genUserPhoto);
            questionText = (TextView) view.findViewById(R.id.genQuestion);
            fromLoginText = (TextView) view.findViewById(R.id.genFromlogin);
            idText = (TextView) view.findViewById(R.id.genId);
            idsText = (TextView) view.findViewById(R.id.genIds);
            dateText = (TextView) view.findViewById(R.id.genDate);
            cardView = (CardView) view.findViewById(R.id.cardRview);
            dayText = (TextView) view.findViewById(R.id.quesDay);
            reportLayout = (LinearLayout) view.findViewById(R.id.report);
        }

        /**
         * After removing the item, notifyItemRangeChanged rebinds the rows from position onward so
         * their positions stay current.
         */
        public void removeAt(int position) {
            questions.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, questions.size());
        }
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        /**
         * super applies the normal link colour and underline, then the underline alone is turned
         * off.
         */
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Copies the text into a SpannableString and swaps each URLSpan for one with the same URL and
     * range that draws without an underline. The result is set back on the TextView.
     */
    private void makeLinksNoUnderline(TextView textView) {
        Spannable spanText = new SpannableString(textView.getText());
        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spanText.setSpan(span, start, end, 0);
        }
        textView.setText(spanText);
    }

    private String decodeText(String questionText){


        // URL-decodes first (plus becomes a space, %XX becomes a character), then resolves Java
        // escapes. For example, "Hi%21+%5Cn" becomes "Hi! \n" with a literal backslash, then "Hi!
        // " followed by a real newline.
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(questionText));
    }

}
