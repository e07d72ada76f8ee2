/*
 * Runs after the upgrade SQL to set the hpfs_switch_new_file flag in t_hpfs_devconfig, at most
 * once per script file. It first looks in t_bas_deployinfodetail on the sys.meta route for a
 * record of the script file name. If one exists, it returns a warning result and changes nothing.
 * Otherwise it counts rows in t_hpfs_licensedetail, writes "0" when any exist and "1" when none
 * do, and evicts the key from the hpfs:DevelopParamConfig cache.
 */
package kd.hr.hpfs.mservice.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

public class SwitchNewFileMenuUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(SwitchNewFileMenuUpgradeService.class);


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String pkgVersion, String iteration, String dbType, String scriptFileName) {
        UpgradeResult result = new UpgradeResult();
        // Only this deploy-record check uses the sys.meta route; every later query and update uses
        // dbType as the route name.
        boolean excuted = isExcuted("sys.meta", scriptFileName);
        if (excuted) {
            result.setLog("==HPFSSwitchNewFileMenuUpgradeService already has execution records");
            result.setEl("warning");
            return result;
        }
        LOGGER.info("==HPFSSwitchNewFileMenuUpgradeService hpfs basedata begin==");
        // row is the number of config rows updated. A value of 0 means no hpfs_switch_new_file row
        // existed, yet the result is still marked successful.
        int row = this.doUpgrade(pkgVersion, iteration, dbType, scriptFileName);
        result.setLog(String.format("HPFSSwitchNewFileMenuUpgradeService hpfs basedata oristatus upgrade success: %s", row));
        result.setEl("warning");
        result.setSuccess(true);
        LOGGER.info("==HPFSSwitchNewFileMenuUpgradeService hpfs basedata success==");
        return result;

    }

    private int doUpgrade(String pkgVersion, String iteration, String dbType, String scriptFileName) {
        LOGGER.info("HPFSSwitchNewFileMenuUpgradeService doUpgrade strat...");

        boolean exists = isExists(dbType);
        LOGGER.info("HPFSSwitchNewFileMenuUpgradeService doUpgrade exists is {}", exists);

        // A licence table with 5 rows gives exists=true and writes "0"; an empty table writes "1".
        int row = this.updateDevConfigByBusinessKey(dbType, exists ? "0" : "1");
        LOGGER.info("HPFSSwitchNewFileMenuUpgradeService doUpgrade end...");

        return row;
    }

    private int updateDevConfigByBusinessKey(String dbType, String newBusinessValue) {
        String sql = "update t_hpfs_devconfig set fbusinessvalue = ? where fbusinesskey =?";
        int update = DB.update(new DBRoute(dbType), sql, new Object[]{newBusinessValue, "hpfs_switch_new_file"});
        // The cache entry is removed only after the update, so a later read of the key cannot pick
        // up the value from before this write.
        IHRAppCache ihrAppCache = HRAppCache.get("hpfs:DevelopParamConfig");
        ihrAppCache.remove("hpfs_switch_new_file");
        return update;
    }

    private boolean isExists(String dbType) {
        String sql = "select count(1) from t_hpfs_licensedetail";
        // Unlike the template upgrade, a failure of this query is not caught and propagates out of
        // afterExecuteSqlWithResult.
        long num = DB.query(new DBRoute(dbType), sql, null, rs -> {
            if (rs.next()) {
                return rs.getLong(1);
            }
            return 0L;
        });
        return num > 0L;
    }

    private boolean isExcuted(String dbType, String scriptFileName) {
        String sql = "select count(1) from t_bas_deployinfodetail where ffilename = ?";
        Object[] param = {scriptFileName};
        // The file name is bound as a parameter, and any count above 0 treats the script as
        // already executed.
        long num = DB.query(new DBRoute(dbType), sql, param, rs -> {
            if (rs.next()) {
                return rs.getLong(1);
            }
            return 0L;
        });
        return num > 0L;
    }

}
