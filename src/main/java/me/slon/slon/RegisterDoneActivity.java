/*
 * Final registration screen: paints the welcome text with a horizontal gradient and, when the
 * button is tapped, opens Groups, passing on the username and password from this activity's own
 * intent.
 */
package me.slon.slon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterDoneActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register_3);
    TextView txt = (TextView) this.findViewById(R.id.welcomeClub);
    int[] colors = new int[]{getResources().getColor(R.color.gr1),Color.CYAN};
    float[] positions = new float[]{0, 1};
    Shader.TileMode mode = Shader.TileMode.MIRROR;
    // Equal y values make the gradient purely horizontal, running from gr1 at x=0 to cyan at
    // x=1200 pixels; MIRROR reflects it past that span, so text wider than 1200 pixels fades back
    // toward gr1.
    LinearGradient linearGradient = new LinearGradient(0,600,1200,600  ,colors,positions,mode);
    txt.getPaint().setShader(linearGradient);
    Button cool = (Button) findViewById(R.id.cool);
    cool.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        Intent groupsIntent = new Intent(RegisterDoneActivity.this, Groups.class);
        groupsIntent.putExtra("username",username);
        groupsIntent.putExtra("password",password);
        startActivity(groupsIntent);
      }
    });
  }
}
