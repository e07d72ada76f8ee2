// Stand-in for the HR base platform's string helper.
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    /** Fills each "{}" with the next argument, in order. */
    public static String format(String pattern, Object... args) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = pattern.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            result.append(pattern, from, at).append(arg);
            from = at + 2;
        }
        return result.append(pattern.substring(from)).toString();
    }
}
