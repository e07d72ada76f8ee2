/*
 * Public contract for person change services: cross validation, change record queries, rules by
 * action, flow-out counts, re-onboarding data, action lookup by number or name, and bill success
 * checks. Its method signatures match those of ChgCrossValidateService, ChgRecordService,
 * ChgRuleService, ChgDataProviderService and ChgActionService.
 */
package kd.hr.hpfs.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * hpfs对外业务接口
 */
public interface IHPFSPersonChgService {
    Map<String, Object> crossValidate(Map<String, Object> params);

    Map<String, Object> crossValidateBatch(List<Map<String, Object>> params);

    Map<String, Object> getCrossValidateBills(Map<String, Object> param);

    Map<String, Object> getChgInfoByRecordId(Long chgRecordId);

    Map<String, Object> getChgRuleByActionIds(List<Long> actionIds);

    Map<String, Object> getFlowOutPersonCount(Map<String, Object> params);

    Map<String, Object> getChgRecord(Map<String, Object> params);

    Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long oldEmployeeId);

    Map<String, List<DynamicObject>> getHCFInfoForReOnboardByRequestMap(Map<String, Object> requestParam);

    Map<String, Object> listHCFInfoForReOnboard(Map<String, Object> requestParam);

    Map<String, Object> getChgActionByNumberOrName(Map<String, Object> requestParam);

    Map<String, Object> isSuccessBill(Map<String, Object> params);
}
