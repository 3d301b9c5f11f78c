/*
 * Checks that a cut charges a flat money cost and pays per log through a Vault economy: each test
 * funds a player, fells a 4-log oak and reads back the logs left, the balance and the message.
 */
package com.brisavel.woodcutter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J27 costs and rewards through a Vault economy (J12 checks the cut without Vault). */
class EconomyTest extends ServerTest {

    private Economy economy;

    /**
     * Runs before the plugin loads, so Vault is already present when the plugin starts.
     */
    @Override
    protected void beforeStart() {
        server.getPluginManager().addStandIn(new Vault(), "Vault");
    }

    @BeforeEach
    void prices() throws Exception {
        economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        settings(Map.of("animation.enabled", false, "costs.money", 5, "economy.reward-per-log", 0.5));
    }

    @Test
    void aCutCostsMoneyAndPaysPerLog() {
        Player alex = woodcutter("Alex", 1);
        economy.depositPlayer(alex, 100);
        alex.breakBlock(tree(0, 0, 4));
        assertEquals(0, count(Material.OAK_LOG, 0, 0));
        // 100 deposited, 5 charged, 4 logs at 0.5 paid back: 97.
        assertEquals(100 - 5 + 0.5 * 4, economy.getBalance(alex), 1e-9);
        assertTrue(alex.chat().getLast().endsWith("You have earned $2.00 for the wood."), alex.chat().toString());
    }

    @Test
    void tooLittleMoneyRefusesTheCutExceptInCreative() {
        Player alex = woodcutter("Alex", 1);
        economy.depositPlayer(alex, 3);
        alex.breakBlock(tree(0, 0, 4));
        // 3 is below the cost of 5, so only the struck log goes, 3 of 4 stay, and nothing is
        // charged.
        assertEquals(3, count(Material.OAK_LOG, 0, 0));
        assertEquals("You need $5.00 to fell this tree.", alex.actionBars().getLast());
        assertEquals(3, economy.getBalance(alex), 1e-9);

        alex.setGameMode(GameMode.CREATIVE);
        alex.breakBlock(tree(10, 0, 4));
        assertEquals(0, count(Material.OAK_LOG, 10, 0));
        // Creative skips the cost but still pays per log: 3 + 2 = 5.
        assertEquals(3 + 0.5 * 4, economy.getBalance(alex), 1e-9);
    }
}
