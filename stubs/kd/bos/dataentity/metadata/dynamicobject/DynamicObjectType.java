// Stand-in for the host platform's ORM type: the properties of a row.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(DataEntityPropertyCollection properties) {
        this.properties = properties;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
