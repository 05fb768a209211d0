/*
 * Registration step that loads suggested accounts from the backend, lists them, and once at least
 * two are selected, posts the saved registration details and the selections to the signup
 * endpoint. onCreateView creates the Volley queue and starts the fetch. The JSON array response
 * goes to addSuggestions, which appends one PushPayload per entry to the suggestions list that
 * FollowAdapter also holds, then refreshes the adapter. The adapter is handed this fragment, and
 * follow, unfollow and isFollowed keep selectedFollows, which the check button sends. The signup
 * body reads values that earlier steps stored in the "regdetails" preferences.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleToFollowFragment
        extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by reference with the adapter and mutated in place, so new entries show only after
     * notifyDataSetChanged.
     */
    private List<PushPayload> suggestions;
    private RequestQueue volleyQueue;
    /**
     * Holds names with their first character removed. follow appends without checking for an
     * existing entry, and unfollow removes only the first match.
     */
    private List<String> selectedFollows;

    private void fetchSuggestions() {
        volleyQueue.add(buildSuggestionsRequest());
    }

    /**
     * Maps each array entry's fields: "image" to title, "name" to subtitle, and "publisher" with
     * an "@" prefix to body.
     */
    private void addSuggestions(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            final PushPayload suggestion = new PushPayload();
            try {
                final JSONObject object = data.getJSONObject(i);
                suggestion.setTitle(object.getString("image"));
                suggestion.setSubtitle( object.getString("name"));
                suggestion.setBody("@" + object.getString("publisher"));
                suggestion.setLink("NOTCHECKED");
            } catch (JSONException e) {
                // A parse failure on one entry is only logged; the loop goes on to the next index.
                e.printStackTrace();
            }
            // Added even after a JSONException, keeping whatever fields were set before the
            // failing key.
            suggestions.add(suggestion);
        }

        // Called once after the loop, and also for an empty array, when nothing was added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Volley delivers the listener callbacks on the main thread, so addSuggestions can update the
     * adapter directly.
     */
    private JsonArrayRequest buildSuggestionsRequest() {
        return new JsonArrayRequest(
                "https://app-backend.example/api/android/peopletofollow",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray data) {
                        addSuggestions(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.register_4, container, false);
        TextView welcomeClub = (TextView) rootView.findViewById(R.id.welcomeClub);



        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Density comes from the resources, while the pixel height comes from the default display.
        float density  = getResources().getDisplayMetrics().density;
        // Converts the screen height to dp: 1920 px at density 3.0 gives 640.
        float dpHeight = outMetrics.heightPixels / density;

        selectedFollows = new ArrayList<String>();
        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.followAtLeast);
        // changes in the adapter content don't change the RecyclerView's own size
        recyclerView.setHasFixedSize(true);

        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Assigns the dp figure minus 150 straight to a pixel height: 640 dp gives a list 490
        // pixels tall.
        params.height = (int)(dpHeight-150);
        recyclerView.setLayoutParams(params);

        // The LinearLayoutManager tells RecyclerView how to position it's children (linearly, just like the ListView)
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        suggestions = new ArrayList<PushPayload>();

        // The Volley network request queue
        volleyQueue = Volley.newRequestQueue(getContext());

        // The fetch is queued before the adapter exists. The response is posted to the main
        // thread, so it cannot run until onCreateView has returned with the adapter set.
        fetchSuggestions();
        adapter = new FollowAdapter(suggestions, getContext(), this);
        recyclerView.setAdapter(adapter);

        FloatingActionButton check = (FloatingActionButton) this.rootView.findViewById(R.id.check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At least two selections are required; with fewer, only a toast is shown and
                // nothing is sent.
                if(selectedFollows.size() < 2) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.string228_3), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.loading), Toast.LENGTH_LONG).show();
                    final SharedPreferences prefs = getContext().getSharedPreferences("regdetails", Context.MODE_PRIVATE);

                    final String name = prefs.getString("name", "");
                    final String pass = prefs.getString("signuppass", "");
                    final String email= prefs.getString("email", "");
                    final String gender = prefs.getString("gender", "");
                    final String username = prefs.getString("signupusername", "");
                    String language;
                    // An empty locale string falls back to "en"; otherwise the first two
                    // characters are used, so "de_DE" becomes "de".
                    if ( String.valueOf(getResources().getConfiguration().locale).equals("")) {
                        language = "en";
                    } else {
                        language = (String.valueOf(getResources().getConfiguration().locale).substring(0, 2));
                    }
                    final String model = Build.MODEL;

                    // The response body is not inspected: any successful HTTP reply calls
                    // loginWithRegistration. The cast requires the host activity to be Register.
                    StringRequest authRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/android/signup", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ((Register)getActivity()).loginWithRegistration();
                            System.out.println(response);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> param = new HashMap<>();
                            param.put("username", username);
                            param.put("name", name);
                            param.put("pass", pass);
                            param.put("email", email);
                            param.put("gender", gender);
                            param.put("language", language);
                            // Sent as List.toString, so selections a and b become "[a, b]".
                            param.put("subs", selectedFollows.toString());
                            param.put("model", model);
                            return param;
                        }
                    };
                    volleyQueue.add(authRequest);
                }

            }
        });

        return this.rootView;
    }

    public void follow(String name) {selectedFollows.add(name.substring(1));}
    public void unfollow(String name) {selectedFollows.remove(name.substring(1));}
    public boolean isFollowed(String name)
    {
        return selectedFollows.contains(name.substring(1));
    }

}
