// Stand-in for the app's backend (test code, not part of the app): the people lists.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The people lists, paged ({@link Paging}), latest first (follow or account), items {image (avatar URL), name
 * (URL-encoded), publisher (the login)}. POSTs with the caller's username and password; a wrong
 * pair gets "fail".
 * <ul>
 * <li>/api/android/getsubscribers {page} (Subscribers): who follows the caller.</li>
 * <li>/api/android/getsubscribing {page} (Logout): whom the caller follows.</li>
 * <li>/api/android/usersubscribers {user, page} (UserSub): who follows that person.</li>
 * </ul>
 */
public final class PeopleApi implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/getsubscribers", r -> {
            Store.User me = store.auth(r);
            return me == null ? "fail" : page(store.followers(me), r);
        });

        server.on("/api/android/getsubscribing", r -> {
            Store.User me = store.auth(r);
            return me == null ? "fail" : page(new ArrayList<>(me.following), r);
        });

        server.on("/api/android/usersubscribers", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            return me == null || u == null ? "fail" : page(store.followers(u), r);
        });
    }

    private static String page(List<Store.User> people, Request r) {
        List<Json.Obj> items = new ArrayList<>();
        for (Store.User u : people) {
            items.add(Json.obj().put("image", Urls.avatar(u)).put("name", u.name).put("publisher", u.login));
        }
        Collections.reverse(items);
        return Paging.page(items, r);
    }
}
