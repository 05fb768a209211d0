/*
 * Stand-in for com.google.android.gms.common.api.Api of the fused location / Google API client
 * (play-services-location 17.0.0, play-services-base 17.5.0): the real ones need the Google Play
 * services app, which no machine here has. Only the type of LocationServices.API.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public Api() {
    }

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
