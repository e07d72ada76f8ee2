/*
 * Exposes the hpfs person-change operations as a stateless facade: each method passes its
 * arguments unchanged to a singleton from getInstance() on one business service and returns that
 * service's map as is. The services cover cross validation, change records and rules, action
 * lookup, action execution, replacement numbers and re-onboarding data. No state is shared here,
 * so calls may come in any order. Only executing a personal change opens its own transaction;
 * every other call runs inside whatever transaction the caller already holds.
 */
package kd.hr.hpfs.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hpfs.business.perchg.crossvalidate.ChgCrossValidateService;
import kd.hr.hpfs.business.perchg.executor.ChgActionExecuteService;
import kd.hr.hpfs.business.service.ChgActionService;
import kd.hr.hpfs.business.service.ChgDataProviderService;
import kd.hr.hpfs.business.service.ChgRecordService;
import kd.hr.hpfs.business.service.ChgRuleService;
import kd.hr.hpfs.business.service.repeatnumber.GenerateReplaceNumberHelper;
import kd.hr.hpfs.mservice.api.IHPFSPersonChgService;

/**
 * hpfs对外业务接口实现类<br/>
 */
public class HPFSPersonChgService implements IHPFSPersonChgService {

    private static final Log LOG = LogFactory.getLog(HPFSPersonChgService.class);

    /**
     * Validates one parameter map; crossValidateBatch below takes a list of maps but still returns
     * one combined map.
     */
    @Override
    public Map<String, Object> crossValidate(Map<String, Object> params) {
        return ChgCrossValidateService.getInstance().crossValidate(params);
    }

    @Override
    public Map<String, Object> crossValidateBatch(List<Map<String, Object>> params) {
        return ChgCrossValidateService.getInstance().crossValidateBatch(params);
    }

    @Override
    public Map<String, Object> getCrossValidateBills(Map<String, Object> param) {
        return ChgCrossValidateService.getInstance().getCrossValidateBills(param);
    }

    @Override
    public Map<String, Object> getChgInfoByRecordId(Long chgRecordId) {
        return ChgRecordService.getInstance().getChgInfoByRecordId(chgRecordId);
    }

    /**
     * The whole list of action ids goes to ChgRuleService in one call, so any empty-list or
     * duplicate-id handling happens there.
     */
    @Override
    public Map<String, Object> getChgRuleByActionIds(List<Long> actionIds) {
        return ChgRuleService.getInstance().getChgRuleByActionIds(actionIds);
    }

    public Map<String, Object> getChgInfoDetailByRecordId(Long chgRecordId) {
        return ChgRecordService.getInstance().getChgInfoDetailByRecordId(chgRecordId);
    }

    /**
     * The four getActionResByBill variants each pass the selected main entity name to a different
     * ChgActionService method; which lookup runs depends only on which variant is called.
     */
    public Map<String, Object> getActionResByBill(String selectedMainEntityName) {
        return ChgActionService.getInstance().getActionResByBill(selectedMainEntityName);
    }

    public Map<String, Object> getActionResByBillNew(String selectedMainEntityName) {
        return ChgActionService.getInstance().getActionResByBillNew(selectedMainEntityName);
    }

    public Map<String, Object> getActionResByBillSource(String selectedMainEntityName) {
        return ChgActionService.getInstance().getActionResByBillSource(selectedMainEntityName);
    }

    public Map<String, Object> getActionResByBillSourceExt(String selectedMainEntityName) {
        return ChgActionService.getInstance().getActionResByBillSourceExt(selectedMainEntityName);
    }

    /**
     * 执行单个人员申请人操作
     *
     * @param applyParam
     * @return
     */
    public Map<String, Object> executeActionPersonalChange(Map<String, Object> applyParam) {
        // requiresNew starts a transaction separate from any the caller holds, so the execution's
        // database work is not tied to the caller's transaction. Try-with-resources closes the
        // handle whether execute returns or throws.
        try (TXHandle requiresNew = TX.requiresNew()) {
            return ChgActionExecuteService.getInstance().execute(applyParam);
        }
    }

    /**
     * 获取执行单个人员申请人操作实例
     *
     * @param applyParam
     * @return
     */
    public Map<String, Object> getActionPersonalChange(Map<String, Object> applyParam) {
        // Uses the same executor singleton as executeActionPersonalChange but opens no new
        // transaction.
        return ChgActionExecuteService.getInstance().getActionPersonalChange(applyParam);
    }

    @Override
    public Map<String, Object> getFlowOutPersonCount(Map<String, Object> params) {
        return ChgRecordService.getInstance().getFlowOutPersonCount(params);
    }

    @Override
    public Map<String, Object> getChgRecord(Map<String, Object> params) {
        return ChgRecordService.getInstance().getChgRecord(params);
    }

    /**
     * 根据操作名（表格列中的显示名）获取hr操作类型实例
     *
     * @param srcEntityNumber
     * @param actionName
     * @return
     */
    public Map<String, Object> getActionByName(String srcEntityNumber, String actionName) {
        // Both the source entity number and the displayed action name are passed through; how they
        // are matched is up to ChgActionService.
        return ChgActionService.getInstance().getActionByName(srcEntityNumber, actionName);
    }

    /**
     * No check is made on newNumber here; the lookup and any null handling belong to
     * GenerateReplaceNumberHelper.
     */
    public Map<String, Object> getOldNumber(String newNumber) {
        return GenerateReplaceNumberHelper.getInstance().getOldNumber(newNumber);
    }

    /**
     * Three re-onboarding lookups follow: one by old employee id, one by a request map, and a list
     * form that returns a plain map instead of DynamicObject lists.
     */
    @Override
    public Map<String, List<DynamicObject>> getHCFInfoForReOnboard(Long oldEmployeeId) {
        return ChgDataProviderService.getInstance().getHCFInfoForReOnboard(oldEmployeeId);
    }


    @Override
    public Map<String, List<DynamicObject>> getHCFInfoForReOnboardByRequestMap(Map<String, Object> requestParam) {
        return ChgDataProviderService.getInstance().getHCFInfoForReOnboardByRequestMap(requestParam);
    }

    @Override
    public Map<String, Object> listHCFInfoForReOnboard(Map<String, Object> requestParam) {
        return ChgDataProviderService.getInstance().listHCFInfoForReOnboard(requestParam);
    }

    @Override
    public Map<String, Object> getChgActionByNumberOrName(Map<String, Object> requestParam) {
        return ChgActionService.getInstance().getChgActionByNumberOrName(requestParam);
    }

    @Override
    public Map<String, Object> isSuccessBill(Map<String, Object> params) {
        return ChgActionService.getInstance().isSuccessBill(params);
    }

}
