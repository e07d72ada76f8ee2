/*
 * Contract for updating file mappings from a parameter map.
 */
package kd.hr.hpfs.mservice.api;

import java.util.Map;

/**
 * 档案映射维护服务
 */
public interface IHPFSFileMapManagerService {
    void updateFileMapManager(Map<String, Object> paramMap);
}
