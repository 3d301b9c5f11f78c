/*
 * Checks the update check and the metrics setup. beforeStart points the Updater address property
 * at a local HTTP server answering a version for the newer-version test, and at a closed port for
 * the other tests. restore puts the property back, clears the offline flag and stops the server
 * after each test. told and consoleText search player chat and the console's recorded messages for
 * the update notice.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisavel.woodcutter.utils.Updater;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import standin.Console;

/** J28 update check, J29 metrics. */
class UpdaterTest extends ServerTest {
    /**
     * Start of the update notice; the version follows it.
     */
    private static final String NOTICE = "A new version of WoodCutter is available: ";
    private final String test;
    /**
     * Value of the address property when the instance is built, put back by restore; null means
     * the property was unset.
     */
    private final String address = System.getProperty(Updater.PROPERTY);
    private HttpServer http;
    /**
     * volatile because the HTTP handler thread reads this value while the test thread changes it.
     */
    private volatile String answer = "9.9.9";

    UpdaterTest(TestInfo info) {
        test = info.getTestMethod().orElseThrow().getName();
    }

    @Override
    protected void beforeStart() throws Exception {
        if (test.equals("newerVersionIsToldToConsoleAndJoiningPlayers")) {
            // Port 0 lets the system pick a free port, which is read back to build the address.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/version", exchange -> {
                byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
            System.setProperty(Updater.PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort() + "/version");
        } else {
            // A port nobody listens on.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                System.setProperty(Updater.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/version");
            }
        }
    }

    @AfterEach
    void restore() {
        // Restores or clears the property, so later tests in the same JVM see the original
        // address.
        if (address == null) System.clearProperty(Updater.PROPERTY);
        else System.setProperty(Updater.PROPERTY, address);
        System.clearProperty("woodcutter.offline");
        if (http != null) http.stop(0);
    }

    private String consoleText() {
        return String.join("\n", ((Console) server.getConsoleSender()).messages());
    }

    private static boolean told(Player player) {
        return player.chat().stream().anyMatch(line -> line.contains(NOTICE));
    }

    @Test
    void newerVersionIsToldToConsoleAndJoiningPlayers() throws Exception {
        // The check started with the plugin runs off the main thread.
        for (int i = 0; i < 100 && !consoleText().contains(NOTICE + "9.9.9"); i++) Thread.sleep(50);
        assertTrue(consoleText().contains("[WoodCutter] " + NOTICE + "9.9.9"), consoleText());
        assertTrue(join("Alex").chat().contains("[WoodCutter] " + NOTICE + "9.9.9"));

        // Once the address answers this version, joining players are told nothing.
        answer = "3.0.0";
        console("woodcutter reload");
        // Waits for a fresh check against the new answer before Bob joins.
        plugin.getUpdater().check().join();
        assertFalse(told(join("Bob")));
    }

    @Test
    void failingAddressLogsAWarningAndTellsJoinersNothing() {
        plugin.getUpdater().check().join();
        // The refused connection is logged as a warning that names the exception class.
        assertTrue(printed().contains("Update checker failed: java.net.ConnectException"), printed());
        assertFalse(told(join("Alex")));
        assertFalse(consoleText().contains(NOTICE));
    }

    @Test
    void metricsAreSetUpWithoutSendingUnlessOffline() throws Exception {
        YamlConfiguration bStats = YamlConfiguration.loadConfiguration(new File(root.toFile(), "plugins/bStats/config.yml"));
        assertTrue(bStats.isSet("serverUuid"));
        // bStats has a server id, but its enabled flag is off.
        assertFalse(bStats.getBoolean("enabled", true));

        // Started again with -Dwoodcutter.offline=true, bStats is never set up.
        server.shutdown();
        System.setProperty("woodcutter.offline", "true");
        Path offline = Files.createDirectories(root.resolve("offline"));
        // A second server in its own directory, so the first run's bStats file cannot be found
        // there.
        server = new Server(offline.toFile());
        plugin = (WoodCutter) server.getPluginManager().loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        assertTrue(plugin.isEnabled());
        assertFalse(YamlConfiguration.loadConfiguration(offline.resolve("plugins/bStats/config.yml").toFile()).isSet("serverUuid"));
    }
}
