// Stand-in for the host platform's sub-entry property: a collection held by an entry row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class SubEntryProp {
    private final String name;

    public SubEntryProp(String name) {
        this.name = name;
    }

    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }
}
