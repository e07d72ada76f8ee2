/*
 * Looks up the old number recorded for a replacement number in hpfs_replacenumber. An empty
 * newNumber fails before any query. If no row matches, the result is a failure naming the number;
 * otherwise data is the oldnumber of the first match.
 */
package kd.hr.hpfs.business.service.repeatnumber;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 替换工号：新工号对应的原工号
 */
public class GenerateReplaceNumberHelper {
    private static final GenerateReplaceNumberHelper INSTANCE = new GenerateReplaceNumberHelper();

    public static GenerateReplaceNumberHelper getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getOldNumber(String newNumber) {
        if (HRStringUtils.isEmpty(newNumber)) {
            return Map.of("success", false, "message", "newNumber is required");
        }
        DynamicObject[] replaceNumbers = RepositoryUtils.queryDynamicObjects("hpfs_replacenumber", "oldnumber",
                new QFilter("newnumber", QCP.equals, newNumber));
        return replaceNumbers.length == 0 ? Map.of("success", false, "message", "no old number for " + newNumber)
                : Map.of("success", true, "data", replaceNumbers[0].getString("oldnumber"));
    }
}
