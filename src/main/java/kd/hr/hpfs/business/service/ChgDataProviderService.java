/*
 * Gathers a former employee's current-version attached data for re-onboarding.
 * getHCFInfoForReOnboard finds the persons on the employee's files. It then queries the current
 * rows of each entity configured as "perattached" or "empattached", either by person or by
 * employee. The request-map variants read employeeId from a map, and listHCFInfoForReOnboard also
 * turns the rows into plain maps.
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
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 再入职取数：离职雇员的人员附属与雇员附属信息（当前版本）
 */
public class ChgDataProviderService {
    private static final ChgDataProviderService INSTANCE = new ChgDataProviderService();
    private static final String CLASSIFY_PERATTACHED = "perattached";
    private static final String CLASSIFY_EMPATTACHED = "empattached";

    public static ChgDataProviderService getInstance() {
        return INSTANCE;
    }

    /**
     * @return 实体编码为key，该实体当前版本的数据行为value；无数据的实体不返回
     */
    public Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long oldEmployeeId) {
        // Every file of the employee contributes its person id, so person-attached rows are found
        // for all of them.
        Object[] personIds = Arrays.stream(RepositoryUtils.queryDynamicObjects("hspm_ermanfile", "person",
                new QFilter("employee", QCP.equals, oldEmployeeId))).map(file -> file.getLong("person")).toArray();
        Map<String, List<DynamicObject>> result = new HashMap<>();
        for (DynamicObject conf : RepositoryUtils.queryDynamicObjects("hrpi_personentityconf", "entity,classify",
                new QFilter("classify", QCP.in, List.of(CLASSIFY_PERATTACHED, CLASSIFY_EMPATTACHED)))) {
            QFilter filter = new QFilter("iscurrentversion", QCP.equals, "1");
            // Person-attached entities are matched by person. Any other configuration is matched
            // by employee, and the classify filter limits that case to "empattached".
            if (CLASSIFY_PERATTACHED.equals(conf.getString("classify"))) {
                filter.and("person", QCP.in, personIds);
            } else {
                filter.and("employee", QCP.equals, oldEmployeeId);
            }
            DynamicObject[] rows = RepositoryUtils.queryDynamicObjects(conf.getString("entity"), "", filter);
            // Entities with no current rows are left out, so an empty map means nothing was found
            // rather than that an error occurred.
            if (rows.length > 0) {
                result.put(conf.getString("entity"), Arrays.asList(rows));
            }
        }
        return result;
    }

    public Map<String, List<DynamicObject>> getHCFInfoForReOnboardByRequestMap(Map<String, Object> requestParam) {
        return getHCFInfoForReOnboard(employeeId(requestParam));
    }

    public Map<String, Object> listHCFInfoForReOnboard(Map<String, Object> requestParam) {
        Long employeeId = employeeId(requestParam);
        if (employeeId == null) {
            return Map.of("success", false, "message", "employeeId is required");
        }
        Map<String, Object> data = new HashMap<>();
        getHCFInfoForReOnboard(employeeId).forEach((entity, rows) ->
                data.put(entity, rows.stream().map(HashMap<String, Object>::new).collect(Collectors.toList())));
        return Map.of("success", true, "data", data);
    }

    private static Long employeeId(Map<String, Object> requestParam) {
        Object employeeId = requestParam.get("employeeId");
        // Accepts a number or its text, so both "12" and 12L give 12. Empty values give null, and
        // text that is not a number makes Long.valueOf throw NumberFormatException.
        return HRObjectUtils.isEmpty(employeeId) ? null : Long.valueOf(employeeId.toString());
    }
}
