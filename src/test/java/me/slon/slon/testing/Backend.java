package me.slon.slon.testing;

import me.slon.slon.backend.BackendServer;
import me.slon.slon.backend.Store;
import org.junit.rules.ExternalResource;

/**
 * The backend stand-in for one test, as a rule: started with the https redirect before the
 * test (and before its @Before seeding), stopped after it.
 */
public final class Backend extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.startWithRedirect();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The backend gone, as with the network down: each request to it fails. */
    public void down() {
        server.stop();
    }

    public Store store() {
        return server.store();
    }
}
