/*
 * An activity that only runs the base onCreate and sets no content view.
 */
package me.slon.slon;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Discover extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
