/*
 * Checks how the plugin keeps its settings files, reloads them on command and completes the
 * woodcutter command's arguments. The constructor records which test method is running, so that
 * beforeStart writes only the files that test expects to find already processed: an older config
 * for the migration test, and a German language with custom messages for the markup test.
 * jarConfig supplies the bundled default config both as seed text and as the reference header.
 * savedConfig rereads config.yml from the data folder after each step, so every assertion sees
 * what is on disk.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** J2 settings upkeep, J8 /woodcutter reload, J11 tab completion. */
class SettingsTest extends ServerTest {
    /**
     * Name of the test method this instance runs; beforeStart uses it to choose which files to
     * seed.
     */
    private final String test;

    SettingsTest(TestInfo info) {
        test = info.getTestMethod().orElseThrow().getName();
    }

    @Override
    protected void beforeStart() throws Exception {
        // Each replacement must match an exact line of the bundled config, because String.replace
        // leaves the text unchanged when a line is absent; a changed default line would seed a
        // file with nothing to migrate.
        if (test.equals("savedConfigIsMigratedCompletedAndKept")) {
            // A config saved by an older version: legacy probability, no goodie, own values.
            saved("config.yml", jarConfig()
                    .replace("  chance: 30\n", "  probability: 3\n")
                    .replace("  goodie: none\n", "")
                    .replace("  maxblocks: 120\n", "  maxblocks: 50\n")
                    .replace("  saplings: {}\n", "  saplings:\n    oak_log: birch_sapling\n"));
        } else if (test.equals("unknownLanguageFallsBackToEnglishAndBothMarkupsAreFormatted")) {
            // Only the language key is given; an unavailable language is expected to fall back to
            // English.
            saved("config.yml", "config:\n  language: de\n");
            // Only two message keys: one in ampersand and hex codes, one in tag markup. The
            // permission text asserted later must therefore come from the English defaults.
            saved("messages.yml", """
                    messages:
                      toggle_off: "&cOff &#ff8800now"
                      toggle_on: "<green>On <bold>now</bold></green>"
                    """);
        }
    }

