package brivario.project.rentalhouse.app;

import java.io.IOException;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.server.StandInServer;

/** Starts an empty stand-in server on a free port and points Config at it; call stop() after the test. */
public class TestServer {
    public static void start() throws IOException {
        Config.setApiServer("http://127.0.0.1:" + StandInServer.start(0));
    }

    public static void stop() {
        StandInServer.stop();
    }
}
