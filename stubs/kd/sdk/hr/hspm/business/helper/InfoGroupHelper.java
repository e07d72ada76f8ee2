// Stand-in for the HR SDK's info group helper: picks the sub-entry properties of a type.
package kd.sdk.hr.hspm.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.SubEntryProp;

public class InfoGroupHelper {
    public static List<SubEntryProp> getSubEntryProp(DataEntityPropertyCollection properties) {
        return properties.stream().filter(SubEntryProp.class::isInstance).map(SubEntryProp.class::cast)
                .collect(Collectors.toList());
    }
}
