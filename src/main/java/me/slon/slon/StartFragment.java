/*
 * Inflates the first start page, paints its welcome text with a gradient, shows the name passed in
 * the host activity's intent, and hands the button press to the host, which moves to the next
 * page.
 */
package me.slon.slon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StartFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_start_1, container, false);
        TextView txt = (TextView) rootView.findViewById(R.id.welcomeClub);
        // Horizontal gradient along y = 600, from gr1 at x 0 to cyan at x 1200 px. MIRROR reflects
        // it past that span, so text wider than 1200 px fades back toward gr1.
        LinearGradient gradient = new LinearGradient(0.f, 600.f, 1200.f, 600.f, new int[]{getResources().getColor(R.color.gr1), Color.CYAN}, new float[]{0, 1}, Shader.TileMode.MIRROR);
        txt.getPaint().setShader(gradient);

        // The "name" extra comes from the intent that started the host activity.
        Intent intent = getActivity().getIntent();
        final String name = intent.getStringExtra("name");

        TextView nameView = (TextView) rootView.findViewById(R.id.startName);
        nameView.setText(name);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.start2);

        // The cast requires getActivity() to return a Start; any other host throws ClassCastException on
        // click.
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Start) getActivity()).goToSecondPage();
                    }
                }
        );
        return rootView;
    }
}
