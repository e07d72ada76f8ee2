/*
 * Immutable value for one field mapping: a source field, a target field and an operate type. All
 * three are set once in the constructor and read through getters.
 */
package kd.hr.hpfs.business.service.fileMap.vo;

/**
 * 一条字段映射：源字段、目标字段与操作类型
 */
public class FileMapVO {
    private final String sourceField;
    private final String targetField;
    private final String operateType;

    public FileMapVO(String sourceField, String targetField, String operateType) {
        this.sourceField = sourceField;
        this.targetField = targetField;
        this.operateType = operateType;
    }

    public String getSourceField() {
        return sourceField;
    }

    public String getTargetField() {
        return targetField;
    }

    public String getOperateType() {
        return operateType;
    }
}
