package me.slon.slon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by gCreate once the server has made the group. The button goes back to the groups list,
 * opened anew with the "username" and "password" extras so that it holds the new group.
 */
public class gDone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdone);

        Button groups = (Button) findViewById(R.id.gdoneButton);
        groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                Intent list = new Intent(gDone.this, Groups.class);
                list.putExtra("username", intent.getStringExtra("username"));
                list.putExtra("password", intent.getStringExtra("password"));
                list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(list);
                finish();
            }
        });
    }
}
