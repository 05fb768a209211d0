// Stand-in for the app's backend (test code, not part of the app): its in-memory state.
package me.slon.slon.backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's state: plain objects with public fields, kept in memory. The server
 * runs one call at a time under this object's lock; a test that seeds the store while the app
 * runs should do it in {@code synchronized (store) {...}} (or before the app starts).
 *
 * <p>Texts the app shows (names, questions, answers, comments, about) are kept URL-encoded,
 * as the app sends them and reads them back; the seeding methods take plain text and encode it.
 * Logins are looked up ignoring case. Dates are epoch seconds. Add fields and small methods as
 * the endpoints need them.
 */
public final class Store {

    public static final class User {
        public final long id;
        public final String login;
        public String password;
        /** True for a password the person chose (social sign-ups get a generated one). */
        public boolean ownPassword = true;
        /** URL-encoded display name. */
        public String name = "";
        /** Avatar file name under /uploads/users/, or "". */
        public String photo = "";
        /** Cover file name under /uploads/covers/, or "". */
        public String cover = "";
        public String email = "";
        public boolean banned;
        public boolean deactivated;
        /** Social sign-in: the network's user id and name ("vkontakte", ...), or "". */
        public String socialUid = "";
        public String social = "";
        /** The push token the device sent with getsettings ("" = none). */
        public String pushToken = "";
        public String language = "";
        // privacy settings: "0" = everyone / on, other values restrict (p_bd "0".."3")
        public String pAnon = "0";
        public String pMessages = "0";
        public String pComments = "0";
        public String pGender = "0";
        public String pBd = "0";
        public String rassilka = "0";
        // profile (ProfileApi): URL-encoded about, plain city, gender "0" male / "1" female,
        // birthday (day, month 1..12, year), last seen (epoch seconds)
        public String about = "";
        public String city = "";
        public String gender = "0";
        public int bdDay = 1;
        public int bdMonth = 1;
        public int bdYear = 2000;
        public long online = now();
        public final Set<User> following = new LinkedHashSet<>();
        public final Set<User> blocked = new LinkedHashSet<>();
        public final Set<Question> bookmarks = new LinkedHashSet<>();
        // location sharing (LocationApi): on "1" / off "0"; how long a position stays shown, in
        // minutes ("0" = always); "1" = tell me when someone is nearby
        public String shareLocation = "1";
        public String locationValid = "360";
        public String locationNotif = "1";
        /** The last shared position and when it came (epoch seconds, 0 = none). */
        public double lat;
        public double lon;
        public long locationTime;
        /** The phone book the account synced: plain name -> login of its account, or "" (none). */
        public final Map<String, String> contacts = new LinkedHashMap<>();

        User(long id, String login, String password) {
            this.id = id;
            this.login = login;
            this.password = password;
        }

        @Override
        public String toString() {
            return "@" + login;
        }
    }

    /** A question; once answered it is an answer card (feed, profile, AnswerLook). */
    public static final class Question {
        public final long id;
        public final User from;
        public final User to;
        /** URL-encoded. */
        public String text;
        public boolean anonymous;
        public long date;
        /** "Question of the day" (getrandom). */
        public boolean ofTheDay;
        /** Removed from the recipient's list without an answer. */
        public boolean hidden;
        /** URL-encoded answer, null while unanswered. */
        public String answer;
        public long answerDate;
        /** Photo file name under /uploads/photos/, or "". */
        public String photo = "";
        /** "", a .mp4 name or a YouTube URL. */
        public String video = "";
        /** The asker has seen the answer (c_answers counts the unseen ones). */
        public boolean answerSeen;
        public final Set<User> likedBy = new LinkedHashSet<>();
        /** The group a post belongs to (answered by the group's owner), or null. */
        public Group group;
        /** A group post's picture file names under /uploads/groupmedia/ (at most five). */
        public final List<String> media = new ArrayList<>();

