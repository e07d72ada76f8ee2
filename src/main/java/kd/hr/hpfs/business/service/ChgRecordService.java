/*
 * Reads change records from hpfs_chgrecord in several ways: one record by id, either with a fixed
 * field list or in full; all records of a person; and the number of distinct persons with
 * effective flow-out changes in an organisation. Each method checks its key first and answers with
 * a "success" map.
 */
package kd.hr.hpfs.business.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 变动记录服务
 */
public class ChgRecordService {
    private static final ChgRecordService INSTANCE = new ChgRecordService();
    private static final String ENTITY = "hpfs_chgrecord";

    public static ChgRecordService getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getChgInfoByRecordId(Long chgRecordId) {
        // The listed fields leave out the entries. getChgInfoDetailByRecordId gets them by passing
        // an empty field list, which loads the whole record.
        return record(chgRecordId, "billid,billno,person,ermanfile,chgaction,org,chgstatus");
    }

    /**
     * 含分录（变动字段、原值、新值）
     */
    public Map<String, Object> getChgInfoDetailByRecordId(Long chgRecordId) {
        return record(chgRecordId, "");
    }

    public Map<String, Object> getChgRecord(Map<String, Object> params) {
        Object personId = params.get("personId");
        if (HRObjectUtils.isEmpty(personId)) {
            return Map.of("success", false, "message", "personId is required");
        }
        return Map.of("success", true, "data",
                Arrays.stream(RepositoryUtils.queryDynamicObjects(ENTITY, "", new QFilter("person", QCP.equals, personId)))
                        .map(HashMap<String, Object>::new).collect(Collectors.toList()));
    }

    /**
     * 组织下已生效的流出类变动涉及的人数（按人员去重）
     */
    public Map<String, Object> getFlowOutPersonCount(Map<String, Object> params) {
        Object orgId = params.get("orgId");
        if (HRObjectUtils.isEmpty(orgId)) {
            return Map.of("success", false, "message", "orgId is required");
        }
        // Flow-out is a flag on the change action, so the action ids are collected first and the
        // records are then filtered by them.
        Object[] flowOutActionIds = Arrays.stream(RepositoryUtils.queryDynamicObjects("hpfs_chgaction", "isflowout",
                new QFilter("isflowout", QCP.equals, true))).map(chgAction -> chgAction.get("id")).toArray();
        // Status "1" limits the count to effective records, so in-progress ones are not counted.
        QFilter filter = new QFilter("org", QCP.equals, orgId).and("chgstatus", QCP.equals, "1")
                .and("chgaction", QCP.in, flowOutActionIds);
        // Person ids are made distinct, so two effective flow-out records of the same person add 1
        // to the count, not 2.
        return Map.of("success", true, "data", Arrays.stream(RepositoryUtils.queryDynamicObjects(ENTITY, "person", filter))
                .map(record -> record.getLong("person")).distinct().count());
    }

    private static Map<String, Object> record(Long chgRecordId, String fields) {
        if (HRObjectUtils.isEmpty(chgRecordId)) {
            return Map.of("success", false, "message", "chgRecordId is required");
        }
        DynamicObject[] records =
                RepositoryUtils.queryDynamicObjects(ENTITY, fields, new QFilter("id", QCP.equals, chgRecordId));
        // An id with no row, such as 1, gives a failure whose message names that id.
        return records.length == 0 ? Map.of("success", false, "message", "no change record " + chgRecordId)
                : Map.of("success", true, "data", new HashMap<>(records[0]));
    }
}
