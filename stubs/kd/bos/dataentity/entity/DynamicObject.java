// Stand-in for the host platform's ORM row: a map of field values; a reference is a DynamicObject too.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.SubEntryProp;

public class DynamicObject extends LinkedHashMap<String, Object> {
    /** The row that holds this one in an entry collection, null for an entity's own row. */
    private final transient DynamicObject parent;

    public DynamicObject() {
        this(null);
    }

    DynamicObject(DynamicObject parent) {
        this.parent = parent;
    }

    /** Reads a field; "a.b" reads field b of the reference in field a. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return super.get(path);
        }
        Object reference = super.get(path.substring(0, dot));
        return reference instanceof DynamicObject ? ((DynamicObject) reference).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    /** A number as long; a reference gives its id, anything else 0. */
    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) computeIfAbsent(name, key -> new DynamicObjectCollection(this));
    }

    /** The fields this row holds; a collection held by an entry row is a sub-entry. */
    public DynamicObjectType getDynamicObjectType() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        forEach((name, value) -> properties.add(
                parent != null && value instanceof DynamicObjectCollection ? new SubEntryProp(name) : name));
        return new DynamicObjectType(properties);
    }
}
