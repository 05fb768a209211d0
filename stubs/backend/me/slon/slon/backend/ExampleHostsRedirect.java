// Stand-in for the app's backend (test code, not part of the app): the https setting that sends the
// app's hard-coded https://*.example/... URLs to the backend stand-in (adapted from the recipe).
package me.slon.slon.backend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The https setting: sends https://example/... and https://*.example/... to
 * http://127.0.0.1:PORT/... so the app's hard-coded https URLs reach the backend stand-in
 * ({@link BackendServer}, plain HTTP), without changing the app. Other https hosts keep the
 * JDK's handler.
 *
 * <p>URL.setURLStreamHandlerFactory can be called once per JVM. Robolectric loads this class
 * once per sandbox class loader, so the "installed" flag and the port live in System properties
 * (JVM-global), not in static fields.
 */
public final class ExampleHostsRedirect {
    private static final String PORT_PROP = "slon.test.redirect.port";
    private static final String INSTALLED_PROP = "slon.test.redirect.installed";
    /** Header added to redirected requests so the stand-in can tell the hosts apart. */
    public static final String ORIGINAL_HOST_HEADER = "X-Original-Host";

    private ExampleHostsRedirect() {}

    public static void install(int port) {
        synchronized (System.class) {
            System.setProperty(PORT_PROP, Integer.toString(port));
            if (System.getProperty(INSTALLED_PROP) != null) return;
            final URL jdkHttps;
            try {
                // Made before the factory is set: keeps the JDK's own https handler for other hosts.
                jdkHttps = new URL("https://localhost/");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            URL.setURLStreamHandlerFactory(
                    protocol -> "https".equals(protocol) ? new Handler(jdkHttps) : null);
            System.setProperty(INSTALLED_PROP, "true");
        }
    }

    static boolean redirected(String host) {
        return host != null && (host.equals("example") || host.endsWith(".example"));
    }

    private static final class Handler extends URLStreamHandler {
        private final URL jdkHttps;

        Handler(URL jdkHttps) {
            this.jdkHttps = jdkHttps;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            if (redirected(u.getHost())) {
                int port = Integer.parseInt(System.getProperty(PORT_PROP));
                URLConnection c = new URL("http", "127.0.0.1", port, u.getFile())
                        .openConnection(Proxy.NO_PROXY);
                c.setRequestProperty(ORIGINAL_HOST_HEADER, u.getHost());
                return c;
            }
            // same protocol as the context URL -> the context's (JDK) handler is used
            URL real = new URL(jdkHttps, u.toExternalForm());
            return proxy == null ? real.openConnection() : real.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
