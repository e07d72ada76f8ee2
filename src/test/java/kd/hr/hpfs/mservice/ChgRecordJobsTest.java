/*
 * Tests change records, cross validation and the build-then-execute flow against the host fixture
 * through HPFSPersonChgService. Record 801 belongs to bill B901. Person 11 has in-progress record
 * 802 on another bill, and person 12 owns records 803 and 804.
 */
package kd.hr.hpfs.mservice;

import static kd.hr.hpfs.mservice.ChgActionJobsTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ChgRecordJobsTest {
    private final HPFSPersonChgService service = new HPFSPersonChgService();

    @Before
    public void deploy() throws IOException {
        HostFixture.deploy();
    }

    @Test
    public void recordByIdWithAndWithoutEntries() {
        Map<?, ?> record = (Map<?, ?>) service.getChgInfoByRecordId(801L).get("data");
        assertEquals("B901", record.get("billno"));
        // The fixed field list of getChgInfoByRecordId leaves the entries out, while the detail
        // call returns the record's single entry.
        assertFalse(record.containsKey("entryentity"));
        Map<?, ?> detail = (Map<?, ?>) service.getChgInfoDetailByRecordId(801L).get("data");
        assertEquals(1, ((List<?>) detail.get("entryentity")).size());
        assertEquals(false, service.getChgInfoByRecordId(1L).get("success"));
    }

    @Test
    public void recordsOfAPersonAndFlowOutCount() {
        assertEquals(List.of(803, 804), ids(service.getChgRecord(Map.of("personId", 12L))));
        assertEquals(false, service.getChgRecord(Map.of()).get("success"));
        // person 12 twice counts once; 801 is no flow-out and 805 is in progress
        assertEquals(1L, service.getFlowOutPersonCount(Map.of("orgId", 41L)).get("data"));
    }

    @Test
    public void crossValidationFailsOnOtherBillsInProgress() {
        // Checked against bill 901, person 11's in-progress record 802 on bill B902 makes the
        // check fail.
        Map<String, Object> result = service.crossValidate(Map.of("personId", 11L, "billId", 901L));
        assertEquals(false, result.get("success"));
        assertTrue(result.get("message").toString().contains("B902"));
        assertEquals(List.of(802), ids(service.getCrossValidateBills(Map.of("personId", 11L, "billId", 901L))));
        // Checked against bill 902, the check passes because bill 901's records are all effective.
        assertEquals(true, service.crossValidate(Map.of("personId", 11L, "billId", 902L)).get("success"));
        assertEquals(true, service.crossValidateBatch(List.of(Map.of("personId", 11L, "billId", 902L),
                Map.of("personId", 12L, "billId", 1L))).get("success"));
        // Person 13 has an in-progress record on a bill other than 1. So this batch fails, with
        // only that one result in data.
        Map<String, Object> batch = service.crossValidateBatch(List.of(Map.of("personId", 11L, "billId", 902L),
                Map.of("personId", 13L, "billId", 1L)));
        assertEquals(false, batch.get("success"));
        assertEquals(1, ((List<?>) batch.get("data")).size());
    }

    @Test
    public void personalChangeIsBuiltThenExecutedEffective() {
        Map<String, Object> apply = Map.of("ermanFileId", 1003L, "chgActionId", 601L, "billId", 906L, "billno", "B906");
        // getActionPersonalChange only builds the record, so bill 906 is still not successful.
        Map<?, ?> built = (Map<?, ?>) service.getActionPersonalChange(apply).get("data");
        assertEquals("0", built.get("chgstatus"));
        assertEquals(false, service.isSuccessBill(Map.of("billId", 906L)).get("data"));
        // Executing saves a new record with status "1", which makes bill 906 successful.
        Long id = (Long) service.executeActionPersonalChange(apply).get("data");
        assertEquals("1", ((Map<?, ?>) service.getChgInfoByRecordId(id).get("data")).get("chgstatus"));
        assertEquals(true, service.isSuccessBill(Map.of("billId", 906L)).get("data"));
        // No employee file 9 is found, so the build fails before anything is saved.
        assertEquals(false, service.executeActionPersonalChange(Map.of("ermanFileId", 9L, "chgActionId", 601L)).get("success"));
    }
}
