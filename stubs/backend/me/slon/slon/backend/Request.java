// Stand-in for the app's backend (test code, not part of the app): one parsed call.
package me.slon.slon.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the backend stand-in: method, path and the parameters of the query string and
 * of the form body (Volley's {@code application/x-www-form-urlencoded}, which ends with a
 * trailing {@code &}), decoded once. A body field wins over a query field of the same name.
 *
 * <p>Text the user types arrives URL-encoded inside the form field (the app encodes it once
 * more before Volley does), so after this decoding it is still URL-encoded: store it verbatim.
 */
public final class Request {
    public final String method;
    public final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String path, String rawQuery, String body) {
        this.method = method;
        this.path = path;
        parseForm(rawQuery, params);
        parseForm(body, params);
    }

    /** The parameter's value, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** An integer parameter (e.g. page), or the fallback when missing or not a number. */
    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // GET query strings built by string concatenation may hold a raw '%'
            return s;
        }
    }
}
