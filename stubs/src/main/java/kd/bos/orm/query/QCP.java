/*
 * Host stand-in: the compare operators of a filter.
 */
package kd.bos.orm.query;

public class QCP {

    public static final String in = "in";

    public static final String equals = "=";
}
