// Stand-in for the app's backend (test code, not part of the app): Discover's people nearby and contacts.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Discover's calls (LocationMapFragment, Feed.sendLocation, ContactsFragment2).
 * <ul>
 * <li>POST /api/android/locationservices {username, password, action}:
 *   <ul>
 *   <li>getsettings → {"result":[{sharelocation, validlocation, lonotif}]}.</li>
 *   <li>savesettings {g1, g2, g3} → "success": g1 sharing "1"/"0", g3 nearby pings "1"/"0", g2 the
 *       validity as the app sends it, the spinner's row ("0".."3" = 30, 120, 360 minutes, always),
 *       kept in minutes ("0" = always), as getsettings hands it back.</li>
 *   <li>update {lat, long} → "success": the caller's position, kept while sharing is on.</li>
 *   <li>getlocations → the people sharing a position that is still valid (their own validity),
 *       within {@link #RADIUS_KM} of the caller's, nearest first, not blocked either way, items
 *       {name (URL-encoded), solename (plain name, the marker title), photo (file name), lat, lon,
 *       login}, in the paged-list shape ({@link Paging}, one page); nobody when the caller does not
 *       share or has no position.</li>
 *   <li>nearby {user} → "success": a "nearby" notification to that person from the caller, when
 *       they take such pings and have no unread one from the caller yet (the list sends it on
 *       every bind).</li>
 *   </ul></li>
 * <li>POST /api/android/getcontacts {username, password} → the caller's synced phone book in the
 *     paged-list shape (one page), items {image (avatar URL), name (URL-encoded), publisher (the
 *     login, or "notset" for a contact without an account)}.</li>
 * </ul>
 */
public final class LocationApi implements BackendServer.Area {
    static final double RADIUS_KM = 50;
    private static final String PATH = "/api/android/locationservices";
    private static final String[] VALIDITY_ROWS = {"30", "120", "360", "0"};

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on(PATH, "action", "getsettings", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            return Json.result(Json.obj()
                    .put("sharelocation", me.shareLocation)
                    .put("validlocation", me.locationValid)
                    .put("lonotif", me.locationNotif));
        });

        server.on(PATH, "action", "savesettings", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            me.shareLocation = "1".equals(r.param("g1")) ? "1" : "0";
            me.locationNotif = "1".equals(r.param("g3")) ? "1" : "0";
            String g2 = r.param("g2", "");
            for (int i = 0; i < VALIDITY_ROWS.length; i++) {
                if (g2.equals(Integer.toString(i))) {
                    g2 = VALIDITY_ROWS[i];
                    break;
                }
            }
            me.locationValid = g2;
            return "success";
        });

        server.on(PATH, "action", "update", r -> {
            Store.User me = store.auth(r);
            if (me == null || !"1".equals(me.shareLocation)) {
                return "fail";
            }
            me.lat = Double.parseDouble(r.param("lat"));
            me.lon = Double.parseDouble(r.param("long"));
            me.locationTime = Store.now();
            return "success";
        });

        server.on(PATH, "action", "getlocations", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Store.User> near = new ArrayList<>();
            if ("1".equals(me.shareLocation) && shown(me)) {
                for (Store.User u : store.users()) {
                    if (u != me && "1".equals(u.shareLocation) && shown(u) && !u.deactivated
                            && !me.blocked.contains(u) && !u.blocked.contains(me)
                            && km(me, u) <= RADIUS_KM) {
                        near.add(u);
                    }
                }
            }
            near.sort(Comparator.comparingDouble(u -> km(me, u)));
            List<Json.Obj> items = new ArrayList<>();
            for (Store.User u : near) {
                items.add(Json.obj()
                        .put("name", u.name)
                        .put("solename", Store.dec(u.name))
                        .put("photo", u.photo)
                        .put("lat", Double.toString(u.lat))
                        .put("lon", Double.toString(u.lon))
                        .put("login", u.login));
            }
            return Paging.page(items, 1, Math.max(1, items.size()));
        });

        server.on(PATH, "action", "nearby", r -> {
            Store.User me = store.auth(r);
            Store.User them = store.user(r.param("user"));
            if (me == null || them == null || them == me) {
                return "fail";
            }
            boolean told = false;
            for (Store.Notification n : store.notifications) {
                told |= n.to == them && n.from == me && n.type.equals("nearby") && !n.read;
            }
            if ("1".equals(them.locationNotif) && !told) {
                store.notify(them, me, "nearby", null);
            }
            return "success";
        });

        server.on("/api/android/getcontacts", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Json.Obj> items = new ArrayList<>();
            for (Map.Entry<String, String> c : me.contacts.entrySet()) {
                Store.User account = store.user(c.getValue());
                items.add(Json.obj()
                        .put("image", Urls.avatar(account))
                        .put("name", Store.enc(c.getKey()))
                        .put("publisher", account == null ? "notset" : account.login));
            }
            return Paging.page(items, 1, Math.max(1, items.size()));
        });
    }

    /** A position that is there and not older than its owner's validity. */
    private static boolean shown(Store.User u) {
        if (u.locationTime == 0) {
            return false;
        }
        long minutes = Long.parseLong(u.locationValid.isEmpty() ? "0" : u.locationValid);
        return minutes == 0 || Store.now() - u.locationTime <= minutes * 60;
    }

    /** Great-circle distance in kilometres. */
    static double km(Store.User a, Store.User b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
