/*
 * Finds the change rule of each given change action with two queries. The first reads the actions
 * for their chgrule reference, the second loads those rules by id, and the two are joined in
 * memory.
 */
package kd.hr.hpfs.business.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 变动规则服务
 */
public class ChgRuleService {
    private static final ChgRuleService INSTANCE = new ChgRuleService();

    public static ChgRuleService getInstance() {
        return INSTANCE;
    }

    /**
     * @return data为 {操作id: 规则字段}，只含配置了规则的操作
     */
    public Map<String, Object> getChgRuleByActionIds(List<Long> actionIds) {
        DynamicObject[] chgActions =
                RepositoryUtils.queryDynamicObjects("hpfs_chgaction", "chgrule", new QFilter("id", QCP.in, actionIds));
        // Rules are keyed by id, so each action's rule is found without another query.
        Map<Long, DynamicObject> rules = Arrays.stream(RepositoryUtils.queryDynamicObjects("hpfs_chgrule", "",
                        new QFilter("id", QCP.in, Arrays.stream(chgActions).map(a -> a.getLong("chgrule.id")).toArray())))
                .collect(Collectors.toMap(rule -> rule.getLong("id"), rule -> rule));
        Map<Long, Object> data = new HashMap<>();
        for (DynamicObject chgAction : chgActions) {
            DynamicObject rule = rules.get(chgAction.getLong("chgrule.id"));
            // Actions without a rule, or whose rule was not found, are left out. For example,
            // actions 601, 602 and 603 give entries for 601 and 602 only, and an empty id list
            // gives an empty map.
            if (rule != null) {
                data.put(chgAction.getLong("id"), new HashMap<>(rule));
            }
        }
        return Map.of("success", true, "data", data);
    }
}
