/*
 * Tests change action lookups and rules against the host fixture. It covers rules by action, list
 * lookups by bill entity, source entity and file mapping, single lookups by name or number, and
 * bill success. The assertions pin down the fixture: actions 601 and 602 carry rules 701 and 702,
 * 603 has none, and only 601 is a new-style action.
 */
package kd.hr.hpfs.mservice;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class ChgActionJobsTest {
    private final HPFSPersonChgService service = new HPFSPersonChgService();

    @Before
    public void deploy() throws IOException {
        HostFixture.deploy();
    }

    @Test
    public void rulesOfActionsWithARule() {
        List<Long> actionIds = List.of(601L, 602L, 603L);
        assertEquals(Map.of(601L, Map.of("id", 701, "number", "R01", "name", "Transfer rule"),
                602L, Map.of("id", 702, "number", "R02", "name", "Leave rule")),
                service.getChgRuleByActionIds(actionIds).get("data"));
        // Called through HPFSNewChgSerivce; only action 601 passes the new-action filter.
        assertEquals(List.of(601L), List.copyOf(((Map<?, ?>) new HPFSNewChgSerivce()
                .getNewChgRuleByActionIds(actionIds).get("data")).keySet()));
        assertEquals(Map.of(), service.getChgRuleByActionIds(List.of()).get("data"));
    }

    @Test
    public void actionsByBillEntitySourceAndMapping() {
        assertEquals(List.of(601, 603), ids(service.getActionResByBill("hpfs_transferbill")));
        assertEquals(List.of(), ids(service.getActionResByBillNew("hpfs_leavebill")));
        assertEquals(List.of(602), ids(service.getActionResByBillSource("hpfs_leavesrc")));
        assertEquals(List.of(601), ids(service.getActionResByBillSourceExt("hpfs_transferbill")));
        // An empty entity number fails before any query runs.
        assertEquals(false, service.getActionResByBill("").get("success"));
    }

    @Test
    public void actionByNameOrNumber() {
        assertEquals(603, id(service.getActionByName("hpfs_transfersrc", "Promote")));
        assertEquals(false, service.getActionByName("hpfs_transfersrc", null).get("success"));
        // The number is used when it is given, and the name "Hire" matches no action, so that
        // lookup fails.
        assertEquals(602, id(service.getChgActionByNumberOrName(Map.of("number", "A02"))));
        assertEquals(601, id(service.getChgActionByNumberOrName(Map.of("name", "Transfer"))));
        assertEquals(false, service.getChgActionByNumberOrName(Map.of("name", "Hire")).get("success"));
        assertEquals(false, service.getChgActionByNumberOrName(Map.of()).get("success"));
    }

    @Test
    public void billSucceedsWhenAllItsRecordsAreEffective() {
        // Bill 901 has only effective records, 902 has an in-progress one, and 999 has none.
        assertEquals(true, service.isSuccessBill(Map.of("billId", 901L)).get("data"));
        assertEquals(false, service.isSuccessBill(Map.of("billId", 902L)).get("data"));
        assertEquals(false, service.isSuccessBill(Map.of("billId", 999L)).get("data"));
        assertEquals(false, service.isSuccessBill(Map.of()).get("success"));
    }

    @SuppressWarnings("unchecked")
    static List<Object> ids(Map<String, Object> result) {
        return ((List<Map<String, Object>>) result.get("data")).stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    /**
     * Reads the id from a single-row result.
     */
    static Object id(Map<String, Object> result) {
        return ((Map<?, ?>) result.get("data")).get("id");
    }
}
