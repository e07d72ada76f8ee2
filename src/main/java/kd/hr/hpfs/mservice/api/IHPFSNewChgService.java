/*
 * Contract for new-style changes: file mappings per change action, rules of new-style actions, and
 * file mapping information keyed either by depEmpId or by file id, each paired with change ids.
 */
package kd.hr.hpfs.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.hr.common.bean.KeyValueDTO;

/**
 * 新变动服务
 */
public interface IHPFSNewChgService {
    List<Map<Long, Map<String, Object>>> queryMappedApi(Set<Long> chgActionIds);

    Map<String, Object> getNewChgRuleByActionIds(List<Long> actionIds);

    Map<String, Map<String, Object>> queryFileMappingInfoByDepEmpId(List<KeyValueDTO<Long, Long>> depEmpIdToChgIdList);

    Map<String, Map<String, Object>> queryFileMappingInfoByFileId(List<KeyValueDTO<Long, Long>> fileIdToChgIdDtoList);
}
