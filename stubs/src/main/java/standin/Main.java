// Stand-in for the server's console start: loads the plugin jar with the stand-in plugins and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.milkbowl.vault.Vault;
import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        boolean vault = false;
        boolean worldGuard = true;
        boolean placeholderApi = true;
        String jar = null;
        for (String arg : args) {
            switch (arg) {
                case "--vault" -> vault = true;
                case "--no-worldguard" -> worldGuard = false;
                case "--no-placeholderapi" -> placeholderApi = false;
                default -> jar = arg;
            }
        }
        if (jar == null) {
            System.err.println("Usage: java -jar woodcutter-standin-1.0-server.jar [--vault] [--no-worldguard] [--no-placeholderapi] path/to/plugin.jar");
            System.exit(2);
        }
        Server server = new Server(new File(""));
        if (placeholderApi) {
            server.getPluginManager().addStandIn(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        }
        if (worldGuard) {
            server.getPluginManager().addStandIn(new WorldGuardPlugin(), "WorldGuard");
        }
        if (vault) {
            server.getPluginManager().addStandIn(new Vault(), "Vault");
        }
        server.getPluginManager().loadPlugin(new File(jar));
        server.enablePlugins();
        server.getLogger().info("Done! The server is ready. Type a console command, a host line (@help) or stop.");
        // Unlike a running server, which ticks about twenty times a second on its own, time passes
        // here only on explicit tick() calls: one after start-up and one after each console
        // command that is not a host line.
        server.tick();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("stop")) {
                break;
            }
            try {
                if (line.startsWith("@")) {
                    HostCommands.run(server, line);
                } else {
                    server.dispatchCommand(server.getConsoleSender(), line);
                    server.tick();
                }
            } catch (RuntimeException ex) {
                server.getLogger().log(java.util.logging.Level.SEVERE, "Could not run: " + line, ex);
            }
        }
        server.getLogger().info("Stopping the server");
        server.shutdown();
        System.exit(0);
    }
}
