// Stand-in for the app's backend (test code, not part of the app): JSON writing for the replies.
package me.slon.slon.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the JSON replies of the backend stand-in. Values are strings (the app reads every
 * field with getString, counters included), or nested objects and arrays.
 */
public final class Json {
    private Json() {}

    public static Obj obj() {
        return new Obj();
    }

    public static Arr arr() {
        return new Arr();
    }

    /** The usual single-record reply: {"result":[obj]}. */
    public static String result(Obj obj) {
        return obj().put("result", arr().add(obj)).toString();
    }

    public static final class Obj {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public Obj put(String key, String value) {
            fields.put(key, value == null ? "" : value);
            return this;
        }

        /** A number, sent as a string ("3"). */
        public Obj put(String key, long value) {
            fields.put(key, Long.toString(value));
            return this;
        }

        public Obj put(String key, boolean value) {
            fields.put(key, Boolean.toString(value));
            return this;
        }

        public Obj put(String key, Obj value) {
            fields.put(key, value);
            return this;
        }

        public Obj put(String key, Arr value) {
            fields.put(key, value);
            return this;
        }

        public boolean has(String key) {
            return fields.containsKey(key);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            return sb.append('}').toString();
        }
    }

    public static final class Arr {
        private final List<Object> items = new ArrayList<>();

        public Arr add(Obj item) {
            items.add(item);
            return this;
        }

        public Arr add(String item) {
            items.add(item == null ? "" : item);
            return this;
        }

        public int size() {
            return items.size();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, items.get(i));
            }
            return sb.append(']').toString();
        }
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof String) {
            quote(sb, (String) v);
        } else {
            sb.append(v);
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
