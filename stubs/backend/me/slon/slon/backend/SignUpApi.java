// Stand-in for the app's backend (test code, not part of the app): signing up.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sign-up by email (Register's pages) and by a social network (Start's pages).
 * <ul>
 * <li>POST /api/android/checkemail {email} → "success" when no account has this email, else
 *     "fail" (RegisterDetailsFragment).</li>
 * <li>POST /api/android/presignup {username} → "fail" when the login is taken, else "success"
 *     (RegisterUsernameFragment).</li>
 * <li>GET /api/android/peopletofollow → [{image, name, publisher}]: the active accounts, most
 *     followed first, at most {@link #SUGGESTIONS} (PeopleToFollowFragment).</li>
 * <li>POST /api/android/signup {username, name, pass, email, gender, language, subs, model} →
 *     creates the account and follows the logins in subs ("[alice, bob]"); "success", or "fail"
 *     when the login is empty or taken (the app reads no reply).</li>
 * <li>POST /api/android/checkava {photo, name, uid, email, bd, social, pass, username, language}
 *     → "success" when the login is taken (UsernameFragment reads that as taken); otherwise creates
 *     the social account with the generated pass and answers "created".</li>
 * </ul>
 */
public final class SignUpApi implements BackendServer.Area {
    static final int SUGGESTIONS = 20;

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/checkemail", r -> emailTaken(store, r.param("email")) ? "fail" : "success");

        server.on("/api/android/presignup", r -> store.user(r.param("username")) != null ? "fail" : "success");

        server.on("/api/android/peopletofollow", r -> {
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users()) {
                if (!u.banned && !u.deactivated) {
                    list.add(u);
                }
            }
            list.sort(Comparator.comparingInt((Store.User u) -> store.followers(u).size()).reversed());
            Json.Arr arr = Json.arr();
            for (Store.User u : list.subList(0, Math.min(SUGGESTIONS, list.size()))) {
                arr.add(Json.obj().put("image", Urls.avatar(u)).put("name", u.name).put("publisher", u.login));
            }
            return arr.toString();
        });

        server.on("/api/android/signup", r -> {
            String login = r.param("username", "").trim();
            if (login.isEmpty() || store.user(login) != null) {
                return "fail";
            }
            Store.User u = store.addUser(login, r.param("pass", ""), "");
            u.name = r.param("name", "");
            u.email = r.param("email", "").trim().toLowerCase();
            u.gender = r.param("gender", u.gender);
            u.language = r.param("language", "");
            String subs = r.param("subs", "").replace("[", "").replace("]", "");
            for (String s : subs.split(",")) {
                Store.User whom = store.user(s);
                if (whom != null && whom != u) {
                    store.follow(u, whom);
                }
            }
            return "success";
        });

        server.on("/api/android/checkava", r -> {
            String login = r.param("username", "").trim();
            if (login.isEmpty() || store.user(login) != null) {
                return "success";
            }
            Store.User u = store.addUser(login, r.param("pass", ""), r.param("name", ""));
            u.ownPassword = false;
            u.socialUid = r.param("uid", "");
            u.social = r.param("social", "");
            u.email = r.param("email", "").trim().toLowerCase();
            u.language = r.param("language", "");
            return "created";
        });
    }

    static boolean emailTaken(Store store, String email) {
        String e = email == null ? "" : email.trim().toLowerCase();
        for (Store.User u : store.users()) {
            if (!e.isEmpty() && e.equals(u.email)) {
                return true;
            }
        }
        return false;
    }
}
