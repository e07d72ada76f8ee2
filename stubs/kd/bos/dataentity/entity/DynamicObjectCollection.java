// Stand-in for the host platform's ORM entry collection: the rows of one entry of a DynamicObject.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final transient DynamicObject parent;

    DynamicObjectCollection(DynamicObject parent) {
        this.parent = parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(parent);
        add(row);
        return row;
    }
}
