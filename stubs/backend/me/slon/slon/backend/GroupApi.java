// Stand-in for the app's backend (test code, not part of the app): groups.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Groups (Groups, gCreate, Group), all on /api/action.php?do=..., with the caller's username and
 * password in the query string; a wrong pair gets "fail".
 * <ul>
 * <li>GET getgroups → every group, newest first, in the paged shape ({@link Paging}, one page):
 *     items {image (the group photo URL or ""), name (URL-encoded), publisher (the category
 *     "1".."24"), id}.</li>
 * <li>POST creategroup {title, about (plain text), cat} → "success" (the maker owns the group
 *     and is subscribed), "fail" for a blank title.</li>
 * <li>GET getgroup {group} → {"result":[{name, photo, cover, subscribers, mine, about,
 *     category, sub, replies, posts, photos, videos}]}: photo and cover are file names (the app
 *     adds /uploads/users/ and /uploads/covers/); mine and sub "1" or "0"; replies = comments on
 *     the posts, photos = their pictures, videos = posts with a video.</li>
 * <li>GET getgroupfeed {user (the group id), page} → paged, newest post first, items {post
 *     (the answer), question, userphoto (the asker's avatar URL), froms (the asker's login, ""
 *     when anonymous), ifuser ("1" when the asker is the caller), anonym, date, likenum,
 *     commentnum, photo_num, photo1..photo5 (files under /uploads/groupmedia/ or ""), video, id,
 *     liked ("1" or "0")}.</li>
 * <li>GET subscribe, unsubscribe {user (the group id)} → "success".</li>
 * <li>POST updatephoto, updatecover {group; form name, image (Base64 JPEG)} → "success" for the
 *     owner: the file is served at /uploads/users/name or /uploads/covers/name.</li>
 * <li>GET deleteimage {group, type (photo | cover)} → "success" for the owner.</li>
 * </ul>
 */
public final class GroupApi implements BackendServer.Area {

    private static final String PATH = "/api/action.php";

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on(PATH, "do", "getgroups", r -> {
            if (store.auth(r) == null) {
                return "fail";
            }
            List<Store.Group> groups = new ArrayList<>(store.groups);
            groups.sort(Comparator.comparingLong((Store.Group g) -> g.id).reversed());
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Group g : groups) {
                items.add(Json.obj()
                        .put("image", g.photo.isEmpty() ? "" : Urls.BASE + "/uploads/users/" + g.photo)
                        .put("name", g.name)
                        .put("publisher", g.category)
                        .put("id", g.id));
            }
            return Paging.page(items, 1, Math.max(1, items.size()));
        });

        server.on(PATH, "do", "creategroup", r -> {
            Store.User me = store.auth(r);
            String title = r.param("title", "");
            if (me == null || title.trim().isEmpty()) {
                return "fail";
            }
            Store.Group g = store.addGroup(me, title);
            g.about = Store.enc(r.param("about", ""));
            g.category = r.param("cat", "1");
            g.subscribers.add(me);
            return "success";
        });

        server.on(PATH, "do", "getgroup", r -> {
            Store.User me = store.auth(r);
            Store.Group g = group(store, r.param("group"));
            if (me == null || g == null) {
                return "fail";
            }
            int replies = 0;
            int photos = 0;
            int videos = 0;
            List<Store.Question> posts = posts(store, g);
            for (Store.Question q : posts) {
                replies += store.commentCount(q);
                photos += q.media.size();
                videos += q.video.isEmpty() ? 0 : 1;
            }
            return Json.result(Json.obj()
                    .put("name", g.name)
                    .put("photo", g.photo)
                    .put("cover", g.cover)
                    .put("subscribers", g.subscribers.size())
                    .put("mine", g.owner == me ? "1" : "0")
                    .put("about", g.about)
                    .put("category", g.category)
                    .put("sub", g.subscribers.contains(me) ? "1" : "0")
                    .put("replies", replies)
                    .put("posts", posts.size())
                    .put("photos", photos)
                    .put("videos", videos));
        });

        server.on(PATH, "do", "getgroupfeed", r -> {
            Store.User me = store.auth(r);
            Store.Group g = group(store, r.param("user"));
            if (me == null || g == null) {
                return "fail";
            }
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : posts(store, g)) {
                Json.Obj item = Json.obj()
                        .put("post", q.answer)
                        .put("question", q.text)
                        .put("userphoto", q.anonymous ? Urls.anonym() : Urls.avatar(q.from))
                        .put("froms", q.anonymous ? "" : q.from.login)
                        .put("ifuser", q.from == me ? "1" : "0")
                        .put("anonym", q.anonymous ? "1" : "0")
                        .put("date", q.answerDate)
                        .put("likenum", q.likedBy.size())
                        .put("commentnum", store.commentCount(q))
                        .put("photo_num", q.media.size());
                for (int i = 0; i < 5; i++) {
                    item.put("photo" + (i + 1), i < q.media.size() ? q.media.get(i) : "");
                }
                items.add(item.put("video", q.video)
                        .put("id", q.id)
                        .put("liked", q.likedBy.contains(me) ? "1" : "0"));
            }
            return Paging.page(items, r);
        });

        server.on(PATH, "do", "subscribe", r -> subscribe(store, r, true));
        server.on(PATH, "do", "unsubscribe", r -> subscribe(store, r, false));

        server.on(PATH, "do", "updatephoto", r -> upload(store, r, "users"));
        server.on(PATH, "do", "updatecover", r -> upload(store, r, "covers"));

        server.on(PATH, "do", "deleteimage", r -> {
            Store.Group g = owned(store, r);
            if (g == null) {
                return "fail";
            }
            if ("cover".equals(r.param("type"))) {
                g.cover = "";
            } else {
                g.photo = "";
            }
            return "success";
        });
    }

    private static String subscribe(Store store, Request r, boolean on) {
        Store.User me = store.auth(r);
        Store.Group g = group(store, r.param("user"));
        if (me == null || g == null) {
            return "fail";
        }
        if (on) {
            g.subscribers.add(me);
        } else {
            g.subscribers.remove(me);
        }
        return "success";
    }

    private static String upload(Store store, Request r, String dir) {
        Store.Group g = owned(store, r);
        String name = r.param("name", "");
        if (g == null || name.isEmpty() || name.contains("/")) {
            return "fail";
        }
        store.putUpload(dir, name, Base64.getMimeDecoder().decode(r.param("image", "")));
        if (dir.equals("covers")) {
            g.cover = name;
        } else {
            g.photo = name;
        }
        return "success";
    }

    /** The group named by the call's group field if the caller owns it, else null. */
    private static Store.Group owned(Store store, Request r) {
        Store.User me = store.auth(r);
        Store.Group g = group(store, r.param("group"));
        return me != null && g != null && g.owner == me ? g : null;
    }

    static Store.Group group(Store store, String id) {
        for (Store.Group g : store.groups) {
            if (String.valueOf(g.id).equals(id == null ? null : id.trim())) {
                return g;
            }
        }
        return null;
    }

    /** The group's posts, newest first. */
    static List<Store.Question> posts(Store store, Store.Group g) {
        List<Store.Question> list = new ArrayList<>();
        for (Store.Question q : store.questions) {
            if (q.group == g && q.answer != null) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparingLong((Store.Question q) -> q.answerDate)
                .thenComparingLong(q -> q.id).reversed());
        return list;
    }
}
