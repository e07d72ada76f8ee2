/*
 * Runs after the upgrade SQL to set one dev-config flag for each ChgTemplateUpgradeEnum constant.
 * For each constant it counts the rows in that constant's table on its route. It then writes
 * "true" into t_hpfs_devconfig on the hr route when the table is empty, or "false" when it has
 * rows. isExists swallows query failures and reports them as an empty table. Any failure in the
 * update loop is logged and rethrown as a KDBizException.
 */
package kd.hr.hpfs.mservice.upgrade;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hpfs.common.enums.ChgTemplateUpgradeEnum;

public class HPFSTemplateUpgradeService implements IUpgradeService {
    private static final Log LOGGER = LogFactory.getLog(HPFSTemplateUpgradeService.class);


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String pkgVersion, String iteration, String dbType, String scriptFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            LOGGER.info("HPFSTemplateUpgradeService start");
            Iterator<ChgTemplateUpgradeEnum> chgTemplateUpgradeEnumIterator = Arrays.stream(ChgTemplateUpgradeEnum.values()).iterator();
            while (chgTemplateUpgradeEnumIterator.hasNext()) {
                ChgTemplateUpgradeEnum chgTemplateUpgradeEnum = chgTemplateUpgradeEnumIterator.next();
                boolean exists = isExists(chgTemplateUpgradeEnum.getTableName(), chgTemplateUpgradeEnum.getBDRoute());
                // The negation means a table with 3 rows gives exists=true and stores "false",
                // while an empty or unreadable table stores "true". Constants are handled in enum
                // declaration order.
                this.updateDevConfigByBusinessKey(chgTemplateUpgradeEnum.getDevConfigKey(), String.valueOf(!exists));
            }
            upgradeResult.setLog("HPFSTemplateUpgradeService hpfs upgrade success: \n" + true);
            upgradeResult.setSuccess(true);
            upgradeResult.setEl("warning");
            LOGGER.info("HPFSTemplateUpgradeService hpfs  success");
        } catch (Exception e) {
            LOGGER.error("==HPFSTemplateUpgradeService hpfs success==", e);
            upgradeResult.setErrorInfo(e.getMessage());
            upgradeResult.setSuccess(false);
            // Rethrowing stops the upgrade step with the SQL error code, so the UpgradeResult
            // filled in just above is not returned. Locale.ROOT keeps the message independent of
            // the server locale.
            throw new KDBizException(e, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", e.getMessage()));
        }
        return upgradeResult;
    }


    /**
     * 检测表中是否有数据，查询失败时视为无数据
     *
     * @param tableName 表名
     * @param dbRoute   数据源
     * @return 表中有数据时返回true
     */
    private boolean isExists(String tableName, String dbRoute) {
        // The table name is put straight into the SQL text, so it must be a plain table name from
        // the enum. The count comes from the first column of the first row, or 0 if no row is
        // returned.
        String sql = String.format("select count(1) from %s ;", tableName);

        long num = 0L;
        try {
            num = DB.query(new DBRoute(dbRoute), sql, null, new ResultSetHandler<Long>() {
                public Long handle(ResultSet resultSet) throws SQLException {
                    if (resultSet.next()) {
                        return resultSet.getLong(1);
                    }
                    return 0L;
                }
            });
        } catch (Exception ex) {
            // Any query failure, such as a missing table, leaves num at 0, so the method returns
            // false instead of failing the upgrade.
            LOGGER.error("==HPFSTemplateUpgradeService exception", ex);
        }
        return num > 0L;
    }

    private void updateDevConfigByBusinessKey(String businessKey, String newBusinessValue) {
        String sql = "update t_hpfs_devconfig set fbusinessvalue = ? where fbusinesskey =?";
        // Always writes on the hr route, whatever route the table was counted on. A key with no
        // matching row updates nothing and raises no error.
        DB.update(new DBRoute("hr"), sql, new Object[]{newBusinessValue, businessKey});
    }

}
