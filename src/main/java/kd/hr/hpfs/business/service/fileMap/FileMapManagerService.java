/*
 * Saves one set of file mappings under each given source entity. For each source entity, the
 * existing hpfs_filemapmanager row is loaded or a new one is made. Its entries are then rebuilt
 * from the VO list, with one entry per target entity and one sub-entry per field mapping, and the
 * row is saved. Target entities and target fields are set as references by number.
 */
package kd.hr.hpfs.business.service.fileMap;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QCP;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapVO;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 保存档案映射：每个源单据实体一条 hpfs_filemapmanager，分录为目标实体，子分录为字段映射
 */
public class FileMapManagerService implements IFileMapManagerService {
    private static final String ENTITY = "hpfs_filemapmanager";

    @Override
    public void saveFileMapManager(List<String> sourceEntitys, List<FileMapManagerVO> list, String scene) {
        for (String sourceEntity : sourceEntitys) {
            DynamicObject[] saved =
                    RepositoryUtils.queryDynamicObjects(ENTITY, "", new QFilter("entity", QCP.equals, sourceEntity));
            // The first existing row for the source entity is updated, so a second row is not
            // created.
            DynamicObject fileMapManager = saved.length > 0 ? saved[0] : new DynamicObject();
            fileMapManager.set("entity", sourceEntity);
            fileMapManager.set("scene", scene);
            // 分录整体替换
            DynamicObjectCollection entries = fileMapManager.getDynamicObjectCollection("entryentity");
            entries.clear();
            // The whole list goes into every source entity's row, so two source entities end up
            // with identical entries.
            for (FileMapManagerVO vo : list) {
                DynamicObject entry = entries.addNew();
                entry.set("sourceentity", vo.getSourceEntity());
                entry.set("targetentity", numberRef(vo.getTargetEntity()));
                DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
                for (FileMapVO fileMapVO : vo.getFileMapVOList()) {
                    DynamicObject subEntry = subEntries.addNew();
                    subEntry.set("sourcefieldtag", fileMapVO.getSourceField());
                    subEntry.set("targetfieldnew", numberRef(fileMapVO.getTargetField()));
                    subEntry.set("operatetype", fileMapVO.getOperateType());
                    // Every saved sub-entry is marked to load person info, because the VO carries
                    // no such setting.
                    subEntry.set("loadpersoninfo", Boolean.TRUE);
                }
            }
            RepositoryUtils.save(ENTITY, fileMapManager);
        }
    }

    /**
     * Creates a new object that holds only a number, so the target is pointed at by its number
     * rather than by id.
     */
    private static DynamicObject numberRef(String number) {
        DynamicObject ref = new DynamicObject();
        ref.set("number", number);
        return ref;
    }
}
