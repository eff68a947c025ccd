// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * The expression grammar of select items, filters, sort items and key fields, evaluated per row:
 * or > and > not > comparison / in > + - > * / > unary minus > literal, name, (..), case.
 */
final class Expr {
    interface Node {
        Object eval(Object[] row);
    }

    /** A parsed item: its expression, alias (or null), plain field position (or -1) and sort direction. */
    static final class Item {
        Node node;
        String text;
        String alias;
        int field = -1;
        boolean desc;
    }

    private static final Node NULL = r -> null;
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "and", "or", "not", "in", "case", "when", "then", "else", "end", "null", "as"));

    private final String text;
    private final ToIntFunction<String> resolver;
    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private Expr(String text, ToIntFunction<String> resolver) {
        this.text = text;
        this.resolver = resolver;
        tokenize();
    }

    /** Parses one item; names are turned into row positions by the resolver (-1 when unknown). */
    static Item item(String text, ToIntFunction<String> resolver, boolean sortItem) {
        Expr p = new Expr(text, resolver);
        Item item = new Item();
        item.text = text.trim();
        item.node = p.or();
        if (p.pos == 1 && isName(p.tokens.get(0))) {
            item.field = p.index(p.tokens.get(0));
        }
        if (sortItem) {
            item.desc = p.accept("desc");
            if (!item.desc) {
                p.accept("asc");
            }
        } else {
            p.accept("as");
            if (p.pos < p.tokens.size() && isName(p.tokens.get(p.pos))) {
                item.alias = p.tokens.get(p.pos++);
            }
        }
        if (p.pos < p.tokens.size()) {
            throw p.error();
        }
        return item;
    }

    /** An item that copies the field at that position. */
    static Item field(int index) {
        Item item = new Item();
        item.node = r -> r[index];
        item.field = index;
        return item;
    }

    /** Splits a list of items at the commas outside brackets and quotes; blank items are dropped. */
    static List<String> split(String... parts) {
        List<String> items = new ArrayList<>();
        for (String s : parts) {
            int depth = 0;
            int start = 0;
            boolean quoted = false;
            for (int i = 0; i <= s.length(); i++) {
                char c = i < s.length() ? s.charAt(i) : ',';
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')') {
                    depth--;
                } else if (!quoted && depth == 0 && c == ',') {
                    if (!s.substring(start, i).trim().isEmpty()) {
                        items.add(s.substring(start, i).trim());
                    }
                    start = i + 1;
                }
            }
        }
        return items;
    }

    private void tokenize() {
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                for (i++; ; i++) {
                    if (i >= n) {
                        throw new IllegalArgumentException("Unclosed text in expression: " + text);
                    }
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < n && text.charAt(i + 1) == '\'') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(text.charAt(i));
                }
                i++;
                tokens.add(sb.toString());
                continue;
            }
            if (Character.isDigit(c) || c == '.') {
                while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '.')) {
                    i++;
                }
            } else if (i + 1 < n && Arrays.asList("<>", "!=", ">=", "<=").contains(text.substring(i, i + 2))) {
                i += 2;
            } else if ("=<>+-*/(),".indexOf(c) >= 0) {
                i++;
            } else {
                throw new IllegalArgumentException("Unexpected '" + c + "' in expression: " + text);
            }
            tokens.add(text.substring(start, i));
        }
    }

    private static boolean isName(String token) {
        char c = token.charAt(0);
        return (Character.isLetter(c) || c == '_') && !KEYWORDS.contains(token.toLowerCase(Locale.ROOT));
    }

    private IllegalArgumentException error() {
        String at = pos < tokens.size() ? "'" + tokens.get(pos) + "'" : "end";
        return new IllegalArgumentException("Unexpected " + at + " in expression: " + text);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw error();
        }
    }

    private int index(String name) {
        int i = resolver.applyAsInt(name);
        if (i < 0) {
            throw new IllegalArgumentException("Unknown field " + name + " in expression: " + text);
        }
        return i;
    }

    private Node or() {
        Node left = and();
        while (accept("or")) {
            Node l = left;
            Node r = and();
            left = row -> Boolean.TRUE.equals(l.eval(row)) || Boolean.TRUE.equals(r.eval(row));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (accept("and")) {
            Node l = left;
            Node r = not();
            left = row -> Boolean.TRUE.equals(l.eval(row)) && Boolean.TRUE.equals(r.eval(row));
        }
        return left;
    }

    private Node not() {
        if (accept("not")) {
            Node n = not();
            return row -> !Boolean.TRUE.equals(n.eval(row));
        }
        return comparison();
    }

    private Node comparison() {
        Node l = additive();
        if (accept("in")) {
            expect("(");
            List<Node> list = new ArrayList<>();
            do {
                list.add(additive());
            } while (accept(","));
            expect(")");
            return row -> {
                Object v = l.eval(row);
                for (Node n : list) {
                    Object w = n.eval(row);
                    if (v != null && w != null && compare(v, w) == 0) {
                        return true;
                    }
                }
                return false;
            };
        }
        if (pos >= tokens.size() || !Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=").contains(tokens.get(pos))) {
            return l;
        }
        String op = tokens.get(pos++);
        Node r = additive();
        if (l == NULL || r == NULL) {
            // `x = null` and `x <> null` test for null; any other comparison with null is false.
            Node other = l == NULL ? r : l;
            boolean eq = op.equals("=");
            boolean ne = op.equals("<>") || op.equals("!=");
            return row -> eq ? other.eval(row) == null : ne && other.eval(row) != null;
        }
        return row -> {
            Object a = l.eval(row);
            Object b = r.eval(row);
            if (a == null || b == null) {
                return false;
            }
            int c = compare(a, b);
            switch (op) {
                case "=":
                    return c == 0;
                case ">":
                    return c > 0;
                case ">=":
                    return c >= 0;
                case "<":
                    return c < 0;
                case "<=":
                    return c <= 0;
                default:
                    return c != 0;
            }
        };
    }

    private Node additive() {
        Node left = multiplicative();
        while (pos < tokens.size() && (tokens.get(pos).equals("+") || tokens.get(pos).equals("-"))) {
            char op = tokens.get(pos++).charAt(0);
            Node l = left;
            Node r = multiplicative();
            left = row -> arith(op, l.eval(row), r.eval(row));
        }
        return left;
    }

    private Node multiplicative() {
        Node left = unary();
        while (pos < tokens.size() && (tokens.get(pos).equals("*") || tokens.get(pos).equals("/"))) {
            char op = tokens.get(pos++).charAt(0);
            Node l = left;
            Node r = unary();
            left = row -> arith(op, l.eval(row), r.eval(row));
        }
        return left;
    }

    private Node unary() {
        if (accept("-")) {
            Node n = unary();
            return row -> arith('*', -1, n.eval(row));
        }
        return primary();
    }

    private Node primary() {
        if (pos >= tokens.size()) {
            throw error();
        }
        String t = tokens.get(pos);
        char c = t.charAt(0);
        if (c == '\'') {
            pos++;
            String s = t.substring(1);
            return row -> s;
        }
        if (Character.isDigit(c) || c == '.') {
            pos++;
            Object v = number(t);
            return row -> v;
        }
        if (accept("null")) {
            return NULL;
        }
        if (accept("(")) {
            Node n = or();
            expect(")");
            return n;
        }
        if (accept("case")) {
            List<Node> conditions = new ArrayList<>();
            List<Node> values = new ArrayList<>();
            while (accept("when")) {
                conditions.add(or());
                expect("then");
                values.add(or());
            }
            if (conditions.isEmpty()) {
                throw error();
            }
            Node otherwise = accept("else") ? or() : NULL;
            expect("end");
            return row -> {
                for (int i = 0; i < conditions.size(); i++) {
                    if (Boolean.TRUE.equals(conditions.get(i).eval(row))) {
                        return values.get(i).eval(row);
                    }
                }
                return otherwise.eval(row);
            };
        }
        if (!isName(t)) {
            throw error();
        }
        pos++;
        int i = index(t);
        return row -> row[i];
    }

    private Object number(String t) {
        try {
            if (t.indexOf('.') >= 0) {
                return new BigDecimal(t);
            }
            long v = Long.parseLong(t);
            return v == (int) v ? (Object) (int) v : (Object) v;
        } catch (NumberFormatException e) {
            throw error();
        }
    }

    /** + - * / of two numbers; null gives null; integral when both are integral, else BigDecimal. */
    static Object arith(char op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (integral(x) && integral(y)) {
            long l = x.longValue();
            long m = y.longValue();
            long r = op == '+' ? l + m : op == '-' ? l - m : op == '*' ? l * m : l / m;
            return x instanceof Integer && y instanceof Integer && r == (int) r ? (Object) (int) r : (Object) r;
        }
        BigDecimal p = big(x);
        BigDecimal q = big(y);
        switch (op) {
            case '+':
                return p.add(q);
            case '-':
                return p.subtract(q);
            case '*':
                return p.multiply(q);
            default:
                return p.divide(q, MathContext.DECIMAL128);
        }
    }

    private static Number toNumber(Object v) {
        if (!(v instanceof Number)) {
            throw new IllegalArgumentException("Not a number: " + v);
        }
        return (Number) v;
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    static BigDecimal big(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        return integral(n) ? BigDecimal.valueOf(n.longValue()) : new BigDecimal(n.toString());
    }

    /** Orders two non-null values: numbers and dates by value, else by their natural or text order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return big((Number) a).compareTo(big((Number) b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Null sorts as the smallest value. */
    static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    /** A value whose equals matches numbers and dates by value, for group and join keys. */
    static Object key(Object v) {
        if (v instanceof Number) {
            return big((Number) v).stripTrailingZeros();
        }
        return v instanceof Date ? (Object) ((Date) v).getTime() : v;
    }
}
