// Stand-in for the host platform's query filter: conditions joined by and, each "=" or "in"; a
// reference compares by its id.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<String> properties = new ArrayList<>();
    private final List<Collection<?>> values = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    /** "=" and "in" both hold when the field's value is among the given ones. */
    public QFilter and(String property, String cp, Object value) {
        properties.add(property);
        values.add(value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value == null ? Collections.emptyList() : Collections.singletonList(value));
        return this;
    }

    public boolean test(DynamicObject row) {
        for (int i = 0; i < properties.size(); i++) {
            String actual = key(row.get(properties.get(i)));
            if (values.get(i).stream().map(QFilter::key).noneMatch(actual::equals)) {
                return false;
            }
        }
        return true;
    }

    private static String key(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
    }
}
