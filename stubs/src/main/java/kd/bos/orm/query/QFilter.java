/*
 * Host stand-in: a filter of conditions joined by "and", tested against the stored objects. A
 * property may be dotted through a reference or an entry (any row may match). A reference
 * compares by its pk, numbers by value, dates by instant, and true/false equal "1"/"0".
 * Operators: =, !=, in, not in.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp.trim().toLowerCase(), value});
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        for (Object[] condition : conditions) {
            List<Object> values = new ArrayList<>();
            collect(object, (String) condition[0], values);
            String cp = (String) condition[1];
            if (values.stream().noneMatch(value -> holds(value, cp, condition[2]))) {
                return false;
            }
        }
        return true;
    }

    private static void collect(Object node, String path, List<Object> out) {
        if (node instanceof Collection) {
            ((Collection<?>) node).forEach(row -> collect(row, path, out));
        } else if (path == null) {
            out.add(node);
        } else if (node instanceof DynamicObject) {
            int dot = path.indexOf('.');
            Object head = ((DynamicObject) node).get(dot < 0 ? path : path.substring(0, dot));
            collect(head, dot < 0 ? null : path.substring(dot + 1), out);
        }
    }

    private static boolean holds(Object value, String cp, Object expected) {
        switch (cp) {
            case "=":
                return same(value, expected);
            case "!=":
                return !same(value, expected);
            case "in":
                return listOf(expected).stream().anyMatch(item -> same(value, item));
            case "not in":
                return listOf(expected).stream().noneMatch(item -> same(value, item));
            // Only these four operators are handled and any other throws here, while the
            // platform's QCP also offers operators such as greater than, less than and like.
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private static Collection<?> listOf(Object expected) {
        return expected instanceof Object[] ? Arrays.asList((Object[]) expected) : (Collection<?>) expected;
    }

    static boolean same(Object left, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException notANumber) {
                return false;
            }
        }
        return a.equals(b);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value == null ? null : value.toString();
    }
}
