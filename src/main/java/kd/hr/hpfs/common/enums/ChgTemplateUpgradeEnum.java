/*
 * Lists the template tables handled by the change template upgrade. Each constant names a table,
 * the route of the data source that holds it, and a development config key. Both constants use the
 * "hr" route.
 */
package kd.hr.hpfs.common.enums;

/**
 * 变动模板升级：模板表（所在数据源）与其开发参数
 */
public enum ChgTemplateUpgradeEnum {
    CHG_ACTION_TEMPLATE("t_hpfs_chgactiontpl", "hr", "hpfs_chgactiontpl_new"),
    CHG_RULE_TEMPLATE("t_hpfs_chgruletpl", "hr", "hpfs_chgruletpl_new");

    private final String tableName;
    private final String bdRoute;
    private final String devConfigKey;

    ChgTemplateUpgradeEnum(String tableName, String bdRoute, String devConfigKey) {
        this.tableName = tableName;
        this.bdRoute = bdRoute;
        this.devConfigKey = devConfigKey;
    }

    public String getTableName() {
        return tableName;
    }

    public String getBDRoute() {
        return bdRoute;
    }

    public String getDevConfigKey() {
        return devConfigKey;
    }
}
