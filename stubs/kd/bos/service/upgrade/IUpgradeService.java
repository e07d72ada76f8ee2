// Stand-in for the host platform's upgrade hook, which its deploy tool calls after the upgrade SQL.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult afterExecuteSqlWithResult(String pkgVersion, String iteration, String dbType, String scriptFileName);
}
