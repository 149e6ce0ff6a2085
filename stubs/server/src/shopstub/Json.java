// Tiny JSON writer and reader for the shop's stand-in server (JDK only).
// The writer handles maps, lists and strings, which is all the replies hold.
// The reader handles what the app sends: an array of flat objects (checkout's order_menus).
package shopstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            // Every value that is not a map or list is written as a JSON string, numbers included,
            // and null becomes an empty string, where standard JSON would write a bare number or
            // null.
            string(sb, v == null ? "" : v.toString());
        }
    }

    private static void string(StringBuilder sb, String str) {
        sb.append('"');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Reads an array of flat objects; values may be strings or bare words/numbers. Null if malformed. */
    static List<Map<String, String>> readArrayOfObjects(String text) {
        if (text == null) return null;
        try {
            Json r = new Json(text);
            List<Map<String, String>> list = r.array();
            r.skip();
            return r.pos == text.length() ? list : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private List<Map<String, String>> array() {
        List<Map<String, String>> list = new ArrayList<>();
        expect('[');
        if (peek() == ']') { pos++; return list; }
        while (true) {
            list.add(object());
            char c = next();
            if (c == ']') return list;
            if (c != ',') throw new IllegalArgumentException("expected , or ]");
        }
    }

    private Map<String, String> object() {
        Map<String, String> map = new LinkedHashMap<>();
        expect('{');
        if (peek() == '}') { pos++; return map; }
        while (true) {
            skip();
            String key = quoted();
            expect(':');
            skip();
            map.put(key, s.charAt(pos) == '"' ? quoted() : bare());
            char c = next();
            if (c == '}') return map;
            if (c != ',') throw new IllegalArgumentException("expected , or }");
        }
    }

    private String quoted() {
        if (s.charAt(pos++) != '"') throw new IllegalArgumentException("expected string");
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
                default: sb.append(e); // \" \\ \/
            }
        }
    }

    /**
     * Takes any unquoted run of characters up to a separator as a string value, so it accepts
     * words that standard JSON rejects, and true, false or null come back as plain text.
     */
    private String bare() {
        int start = pos;
        while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) pos++;
        if (pos == start) throw new IllegalArgumentException("expected value");
        return s.substring(start, pos);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        skip();
        return s.charAt(pos);
    }

    private char next() {
        skip();
        return s.charAt(pos++);
    }

    private void expect(char c) {
        if (next() != c) throw new IllegalArgumentException("expected " + c);
    }
}
