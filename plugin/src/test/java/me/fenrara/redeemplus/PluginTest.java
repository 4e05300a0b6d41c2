package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin loaded and enabled as the server does it.
 */
class PluginTest {

    @Test
    void enabledPluginAnswersAnOp(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder).run("join Admin op", "Admin: /redeemplus list");
        assertEquals("[RedeemPLUS] There are no redeem codes.", server.last("Admin"));
    }
}
