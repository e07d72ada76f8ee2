/*
 * Looks up change actions in hpfs_chgaction by the bill entity they belong to, their source
 * entity, their file mapping, their name or their number. It also tells whether all of a bill's
 * change records are effective. List lookups go through list, which checks the entity number and
 * returns every match as a plain map. Single lookups go through one, which returns the first
 * match. getNewChgRuleByActionIds narrows the ids to new-style actions and hands them to
 * ChgRuleService.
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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 变动操作服务
 */
public class ChgActionService {
    private static final ChgActionService INSTANCE = new ChgActionService();
    private static final String ENTITY = "hpfs_chgaction";

    public static ChgActionService getInstance() {
        return INSTANCE;
    }

    /**
     * 只取新变动操作的规则
     */
    public Map<String, Object> getNewChgRuleByActionIds(List<Long> actionIds) {
        // Only ids flagged isnewchgaction are kept. So for ids 601, 602 and 603, where only 601 is
        // new, rules come back for 601 alone.
        List<Long> newActionIds = Arrays.stream(RepositoryUtils.queryDynamicObjects(ENTITY, "isnewchgaction",
                        new QFilter("id", QCP.in, actionIds).and("isnewchgaction", QCP.equals, true)))
                .map(chgAction -> chgAction.getLong("id")).collect(Collectors.toList());
        return ChgRuleService.getInstance().getChgRuleByActionIds(newActionIds);
    }

    public Map<String, Object> getActionResByBill(String selectedMainEntityName) {
        return list(selectedMainEntityName, new QFilter("billentity", QCP.equals, selectedMainEntityName));
    }

    public Map<String, Object> getActionResByBillNew(String selectedMainEntityName) {
        return list(selectedMainEntityName, new QFilter("billentity", QCP.equals, selectedMainEntityName)
                .and("isnewchgaction", QCP.equals, true));
    }

    public Map<String, Object> getActionResByBillSource(String selectedMainEntityName) {
        return list(selectedMainEntityName, new QFilter("srcentity", QCP.equals, selectedMainEntityName));
    }

    /**
     * 映射所属单据实体为该实体的操作
     */
    public Map<String, Object> getActionResByBillSourceExt(String selectedMainEntityName) {
        // Collects the ids of the file map managers whose entity is the given name. Actions are
        // then matched on their filemapping reference rather than on billentity.
        Object[] fileMappingIds = Arrays.stream(RepositoryUtils.queryDynamicObjects("hpfs_filemapmanager", "entity",
                new QFilter("entity", QCP.equals, selectedMainEntityName))).map(mapping -> mapping.get("id")).toArray();
        return list(selectedMainEntityName, new QFilter("filemapping", QCP.in, fileMappingIds));
    }

    public Map<String, Object> getActionByName(String srcEntityNumber, String actionName) {
        if (HRStringUtils.isEmpty(srcEntityNumber) || HRStringUtils.isEmpty(actionName)) {
            return Map.of("success", false, "message", "srcEntityNumber and actionName are required");
        }
        return one(new QFilter("srcentity", QCP.equals, srcEntityNumber).and("name", QCP.equals, actionName));
    }

    public Map<String, Object> getChgActionByNumberOrName(Map<String, Object> requestParam) {
        Object number = requestParam.get("number");
        Object name = requestParam.get("name");
        // Either key is enough. When both are present, the number is used and the name is ignored.
        if (HRObjectUtils.isEmpty(number) && HRObjectUtils.isEmpty(name)) {
            return Map.of("success", false, "message", "number or name is required");
        }
        return one(HRObjectUtils.isEmpty(number) ? new QFilter("name", QCP.equals, name)
                : new QFilter("number", QCP.equals, number));
    }

    /**
     * 单据已生效：有变动记录且全部生效
     */
    public Map<String, Object> isSuccessBill(Map<String, Object> params) {
        Object billId = params.get("billId");
        if (HRObjectUtils.isEmpty(billId)) {
            return Map.of("success", false, "message", "billId is required");
        }
        DynamicObject[] records = RepositoryUtils.queryDynamicObjects("hpfs_chgrecord", "chgstatus",
                new QFilter("billid", QCP.equals, billId));
        // A bill with no records is not successful, so bill 999 with no rows gives false. One
        // in-progress record among effective ones also gives false.
        return Map.of("success", true, "data",
                records.length > 0 && Arrays.stream(records).allMatch(record -> "1".equals(record.getString("chgstatus"))));
    }

    private static List<Map<String, Object>> find(QFilter filter) {
        // An empty field list loads whole rows, and each row is copied into a HashMap so callers
        // get plain maps.
        return Arrays.stream(RepositoryUtils.queryDynamicObjects(ENTITY, "", filter))
                .map(HashMap<String, Object>::new).collect(Collectors.toList());
    }

    private static Map<String, Object> list(String entityNumber, QFilter filter) {
        if (HRStringUtils.isEmpty(entityNumber)) {
            return Map.of("success", false, "message", "entity number is required");
        }
        return Map.of("success", true, "data", find(filter));
    }

    private static Map<String, Object> one(QFilter filter) {
        List<Map<String, Object>> found = find(filter);
        // Zero matches give a failure rather than empty data. When several rows match, only the
        // first in query order is returned.
        return found.isEmpty() ? Map.of("success", false, "message", "no change action found")
                : Map.of("success", true, "data", found.get(0));
    }
}