    /**
     * Reads the config.yml resource from the test classpath as UTF-8; if the resource were absent,
     * getResourceAsStream would return null and readAllBytes would throw.
     */
    private static String jarConfig() throws IOException {
        try (InputStream in = SettingsTest.class.getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Loads the file afresh on every call, so checks made after a reload see the rewritten file.
     */
    private YamlConfiguration savedConfig() {
        return YamlConfiguration.loadConfiguration(dataFile("config.yml"));
    }

    @Test
    void savedConfigIsMigratedCompletedAndKept() throws Exception {
        String text = Files.readString(dataFile("config.yml").toPath());
        // Everything before the first config: key is the comment header; the saved file must start
        // with it exactly, and the next check requires the header to appear only once.
        String header = jarConfig().substring(0, jarConfig().indexOf("config:"));
        assertTrue(text.startsWith(header));
        assertEquals(text.indexOf("# WoodCutter settings."), text.lastIndexOf("# WoodCutter settings."));
        YamlConfiguration config = savedConfig();
        // The legacy probability is gone and chance reads 30. Goodie, missing from the seed, is
        // added back as none, while the seed's own maxblocks of 50 and its sapling entry survive.
        assertEquals(30, config.getInt("config.chance"));
        assertFalse(config.contains("config.probability"));
        assertEquals("none", config.getString("config.goodie"));
        assertEquals(50, config.getInt("config.maxblocks"));
        assertEquals("birch_sapling", config.getString("config.saplings.oak_log"));

        // On reload a saved chance wins over a legacy probability, which is removed.
        Files.writeString(dataFile("config.yml").toPath(), text.replace("  chance: 30\n", "  chance: 45\n  probability: 2\n"));
        console("woodcutter reload");
        assertEquals(45, savedConfig().getInt("config.chance"));
        assertFalse(savedConfig().contains("config.probability"));
    }

    @Test
    void unknownLanguageFallsBackToEnglishAndBothMarkupsAreFormatted() {
        assertTrue(printed().contains("The language 'de' is not available, the texts are English."));
        Player player = join("Alex");
        server.dispatchCommand(player, "woodcutter toggle");
        server.dispatchCommand(player, "woodcutter toggle");
        server.dispatchCommand(player, "woodcutter reload");
        // The two toggles turn felling off and then on again. The reload by a non-op is refused
        // with the prefixed English default, while the custom texts carry no prefix.
        assertEquals(List.of("Off now", "On now", "[WoodCutter] You don't have permission to do that."), player.chat());
        List<String> formatted = player.formatted();
        // The formatted text keeps colour codes: &c becomes §c, and the hex &#ff8800 becomes the
        // §x form with one § before each digit.
        assertTrue(formatted.get(0).startsWith("§cOff §x§f§f§8§8§0§0now"), formatted.get(0));
        // Tag markup may come out with or without green repeated after bold, so either form is
        // accepted.
        assertTrue(formatted.get(1).matches("§aOn §a§lnow|§aOn §l(§a)?now"), formatted.get(1));
    }

    @Test
    void reloadIsForAdminsAndReadsChangedFiles() throws Exception {
        Player player = join("Alex");
        var messages = dataFile("messages.yml").toPath();
        // (?m) lets ^ and $ match at each line, so only the two-space-indented reloaded entry is
        // replaced.
        Files.writeString(messages, Files.readString(messages).replaceAll("(?m)^  reloaded: .*$", "  reloaded: '&aFresh texts'"));
        var config = dataFile("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("  skill:\n    enabled: true", "  skill:\n    enabled: false"));

        server.dispatchCommand(player, "woodcutter reload");
        server.dispatchCommand(player, "woodcutter top");
        // The non-op reload is refused, so top still runs with the skill on and prints its
        // heading.
        assertEquals(List.of("[WoodCutter] You don't have permission to do that.", "[WoodCutter] The best woodcutters:"), player.chat());

        player.setOp(true);
        server.dispatchCommand(player, "woodcutter reload");
        server.dispatchCommand(player, "woodcutter top");
        // subList(2, 4) skips the two lines from the refused attempt; the op reload has read both
        // changed files.
        assertEquals(List.of("Fresh texts", "[WoodCutter] The woodcutting skill is turned off."), player.chat().subList(2, 4));
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        Player alex = join("Alex");
        join("Bob");
        // A plain player is offered only what it may run, in alphabetical order; give offers
        // nothing, and names match without regard to case ("b" gives Bob).
        assertEquals(List.of("level", "menu", "toggle", "top"), server.tabComplete(alex, "woodcutter "));
        assertEquals(List.of(), server.tabComplete(alex, "woodcutter give "));
        assertEquals(List.of("Bob"), server.tabComplete(alex, "woodcutter level b"));

        alex.setOp(true);
        assertEquals(List.of("enchant", "give", "level", "menu", "reload", "toggle", "top"), server.tabComplete(alex, "woodcutter "));
        // Subcommand prefixes also match without regard to case.
        assertEquals(List.of("reload"), server.tabComplete(alex, "woodcutter RE"));
        assertEquals(List.of("Alex", "Bob"), server.tabComplete(alex, "woodcutter give "));
        // The third give argument lists item kinds; the fourth, like enchant's first, offers
        // levels 1 to 3.
        assertTrue(server.tabComplete(alex, "woodcutter give Bob ").containsAll(List.of("axe", "book", "diamond_axe", "wooden_axe")));
        assertEquals(List.of("netherite_axe"), server.tabComplete(alex, "woodcutter give Bob NE"));
        assertEquals(List.of("1", "2", "3"), server.tabComplete(alex, "woodcutter give Bob axe "));
        assertEquals(List.of("1", "2", "3"), server.tabComplete(alex, "woodcutter enchant "));
        assertEquals(List.of(), server.tabComplete(alex, "woodcutter toggle "));

        settings(Map.of("skill.enabled", false));
        // With the skill off, level and top leave the list even for an op.
        assertEquals(List.of("enchant", "give", "menu", "reload", "toggle"), server.tabComplete(alex, "woodcutter "));
    }
}
