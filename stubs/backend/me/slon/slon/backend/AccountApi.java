// Stand-in for the app's backend (test code, not part of the app): sign-in and account settings.
package me.slon.slon.backend;

/**
 * Sign-in and the account's settings.
 * <ul>
 * <li>POST /api/login.php {username, password} → "success" | "ban" | "fail" (MainActivity;
 *     a deactivated account fails).</li>
 * <li>POST /api/android/checklogin {uid, type} → "ban" | "fail" (no account for this social id)
 *     | {"result":[{login, pass}]} (MainActivity's social sign-in).</li>
 * <li>POST /api/android/getsettings {username, password[, token][, language]} → one record read
 *     by two screens: Feed reads name, cover, photo, c_questions, c_notifications, c_answers,
 *     c_messages, ifban, myid; PrivacySettingsFragment (which sends no token) reads p_anon,
 *     p_messages, p_comments, p_gender, p_bd, ifpass, rassilka. The record carries all of them.
 *     A token is kept as the push token; token "0" (Feed's sign-out) drops it.</li>
 * </ul>
 */
public final class AccountApi implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/login.php", r -> {
            Store.User u = store.auth(r);
            if (u == null || u.deactivated) {
                return "fail";
            }
            return u.banned ? "ban" : "success";
        });

        server.on("/api/android/checklogin", r -> {
            Store.User u = store.userBySocial(r.param("uid"));
            if (u == null) {
                return "fail";
            }
            if (u.banned) {
                return "ban";
            }
            return Json.result(Json.obj().put("login", u.login).put("pass", u.password));
        });

        server.on("/api/android/getsettings", r -> {
            Store.User u = store.auth(r);
            if (u == null) {
                return "fail";
            }
            if (r.has("token")) {
                String token = r.param("token");
                u.pushToken = "0".equals(token) ? "" : token;
            }
            if (r.has("language")) {
                u.language = r.param("language");
            }
            return Json.result(Json.obj()
                    // Feed
                    .put("name", u.name)
                    .put("cover", u.cover)
                    .put("photo", u.photo)
                    .put("c_questions", FeedApi.inbox(store, u).size())
                    .put("c_notifications", unreadNotifications(store, u))
                    .put("c_answers", unseenAnswers(store, u))
                    .put("c_messages", unreadMessages(store, u))
                    .put("ifban", u.banned ? "1" : "0")
                    .put("myid", u.id)
                    // PrivacySettingsFragment
                    .put("p_anon", u.pAnon)
                    .put("p_messages", u.pMessages)
                    .put("p_comments", u.pComments)
                    .put("p_gender", u.pGender)
                    .put("p_bd", u.pBd)
                    .put("ifpass", u.ownPassword ? "1" : "0")
                    .put("rassilka", u.rassilka));
        });
    }

    static int unreadNotifications(Store store, Store.User u) {
        int n = 0;
        for (Store.Notification x : store.notifications) {
            if (x.to == u && !x.read) {
                n++;
            }
        }
        return n;
    }

    static int unseenAnswers(Store store, Store.User u) {
        int n = 0;
        for (Store.Question q : store.questions) {
            if (q.from == u && q.answer != null && !q.answerSeen) {
                n++;
            }
        }
        return n;
    }

    static int unreadMessages(Store store, Store.User u) {
        int n = 0;
        for (Store.Message m : store.messages) {
            if (m.to == u && !m.read) {
                n++;
            }
        }
        return n;
    }
}
