/*
 * Shows a Google map with markers for other users, a list of those users with their distance from
 * the device, and a settings panel for location sharing. onCreateView builds the views, asks for
 * the map asynchronously and starts a timer whose ticks call refreshLocationStatus; when
 * permission and a provider are available, that calls loadNearbyUsers, which clears the map and
 * list and posts a "getlocations" request whose reply addUsers turns into markers and list rows.
 * onMapReady stores the map and builds the GoogleApiClient, onConnected starts location updates,
 * and onLocationChanged keeps lastLocation, reports the fix to the server and centers the camera
 * once. The settings panel loads its state with "getsettings", keeps it in b1sv, b2sv and lonotif,
 * and sends it back with "savesettings". The map, the users list with its adapter, b1sv and
 * lastLocation are shared between the UI thread and the timer thread's posted work.
 */
package me.slon.slon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback, Play services connection listener and fused location
 * listener, so every Google API callback lands on this instance and shares its fields.
 */
public class LocationMapFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback
{

    private RecyclerView lrecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Wraps the same list object as users, so every change to users has to be followed by a notify
     * call on this adapter before the RecyclerView shows it.
     */
    private RecyclerView.Adapter adapter;
    private RequestQueue requestQueue;
    /**
     * Backing list for the adapter; addUsers appends to it and loadNearbyUsers empties it, both
     * followed by notifyDataSetChanged.
     */
    private List<PushPayload> users;

    /**
     * Null until onMapReady runs; loadNearbyUsers checks this before clearing, while addUsers and
     * onLocationChanged rely on it already being set.
     */
    private GoogleMap map;
    private GoogleApiClient apiClient;
    /**
     * Started in onCreateView and cancelled in onDestroyView, so refresh ticks stop once the view
     * is gone.
     */
    private Timer timer;
    private LocationRequest locationRequest;
    /**
     * Latest fix from onLocationChanged; addUsers measures each user's distance from it and leaves
     * the distance empty while it is null.
     */
    private Location lastLocation;
    /**
     * Set after the first usable fix moves the camera, so later fixes never re-center the map on
     * their own.
     */
    private Boolean cameraCentered = false;
    private TextView infoLabel;

    private View rootView;

    /**
     * True while the map fills the screen and the list card sits near the bottom; the zoom button
     * flips it after choosing its animation.
     */
    private Boolean zoomedIn = false;
    private Switch b1s, b2s;
    private Spinner spinner;
    /**
     * b1sv is the sharing flag ("1" on, "0" off), b2sv the value sent as g2, and lonotif the
     * notification flag sent as g3; all three are changed by the settings controls and sent by the
     * save button.
     */
    private String b1sv, b2sv, lonotif, colorSetting;
    private Boolean settingsOpen = false;

    public LocationMapFragment() {}

