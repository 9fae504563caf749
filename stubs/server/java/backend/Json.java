// Stand-in for the app's backend, written for local runs and tests: a tiny JSON reader and writer
// (objects become LinkedHashMap, arrays ArrayList, numbers Long or Double).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String text;
    private int position;

    private Json(String text) {
        this.text = text;
    }

    /** Parses one JSON value; throws IllegalArgumentException on malformed text. */
    static Object parse(String text) {
        Json reader = new Json(text.trim());
        Object value = reader.readValue();
        reader.skipSpaces();
        if (reader.position != reader.text.length()) throw reader.error();
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseObject(String text) {
        Object value = parse(text);
        if (!(value instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) value;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Malformed JSON at " + position);
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) position++;
    }

    private Object readValue() {
        skipSpaces();
        if (position >= text.length()) throw error();
        char c = text.charAt(position);
        if (c == '{') return readObject();
        if (c == '[') return readArray();
        if (c == '"') return readString();
        if (text.startsWith("true", position)) { position += 4; return Boolean.TRUE; }
        if (text.startsWith("false", position)) { position += 5; return Boolean.FALSE; }
        if (text.startsWith("null", position)) { position += 4; return null; }
        return readNumber();
    }

    private Map<String, Object> readObject() {
        Map<String, Object> map = new LinkedHashMap<>();
        position++;
        skipSpaces();
        if (position < text.length() && text.charAt(position) == '}') { position++; return map; }
        while (true) {
            skipSpaces();
            if (position >= text.length() || text.charAt(position) != '"') throw error();
            String key = readString();
            skipSpaces();
            if (position >= text.length() || text.charAt(position++) != ':') throw error();
            map.put(key, readValue());
            skipSpaces();
            if (position >= text.length()) throw error();
            char c = text.charAt(position++);
            if (c == '}') return map;
            if (c != ',') throw error();
        }
    }

    private List<Object> readArray() {
        List<Object> list = new ArrayList<>();
        position++;
        skipSpaces();
        if (position < text.length() && text.charAt(position) == ']') { position++; return list; }
        while (true) {
            list.add(readValue());
            skipSpaces();
            if (position >= text.length()) throw error();
            char c = text.charAt(position++);
            if (c == ']') return list;
            if (c != ',') throw error();
        }
    }

    private String readString() {
        StringBuilder builder = new StringBuilder();
        position++;
        while (position < text.length()) {
            char c = text.charAt(position++);
            if (c == '"') return builder.toString();
            if (c != '\\') { builder.append(c); continue; }
            if (position >= text.length()) break;
            char escaped = text.charAt(position++);
            switch (escaped) {
                case 'n': builder.append('\n'); break;
                case 't': builder.append('\t'); break;
                case 'r': builder.append('\r'); break;
                case 'b': builder.append('\b'); break;
                case 'f': builder.append('\f'); break;
                case 'u':
                    if (position + 4 > text.length()) throw error();
                    builder.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                    position += 4;
                    break;
                default: builder.append(escaped);
            }
        }
        throw error();
    }

    private Object readNumber() {
        int start = position;
        while (position < text.length() && "+-0123456789.eE".indexOf(text.charAt(position)) >= 0) position++;
        String number = text.substring(start, position);
        if (number.isEmpty()) throw error();
        try {
            if (number.matches("-?\\d+")) return Long.parseLong(number);
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON text. */
    static String write(Object value) {
        StringBuilder builder = new StringBuilder();
        write(value, builder);
        return builder.toString();
    }

    private static void write(Object value, StringBuilder builder) {
        if (value == null) {
            builder.append("null");
        } else if (value instanceof Map) {
            builder.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) builder.append(',');
                first = false;
                writeString(String.valueOf(entry.getKey()), builder);
                builder.append(':');
                write(entry.getValue(), builder);
            }
            builder.append('}');
        } else if (value instanceof List) {
            builder.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) builder.append(',');
                first = false;
                write(item, builder);
            }
            builder.append(']');
        } else if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            builder.append(Double.isFinite(number) ? String.valueOf(number) : "0");
        } else if (value instanceof Number || value instanceof Boolean) {
            builder.append(value);
        } else {
            writeString(value.toString(), builder);
        }
    }

    private static void writeString(String text, StringBuilder builder) {
        builder.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') builder.append('\\').append(c);
            else if (c == '\n') builder.append("\\n");
            else if (c == '\r') builder.append("\\r");
            else if (c == '\t') builder.append("\\t");
            else if (c < 0x20) builder.append(String.format("\\u%04x", (int) c));
            else builder.append(c);
        }
        builder.append('"');
    }
}
