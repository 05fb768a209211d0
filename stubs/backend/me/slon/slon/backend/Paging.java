// Stand-in for the app's backend (test code, not part of the app): the paged-list convention.
package me.slon.slon.backend;

import java.util.List;

/**
 * The app's paged lists (feed, getquestions, getnotifications, getreplies, search, ...): a JSON
 * array; a one-element array is a status read through its "over" key:
 * {@code [{"over":"yes"}]} = nothing at all (first page empty), {@code [{"over":"yez"}]} = past
 * the end, and a page holding one real item carries {@code "over":"no"} in that item.
 * Pages start at 1 (form field {@code page}).
 */
public final class Paging {
    public static final int PAGE_SIZE = 10;

    private Paging() {}

    /** The page that the call's {@code page} field asks for. */
    public static String page(List<Json.Obj> all, Request request) {
        return page(all, request.intParam("page", 1), PAGE_SIZE);
    }

    public static String page(List<Json.Obj> all, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        if (all.isEmpty() && page == 1) {
            return Json.arr().add(Json.obj().put("over", "yes")).toString();
        }
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return Json.arr().add(Json.obj().put("over", "yez")).toString();
        }
        List<Json.Obj> slice = all.subList(from, Math.min(all.size(), from + size));
        Json.Arr arr = Json.arr();
        for (Json.Obj item : slice) {
            arr.add(item);
        }
        if (slice.size() == 1) {
            slice.get(0).put("over", "no");
        }
        return arr.toString();
    }
}
