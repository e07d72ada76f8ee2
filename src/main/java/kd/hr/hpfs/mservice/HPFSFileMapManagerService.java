/*
 * Turns a loosely typed parameter map into grouped field-mapping requests and hands them to
 * FileMapManagerService for saving. updateFileMapManager first works out the source entity list
 * from extMetaNum and l4Number. It then settles the scene, and then buildFileMapParam groups the
 * fileMapList rows by source and target entity. The scene must be settled before grouping, because
 * in the "hcf" scene every row's source entity is replaced by one fixed entity number. Any failure
 * is logged and rethrown as KDBizException.
 */
package kd.hr.hpfs.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.service.fileMap.FileMapManagerService;
import kd.hr.hpfs.business.service.fileMap.IFileMapManagerService;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapVO;
import kd.hr.hpfs.mservice.api.IHPFSFileMapManagerService;

/**
 * 更新初始化的映射
 */
public class HPFSFileMapManagerService implements IHPFSFileMapManagerService {
    private static final Log LOG = LogFactory.getLog(HPFSFileMapManagerService.class);

    @Override
    public void updateFileMapManager(Map<String, Object> paramMap) {
        LOG.info("updateFileMapManager param={}", SerializationUtils.toJsonString(paramMap));
        IFileMapManagerService service = new FileMapManagerService();
        try {
            List<String> sourceEntitys = getSourceEntity(paramMap);
            String scene = (String) paramMap.get("scene");
            // A missing scene with isHcf "1" is written back into the caller's map as "hcf".
            // buildFileMapParam reads the scene from that map, so this step must come first. A
            // scene that is already present is never overridden.
            if (scene == null && "1".equals(paramMap.get("isHcf"))) {
                // 录用
                paramMap.put("scene", "hcf");
            }
            List<FileMapManagerVO> list = buildFileMapParam(paramMap);
            service.saveFileMapManager(sourceEntitys, list, (String) paramMap.get("scene"));
        } catch (Exception exception) {
            // The original exception type and stack trace stay only in the log; callers get a
            // KDBizException that carries just the message.
            LOG.error("updateFileMapManager error:", exception);
            throw new KDBizException(exception.getMessage());
        }
    }

    /**
     * Rows are grouped through computeIfAbsent, so two rows share a group only when
     * FileMapManagerVO treats their (source, target) keys as equal. Example: rows A→B f1, A→B f2
     * and A→C f3 give two VOs, A→B with [f1, f2] and A→C with [f3]. A null or empty fileMapList
     * yields an empty list, and the output order follows the HashMap rather than the input.
     */
    private List<FileMapManagerVO> buildFileMapParam(Map<String, Object> paramMap) {
        List<Map<String, String>> fileMapList = (List<Map<String, String>>) paramMap.get("fileMapList");
        Map<FileMapManagerVO, List<FileMapVO>> map = Maps.newHashMapWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(fileMapList)) {
            // 录用场景下源实体编号固定
            String entityNumber = null;
            if (isHcf(paramMap)) {
                entityNumber = getHcfSourceEntity(paramMap);
            }
            // Copied into an effectively final local so that the lambda below can capture it.
            String finalEntityNumber = entityNumber;
            // 同源同目标归为同一组映射
            fileMapList.forEach((fileMap) -> {
                List<FileMapVO> list =
                        map.computeIfAbsent(
                                new FileMapManagerVO(
                                        finalEntityNumber != null ? finalEntityNumber : fileMap.get("sourceEntry"),
                                        fileMap.get("targetEntity")),
                                (v) -> Lists.newArrayListWithCapacity(10));
                list.add(
                        new FileMapVO(
                                fileMap.get("sourceField"), fileMap.get("targetField"), fileMap.get("operateType")));
            });
        }

        // 封装构造映射参数
        List<FileMapManagerVO> fileMapManagerVOList = Lists.newArrayListWithCapacity(map.size());
        map.forEach(
                (key, value) -> {
                    fileMapManagerVOList.add(key);
                    key.setFileMapVOList(value);
                });
        // 移除占用
        map.clear();
        return fileMapManagerVOList;
    }

    /**
     * Prefers curDataExtMetaNum, and otherwise falls back to entityNumber, with hcf_candidate
     * turned into hcf_canbaseinfo. When neither key is set it returns null, and each row then
     * keeps its own sourceEntry.
     */
    private String getHcfSourceEntity(Map<String, Object> paramMap) {
        String number = (String) paramMap.get("curDataExtMetaNum");
        if (HRStringUtils.isNotEmpty(number)) {
            return number;
        }
        // 否则取实体编号，候选人实体对应候选人基本信息
        number = (String) paramMap.get("entityNumber");
        if ("hcf_candidate".equals(number)) {
            return "hcf_canbaseinfo";
        }
        return number;
    }

    /**
     * Returns at most two entries: extMetaNum when it is not empty, then l4Number when it is
     * present and different. Example: extMetaNum "x" with l4Number "x" gives ["x"]; no extMetaNum
     * with l4Number "y" gives ["y"].
     */
    private List<String> getSourceEntity(Map<String, Object> paramMap) {
        List<String> sourceEntitys = new ArrayList<>(2);
        // 当前设置源单据实体
        String extMetaNum = (String) paramMap.get("extMetaNum");
        if (!HRStringUtils.isEmpty(extMetaNum)) {
            sourceEntitys.add(extMetaNum);
        }
        // l4Number 与当前设置源单据实体（extMetaNum）不同时也一并加入
        String l4Number = (String) paramMap.get("l4Number");
        if (l4Number != null && !l4Number.equals(extMetaNum)) {
            sourceEntitys.add(l4Number);
        }
        return sourceEntitys;
    }

    private boolean isHcf(Map<String, Object> paramMap) {
        return "hcf".equals(paramMap.get("scene"));
    }
}
