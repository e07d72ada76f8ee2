// Stand-in for the HR base platform's array helper.
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
