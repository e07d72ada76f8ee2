// Stand-in for the host platform's property list: a field name, or a SubEntryProp for a sub-entry.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<Object> {
}
