// Stand-in for the host platform's compare operators: the two the project uses.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
