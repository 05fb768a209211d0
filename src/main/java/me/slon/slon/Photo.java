/*
 * Full-screen viewer that loads one image named by the launching intent and lets the user save it
 * to shared storage. onCreate attaches a top swipe-back layout and maps the "pictype" extra to a
 * server folder. It builds the image address from that folder and the "photourl" extra, or loads
 * the extra directly for "giddy", and hides the progress bar when loading ends either way. The
 * dots button writes the displayed bitmap as a JPEG under the public Pictures directory and
 * registers it with MediaStore, asking for storage permission first if it is not granted.
 */
package me.slon.slon;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Photo extends Activity {

    private ImageView photoView;
    private String imageUrl, photoFolder, fileName;
    private ProgressBar progressBar;

    /**
     * The context must be an Activity because of the casts. When a rationale is due, a dialog is
     * shown first and the request is made only from its positive button; both paths use request
     * code 1.
     */
    private static void requestStoragePermission(final Context context){
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.perm_1))
                    .setPositiveButton(context.getResources().getString(R.string.perm_2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the same slide animation used on entry, then finishes.
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Animation
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // The swipe-back wrapper is attached at the top and owns the content view, so the layout
        // is set through it; the findViewById calls below work only after that.
        com.hannesdorfmann.swipeback.SwipeBack layout = com.hannesdorfmann.swipeback.SwipeBack
                    .attach(this, com.hannesdorfmann.swipeback.Position.TOP);

        layout.setContentView(R.layout.photo).setSwipeBackView(R.layout.swipe_v);
        photoView = (ImageView) this.findViewById(R.id.photoView);
        photoView.setAdjustViewBounds(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBarPicasso);
        progressBar.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);

        // get image URL
        Intent i = getIntent();
        // Both extras are required: a null url fails at toLowerCase and a null type fails at the
        // switch.
        String url = i.getStringExtra("photourl");
        String type = i.getStringExtra("pictype");

        // strip the thumbnail prefix
        if (url.toLowerCase().contains("thumb")) {
            // Any URL containing "thumb", in any letter case, loses its first six characters;
            // "thumb_a.jpg" becomes "a.jpg".
            fileName = url.substring(6);
        } else {
            fileName = url;
        }

        // "giddy" matches no case here. It never needs photoFolder, because it loads the URL
        // directly below.
        switch (type) {
            // Maps the picture type to the server folder name used to build the address below.
            case "photo":
                photoFolder = "photos";
                break;

            case "profile":
                photoFolder = "users";
                break;

            case "cover":
                photoFolder = "covers";
                break;

            case "media":
                photoFolder = "media";
                break;

            case "groupmedia":
                photoFolder = "groupmedia";
                break;
        }

        // add image to the view
        com.squareup.picasso.RequestCreator callPicasso;
            if (type.equals("giddy")) {
                callPicasso = com.squareup.picasso.Picasso.with(this).load(Uri.parse(url));
            } else {
                // The address is the fixed upload base, then the folder, then the file name; type
                // "cover" with "thumb_a.jpg" ends in "covers/a.jpg".
                imageUrl = "https://media-host.example/uploads/" + photoFolder + "/" + fileName;
                callPicasso = com.squareup.picasso.Picasso.with(this).load(imageUrl);
            }

            // The bar is hidden on both success and error, so a failed load does not leave it
            // spinning.
            callPicasso.into(photoView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }

            });


        ImageView blackClose = (ImageView) findViewById(R.id.blackClose);
        blackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without the custom transition that the back button applies.
                finish();
            }
        });

        ImageView dots = (ImageView) findViewById(R.id.dots);
        dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags always hold the same value; only the MEDIA_MOUNTED state counts as
                // readable and writable.
                boolean mExternalStorageAvailable;
                boolean mExternalStorageWriteable;
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need
                    // to know is we can neither read nor write
                    mExternalStorageAvailable = mExternalStorageWriteable = false;
                }

                if (mExternalStorageAvailable && mExternalStorageWriteable) {

                    // Permission is checked on every tap, so after granting it the user taps again
                    // to save.
                    if (ActivityCompat.checkSelfPermission(Photo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        boolean fileSaved;
                        // Nothing is saved until the image has loaded.
                        if (!(photoView.getDrawable() instanceof BitmapDrawable)) {
                            return;
                        }
                        // The bitmap is taken from what is currently displayed, not downloaded
                        // again.
                        Bitmap myBitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        // The folder is created if missing and the mkdirs result is not checked;
                        // if it does not exist, opening the stream below throws
                        // FileNotFoundException and the error toast is shown.
                        File myDir = new File(path, "Tundra");

                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }

                        // Names follow IMG_ddMMyyyy_HHmmss.jpg at one-second resolution, so two
                        // saves within the same second write to the same file and the second
                        // replaces the first.
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                        Date now = new Date();
                        String fileName = "IMG_" + timeStampFormat.format(now) + ".jpg";

                        // This resolves to the folder created above plus the generated name.
                        File file = new File(path, "Tundra/" + fileName);

                        try {

                            FileOutputStream out = new FileOutputStream(file);
                            // Encoded at quality 100, the highest JPEG setting.
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            // Counted as saved once the file is written and closed; the MediaStore
                            // row below does not affect which toast appears.
                            fileSaved = true;

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "Tundra");
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                            values.put(MediaStore.Images.Media.DESCRIPTION, "Saved");
                            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

                            File parent = file.getParentFile();
                            String bucketPath = parent.toString().toLowerCase();
                            String name = parent.getName().toLowerCase();

                            // The bucket id is the hash of the lowercased parent path and the
                            // bucket name is the lowercased folder name, so galleries group this
                            // image under that folder; DATA records the absolute file path.
                            values.put(MediaStore.Images.ImageColumns.BUCKET_ID,bucketPath.hashCode());
                            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,name);
                            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                            ContentResolver cr = getContentResolver();
                            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        } catch (FileNotFoundException e) {
                            // Either failure while writing leads to the error toast instead of the
                            // saved one.
                            fileSaved = false;
                            e.printStackTrace();
                        } catch (IOException e) {
                            fileSaved = false;
                            e.printStackTrace();
                        }

                        if (fileSaved) {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.image_saved), Toast.LENGTH_LONG);
                            toast.show();

                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG);
                            toast.show();
                        }

                    } else {
                        // Nothing is saved on this tap; the request only prompts the user.
                        requestStoragePermission(Photo.this);
                    }
                }
            }
        });
    }
}
