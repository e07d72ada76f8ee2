/*
 * Tests the two upgrade hooks by calling them directly and reading the flags they write to
 * t_hpfs_devconfig on route hr. The template hook sets one flag per template table: "true" when
 * the table is empty or missing, "false" when it holds rows. The switch hook sets
 * hpfs_switch_new_file to "1" without licence rows and "0" with them, and removes that key from
 * the develop-parameter cache. A fresh deployment before each test keeps inserted rows and dropped
 * tables from carrying over.
 */
package kd.hr.hpfs.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hpfs.mservice.upgrade.HPFSTemplateUpgradeService;
import kd.hr.hpfs.mservice.upgrade.SwitchNewFileMenuUpgradeService;

public class UpgradeJobsTest {
    private static final DBRoute HR = new DBRoute("hr");

    @Before
    public void deploy() throws IOException {
        HostFixture.deploy();
    }

    @Test
    public void templateFlagsAreTrueForEmptyTables() {
        assertEquals(true, templateUpgrade().isSuccess());
        assertEquals("true", devConfig("hpfs_chgactiontpl_new"));
        assertEquals("true", devConfig("hpfs_chgruletpl_new"));
    }

    @Test
    public void templateFlagIsFalseWithRowsAndTrueForAMissingTable() {
        // One action-template row turns its flag to "false". The rule-template table is dropped to
        // show that a missing table still counts as "true" and does not fail the hook.
        DB.update(HR, "insert into t_hpfs_chgactiontpl (fid, fnumber) values (1, 'T1')", null);
        DB.update(HR, "drop table t_hpfs_chgruletpl", null);
        assertEquals(true, templateUpgrade().isSuccess());
        assertEquals("false", devConfig("hpfs_chgactiontpl_new"));
        assertEquals("true", devConfig("hpfs_chgruletpl_new"));
    }

    @Test
    public void switchIsOnWithoutLicenceRowsAndEvictsTheCache() {
        // A stale "0" is cached first, so the assertNull below shows the hook removed the key
        // rather than merely never setting it.
        IHRAppCache cache = HRAppCache.get("hpfs:DevelopParamConfig");
        cache.put("hpfs_switch_new_file", "0");
        UpgradeResult result = switchUpgrade();
        assertEquals(true, result.isSuccess());
        assertEquals("HPFSSwitchNewFileMenuUpgradeService hpfs basedata oristatus upgrade success: 1", result.getLog());
        assertEquals("1", devConfig("hpfs_switch_new_file"));
        assertNull(cache.get("hpfs_switch_new_file", String.class));
    }

    @Test
    public void switchIsOffWithLicenceRowsAndRunsOncePerScript() {
        DB.update(HR, "insert into t_hpfs_licensedetail (fid, fnumber) values (1, 'L1')", null);
        switchUpgrade();
        assertEquals("0", devConfig("hpfs_switch_new_file"));
        DB.update(HR, "delete from t_hpfs_licensedetail", null);
        // Direct calls do not record the script, which only Host's stdin loop does, so the test
        // records switch.sql itself. The second run must then see it as already executed. It
        // returns success false with el "warning" and leaves the flag at "0", although the licence
        // rows are gone.
        DB.update(new DBRoute("sys.meta"), "insert into t_bas_deployinfodetail (ffilename) values ('switch.sql')", null);
        UpgradeResult result = switchUpgrade();
        assertEquals(false, result.isSuccess());
        assertEquals("warning", result.getEl());
        assertEquals("0", devConfig("hpfs_switch_new_file"));
    }

    private static UpgradeResult templateUpgrade() {
        return new HPFSTemplateUpgradeService().afterExecuteSqlWithResult("1.0", "1", "hr", "template.sql");
    }

    private static UpgradeResult switchUpgrade() {
        // The arguments are version, iteration, route and script name. The script name is the one
        // matched against t_bas_deployinfodetail.
        return new SwitchNewFileMenuUpgradeService().afterExecuteSqlWithResult("1.0", "1", "hr", "switch.sql");
    }

    private static String devConfig(String key) {
        // Gives null when no row holds the key.
        return DB.query(HR, "select fbusinessvalue from t_hpfs_devconfig where fbusinesskey = ?", new Object[] {key},
                rs -> rs.next() ? rs.getString(1) : null);
    }
}
