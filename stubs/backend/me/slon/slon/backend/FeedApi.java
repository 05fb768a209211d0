// Stand-in for the app's backend (test code, not part of the app): Feed's first tabs.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The lists on Feed's first tabs (paged, see {@link Paging}).
 * <ul>
 * <li>POST /api/android/feed {username, password, page} (HomeFragment): the answers given by the
 *     person and by the people they follow (not by people they blocked), newest answer first.</li>
 * <li>POST /api/android/getquestions {username, password, page} (MyQuestionsFragment): the
 *     questions sent to the person that are not answered or removed yet, newest first.</li>
 * </ul>
 */
public final class FeedApi implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/android/feed", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Store.Question> list = new ArrayList<>();
            for (Store.Question q : store.questions) {
                if (q.answer != null && !q.hidden && !me.blocked.contains(q.to)
                        && (q.to == me || me.following.contains(q.to))) {
                    list.add(q);
                }
            }
            list.sort(Comparator.comparingLong((Store.Question q) -> q.answerDate)
                    .thenComparingLong(q -> q.id).reversed());
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : list) {
                items.add(answerCard(store, q, me));
            }
            // the people-you-may-know block rides on the first card while someone is left to follow
            if (!items.isEmpty() && r.intParam("page", 1) == 1 && HomeApi.hasNewPeople(store, me)) {
                items.get(0).put("suggestions", "true");
            }
            return Paging.page(items, r);
        });

        server.on("/api/android/getquestions", r -> {
            Store.User me = store.auth(r);
            if (me == null) {
                return "fail";
            }
            List<Json.Obj> items = new ArrayList<>();
            for (Store.Question q : inbox(store, me)) {
                items.add(Json.obj()
                        .put("date", q.date)
                        .put("id", q.id)
                        .put("question", q.text)
                        .put("photo", q.anonymous ? Urls.anonym() : Urls.avatar(q.from))
                        .put("from", q.anonymous ? "" : q.from.name)
                        .put("fromlogin", q.anonymous ? "" : q.from.login)
                        .put("quesday", q.ofTheDay ? "1" : "0"));
            }
            return Paging.page(items, r);
        });
    }

    /** The questions waiting for u's answer, newest first (also the c_questions counter). */
    static List<Store.Question> inbox(Store store, Store.User u) {
        List<Store.Question> list = new ArrayList<>();
        for (Store.Question q : store.questions) {
            if (q.to == u && q.answer == null && !q.hidden) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparingLong((Store.Question q) -> q.date)
                .thenComparingLong(q -> q.id).reversed());
        return list;
    }

    /**
     * An answered question as the answer cards read it (HomeFragment / QuestionsAdapter), with
     * ganswer, the answer as plain text for editing.
     */
    public static Json.Obj answerCard(Store store, Store.Question q, Store.User viewer) {
        return Json.obj()
                .put("date", q.answerDate)
                .put("question", q.text)
                .put("answer", q.answer)
                .put("ganswer", Store.dec(q.answer))
                .put("userphoto", q.anonymous ? Urls.anonym() : Urls.avatar(q.from))
                .put("tos", q.to.name)
                .put("tosphoto", q.to.photo)
                .put("toslogin", q.to.login)
                .put("likenum", q.likedBy.size())
                .put("commentnum", store.commentCount(q))
                .put("photo", Urls.photo(q.photo))
                .put("video", q.video)
                .put("id", q.id)
                .put("froms", q.anonymous ? "" : q.from.name)
                .put("liked", q.likedBy.contains(viewer) ? "LIKED" : "NOLIKED")
                .put("mine", q.to == viewer ? "TRUE" : "FALSE")
                .put("suggestions", "false");
    }
}
