/*
 * Lists, for each change action that has a file mapping, which target field each source field maps
 * to. queryMappedApi reads the actions' filemapping references and loads those hpfs_filemapmanager
 * rows in one query. It then walks their entries and sub-entries.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 变动操作的档案映射查询
 */
public class HPFSNewChgHelper {

    /**
     * 每个有映射的变动操作一项：{操作id: {源字段标识: "目标实体.目标字段"}}，同一源字段取第一条映射
     */
    public static List<Map<Long, Map<String, Object>>> queryMappedApi(Set<Long> chgActionIds) {
        List<Map<Long, Map<String, Object>>> result = new ArrayList<>();
        DynamicObject[] chgActions = RepositoryUtils.queryDynamicObjects(
                "hpfs_chgaction", "filemapping", new QFilter("id", QCP.in, chgActionIds));
        // Managers are keyed by id, so each action finds its own without another query. Several
        // actions may share one manager.
        Map<Long, DynamicObject> fileMapManagers = Arrays.stream(RepositoryUtils.queryDynamicObjects("hpfs_filemapmanager", "",
                        new QFilter("id", QCP.in, Arrays.stream(chgActions).map(a -> a.getLong("filemapping.id")).toArray())))
                .collect(Collectors.toMap(manager -> manager.getLong("id"), manager -> manager));
        for (DynamicObject chgAction : chgActions) {
            DynamicObject fileMapManager = fileMapManagers.get(chgAction.getLong("filemapping.id"));
            // Actions with no mapping, or whose mapping row was not found, get no item in the
            // result.
            if (fileMapManager == null) {
                continue;
            }
            Map<String, Object> mapped = new HashMap<>();
            for (DynamicObject entry : fileMapManager.getDynamicObjectCollection("entryentity")) {
                for (DynamicObject subEntry : entry.getDynamicObjectCollection("subentryentity")) {
                    // putIfAbsent keeps the first mapping found for a source field, in entry then
                    // sub-entry order. For example, a sub-entry with tag x, under target entity e
                    // with target field f, yields x -> "e.f", and any later mapping of x is
                    // ignored.
                    mapped.putIfAbsent(subEntry.getString("sourcefieldtag"),
                            entry.getString("targetentity.number") + "." + subEntry.getString("targetfieldnew.number"));
                }
            }
            // Each item is a one-key map from an action id to its mappings, in the order the
            // actions came back from the query.
            result.add(Map.of(chgAction.getLong("id"), mapped));
        }
        return result;
    }
}
