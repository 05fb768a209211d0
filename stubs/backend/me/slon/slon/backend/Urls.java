// Stand-in for the app's backend (test code, not part of the app): the absolute URLs it hands out.
package me.slon.slon.backend;

/**
 * Absolute URLs in replies. The host is the bare {@code example} (ExampleHostsRedirect sends it
 * here too) so that {@code https://example/uploads/photos/} is exactly 31 characters: the answer
 * cards cut the file name out of a photo URL with {@code substring(31)}.
 * Where the app adds the prefix itself (avatars in /uploads/users/, covers in /uploads/covers/),
 * replies carry the bare file name instead.
 */
public final class Urls {
    public static final String BASE = "https://example";

    private Urls() {}

    /** A user's avatar as a full URL; the anonymous picture when there is none. */
    public static String avatar(Store.User user) {
        if (user == null || user.photo.isEmpty()) {
            return anonym();
        }
        return BASE + "/uploads/users/" + user.photo;
    }

    public static String anonym() {
        return BASE + "/images/anonym.jpg";
    }

    /** A photo attached to an answer, as a full URL, or "" when there is none. */
    public static String photo(String file) {
        return file == null || file.isEmpty() ? "" : BASE + "/uploads/photos/" + file;
    }
}
