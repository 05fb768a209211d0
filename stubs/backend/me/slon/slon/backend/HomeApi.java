// Stand-in for the app's backend (test code, not part of the app): Feed's own calls.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Feed's own calls besides the lists of {@link FeedApi} and the settings of {@link AccountApi}.
 * <ul>
 * <li>POST /api/ios/suggestions (no fields) → one object with name1..5 (plain text: the cards
 *     show them as they come), login1..5, photo1..5 and cover1..5 (full URLs): the people with
 *     the most followers. The answer cards (QuestionsAdapter) read all twenty keys, Discover's
 *     SuggestionsFragment each complete triple, so only as many slots as there are people are
 *     sent. {@link #hasNewPeople} tells the feed when to show the block (FeedApi marks its first
 *     card).</li>
 * <li>POST /api/android/search {username, password, page, keyword} → paged ({@link Paging}), the
 *     people whose login or name holds the keyword (any case), items {image (avatar URL), name
 *     (URL-encoded), publisher (the login)}.</li>
 * <li>POST /api/android/deletequestion {id, username, password} → "success" when the caller is
 *     the one who was asked (their own answer card or question), which removes the question and
 *     its comments; else "fail".</li>
 * </ul>
 */
public final class HomeApi implements BackendServer.Area {
    static final int SUGGESTIONS = 5;

    @Override
    public void register(BackendServer server) {
        Store store = server.store();

        server.on("/api/ios/suggestions", r -> {
            Json.Obj reply = Json.obj();
            List<Store.User> people = suggestions(store);
            for (int i = 0; i < people.size(); i++) {
                Store.User u = people.get(i);
                reply.put("name" + (i + 1), Store.dec(u.name))
                        .put("login" + (i + 1), u.login)
                        .put("photo" + (i + 1), Urls.avatar(u))
                        .put("cover" + (i + 1), u.cover.isEmpty() ? Urls.anonym()
                                : Urls.BASE + "/uploads/covers/" + u.cover);
            }
            return reply.toString();
        });

        server.on("/api/android/search", r -> {
            if (store.auth(r) == null) {
                return "fail";
            }
            String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            List<Json.Obj> items = new ArrayList<>();
            for (Store.User u : store.users()) {
                if (!keyword.isEmpty() && !u.deactivated
                        && (u.login.toLowerCase(Locale.ROOT).contains(keyword)
                        || Store.dec(u.name).toLowerCase(Locale.ROOT).contains(keyword))) {
                    items.add(Json.obj()
                            .put("image", Urls.avatar(u))
                            .put("name", u.name)
                            .put("publisher", u.login));
                }
            }
            return Paging.page(items, r);
        });

        server.on("/api/android/deletequestion", r -> {
            Store.User me = store.auth(r);
            Store.Question q = store.question(r.param("id", ""));
            if (me == null || q == null || q.to != me) {
                return "fail";
            }
            store.questions.remove(q);
            store.comments.removeIf(c -> c.question == q);
            return "success";
        });
    }

    /** The people to suggest: those with the most followers (then the oldest accounts), five at most. */
    static List<Store.User> suggestions(Store store) {
        List<Store.User> people = new ArrayList<>();
        for (Store.User u : store.users()) {
            if (!u.deactivated && !u.banned) {
                people.add(u);
            }
        }
        people.sort(Comparator.comparingInt((Store.User u) -> -store.followers(u).size())
                .thenComparingLong(u -> u.id));
        return people.subList(0, Math.min(SUGGESTIONS, people.size()));
    }

    /** Whether the feed shows me the block: it is full (the cards need all five) and names someone new. */
    static boolean hasNewPeople(Store store, Store.User me) {
        List<Store.User> people = suggestions(store);
        if (people.size() < SUGGESTIONS) {
            return false;
        }
        for (Store.User u : people) {
            if (u != me && !me.following.contains(u)) {
                return true;
            }
        }
        return false;
    }
}
