package me.slon.slon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by Feed when the device is offline. "Try again" goes through the app's start again once a
 * connection is back, so Feed is loaded anew; otherwise it says the device is still offline.
 */
public class NoConn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noconn);

        Button retry = (Button) findViewById(R.id.noconnRetry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Feed.isOnline(getApplicationContext())) {
                    startActivity(new Intent(NoConn.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    Toast.makeText(NoConn.this, getString(R.string.noconn_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
