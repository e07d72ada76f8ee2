package kd.hr.hpfs.mservice;

import java.io.IOException;

import host.Host;

/** Deploys the application as the host runner does, on new databases and a fresh store each time. */
final class HostFixture {
    private static int deployments;

    static void deploy() throws IOException {
        deployments++;
        for (String route : new String[] {"hr", "sys.meta"}) {
            System.setProperty("db.url." + route, "jdbc:h2:mem:" + route + deployments + ";DB_CLOSE_DELAY=-1");
        }
        Host.setUp("stubs/host/sample.json");
    }
}
