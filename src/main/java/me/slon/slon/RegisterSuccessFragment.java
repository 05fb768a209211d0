/*
 * Final registration screen: paints a colour gradient on the welcome text, and on button press
 * reads the saved username and password from "regdetails" and passes them with "login" to the
 * Register activity's saveLoginAndOpenFeed.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RegisterSuccessFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.register_3, container, false);
        TextView welcomeClub = (TextView) this.rootView.findViewById(R.id.welcomeClub);
        // Horizontal gradient from x 0 to 1200 blending gr1 into cyan; MIRROR reverses the blend
        // beyond those ends.
        Shader gradient = new LinearGradient(0.0F, 600.0F, 1200.0F, 600.0F, new int[] { getResources().getColor(R.color.gr1), Color.CYAN }, new float[] { 0.0F, 1.0F }, Shader.TileMode.MIRROR);
        welcomeClub.getPaint().setShader(gradient);

        ((Button)this.rootView.findViewById(R.id.cool)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences regPrefs = getContext().getSharedPreferences("regdetails", Context.MODE_PRIVATE);
                // Missing keys fall back to empty strings, which are passed on unchanged.
                String user = regPrefs.getString("signupusername", "");
                String pass = regPrefs.getString("signuppass", "");
                ((Register)getActivity()).saveLoginAndOpenFeed(user, pass, "login");
            }
        });
        return this.rootView;
    }

}
