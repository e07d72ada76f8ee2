/*
 * Contract for saving file mappings under a list of source entities and a scene.
 */
package kd.hr.hpfs.business.service.fileMap;

import java.util.List;

import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;

/**
 * 档案映射保存
 */
public interface IFileMapManagerService {
    void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> list, String scene);
}
