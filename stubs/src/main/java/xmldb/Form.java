/*
 * Part of the database server stand-in (see XmlDbServer): reads the form-encoded parameters the
 * client sends, leniently, whichever encoding the client picked.
 */
package xmldb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Form {

    private static final Pattern ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    private Form() {
    }

    /** Adds the name=value pairs of raw to params, names in upper case; the first of a name wins. */
    static void parse(String raw, Map<String, String> params) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim().toUpperCase();
            params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /**
     * Decodes %uXXXX, %XX (as UTF-8 bytes) and + (space); other characters are taken as the raw
     * bytes they were read from, and a malformed % stays as it is.
     */
    static String decode(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 1 < raw.length() && (raw.charAt(i + 1) == 'u' || raw.charAt(i + 1) == 'U')
                    && hex(raw, i + 2, 4) >= 0) {
                flush(bytes, sb);
                sb.append((char) hex(raw, i + 2, 4));
                i += 5;
            } else if (c == '%' && hex(raw, i + 1, 2) >= 0) {
                bytes.write(hex(raw, i + 1, 2));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c & 0xff);
            }
        }
        flush(bytes, sb);
        return sb.toString();
    }

    private static int hex(String s, int from, int len) {
        if (from + len > s.length())
            return -1;
        try {
            return Integer.parseInt(s.substring(from, from + len), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
        sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        bytes.reset();
    }

    /** Resolves the character references &#NNN; and &#xHH; that the client's entity mode sends. */
    static String entities(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String n = m.group(1);
            int code = n.startsWith("x") ? Integer.parseInt(n.substring(1), 16) : Integer.parseInt(n);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        return m.appendTail(sb).toString();
    }
}
