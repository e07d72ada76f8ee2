/*
 * Tests HPFSPersonChgService's re-onboarding queries on freshly deployed sample data. It covers
 * resolving the old employee number behind a suffixed one, and fetching a former employee's
 * current person and employment rows three ways: by id, by request map, and as a listed result of
 * plain maps.
 */
package kd.hr.hpfs.mservice;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class ReOnboardJobsTest {
    private final HPFSPersonChgService service = new HPFSPersonChgService();

    @Before
    public void deploy() throws IOException {
        HostFixture.deploy();
    }

    @Test
    public void oldNumberOfAReplacementNumber() {
        // "E0023-1" must give "E0023". A number the data does not know and an empty number both
        // give success false.
        assertEquals("E0023", service.getOldNumber("E0023-1").get("data"));
        assertEquals(false, service.getOldNumber("E0099").get("success"));
        assertEquals(false, service.getOldNumber("").get("success"));
    }

    @Test
    public void currentPersonAndEmployeeRowsOfAFormerEmployee() {
        Map<String, List<Object>> expected = Map.of("hrpi_pernontsprop", List.of(61), "hrpi_empentrel", List.of(71));
        // ids reduces the rows to id lists so both lookups can be compared with one expected map:
        // row 61 in hrpi_pernontsprop and row 71 in hrpi_empentrel.
        assertEquals(expected, ids(service.getHCFInfoForReOnboard(21L)));
        assertEquals(expected, ids(service.getHCFInfoForReOnboardByRequestMap(Map.of("employeeId", 21L))));
        Map<?, ?> listed = (Map<?, ?>) service.listHCFInfoForReOnboard(Map.of("employeeId", 23L)).get("data");
        // The exact class check matters because DynamicObject is itself a LinkedHashMap, and so a
        // HashMap. Only plain HashMap rows pass.
        assertEquals(HashMap.class, ((List<?>) listed.get("hrpi_empentrel")).get(0).getClass());
        // An employee without rows gives an empty map, and a request without employeeId fails.
        assertEquals(Map.of(), service.listHCFInfoForReOnboard(Map.of("employeeId", 22L)).get("data"));
        assertEquals(false, service.listHCFInfoForReOnboard(Map.of()).get("success"));
    }

    private static Map<String, List<Object>> ids(Map<String, List<DynamicObject>> rows) {
        Map<String, List<Object>> ids = new HashMap<>();
        rows.forEach((entity, list) -> ids.put(entity, list.stream().map(row -> row.get("id")).collect(Collectors.toList())));
        return ids;
    }
}
