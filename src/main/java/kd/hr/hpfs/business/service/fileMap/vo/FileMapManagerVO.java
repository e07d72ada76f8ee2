/*
 * Holds one source entity, one target entity and the field mappings between them. Equality and
 * hash use only the two entity names. So two instances with the same pair but different mapping
 * lists are equal, and a HashSet keeps whichever was added first.
 */
package kd.hr.hpfs.business.service.fileMap.vo;

import java.util.List;
import java.util.Objects;

/**
 * 同源同目标实体的一组字段映射，按（源实体，目标实体）判等
 */
public class FileMapManagerVO {
    private final String sourceEntity;
    private final String targetEntity;
    /**
     * The constructor does not set this field, so it stays null until setFileMapVOList is called.
     */
    private List<FileMapVO> fileMapVOList;

    public FileMapManagerVO(String sourceEntity, String targetEntity) {
        this.sourceEntity = sourceEntity;
        this.targetEntity = targetEntity;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public List<FileMapVO> getFileMapVOList() {
        return fileMapVOList;
    }

    public void setFileMapVOList(List<FileMapVO> fileMapVOList) {
        this.fileMapVOList = fileMapVOList;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FileMapManagerVO
                && Objects.equals(sourceEntity, ((FileMapManagerVO) other).sourceEntity)
                && Objects.equals(targetEntity, ((FileMapManagerVO) other).targetEntity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceEntity, targetEntity);
    }
}
