/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of the fused location / Google
 * API client (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the
 * Google Play services app, which no machine here has. The client built here always connects:
 * connect() calls onConnected later on the main thread; disconnect() does nothing more. It only
 * keeps its context, which
 * LocationServices.FusedLocationApi uses.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract Context getContext();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public final Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public final Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public final GoogleApiClient build() {
            final Context appContext = context.getApplicationContext();
            final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>(callbacks);
            return new GoogleApiClient() {
                @Override
                public void connect() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (ConnectionCallbacks callback : connectionCallbacks) {
                                callback.onConnected(null);
                            }
                        }
                    });
                }

                @Override
                public void disconnect() {
                }

                @Override
                public Context getContext() {
                    return appContext;
                }
            };
        }
    }
}
