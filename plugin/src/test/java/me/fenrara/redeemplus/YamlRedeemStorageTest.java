/*
 * Writes two code files into a temporary server folder, loads each through the plugin's storage
 * and checks which RedeemCode fields the stored keys fill.
 */
package me.fenrara.redeemplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.fenrara.redeemplus.model.RedeemCode;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Code files written by older versions, read by the plugin's storage.
 */
class YamlRedeemStorageTest {

    @Test
    void readsOlderKeysAndPlainItemMaps(@TempDir Path folder) throws Exception {
        TestServer server = new TestServer(folder);
        UUID user = UUID.randomUUID();
        // This file has no code, usageLimit or userLimit key, one unreadable user id and an item
        // with no amount.
        server.write("redeems/LEGACY.yml", "expire: 4102444800000\ntotalUsage: 2\n"
                + "redeemedUsers: [" + user + ", not-a-uuid]\n"
                + "rewards:\n  items:\n  - type: DIAMOND\n    amount: 3\n  - type: APPLE\n  commands: [say hi]\n");
        server.write("redeems/BOTH.yml", "code: Both\nexpireAt: -1\nexpire: 1000\nusageLimit: 4\n");

        RedeemCode legacy = ((RedeemPLUS) server.plugin).getStorage().load("LEGACY").orElseThrow();
        // With no code key, the code comes from the file name.
        assertEquals("LEGACY", legacy.getCode());
        assertEquals(4102444800000L, legacy.getExpireAt());
        // Missing limits are expected to default to a usage limit of 1 and a user limit of -1.
        assertEquals(1, legacy.getUsageLimit());
        assertEquals(-1, legacy.getUserLimit());
        assertEquals(2, legacy.getTotalUsage());
        // The unreadable id is dropped without failing the load.
        assertEquals(Set.of(user), legacy.getRedeemedUsers());
        // APPLE has no amount, so it loads as one item.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 3), new ItemStack(Material.APPLE, 1)), legacy.getRewardItems());
        assertEquals(List.of("say hi"), legacy.getRewardCommands());

        RedeemCode both = ((RedeemPLUS) server.plugin).getStorage().load("BOTH").orElseThrow();
        // The code key wins over the file name and keeps its own case.
        assertEquals("Both", both.getCode());
        // When both expiry keys are present, expireAt wins over expire.
        assertEquals(-1L, both.getExpireAt());
        assertEquals(4, both.getUsageLimit());
    }
}
