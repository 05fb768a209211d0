// Stand-in for the app's backend (test code, not part of the app): received questions, asking,
// answering, notifications and replies.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Questions between people (the list itself is FeedApi's getquestions).
 * <ul>
 * <li>POST /api/android/ask {username, password, user, question, anonym "1"/"0"} (Ask) →
 *     "success" | "fail" (no such user, blank question, the asker is blocked, or an anonymous
 *     question to a person whose p_anon forbids them).</li>
 * <li>POST /api/android/getfol {username, password} (Askall) → the follower count as text.</li>
 * <li>POST /api/android/askall {login, pass, question, anon "yes"/"no"} (Askall) → "success":
 *     one question to each follower (not to those who blocked the asker, nor anonymously to
 *     those who forbid anonymous questions) | "fail".</li>
 * <li>POST /api/android/answer {username, password, qid, answer} (Reply) → "success" (the answer
 *     is kept and the asker gets an "answer" notification) | "fail".</li>
 * <li>POST /api/android/deletequestionfromlist {username, password, id} → "success" (the question
 *     leaves the list) | "fail".</li>
 * <li>POST /api/android/addbl {username, password, question = id} → "success": a report of the
 *     question is kept and its sender is blocked | "fail".</li>
 * <li>POST /api/android/getrandom {username, password, language} → "success": the next question
 *     of {@link Store#randomQuestions} in that language ("en" when none) that the person has not
 *     had yet arrives as a question of the day | "fail" (none left).</li>
 * <li>POST /api/android/getnotifications {username, password, page} (NotificationsFragment):
 *     paged, newest first, items {image, publisher, name, status, type, login, preview, item};
 *     the page served is marked read.</li>
 * <li>POST /api/android/getreplies {username, password, page} (RepliesFragment): the answers to
 *     the person's questions, paged, newest first, items {image, name, publisher, status, id,
 *     login}; the page served is marked seen.</li>
 * </ul>
 */
public final class QuestionApi implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/ask", r -> {
            Store.User me = store.auth(r);
            Store.User to = store.user(r.param("user"));
            String text = r.param("question", "");
            boolean anonymous = "1".equals(r.param("anonym"));
            if (me == null || to == null || blank(text) || !mayAsk(me, to, anonymous)) {
                return "fail";
            }
            add(store, me, to, text, anonymous);
            return "success";
        });

        server.on("/api/android/getfol", r -> {
            Store.User me = store.auth(r);
            return me == null ? "fail" : Integer.toString(store.followers(me).size());
        });

        server.on("/api/android/askall", r -> {
            Store.User me = store.auth(r.param("login"), r.param("pass"));
            String text = r.param("question", "");
            boolean anonymous = "yes".equals(r.param("anon"));
            if (me == null || blank(text)) {
                return "fail";
            }
            for (Store.User f : store.followers(me)) {
                if (mayAsk(me, f, anonymous)) {
                    add(store, me, f, text, anonymous);
                }
            }
            return "success";
        });

        server.on("/api/android/answer", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("qid", ""));
            String text = r.param("answer", "");
            if (me == null || q == null || q.to != me || q.answer != null || q.hidden || blank(text)) {
                return "fail";
            }
            q.answer = text;
            q.answerDate = Store.now();
            if (q.from != me) {
                store.notify(q.from, me, "answer", q);
            }
            return "success";
        });

        server.on("/api/android/deletequestionfromlist", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("id", ""));
            if (me == null || q == null || q.to != me || q.answer != null) {
                return "fail";
            }
            q.hidden = true;
            return "success";
        });

        server.on("/api/android/addbl", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("question", ""));
            if (me == null || q == null || q.to != me) {
                return "fail";
            }
            Store.Report report = new Store.Report(me, "question", Long.toString(q.id));
            report.date = Store.now();
            store.reports.add(report);
            if (q.from != me) {
                me.blocked.add(q.from);
            }
            return "success";
        });

        server.on("/api/android/getrandom", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<String> pool = store.randomQuestions.get(r.param("language", "en"));
            if (pool == null) {
                pool = store.randomQuestions.getOrDefault("en", new ArrayList<>());
            }
            for (String plain : pool) {
                String text = Store.enc(plain);
                if (!hadRandom(store, me, text)) {
                    // from the person to themself, anonymous: no sender is shown
                    Store.Question q = add(store, me, me, text, true);
                    q.ofTheDay = true;
                    q.answerSeen = true;
                    return "success";
                }
            }
            return "fail";
        });

        server.on("/api/android/getnotifications", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Store.Notification> list = new ArrayList<>();
            for (Store.Notification n : store.notifications) {
                if (n.to == me) {
                    list.add(n);
                }
            }
            list.sort(Comparator.comparingLong((Store.Notification n) -> n.date)
                    .thenComparingLong(n -> n.id).reversed());
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Notification n : list) {
                items.add(Json.obj()
                        .put("image", Urls.avatar(n.from))
                        .put("publisher", n.date)
                        .put("name", n.from == null ? "" : n.from.name)
                        .put("status", n.read ? "1" : "0")
                        .put("type", "follow".equals(n.type) ? "subscribe" : n.type)
                        .put("login", n.from == null ? "" : n.from.login)
                        .put("preview", n.text)
                        .put("item", n.question == null ? "" : Long.toString(n.question.id)));
            }
            String reply = Paging.page(items, r);
            for (Store.Notification n : pageOf(list, r)) {
                n.read = true;
            }
            return reply;
        });

        server.on("/api/android/getreplies", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Store.Question> list = new ArrayList<>();
            for (Store.Question q : store.questions) {
                if (q.from == me && q.to != me && q.answer != null && !q.hidden) {
                    list.add(q);
                }
            }
            list.sort(Comparator.comparingLong((Store.Question q) -> q.answerDate)
                    .thenComparingLong(q -> q.id).reversed());
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : list) {
                items.add(Json.obj()
                        .put("image", Urls.avatar(q.to))
                        .put("name", q.to.name)
                        .put("publisher", q.answerDate)
                        .put("status", q.answerSeen ? "1" : "0")
                        .put("id", q.id)
                        .put("login", q.to.login));
            }
            String reply = Paging.page(items, r);
            for (Store.Question q : pageOf(list, r)) {
                q.answerSeen = true;
            }
            return reply;
        });
    }

    /** A question may go from `from` to `to`: not blocked, and anonymous only where allowed. */
    private static boolean mayAsk(Store.User from, Store.User to, boolean anonymous) {
        return !to.blocked.contains(from) && !(anonymous && !"0".equals(to.pAnon));
    }

    /** Adds a question whose text is already URL-encoded (as the app sends it). */
    private static Store.Question add(Store store, Store.User from, Store.User to, String text, boolean anonymous) {
        Store.Question q = new Store.Question(store.nextId(), from, to, text);
        q.anonymous = anonymous;
        q.date = Store.now();
        store.questions.add(q);
        return q;
    }

    private static boolean hadRandom(Store store, Store.User u, String text) {
        for (Store.Question q : store.questions) {
            if (q.to == u && q.ofTheDay && q.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** True for a URL-encoded text that holds nothing but blanks. */
    private static boolean blank(String encoded) {
        try {
            return Store.dec(encoded).trim().isEmpty();
        } catch (IllegalArgumentException e) {
            return encoded.trim().isEmpty();
        }
    }

    /** The elements of the page that the call's page field asks for. */
    private static <T> List<T> pageOf(List<T> all, Request r) {
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * Paging.PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + Paging.PAGE_SIZE));
    }
}
