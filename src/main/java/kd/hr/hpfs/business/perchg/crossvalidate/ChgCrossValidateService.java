/*
 * Checks that a person has no in-progress change record on a bill other than the current one.
 * getCrossValidateBills loads the person's records through ChgRecordService and keeps the
 * in-progress ones from other bills. crossValidate turns a non-empty list into a failure that
 * names those bills, and crossValidateBatch runs crossValidate for each request. Results are maps
 * holding "success" plus "data" or "message".
 */
package kd.hr.hpfs.business.perchg.crossvalidate;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.hpfs.business.service.ChgRecordService;

/**
 * 交叉校验：同一人员在其他单据上不能有进行中的变动
 */
public class ChgCrossValidateService {
    private static final ChgCrossValidateService INSTANCE = new ChgCrossValidateService();

    public static ChgCrossValidateService getInstance() {
        return INSTANCE;
    }

    /**
     * @param param personId 人员id，billId 当前单据id
     * @return data为该人员在其他单据上进行中的变动记录
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getCrossValidateBills(Map<String, Object> param) {
        Map<String, Object> records = ChgRecordService.getInstance().getChgRecord(param);
        // A failed record lookup, such as one with no personId, is passed back unchanged so that
        // its message reaches the caller.
        if (!Boolean.TRUE.equals(records.get("success"))) {
            return records;
        }
        // Bill ids are compared as strings, so a Long 901 in the request matches a record whose
        // billid prints as "901". For example, person 11 checked against bill 901 keeps only the
        // in-progress record of bill 902.
        String billId = String.valueOf(param.get("billId"));
        return Map.of("success", true, "data", ((List<Map<String, Object>>) records.get("data")).stream()
                .filter(record -> "0".equals(record.get("chgstatus")) && !billId.equals(String.valueOf(record.get("billid"))))
                .collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> crossValidate(Map<String, Object> params) {
        Map<String, Object> result = getCrossValidateBills(params);
        List<Map<String, Object>> bills = (List<Map<String, Object>>) result.get("data");
        if (CollectionUtils.isEmpty(bills)) {
            return result;
        }
        // The bill numbers are joined with ", ", which gives a message such as "bills in progress:
        // B902".
        String billNos = bills.stream().map(bill -> String.valueOf(bill.get("billno"))).collect(Collectors.joining(", "));
        return Map.of("success", false, "message", "bills in progress: " + billNos, "data", bills);
    }

    /**
     * 全部通过才成功，data为未通过的校验结果
     */
    public Map<String, Object> crossValidateBatch(List<Map<String, Object>> params) {
        if (CollectionUtils.isEmpty(params)) {
            return Map.of("success", false, "message", "params are required");
        }
        // Every request is validated, not only those up to the first failure. On failure the
        // message reads like "1 of 2 failed", and data holds only the failing results.
        List<Map<String, Object>> failures = params.stream().map(this::crossValidate)
                .filter(result -> !Boolean.TRUE.equals(result.get("success"))).collect(Collectors.toList());
        return failures.isEmpty() ? Map.of("success", true, "data", failures)
                : Map.of("success", false, "message", failures.size() + " of " + params.size() + " failed", "data", failures);
    }
}