    /**
     * Scales dp by densityDpi over the 160 dpi baseline; on a 480 dpi screen 250 dp gives 250 * 3
     * = 750 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds a marker icon by inflating custom_marker, letting Picasso load the user's photo into
     * its circular image, and then drawing the whole view into a bitmap. The context must be an
     * Activity, because it is cast to read the display metrics. The view is measured and laid out
     * against those display sizes and drawn into an ARGB_8888 bitmap of its measured width and
     * height.
     */
    public static Bitmap createMarkerBitmap(Context context, String imageLink, String date)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.custom_marker, null);
        CircleImageView cimg = customMarkerView.findViewById(R.id.user_dp);

        Picasso.with(context)
                .load("https://service.example/uploads/users/" + imageLink)
                .into(cimg);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        customMarkerView.setLayoutParams(new ViewGroup.LayoutParams(48, 55));
        customMarkerView.measure(metrics.widthPixels, metrics.heightPixels);
        customMarkerView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        customMarkerView.buildDrawingCache();
        // The bitmap takes the size measure produced, so the marker's size follows the
        // custom_marker layout rather than a fixed value.
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Turns each element of a locations reply into a map marker, titled with solename and using
     * the photo as its icon, and a PushPayload row holding name, login, photo and distance. Must
     * run where the map is already set, since markers are added directly. One notify call after
     * the loop refreshes the list once for the whole batch.
     */
    private void addUsers(JSONArray arr) {
        for(int i=0; i<arr.length(); i++) {
            PushPayload userObj = new PushPayload();
            try {
                JSONObject o = arr.getJSONObject(i);
                String name = o.getString("name"), solename = o.getString("solename"), photo = o.getString("photo");
                String lon = o.getString("lon"), lat = o.getString("lat");
                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(solename);
                // Passes solename as the third argument of createMarkerBitmap and requires a live
                // context; getContext() is null once the fragment is detached.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(Objects.requireNonNull(getContext()), photo, solename)));
                map.addMarker(markerOptions);
                userObj.setPhoto(photo);
                userObj.setName(name);
                userObj.setLogin(o.getString("login"));

                String distance = "";

                // Distance comes from Location.distanceTo in meters as a float turned into text,
                // so a user about one and a half kilometers away shows something like "1523.4";
                // with no fix yet the field stays empty.
                if(lastLocation != null) {
                    Location l1 = new Location("");
                    l1.setLatitude(lastLocation.getLatitude());
                    l1.setLongitude(lastLocation.getLongitude());
                    Location l2 = new Location("");
                    l2.setLatitude(Double.parseDouble(lat));
                    l2.setLongitude(Double.parseDouble(lon));
                    distance = l1.distanceTo(l2) + "";
                }

                userObj.setDistance(distance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            users.add(userObj);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs right after settings are saved and updates only the views; it never loads users itself,
     * so a list turned back on stays empty until the next timer tick calls loadNearbyUsers. With
     * sharing off ("0") the list is always hidden and the label shows gac_1 when permission is
     * missing (and permission is requested with code 99), gac_2 when neither the GPS nor the
     * network provider is on, and gac_3 otherwise. With sharing on, the list is shown and the
     * label hidden.
     */
    private void checkLocationState() {
        if(b1sv.equals("0")) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), perms)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lrecyclerView.setVisibility(View.GONE);
                            infoLabel.setVisibility(View.VISIBLE);
                            infoLabel.setText(getContext().getResources().getString(R.string.gac_1));
                        }
                    });
                    pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, "", 99, perms);
                } else {
                    // Checks both providers because either one can supply fixes; each lookup
                    // starts false, so a null manager or an exception counts as that provider
                    // being off.
                    LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false, network_enabled = false;
                    try {
                        if(lm != null)
                        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception e) { }
                    try {
                        if(lm != null)
                        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) { }
                    if (!gps_enabled && !network_enabled) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lrecyclerView.setVisibility(View.GONE);
                                infoLabel.setVisibility(View.VISIBLE);
                                infoLabel.setText(getContext().getResources().getString(R.string.gac_2));
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lrecyclerView.setVisibility(View.GONE);
                                infoLabel.setVisibility(View.VISIBLE);
                                infoLabel.setText(getContext().getResources().getString(R.string.gac_3));
                            }
                        });
                    }
                }
            } else {
                LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false, network_enabled = false;
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) { }
                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) { }
                if (!gps_enabled && !network_enabled) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lrecyclerView.setVisibility(View.GONE);
                            infoLabel.setVisibility(View.VISIBLE);
                            infoLabel.setText(getContext().getResources().getString(R.string.gac_2));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lrecyclerView.setVisibility(View.GONE);
                            infoLabel.setVisibility(View.VISIBLE);
                            infoLabel.setText(getContext().getResources().getString(R.string.gac_3));
                        }
                    });
                }
            }
        } else {
            // These two calls run on the calling thread rather than through runOnUiThread; the
            // save button invokes this method from its click handler, so in that path they already
            // run on the UI thread.
            lrecyclerView.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the timer thread every ten seconds, so every view change is posted with
     * runOnUiThread. Missing permission shows gac_1 and asks again with request code 99; if both
     * providers are off it shows gac_2; otherwise it shows the list and calls loadNearbyUsers
     * inside the posted runnable, which keeps the whole load on the UI thread. These posted
     * runnables run only after onCreateView returns, because that method runs on the UI thread, so
     * the views, adapter and b1sv are assigned by the time they run.
     */
    private void refreshLocationStatus() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), perms)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lrecyclerView.setVisibility(View.GONE);
                        infoLabel.setVisibility(View.VISIBLE);
                        infoLabel.setText(getContext().getResources().getString(R.string.gac_1));
                    }
                });
                pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, "", 99, perms);
            } else {
                LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false, network_enabled = false;

                try {
                    // The null check short-circuits, so a missing LocationManager yields false
                    // instead of throwing, and the empty catch also leaves false for any failure.
                    gps_enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) { }

                try {
                    network_enabled = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) { }

                if (!gps_enabled && !network_enabled) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lrecyclerView.setVisibility(View.GONE);
                            infoLabel.setVisibility(View.VISIBLE);
                            infoLabel.setText(getContext().getResources().getString(R.string.gac_2));
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lrecyclerView.setVisibility(View.VISIBLE);
                            infoLabel.setVisibility(View.GONE);
                            loadNearbyUsers();
                        }
                    });
                }
            }
        } else {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false, network_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) { }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) { }
            if (!gps_enabled && !network_enabled) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lrecyclerView.setVisibility(View.GONE);
                        infoLabel.setVisibility(View.VISIBLE);
                        infoLabel.setText(getContext().getResources().getString(R.string.gac_2));
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lrecyclerView.setVisibility(View.VISIBLE);
                        infoLabel.setVisibility(View.GONE);
                        loadNearbyUsers();
                    }
                });
            }
        }
    }

    /**
     * Reloads the map and list from the server. It is reached from a posted UI runnable, where
     * runOnUiThread runs its action at once, so the map and list are cleared before the new
     * request is queued. With sharing off it sends nothing and shows gac_3.
     */
    private void loadNearbyUsers() {
        if(map != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.clear();
                if(users != null && adapter != null) {
                    users.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        if(b1sv.equals("1")) {
            // Credentials come from the hosting activity's launch intent, so this only works if
            // that activity was started with "username" and "password" extras.
            final Intent i = getActivity().getIntent();
            final String username = i.getStringExtra("username");
            final String password = i.getStringExtra("password");
            StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/locationservices", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray arr = new JSONArray(response);
                        // A one-element reply is treated as a status object: "over" equal to "yes"
                        // shows gac_4; "no" adds that element as a user; any other value adds
                        // nothing. If that single element has no "over" key, the exception is
                        // caught and nothing is added. Replies of any other length, including an
                        // empty array, go straight to addUsers.
                        if(arr.length() == 1) {
                            try {
                                final String isOver = arr.getJSONObject(0).getString("over");
                                if(isOver.equals("yes")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lrecyclerView.setVisibility(View.GONE);
                                            infoLabel.setVisibility(View.VISIBLE);
                                            infoLabel.setText(getContext().getResources().getString(R.string.gac_4));
                                        }
                                    });
                                }
                                if(isOver.equals("no")) {
                                    addUsers(arr);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lrecyclerView.setVisibility(View.VISIBLE);
                                            infoLabel.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            addUsers(arr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("action", "getlocations");
                    return params;
                }
            };
            requestQueue.add(request);
            // The list is shown as soon as the request is queued, before any reply, so it appears
            // empty until the response arrives; a failed request leaves it that way, since the
            // error listener is empty.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lrecyclerView.setVisibility(View.VISIBLE);
                    infoLabel.setVisibility(View.GONE);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lrecyclerView.setVisibility(View.GONE);
                    infoLabel.setVisibility(View.VISIBLE);
                    infoLabel.setText(getContext().getResources().getString(R.string.gac_3));
                }
            });
        }
    }

    /**
     * Inflates the layout, wires all controls, starts the refresh timer and fetches the saved
     * settings. Fields are assigned in the order the later callbacks need them: the request queue
     * before any location update, and the views, users list, adapter and b1sv before the first
     * posted refresh runnable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        colorSetting = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("colors", "");

        // An empty preference (also the default when the key is absent) or "off" selects lp_map;
        // any other stored value selects lp_map_colored.
        rootView = inflater.inflate((!colorSetting.equals("") && !colorSetting.equals("off") && !colorSetting.equals(null)) ? R.layout.lp_map_colored : R.layout.lp_map, container, false);
        final SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map));
        // The map arrives later through onMapReady; until then map stays null and no location
        // client exists.
        mapFragment.getMapAsync(this);

        requestQueue = Volley.newRequestQueue(getContext());

        // Scheduled with no delay and a 10000 ms period; ticks run on the timer's own thread,
        // which is why refreshLocationStatus posts all its UI work.
        timer = new Timer();

        // re-check location availability every 10 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshLocationStatus();
            }
        }, 0, 10000);

        lrecyclerView = rootView.findViewById(R.id.recyclerView);
        lrecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        lrecyclerView.setLayoutManager(layoutManager);

        infoLabel = rootView.findViewById(R.id.infoLabel);

        users = new ArrayList<>();

        // The adapter shares the users list itself, which is why addUsers and loadNearbyUsers can
        // change the list in place and then only notify.
        adapter = new UserListAdapter2(users, getContext(), "maps");
        lrecyclerView.setAdapter(adapter);

        final RelativeLayout settingsView = rootView.findViewById(R.id.settingsView);

        final CardView toolView = rootView.findViewById(R.id.toolView), cardList = rootView.findViewById(R.id.cardList);
        // The settings panel gets the higher elevation (10 against 5), so it draws above both
        // cards when shown.
        toolView.setElevation(5);
        cardList.setElevation(5);
        settingsView.setElevation(10);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final ImageButton zoom = rootView.findViewById(R.id.zoom);
        // Toggles between two layouts. From the full-screen state, the list card slides down to a
        // 250 dp top margin and the map is set to 260 dp (0 + 250 + 10), which at 480 dpi is 750
        // px and 780 px. From the normal state, the card slides to the display height minus 190 dp
        // and the map takes the full display height; on a 1920 px display at 480 dpi that is 1920
        // - 570 = 1350 px. The TranslateAnimation only moves the drawing, so onAnimationEnd writes
        // the same offset into topMargin to make the layout match the final position.
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(zoomedIn) {
                    final int start = 0, end = 250;
                    final int slideOffsetPx = Math.round(dpToPx(end, Objects.requireNonNull(getContext())));
                    TranslateAnimation animation = new TranslateAnimation(0,0, start, slideOffsetPx);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) cardList.getLayoutParams();
                            l.topMargin = slideOffsetPx;
                            cardList.setLayoutParams(l);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    cardList.startAnimation(animation);

                    // applyTransformation ignores interpolatedTime and writes the final height on
                    // every frame, so the map takes its new size at the first frame instead of
                    // growing over the 500 ms.
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.LayoutParams mapParams = Objects.requireNonNull(mapFragment.getView()).getLayoutParams();
                            mapParams.height = Math.round(dpToPx(start + end + 10, Objects.requireNonNull(getContext())));
                            mapFragment.getView().setLayoutParams(mapParams);
                        }
                    };
                    a.setDuration(500); // in ms
                    Objects.requireNonNull(mapFragment.getView()).startAnimation(a);
                    zoom.setImageDrawable(getContext().getResources().getDrawable(R.drawable.zoomin));
                    zoomedIn = false;
                } else {
                    final int start = 0;
                    // display.getHeight() is the screen height in pixels, so the card ends 190 dp
                    // above the bottom edge whatever the density.
                    final int pos = (display.getHeight() - Math.round(dpToPx(start + 190, Objects.requireNonNull(getContext()))));
                    TranslateAnimation animation = new TranslateAnimation(0,0, start, pos);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) cardList.getLayoutParams();
                            l.topMargin = pos;
                            cardList.setLayoutParams(l);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    cardList.startAnimation(animation);

                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.LayoutParams mapParams = Objects.requireNonNull(mapFragment.getView()).getLayoutParams();
                            mapParams.height = display.getHeight();
                            mapFragment.getView().setLayoutParams(mapParams);
                        }
                    };

                    a.setDuration(500); // in ms
                    Objects.requireNonNull(mapFragment.getView()).startAnimation(a);
                    zoom.setImageDrawable(getContext().getResources().getDrawable(R.drawable.zoomout));
                    zoomedIn = true;
                }
            }
        });

        ImageButton settings = rootView.findViewById(R.id.settings);
        // Only toggles visibility and the settingsOpen flag; the panel's values are kept until the
        // save button sends them.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingsOpen) {
                    settingsView.setVisibility(View.GONE);
                    settingsOpen = false;
                } else {
                    settingsView.setVisibility(View.VISIBLE);
                    settingsOpen = true;
                }
            }
        });

        spinner = rootView.findViewById(R.id.spinner);
        // Four choices whose positions 0 to 3 line up with the server values handled in the
        // settings reply below.
        String [] listItems={Objects.requireNonNull(getContext()).getResources().getString(R.string.location_1),
                Objects.requireNonNull(getContext()).getResources().getString(R.string.location_2),
                Objects.requireNonNull(getContext()).getResources().getString(R.string.location_3),
                Objects.requireNonNull(getContext()).getResources().getString(R.string.location_4)};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Defaults stay in effect until the settings reply arrives, or for good if it fails, so
        // the first refresh ticks treat sharing as on.
        b1sv = "1";
        b2sv = "2";
        lonotif = "1";
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position index as text, so after a pick in the spinner b2sv holds "0"
                // to "3" rather than the string the server sent.
                b2sv = position + "";
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        b1s = rootView.findViewById(R.id.b1s);
        b2s = rootView.findViewById(R.id.b2s);

        final TextView tv1 = rootView.findViewById(R.id.tv1), tv2 = rootView.findViewById(R.id.tv2);

        final Intent i = getActivity().getIntent();
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");

        // Reads the saved settings from the first element of the "result" array. An empty string
        // for any field leaves that control and its field at the defaults above. sharelocation "1"
        // checks b1s and enables the spinner and b2s at full opacity; anything else unchecks it
        // and dims them to 0.3. validlocation "30", "120" and "360" select positions 0 to 2 and
        // any other value selects 3; lonotif "1" checks b2s.
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/locationservices", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject userObject = obj.getJSONArray("result").getJSONObject(0);
                    String shareLocation = userObject.getString("sharelocation"), validLocation = userObject.getString("validlocation"), locationNotif = userObject.getString("lonotif");

                    if(!shareLocation.isEmpty()) {
                        if (shareLocation.equals("1")) {
                            // The reply is delivered after onCreateView returns, when the b1s
                            // listener below is attached, so setChecked also runs that listener
                            // whenever the state actually changes, which sets b1sv and the same
                            // enabled and alpha states.
                            b1s.setChecked(true);
                            spinner.setEnabled(true);
                            b2s.setEnabled(true);
                            spinner.setAlpha((float) 1.0);
                            b2s.setAlpha((float) 1.0);
                            tv1.setAlpha((float) 1.0);
                            tv2.setAlpha((float) 1.0);
                        } else {
                            b1s.setChecked(false);
                            spinner.setEnabled(false);
                            b2s.setEnabled(false);
                            spinner.setAlpha((float) 0.3);
                            b2s.setAlpha((float) 0.3);
                            tv1.setAlpha((float) 0.3);
                            tv2.setAlpha((float) 0.3);
                        }
                        b1sv = shareLocation;
                    }
                    if(!validLocation.isEmpty()) {
                        if (validLocation.equals("30")) {
                            spinner.setSelection(0);
                        } else if (validLocation.equals("120")) {
                            spinner.setSelection(1);
                        } else if (validLocation.equals("360")) {
                            spinner.setSelection(2);
                        } else {
                            spinner.setSelection(3);
                        }
                        b2sv = validLocation;
                    }
                    if(!locationNotif.isEmpty()) {
                        if (locationNotif.equals("1")) {
                            b2s.setChecked(true);
                        } else {
                            b2s.setChecked(false);
                        }
                        lonotif = locationNotif;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("action", "getsettings");
                return params;
            }
        };
        Volley.newRequestQueue(getContext()).add(request);

        b1s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                float alpha;
                // Reads the switch itself, which matches isChecked, and keeps b1sv in step with it
                // so a later save and the next refresh use the new sharing state. Turning sharing
                // off disables and dims the dependent controls so they cannot be changed while
                // they have no effect.
                if(b1s.isChecked()) {
                    b1sv = "1";
                    spinner.setEnabled(true);
                    b2s.setEnabled(true);
                    alpha = (float) 1.0;
                } else {
                    b1sv = "0";
                    spinner.setEnabled(false);
                    b2s.setEnabled(false);
                    alpha = (float) 0.3;
                }
                spinner.setAlpha(alpha);
                b2s.setAlpha(alpha);
                tv1.setAlpha(alpha);
                tv2.setAlpha(alpha);
            }
        });

        b2s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(b2s.isChecked()) {
                    lonotif = "1";
                } else {
                    lonotif = "0";
                }
            }
        });

        final Button sButton = rootView.findViewById(R.id.sButton);
        // Closes the panel, sends b1sv, b2sv and lonotif as g1, g2 and g3 with action
        // "savesettings", and then updates the screen from the local values without waiting for
        // the server; the reply and any error are ignored.
        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsView.setVisibility(View.GONE);
                settingsOpen = false;

                StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/locationservices", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("action", "savesettings");
                        params.put("g1", b1sv);
                        params.put("g2", b2sv);
                        params.put("g3", lonotif);
                        return params;
                    }
                };
                Volley.newRequestQueue(getContext()).add(request);
                // Applies the new sharing flag to the list and label at once instead of waiting up
                // to ten seconds for the next timer tick.
                checkLocationState();
            }
        });

        return rootView;
    }

    /**
     * connect() is asynchronous: onConnected or onConnectionFailed reports the result later. Every
     * call replaces apiClient with a new client, and it is called each time onMapReady gets past
     * its permission check, including the call made after a permission result.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(Objects.requireNonNull(getContext()))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Stored before the zero check, so addUsers can measure distances even from a fix that is
        // not reported.
        lastLocation = location;
        LatLng cur = new LatLng(location.getLatitude(), location.getLongitude());
        // Only fixes off the zero point are sent and used to center the camera.
        // Other fixes still update lastLocation for the distance column.
        if(location.getLatitude() != 0 && location.getLongitude() != 0) {
            final Intent i = getActivity().getIntent();
            final String username = i.getStringExtra("username");
            final String password = i.getStringExtra("password");

            // Reports the fix with action "update" and the coordinates as decimal strings under
            // "long" and "lat"; the reply and any error are ignored.
            StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/locationservices", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {}
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("action", "update");
                    params.put("long", location.getLongitude() + "");
                    params.put("lat", location.getLatitude() + "");
                    return params;
                }
            };
            requestQueue.add(request);
            if(!cameraCentered) {
                // Zoom level 16 is applied with the first usable fix only; moving the map by hand
                // afterwards is not undone by later fixes.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(cur, 16));
                cameraCentered = true;
            }
        }
    }

    /**
     * Cancelling the timer stops further refresh ticks, and the listener is removed from the fused
     * provider before the client is disconnected. apiClient is null when onMapReady returned early
     * waiting for permission, hence the check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once a location permission is granted, the map sets up what onMapReady skipped.
        if (requestCode == 99 && map != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onMapReady(map);
        }
    }

    /**
     * Asks for a fix every 1000 ms at balanced power, but only when the fine permission is
     * granted, so with only coarse permission the client connects and no updates arrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Stores the map first so loadNearbyUsers and the permission result can use it even when this
     * method returns early. Without either location permission it requests them with code 99 and
     * returns before building the client; onRequestPermissionsResult calls back in here once
     * coarse access is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), perms)) {
                pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, "", 99, perms);
                return;
            }
        } else {
            Log.e("DB", "PERMISSION GRANTED");
        }

        // Enables the blue-dot location layer while hiding its built-in button; the first usable
        // fix moves the camera in onLocationChanged instead.
        buildGoogleApiClient();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Opens the User activity for a list row, reading the user id from the row's rid text and
     * forwarding the same username and password extras that this activity was started with. It
     * uses only the activity and row passed in, not this fragment's state, so any caller holding a
     * row can use it.
     */
    public void openProfile(Activity activity, View row) {
        View v = (View) row.getParent();
        String userId = ((TextView) row.findViewById(R.id.rid)).getText().toString();
        Intent p = activity.getIntent();
        String username = p.getStringExtra("username");
        String password = p.getStringExtra("password");
        Intent i = new Intent(activity, User.class);
        i.putExtra("username", username);
        i.putExtra("password", password);
        i.putExtra("user", userId);
        activity.startActivity(i);
    }
}
