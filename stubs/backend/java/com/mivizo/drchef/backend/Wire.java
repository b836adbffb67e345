// Stand-in for the app's backend web service: request parsing (form and JSON) and XML replies.
package com.mivizo.drchef.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What goes over the wire: form params and JSON in, the service's XML out. */
final class Wire {
    private Wire() {
    }

    /** Parses an application/x-www-form-urlencoded body. */
    static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** Parses JSON text into Map (object), List (array), String (string, number, true, false) or null. */
    static Object json(String text) {
        return new JsonReader(text).value();
    }

    /** A reply: {@code <root><response><Code/><Desc/>...</response> records... </root>}. */
    static final class Reply {
        private final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");

        /** Starts a reply; extra holds name/value pairs put into the response after Code and Desc. */
        Reply(String code, String desc, String... extra) {
            xml.append("<response>");
            field("Code", code);
            field("Desc", desc);
            for (int i = 0; i < extra.length; i += 2) {
                field(extra[i], extra[i + 1]);
            }
            xml.append("</response>");
        }

        /** Appends one record element with the given fields of rec, in that order. */
        Reply record(String element, Map<String, String> rec, String[] fields) {
            xml.append('<').append(element).append('>');
            for (String f : fields) {
                field(f, rec.get(f));
            }
            xml.append("</").append(element).append('>');
            return this;
        }

        /**
         * Appends one element. An empty value is sent as a single space, as the app itself posts
         * blanks: some of its parsers keep the previous text for an element with no text at all.
         */
        Reply field(String name, String value) {
            String v = value == null || value.isEmpty() ? " " : value;
            xml.append('<').append(name).append('>').append(escape(v)).append("</").append(name).append('>');
            return this;
        }

        String text() {
            return xml + "</root>";
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Just enough JSON for what org.json's toString() writes. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("null") ? null : word;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        default: break; // '"', '\\', '/'
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
