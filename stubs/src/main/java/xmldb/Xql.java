/*
 * Part of the database server stand-in (see XmlDbServer): the XQL subset the programs use,
 * path steps (a name or *) with predicates that compare a child, an attribute or @ino:id with
 * a literal by =, != and ~= (case-insensitive, * as wildcard), or test that one exists.
 */
package xmldb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xql {

    record Match(int id, Element node) {
    }

    private record Pred(String operand, String op, String literal) {
    }

    private record Step(String name, List<Pred> preds) {
    }

    private final List<Step> steps = new ArrayList<>();
    private final String text;
    private int pos;

    private Xql(String text) {
        this.text = text.trim();
    }

    static Xql parse(String query) throws XmlDbServer.DbError {
        Xql q = new Xql(query);
        if (q.text.startsWith("/"))
            q.pos++;
        while (true) {
            String name = q.name();
            List<Pred> preds = new ArrayList<>();
            q.blanks();
            while (q.peek() == '[') {
                q.pos++;
                q.blanks();
                String operand = q.peek() == '@' ? "@" + q.skip(1).name() : q.peek() == '.' ? q.skip(1).dot() : q.name();
                q.blanks();
                String op = null;
                for (String o : new String[] { "~=", "!=", "=" })
                    if (q.text.startsWith(o, q.pos)) {
                        op = o;
                        q.pos += o.length();
                        break;
                    }
                String literal = op == null ? null : q.blanks().literal();
                q.blanks();
                q.expect(']');
                preds.add(new Pred(operand, op, literal));
                q.blanks();
            }
            q.steps.add(new Step(name, preds));
            if (q.pos >= q.text.length())
                return q;
            q.expect('/');
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private Xql skip(int n) {
        pos += n;
        return this;
    }

    private String dot() {
        return ".";
    }

    private Xql blanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return this;
    }

    private void expect(char c) throws XmlDbServer.DbError {
        if (peek() != c)
            throw error("'" + c + "' expected");
        pos++;
    }

    private String name() throws XmlDbServer.DbError {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' || c == '*'))
                break;
            pos++;
        }
        if (start == pos)
            throw error("name expected");
        return text.substring(start, pos);
    }

    private String literal() throws XmlDbServer.DbError {
        char q = peek();
        if (q == '"' || q == '\'') {
            int end = text.indexOf(q, pos + 1);
            if (end < 0)
                throw error("unterminated literal");
            String lit = text.substring(pos + 1, end);
            pos = end + 1;
            return lit;
        }
        int start = pos;
        while (pos < text.length() && text.charAt(pos) != ']' && !Character.isWhitespace(text.charAt(pos)))
            pos++;
        if (start == pos)
            throw error("literal expected");
        return text.substring(start, pos);
    }

    private XmlDbServer.DbError error(String what) {
        return new XmlDbServer.DbError(8306, "Invalid query \"" + text + "\" at " + (pos + 1) + ": " + what);
    }

    /** The elements the query selects in the documents given by id, in document order. */
    List<Match> select(Map<Integer, Element> roots) {
        List<Match> matches = new ArrayList<>();
        for (Map.Entry<Integer, Element> doc : roots.entrySet()) {
            int id = doc.getKey();
            List<Element> found = new ArrayList<>();
            if (matches(steps.get(0), doc.getValue(), id, true))
                found.add(doc.getValue());
            for (int i = 1; i < steps.size(); i++) {
                List<Element> next = new ArrayList<>();
                for (Element e : found)
                    for (Element c : children(e))
                        if (matches(steps.get(i), c, id, false))
                            next.add(c);
                found = next;
            }
            for (Element e : found)
                matches.add(new Match(id, e));
        }
        return matches;
    }

    private static boolean matches(Step step, Element e, int id, boolean root) {
        if (!step.name().equals("*") && !step.name().equals(e.getNodeName()))
            return false;
        for (Pred p : step.preds()) {
            List<String> values = new ArrayList<>();
            if (p.operand().equals("@ino:id") && root) {
                values.add(String.valueOf(id));
            } else if (p.operand().startsWith("@")) {
                if (e.hasAttribute(p.operand().substring(1)))
                    values.add(e.getAttribute(p.operand().substring(1)));
            } else if (p.operand().equals(".")) {
                values.add(e.getTextContent());
            } else {
                for (Element c : children(e))
                    if (p.operand().equals("*") || p.operand().equals(c.getNodeName()))
                        values.add(c.getTextContent());
            }
            if (!holds(p, values))
                return false;
        }
        return true;
    }

    private static boolean holds(Pred p, List<String> values) {
        if (p.op() == null)
            return !values.isEmpty();
        for (String v : values) {
            switch (p.op()) {
            case "=":
                if (v.equals(p.literal()))
                    return true;
                break;
            case "!=":
                if (!v.equals(p.literal()))
                    return true;
                break;
            default:
                String regex = Arrays.stream(p.literal().split("\\*", -1)).map(Pattern::quote)
                        .collect(Collectors.joining(".*"));
                if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                        .matcher(v).matches())
                    return true;
            }
        }
        return false;
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element el)
                list.add(el);
        return list;
    }

    /** e and every element below it, in document order. */
    static List<Element> descendants(Element e) {
        List<Element> list = new ArrayList<>();
        list.add(e);
        for (Element c : children(e))
            list.addAll(descendants(c));
        return list;
    }
}
