package brivario.project.rentalhouse.app;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.server.StandInServer;

/**
 * Starts an empty stand-in server on a free port and points Config (of a fresh app, see TestApp) at it;
 * call stop() after the test.
 */
public class TestServer {
    public static void start() throws Exception {
        TestApp.fresh();
        Config.setApiServer("http://127.0.0.1:" + StandInServer.start(0));
    }

    public static void stop() {
        StandInServer.stop();
    }
}
