// Stand-in for the app's backend (test code, not part of the app): profiles, their pictures,
// follows, blocks, reports and the QR look-up.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * A profile (ProfileFragment, User) and what its screen does. POSTs carry the caller's username
 * and password; a wrong pair gets "fail".
 * <ul>
 * <li>/api/android/getmyprofile {user} → {"result":[{name, photo, cover, answers, likes,
 *     subscribers, online, mine, subscribed, about, block, anonym, compose, dct, city, p_birth,
 *     p_gender, gender, bd_day, bd_month ("01".."12"), bd_year, iapproved, composeid, heid,
 *     myid}]}: photo and cover are file names under /uploads/users/ and /uploads/covers/
 *     (default.jpg when there is none); block is "no", "me" (the caller blocked them) or "he"
 *     (they blocked the caller); anonym is their p_anon, compose their p_messages; dct "1" for a
 *     deactivated account. The caller's own last-seen time is now.</li>
 * <li>/api/android/userquestions {user, page} → that person's answers, paged ({@link Paging}),
 *     newest first, in the answer-card shape.</li>
 * <li>/api/android/subscribe, /unsubscribe {user} → "success" | "fail" (oneself, nobody, or a
 *     block either way when subscribing); a new follower notifies ("follow").</li>
 * <li>/api/android/block {type "block"|"unblock", user} → "success"; a block also ends the follows
 *     both ways.</li>
 * <li>/api/android/updatephoto, /updatecover {name, image (Base64, MIME lines)} → "success": the
 *     picture is kept as /uploads/covers/name, or as /uploads/users/name and its thumbnail
 *     /uploads/users/thumb_name (the avatar then is thumb_name; the viewer opens name).</li>
 * <li>/api/android/deleteimage {type "photo"|"cover"} → "success": back to default.jpg.</li>
 * <li>/api/android/report {user, reason} → "success": a report of the person is kept | "fail"
 *     (nobody, or no reason).</li>
 * <li>GET /api/android/ifexist?login= → "success" when the account exists, else "fail".</li>
 * </ul>
 */
public final class ProfileApi implements BackendServer.Area {
    /** The picture shown when a person has none (a tiny grey PNG): default.jpg and {@link Urls#anonym()}. */
    static final byte[] DEFAULT_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    @Override
    public void register(BackendServer server) {
        Store store = server.store();
        store.putUpload("users", "default.jpg", DEFAULT_IMAGE);
        store.putUpload("covers", "default.jpg", DEFAULT_IMAGE);
        store.uploads.put("images/anonym.jpg", DEFAULT_IMAGE);

        server.on("/api/android/getmyprofile", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            if (me == null || u == null) {
                return "fail";
            }
            me.online = Store.now();
            int likes = 0;
            for (Store.Question q : answers(store, u)) {
                likes += q.likedBy.size();
            }
            String block = me.blocked.contains(u) ? "me" : u.blocked.contains(me) ? "he" : "no";
            return Json.result(Json.obj()
                    .put("name", u.name)
                    .put("photo", u.photo.isEmpty() ? "default.jpg" : u.photo)
                    .put("cover", u.cover.isEmpty() ? "default.jpg" : u.cover)
                    .put("answers", answers(store, u).size())
                    .put("likes", likes)
                    .put("subscribers", store.followers(u).size())
                    .put("online", u.online)
                    .put("mine", u == me ? "1" : "0")
                    .put("subscribed", me.following.contains(u) ? "1" : "0")
                    .put("about", u.about)
                    .put("block", block)
                    .put("anonym", u.pAnon)
                    .put("compose", u.pMessages)
                    .put("dct", u.deactivated ? "1" : "0")
                    .put("city", u.city)
                    .put("p_birth", u.pBd)
                    .put("p_gender", u.pGender)
                    .put("gender", u.gender)
                    .put("bd_day", u.bdDay)
                    .put("bd_month", String.format("%02d", u.bdMonth))
                    .put("bd_year", u.bdYear)
                    .put("iapproved", "1")
                    .put("composeid", "")
                    .put("heid", u.id)
                    .put("myid", me.id));
        });

        server.on("/api/android/userquestions", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            if (me == null || u == null) {
                return "fail";
            }
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : answers(store, u)) {
                items.add(FeedApi.answerCard(store, q, me));
            }
            return Paging.page(items, r);
        });

        server.on("/api/android/subscribe", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            if (me == null || u == null || u == me || me.blocked.contains(u) || u.blocked.contains(me)) {
                return "fail";
            }
            if (me.following.add(u)) {
                store.notify(u, me, "follow", null);
            }
            return "success";
        });

        server.on("/api/android/unsubscribe", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            if (me == null || u == null || u == me) {
                return "fail";
            }
            me.following.remove(u);
            return "success";
        });

        server.on("/api/android/block", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            if (me == null || u == null || u == me) {
                return "fail";
            }
            if ("block".equals(r.param("type"))) {
                me.blocked.add(u);
                me.following.remove(u);
                u.following.remove(me);
            } else {
                me.blocked.remove(u);
            }
            return "success";
        });

        server.on("/api/android/updatephoto", r -> upload(store, r, false));
        server.on("/api/android/updatecover", r -> upload(store, r, true));

        server.on("/api/android/deleteimage", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            if ("cover".equals(r.param("type"))) {
                me.cover = "";
            } else {
                me.photo = "";
            }
            return "success";
        });

        server.on("/api/android/report", r -> {
            Store.User me = store.auth(r);
            Store.User u = store.user(r.param("user"));
            String reason = r.param("reason", "").trim();
            if (me == null || u == null || reason.isEmpty()) {
                return "fail";
            }
            Store.Report report = new Store.Report(me, "user", u.login);
            report.reason = reason;
            report.date = Store.now();
            store.reports.add(report);
            return "success";
        });

        server.on("/api/android/ifexist", r -> store.user(r.param("login")) != null ? "success" : "fail");
    }

    /** u's answers as their profile lists them (not group posts), newest first. */
    static List<Store.Question> answers(Store store, Store.User u) {
        List<Store.Question> list = new ArrayList<>();
        for (Store.Question q : store.questions) {
            if (q.to == u && q.answer != null && !q.hidden && q.group == null) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparingLong((Store.Question q) -> q.answerDate)
                .thenComparingLong(q -> q.id).reversed());
        return list;
    }

    private static String upload(Store store, Request r, boolean cover) {
        Store.User me = store.auth(r);
        String name = r.param("name", "");
        if (me == null || name.isEmpty() || name.contains("/")) {
            return "fail";
        }
        byte[] image = Base64.getMimeDecoder().decode(r.param("image", ""));
        if (cover) {
            store.putUpload("covers", name, image);
            me.cover = name;
        } else {
            store.putUpload("users", name, image);
            store.putUpload("users", "thumb_" + name, image);
            me.photo = "thumb_" + name;
        }
        return "success";
    }
}