        Question(long id, User from, User to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public static final class Comment {
        public final long id;
        public final Question question;
        public final User author;
        /** URL-encoded. */
        public String text;
        public long date;

        Comment(long id, Question question, User author, String text) {
            this.id = id;
            this.question = question;
            this.author = author;
            this.text = text;
        }
    }

    public static final class Notification {
        public final long id;
        public final User to;
        /** Who caused it, or null. */
        public final User from;
        /** like, comment, mention, tag, answer, starred, follow, ... */
        public final String type;
        public final Question question;
        /** URL-encoded preview text, or "". */
        public String text = "";
        public long date;
        public boolean read;

        Notification(long id, User to, User from, String type, Question question) {
            this.id = id;
            this.to = to;
            this.from = from;
            this.type = type;
            this.question = question;
        }
    }

    public static final class Report {
        public final User reporter;
        /** What was reported: "question", "user", "comment", ... */
        public final String kind;
        public final String target;
        public String reason = "";
        public long date;

        Report(User reporter, String kind, String target) {
            this.reporter = reporter;
            this.kind = kind;
            this.target = target;
        }
    }

    public static final class Group {
        public final long id;
        public final User owner;
        /** URL-encoded. */
        public String name;
        public String about = "";
        public String category = "";
        public String photo = "";
        public String cover = "";
        public long date;
        public final Set<User> subscribers = new LinkedHashSet<>();

        Group(long id, User owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    public static final class Message {
        public final long id;
        public final User from;
        public final User to;
        /** URL-encoded. */
        public String text;
        public long date;
        public boolean read;

        Message(long id, User from, User to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private long lastId;
    private final Map<String, User> usersByLogin = new LinkedHashMap<>();
    public final List<Question> questions = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Files served under GET /<key>, key e.g. "uploads/users/a1.jpg". */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Questions that getrandom hands out, plain text, by language ("en", "ru", ...). */
    public final Map<String, List<String>> randomQuestions = new HashMap<>();

    // ---- helpers ----

    /** Encodes plain text the way the app sends it (URLEncoder, UTF-8, '+' for a space). */
    public static String enc(String plain) {
        return URLEncoder.encode(plain, StandardCharsets.UTF_8);
    }

    /** Decodes a stored text back to plain (for assertions). */
    public static String dec(String encoded) {
        return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized long nextId() {
        return ++lastId;
    }

    // ---- accounts ----

    /** Adds an account; name is plain text. */
    public synchronized User addUser(String login, String password, String name) {
        User u = new User(nextId(), login, password);
        u.name = enc(name);
        usersByLogin.put(login.toLowerCase(), u);
        return u;
    }

    /** The account with this login (any case), or null. */
    public synchronized User user(String login) {
        return login == null ? null : usersByLogin.get(login.trim().toLowerCase());
    }

    public synchronized User userById(long id) {
        for (User u : usersByLogin.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userBySocial(String uid) {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        for (User u : usersByLogin.values()) {
            if (uid.equals(u.socialUid)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersByLogin.values());
    }

    /** The account if login and password match, else null. */
    public synchronized User auth(String login, String password) {
        User u = user(login);
        return u != null && u.password.equals(password) ? u : null;
    }

    /** The account named by the call's username and password fields, or null. */
    public User auth(Request request) {
        return auth(request.param("username"), request.param("password"));
    }

    public synchronized void follow(User who, User whom) {
        who.following.add(whom);
    }

    public synchronized List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User f : usersByLogin.values()) {
            if (f.following.contains(u)) {
                list.add(f);
            }
        }
        return list;
    }

    // ---- questions and answers ----

    /** Asks a question (plain text). */
    public synchronized Question ask(User from, User to, String text, boolean anonymous) {
        Question q = new Question(nextId(), from, to, enc(text));
        q.anonymous = anonymous;
        q.date = now();
        questions.add(q);
        return q;
    }

    /** Answers a question (plain text). */
    public synchronized Question answer(Question q, String text) {
        q.answer = enc(text);
        q.answerDate = now();
        return q;
    }

    public synchronized Question question(long id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** The question with the id in this text, or null (also for a non-number). */
    public Question question(String id) {
        try {
            return question(Long.parseLong(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized void like(User u, Question q) {
        q.likedBy.add(u);
    }

    public synchronized Comment comment(User author, Question q, String text) {
        Comment c = new Comment(nextId(), q, author, enc(text));
        c.date = now();
        comments.add(c);
        return c;
    }

    public synchronized int commentCount(Question q) {
        int n = 0;
        for (Comment c : comments) {
            if (c.question == q) {
                n++;
            }
        }
        return n;
    }

    // ---- notifications, messages, groups, files ----

    public synchronized Notification notify(User to, User from, String type, Question q) {
        Notification n = new Notification(nextId(), to, from, type, q);
        n.date = now();
        notifications.add(n);
        return n;
    }

    public synchronized Message message(User from, User to, String text) {
        Message m = new Message(nextId(), from, to, enc(text));
        m.date = now();
        messages.add(m);
        return m;
    }

    /** Adds a group; name is plain text. */
    public synchronized Group addGroup(User owner, String name) {
        Group g = new Group(nextId(), owner, enc(name));
        g.date = now();
        groups.add(g);
        return g;
    }

    /** A post in a group: a question (plain text) from someone, answered by the group's owner. */
    public synchronized Question groupPost(Group g, User from, String question, String answer) {
        Question q = answer(ask(from, g.owner, question, false), answer);
        q.group = g;
        return q;
    }

    /** Keeps a file served at /uploads/<dir>/<name> (dir: users, covers, photos, ...). */
    public synchronized void putUpload(String dir, String name, byte[] data) {
        uploads.put("uploads/" + dir + "/" + name, data);
    }
}
