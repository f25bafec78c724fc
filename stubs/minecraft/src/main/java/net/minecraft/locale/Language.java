// Stand-in for Minecraft's Language: one static table of translations read from en_us.json files.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();
    private final String json;
    private int at;

    private Language(String json) { this.json = json; }

    /** Merges a flat JSON object of string keys to string values into the table. */
    public static void load(InputStream in) {
        Map<String, String> read;
        try {
            read = new Language(new String(in.readAllBytes(), StandardCharsets.UTF_8)).object();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TABLE.putAll(read);
    }

    public static String get(String key) {
        return TABLE.getOrDefault(key, key);
    }

    private Map<String, String> object() {
        Map<String, String> out = new HashMap<>();
        expect('{');
        char c = next();
        if (c != '}') {
            at--;
            do {
                String key = string();
                expect(':');
                out.put(key, string());
            } while ((c = next()) == ',');
            if (c != '}') throw bad();
        }
        return out;
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        for (char c; (c = raw()) != '"'; ) {
            if (c != '\\') {
                out.append(c);
                continue;
            }
            switch (c = raw()) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'u' -> out.append((char) Integer.parseInt(json.substring(at, at += 4), 16));
                // Escapes not listed keep the escaped character, so \b and \f give the letters b
                // and f instead of the control characters JSON defines.
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    private char raw() {
        if (at >= json.length()) throw bad();
        return json.charAt(at++);
    }

    private char next() {
        while (at < json.length() && Character.isWhitespace(json.charAt(at))) at++;
        return raw();
    }

    private void expect(char c) {
        if (next() != c) throw bad();
    }

    private IllegalArgumentException bad() {
        return new IllegalArgumentException("Malformed language JSON at character " + at);
    }
}
