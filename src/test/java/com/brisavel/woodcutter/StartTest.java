/*
 * Checks that the plugin starts and stops cleanly and prints help: start writes config.yml and
 * messages.yml and registers the woodcutter command. Stopping during a topple lands the falling
 * tree and saves skill levels, and the help lists clickable commands according to permission.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** J1 start and stop, J3 help and version. */
class StartTest extends ServerTest {

    @Test
    void startWritesFilesAndStopSavesLevelsAndLandsTrees() throws Exception {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("messages.yml").isFile());
        assertNotNull(plugin.getCommand("woodcutter").getExecutor());
        settings(Map.of("animation.mode", "topple", "animation.topple.drops-where-it-lands", true));

        Player player = woodcutter("Alex", 1);
        player.breakBlock(tree(0, 0, 6));
        // When the server shuts down, the tree is still falling as display entities.
        assertFalse(world.getEntitiesByClass(BlockDisplay.class).isEmpty());
        server.shutdown();
        // The falling tree is landed at once: its displays go and its logs drop.
        assertTrue(world.getEntitiesByClass(BlockDisplay.class).isEmpty());
        assertTrue(world.getEntitiesByClass(Item.class).stream().anyMatch(item -> item.getItemStack().getType() == Material.OAK_LOG));
        // Stopping wrote this player's entry to levels.yml.
        assertTrue(Files.readString(dataFile("levels.yml").toPath()).contains(player.getUniqueId().toString()));
    }

    @Test
    void helpShowsClickableLinesByPermission() {
        Player player = join("Alex");
        server.dispatchCommand(player, "woodcutter");
        assertTrue(player.clicks().contains("/woodcutter toggle"));
        assertFalse(player.clicks().contains("/woodcutter reload"));
        player.setOp(true);
        // An unknown subcommand with arguments also shows the help, now with the op-only reload
        // line and the version.
        server.dispatchCommand(player, "woodcutter nonsense 1 2");
        assertTrue(player.clicks().contains("/woodcutter reload"));
        assertTrue(String.join("\n", player.chat()).contains("Version: 3.0.0"));
    }
}
