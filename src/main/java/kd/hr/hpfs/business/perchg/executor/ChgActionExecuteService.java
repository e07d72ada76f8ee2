/*
 * Builds a change record for one person from an employee file and a change action. It either
 * returns the record unsaved with status "0" (in progress) or saves it with status "1"
 * (effective). Both public methods go through build, and both return the shared UNKNOWN failure
 * when either lookup finds nothing.
 */
package kd.hr.hpfs.business.perchg.executor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 单人变动：由人员档案和变动操作生成变动记录
 */
public class ChgActionExecuteService {
    private static final ChgActionExecuteService INSTANCE = new ChgActionExecuteService();
    /**
     * Built once with Map.of, so it is immutable and can be returned from every failed call.
     */
    private static final Map<String, Object> UNKNOWN =
            Map.of("success", false, "message", "ermanFileId and chgActionId must name a file and an action");

    public static ChgActionExecuteService getInstance() {
        return INSTANCE;
    }

    /**
     * @return data为生成的变动记录（未保存，进行中）
     */
    public Map<String, Object> getActionPersonalChange(Map<String, Object> applyParam) {
        DynamicObject record = build(applyParam);
        return record == null ? UNKNOWN : Map.of("success", true, "data", new HashMap<>(record));
    }

    /**
     * @return data为保存的已生效变动记录id
     */
    public Map<String, Object> execute(Map<String, Object> applyParam) {
        DynamicObject record = build(applyParam);
        if (record == null) {
            return UNKNOWN;
        }
        // The status set by build is switched from "0" before saving. Executed records therefore
        // count as effective for isSuccessBill and are skipped by cross validation.
        record.set("chgstatus", "1");
        RepositoryUtils.save("hpfs_chgrecord", record);
        return Map.of("success", true, "data", record.getLong("id"));
    }

    private static DynamicObject build(Map<String, Object> applyParam) {
        DynamicObject[] files = RepositoryUtils.queryDynamicObjects("hspm_ermanfile", "person",
                new QFilter("id", QCP.equals, applyParam.get("ermanFileId")));
        DynamicObject[] chgActions = RepositoryUtils.queryDynamicObjects("hpfs_chgaction", "number,name",
                new QFilter("id", QCP.equals, applyParam.get("chgActionId")));
        // If either id matches no row, build returns null and the caller answers with UNKNOWN.
        if (files.length == 0 || chgActions.length == 0) {
            return null;
        }
        DynamicObject record = new DynamicObject();
        record.set("billid", applyParam.get("billId"));
        record.set("billno", applyParam.get("billno"));
        // The person comes from the employee file, not from the request, and the first matching
        // file and action are used. billId and billno are copied as given, even when they are
        // absent.
        record.set("person", files[0].get("person"));
        record.set("ermanfile", files[0]);
        record.set("chgaction", chgActions[0]);
        record.set("chgstatus", "0");
        return record;
    }
}
