// Stand-in for the app's backend (test code, not part of the app): one answer and what hangs on it.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An answer (AnswerLook), its likes, bookmarks and comments, its likers and its editing.
 * All calls are POSTs with the caller's username and password; a wrong pair gets "fail".
 * <ul>
 * <li>/api/android/getanswer {qid} → {"result":[{question, from, to, fromlogin, tologin, answer,
 *     date, commentnum, likenum, tophoto, photo, anonym, video, bookmarked}]}: tophoto is the
 *     answerer's avatar file, photo the attached picture's file (the app adds the folders); an
 *     anonymous question blanks the asker's name and login.</li>
 * <li>/api/android/like, /unlike {qid, user} → "liked" | "notliked" (the state after the call);
 *     /iflike {qid} → the same. A like notifies the answerer.</li>
 * <li>/api/android/addtobookmarks, /removefrombookmarks {qid} → "success";
 *     /getbookmarks {page} → paged ({@link Paging}), newest bookmark first, items {photo (the
 *     answerer's avatar URL), question (plain text: the row shows it as it comes), author,
 *     login (the answerer), answer, id (the question id)}.</li>
 * <li>/api/android/comments {qid, page} → a JSON array (no "over" marker: the app reads every
 *     element as a comment), page 1 the newest ten, each page newest first, [] past the end;
 *     items {date, image, name, publisher (the text), login, mine ("yes" for the caller's own),
 *     id}.</li>
 * <li>/api/android/commentpermission {qid} → "success", or the reason shown to the person: the
 *     answerer blocked them, or lets only the people they follow comment (p_comments ≠ "0").</li>
 * <li>/api/android/comment {id (the question id), comment (URL-encoded)} → "success" | the same
 *     reason | "fail" (empty); notifies the answerer and each @login mentioned.</li>
 * <li>/api/android/deletecomment {id (the comment id)} → "success" for the author's own, else
 *     "fail".</li>
 * <li>/api/android/getlikers {qid, page} → paged, newest like first, items {image, name,
 *     publisher (the login)}.</li>
 * <li>/api/android/editanswer {qid, answer (plain text)} → "success" for the answerer, else
 *     "fail".</li>
 * </ul>
 */
public final class AnswerApi implements BackendServer.Area {

    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/getanswer", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            if (me == null || q == null || q.answer == null) {
                return "fail";
            }
            return Json.result(Json.obj()
                    .put("question", q.text)
                    .put("from", q.anonymous ? "" : q.from.name)
                    .put("to", q.to.name)
                    .put("fromlogin", q.anonymous ? "" : q.from.login)
                    .put("tologin", q.to.login)
                    .put("answer", q.answer)
                    .put("date", q.answerDate)
                    .put("commentnum", store.commentCount(q))
                    .put("likenum", q.likedBy.size())
                    .put("tophoto", q.to.photo)
                    .put("photo", q.photo)
                    .put("anonym", q.anonymous ? "1" : "0")
                    .put("video", q.video)
                    .put("bookmarked", me.bookmarks.contains(q)));
        });

        server.on("/api/android/like", r -> like(store, r, true));
        server.on("/api/android/unlike", r -> like(store, r, false));
        server.on("/api/android/iflike", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            return me != null && q != null && q.likedBy.contains(me) ? "liked" : "notliked";
        });

        server.on("/api/android/addtobookmarks", r -> bookmark(store, r, true));
        server.on("/api/android/removefrombookmarks", r -> bookmark(store, r, false));
        server.on("/api/android/getbookmarks", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Store.Question> list = new ArrayList<>(me.bookmarks);
            Collections.reverse(list);
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : list) {
                items.add(Json.obj()
                        .put("photo", Urls.avatar(q.to))
                        .put("question", Store.dec(q.text))
                        .put("author", q.to.name)
                        .put("login", q.to.login)
                        .put("answer", q.answer)
                        .put("id", q.id));
            }
            return Paging.page(items, r);
        });

        server.on("/api/android/comments", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            if (me == null || q == null) {
                return "fail";
            }
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment c : store.comments) {
                if (c.question == q) {
                    list.add(c);
                }
            }
            Collections.reverse(list);
            int from = (Math.max(1, r.intParam("page", 1)) - 1) * Paging.PAGE_SIZE;
            Json.Arr arr = Json.arr();
            for (int i = from; i < Math.min(list.size(), from + Paging.PAGE_SIZE); i++) {
                Store.Comment c = list.get(i);
                arr.add(Json.obj()
                        .put("date", c.date)
                        .put("image", Urls.avatar(c.author))
                        .put("name", c.author.name)
                        .put("publisher", c.text)
                        .put("login", c.author.login)
                        .put("mine", c.author == me ? "yes" : "no")
                        .put("id", c.id));
            }
            return arr.toString();
        });

        server.on("/api/android/commentpermission", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            if (me == null || q == null) {
                return "fail";
            }
            String reason = refusal(q, me);
            return reason == null ? "success" : reason;
        });

        server.on("/api/android/comment", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("id", ""));
            String text = r.param("comment", "");
            if (me == null || q == null || Store.dec(text).trim().isEmpty()) {
                return "fail";
            }
            String reason = refusal(q, me);
            if (reason != null) {
                return reason;
            }
            Store.Comment c = store.comment(me, q, "");
            c.text = text;
            if (q.to != me) {
                store.notify(q.to, me, "comment", q).text = text;
            }
            Matcher m = MENTION.matcher(Store.dec(text));
            while (m.find()) {
                Store.User named = store.user(m.group(1));
                if (named != null && named != me) {
                    store.notify(named, me, "mention", q).text = text;
                }
            }
            return "success";
        });

        server.on("/api/android/deletecomment", r -> {
            Store.User me = store.auth(r);
            for (Store.Comment c : store.comments) {
                if (me != null && c.author == me && String.valueOf(c.id).equals(r.param("id", "").trim())) {
                    store.comments.remove(c);
                    return "success";
                }
            }
            return "fail";
        });

        server.on("/api/android/getlikers", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            if (me == null || q == null) {
                return "fail";
            }
            List<Store.User> list = new ArrayList<>(q.likedBy);
            Collections.reverse(list);
            List<Json.Obj> items = new ArrayList<>();
            for (Store.User u : list) {
                items.add(Json.obj()
                        .put("image", Urls.avatar(u))
                        .put("name", u.name)
                        .put("publisher", u.login));
            }
            return Paging.page(items, r);
        });

        server.on("/api/android/editanswer", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            String text = r.param("answer", "").trim();
            if (me == null || q == null || q.to != me || q.answer == null || text.isEmpty()) {
                return "fail";
            }
            q.answer = Store.enc(text);
            return "success";
        });
    }

    private static String like(Store store, Request r, boolean like) {
        Store.User me = store.auth(r);
        Store.Question q = store.question(r.param("qid", ""));
        if (me == null || q == null) {
            return "notliked";
        }
        if (like) {
            if (q.likedBy.add(me) && q.to != me) {
                store.notify(q.to, me, "like", q);
            }
            return "liked";
        }
        q.likedBy.remove(me);
        return "notliked";
    }

    private static String bookmark(Store store, Request r, boolean add) {
        Store.User me = store.auth(r);
        Store.Question q = store.question(r.param("qid", ""));
        if (me == null || q == null) {
            return "fail";
        }
        if (add) {
            me.bookmarks.add(q);
        } else {
            me.bookmarks.remove(q);
        }
        return "success";
    }

    /** Why me may not comment on q's answer, or null when they may. */
    private static String refusal(Store.Question q, Store.User me) {
        if (q.to == me) {
            return null;
        }
        if (q.to.blocked.contains(me)) {
            return "@" + q.to.login + " has blocked you";
        }
        if (!"0".equals(q.to.pComments) && !q.to.following.contains(me)) {
            return "Only people @" + q.to.login + " follows can comment";
        }
        return null;
    }
}
