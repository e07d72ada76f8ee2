/*
 * Tests the file-mapping manager service and the change service's mapping lookups against a
 * freshly deployed store. Each test first calls HostFixture.deploy, which points routes at new
 * in-memory databases and reloads the sample rows, so a mapping saved in one test is gone in the
 * next. Saves go through update into HPFSFileMapManagerService. The stored hpfs_filemapmanager row
 * is read back with saved and reduced by groups to "source.target" keys with field-row counts. The
 * lookup tests call HPFSNewChgSerivce directly and compare its maps with values expected from the
 * sample data.
 */
package kd.hr.hpfs.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.common.bean.KeyValueDTO;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class FileMapJobsTest {
    /**
     * Values expected for the pair 1001-601. Two tests share them because depEmp 31 with action
     * 601 is expected to resolve to the same map as file 1001.
     */
    private static final Map<String, Object> TRANSFER_1001 =
            Map.of("gender", "female", "nationality", "CN", "entrydate", "2020-03-01", "position", "developer");
    private final HPFSNewChgSerivce newChgService = new HPFSNewChgSerivce();

    @Before
    public void deploy() throws IOException {
        HostFixture.deploy();
    }

    @Test
    public void hcfMappingIsSavedPerSourceEntityGroupedByTarget() {
        // With isHcf "1" and no scene, the scene is expected to be "hcf" and one mapping to be
        // saved for each of extMetaNum and l4Number. The source entity comes from
        // curDataExtMetaNum, not from the rows' sourceEntry a, b or c. The three rows then form
        // two entries: hrpi_pernontsprop with 2 fields (gender, nationality) and hrpi_empentrel
        // with 1.
        update(Map.of("isHcf", "1", "extMetaNum", "hcf_bill", "l4Number", "hcf_l4", "curDataExtMetaNum", "hcf_canbaseinfo",
                "fileMapList", List.of(row("a", "hrpi_pernontsprop", "gender"), row("b", "hrpi_empentrel", "entrydate"),
                        row("c", "hrpi_pernontsprop", "nationality"))));
        for (String entity : List.of("hcf_bill", "hcf_l4")) {
            DynamicObject mapping = saved(entity);
            assertEquals("hcf", mapping.get("scene"));
            assertEquals(Map.of("hcf_canbaseinfo.hrpi_pernontsprop", 2, "hcf_canbaseinfo.hrpi_empentrel", 1), groups(mapping));
        }
    }

    @Test
    public void givenSceneKeepsRowSourcesAndSavingAgainReplacesEntries() {
        // With a scene given, each row's sourceEntry is kept, and rows are grouped by source and
        // target together. The gender and nationality rows of "a" share one entry with 2 fields,
        // while "b" gets its own entry even though it targets the same entity.
        update(Map.of("isHcf", "1", "scene", "transfer", "extMetaNum", "bill", "fileMapList",
                List.of(row("a", "hrpi_pernontsprop", "gender"), row("a", "hrpi_pernontsprop", "nationality"),
                        row("b", "hrpi_pernontsprop", "gender"))));
        assertEquals("transfer", saved("bill").get("scene"));
        assertEquals(Map.of("a.hrpi_pernontsprop", 2, "b.hrpi_pernontsprop", 1), groups(saved("bill")));
        // A second save without isHcf or scene is expected to replace the entries rather than
        // append to them. saved still asserts a single mapping row, so no second row may appear
        // either.
        update(Map.of("extMetaNum", "bill", "fileMapList", List.of(row("c", "hrpi_empentrel", "entrydate"))));
        assertEquals(Map.of("c.hrpi_empentrel", 1), groups(saved("bill")));
    }

    @Test(expected = KDBizException.class)
    public void fileMapListThatIsNoListFails() {
        // A plain string where a list of rows belongs must be rejected with KDBizException.
        update(Map.of("extMetaNum", "bill", "fileMapList", "gender"));
    }

    @Test
    public void fileIdLookupReadsCurrentValuesByClassify() {
        // Results are keyed "fileId-actionId", one key for each requested pair.
        Map<String, Map<String, Object>> result = newChgService.queryFileMappingInfoByFileId(List.of(
                new KeyValueDTO<>(1001L, 601L), new KeyValueDTO<>(1003L, 601L), new KeyValueDTO<>(1001L, 602L)));
        assertEquals(TRANSFER_1001, result.get("1001-601"));
        // a null nationality of the person leaves the tag to the employee's entity
        assertEquals(Map.of("gender", "male", "nationality", "FR", "entrydate", "2015-07-01"), result.get("1003-601"));
        // Both checks are needed, since assertNull alone would also pass if the key were missing.
        // Action 602 has no mapping (see mappedApiListsMappedActionsOnly), yet its pair must still
        // appear with a null value.
        assertTrue(result.containsKey("1001-602"));
        assertNull(result.get("1001-602"));
    }

    @Test
    public void depEmpLookupKeysByDepEmp() {
        assertEquals(Map.of("31-601", TRANSFER_1001),
                newChgService.queryFileMappingInfoByDepEmpId(List.of(new KeyValueDTO<>(31L, 601L))));
    }

    @Test
    public void mappedApiListsMappedActionsOnly() {
        // Only action 601 is expected, as a map from field name to "entity.field" path. 602 is
        // left out of the list rather than given an empty map.
        assertEquals(List.of(Map.of(601L, Map.of("gender", "hrpi_pernontsprop.gender",
                        "nationality", "hrpi_pernontsprop.nationality", "entrydate", "hrpi_empentrel.entrydate",
                        "position", "hrpi_empposorgrel.position", "reward", "hrpi_perrprel.reward"))),
                newChgService.queryMappedApi(Set.of(601L, 602L)));
    }

    private static void update(Map<String, Object> param) {
        // Map.of gives an immutable map. The HashMap copy lets the service put or remove
        // parameters without an UnsupportedOperationException.
        new HPFSFileMapManagerService().updateFileMapManager(new HashMap<>(param));
    }

    private static Map<String, String> row(String sourceEntry, String targetEntity, String field) {
        // Each row maps a field onto the same field name with operateType "1". Only sourceEntry
        // and targetEntity therefore decide how the rows are grouped.
        return Map.of("sourceEntry", sourceEntry, "targetEntity", targetEntity, "sourceField", field,
                "targetField", field, "operateType", "1");
    }

    private static DynamicObject saved(String entity) {
        // An empty field list makes the store return whole rows, so the entry collections that
        // groups reads are present.
        DynamicObject[] mappings = RepositoryUtils.queryDynamicObjects("hpfs_filemapmanager", "",
                new QFilter("entity", QCP.equals, entity));
        // Exactly one row per entity shows that a repeated save replaced the mapping rather than
        // adding a second one.
        assertEquals(1, mappings.length);
        return mappings[0];
    }

    /** "sourceentity.targetentity" of each entry with its number of field rows. */
    private static Map<String, Integer> groups(DynamicObject mapping) {
        Map<String, Integer> groups = new HashMap<>();
        for (DynamicObject entry : mapping.getDynamicObjectCollection("entryentity")) {
            // The target entity is a reference, so its number is read through the
            // "targetentity.number" path. Two entries with the same pair would leave only the last
            // entry's count.
            groups.put(entry.getString("sourceentity") + "." + entry.getString("targetentity.number"),
                    entry.getDynamicObjectCollection("subentryentity").size());
        }
        return groups;
    }
}
