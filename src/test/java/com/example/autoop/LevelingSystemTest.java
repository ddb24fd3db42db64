package com.example.autoop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Plays the plugin through the stand-in server, which loads it from plugin.yml as Paper does. */
class LevelingSystemTest {
    /**
     * JUnit makes a new empty folder per test; the server writes LevelingSystem/ and its
     * playerdata under it.
     */
    @TempDir
    File plugins;
    /**
     * Shared by every server a test starts, including the one restarted in
     * playerDataSurvivesRestart, so run reads from either.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        run("join Alex", "join Bo");
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing first means the returned text holds only what these lines printed, not the
        // joins from start or earlier calls.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private void invest(String player, String skill, int amount) {
        // Gives exactly the points and then spends them all, so the player's free points end where
        // they began.
        run("/point give " + player + " " + amount, player + " /invest " + skill + " " + amount);
    }

    @Test
    void disableSavesEveryCachedPlayer() {
        assertTrue(new File(plugins, "LevelingSystem/playerdata").isDirectory());
        run("Alex /skill");
        server.stop();
        assertTrue(new File(plugins, "LevelingSystem/playerdata/" + server.getPlayer("Alex").getUniqueId() + ".yml").isFile());
    }

    @Test
    void pointGiveFromConsoleAndOp() {
        assertTrue(run("/point give Alex 5").contains("[console] Gave 5 skill points to Alex\n[Alex] You received 5 skill points!"));
        // Bo can give only once opped; Alex ends with 5 + 2 = 7.
        assertTrue(run("op Bo", "Bo /point give Alex 2", "Alex /skill").contains("[Alex] Skill Points: 7"));
    }

    @Test
    void pointRefusals() {
        // Bo is not op, "Nobody" never joined, "lots" is not a number and "take" gets the usage
        // line; Bo's own /skill then shows nothing was granted.
        String out = run("Bo /point give Bo 5", "/point give Nobody 5", "/point give Alex lots", "/point take Alex 5", "Bo /skill");
        assertTrue(out.contains("[Bo] You don't have permission!"));
        assertTrue(out.contains("[console] Player not found!"));
        assertTrue(out.contains("[console] Amount must be a number!"));
        assertTrue(out.contains("[console] Usage: /point give <player> <amount>"));
        assertTrue(out.contains("[Bo] Skill Points: 0"));
    }

    @Test
    void skillMenuShowsProgress() {
        String out = run("/point give Alex 3", "Alex /skill");
        // A new player starts at level 1 with 0 of 150 experience.
        assertTrue(out.contains("[Alex] Level: 1\n[Alex] Experience: 0/150\n[Alex] Skill Points: 3"));
    }

    @Test
    void investSpendsPoints() {
        run("/point give Alex 30");
        assertTrue(run("Alex /invest health 10").contains("[Alex] Invested 10 points into Health! Now: 10"));
        // 30 given minus 10 invested leaves 20.
        assertTrue(run("Alex /skill").contains("[Alex] Skill Points: 20"));
    }

    @Test
    void investRefusalsCostNothing() {
        run("/point give Alex 40", "Alex /invest mobility 25");
        // After 25 of 40 go into mobility, 15 remain; each line is refused: missing amount,
        // non-number, zero, 25 + 6 = 31 over the cap of 30, an unknown skill, and 16 health
        // against 15 points, and the last two assertions show nothing was spent.
        String out = run("Alex /invest mobility", "Alex /invest mobility x", "Alex /invest mobility 0",
            "Alex /invest mobility 6", "Alex /invest luck 1", "Alex /invest health 16", "Alex /skill");
        assertTrue(out.contains("[Alex] Usage: /invest <skill> <amount>"));
        assertTrue(out.contains("[Alex] Amount must be a number!"));
        assertTrue(out.contains("[Alex] Amount must be positive!"));
        assertTrue(out.contains("[Alex] Mobility is capped at 30 points!"));
        assertTrue(out.contains("[Alex] Unknown skill: luck"));
        assertTrue(out.contains("[Alex] You don't have enough skill points! You have 15"));
        assertTrue(out.contains("[Alex] Skill Points: 15"));
        assertTrue(out.contains("[Alex] Mobility: 25 "));
    }

    @Test
    void toggleVeinMinerFromMiningTen() {
        // Below Mining 10 the toggle is refused; at 10 the first toggle reports OFF, so vein
        // mining starts on.
        assertTrue(run("Alex /toggle").contains("[Alex] You need Mining level 10 to use vein miner!"));
        invest("Alex", "mining", 10);
        assertTrue(run("Alex /toggle").contains("[Alex] 3x3 Mining: OFF"));
        assertTrue(run("Alex /toggle").contains("[Alex] 3x3 Mining: ON"));
    }

    @Test
    void resetTakesADiamondBlockAndRefunds() {
        invest("Alex", "strength", 4);
        invest("Alex", "archery", 3);
        assertTrue(run("Alex /reset").contains("[Alex] You need a Diamond Block to reset skills!"));
        run("give Alex DIAMOND_BLOCK 2");
        // One of the two blocks is taken and the 4 strength plus 3 archery points come back: 4 + 3
        // = 7.
        assertTrue(run("Alex /reset").contains("[Alex] ✓ Skills reset! Refunded 7 skill points"));
        String out = run("Alex /skill", "info Alex");
        assertTrue(out.contains("[Alex] Skill Points: 7"));
        assertTrue(out.contains("[Alex] Strength: 0 "));
        assertTrue(out.contains("main hand DIAMOND_BLOCK x1"));
    }

    @Test
    void exchangeGivesExpWithDiminishingReturns() {
        assertTrue(run("Alex /exchange").contains("[Alex] You must hold an item to exchange!"));
        run("give Alex DIAMOND 2", "give Alex STONE", "give Alex DIAMOND");
        // All three diamonds are taken, though they were given in two lots with stone between, and
        // the stone stays in slot 1.
        assertTrue(run("Alex /exchange").contains("[Alex] Exchanged 3 DIAMOND\n[Alex] +28 EXP"));
        assertTrue(run("info Alex").contains("slot 1 STONE x1"));
        assertFalse(run("info Alex").contains("DIAMOND"));
        run("give Alex DIAMOND 3");
        // A second lot of the same item and size earns 27 instead of 28, the diminishing return.
        assertTrue(run("Alex /exchange").contains("[Alex] +27 EXP"));
    }

    @Test
    void exchangeBatchGrantsSeveralLevels() {
        run("give Alex IRON_INGOT 64");
        String out = run("Alex /exchange", "Alex /skill");
        assertTrue(out.contains("[Alex] You are now level 2"));
        assertTrue(out.contains("[Alex] You are now level 3"));
        // One exchange printed two level-ups and left 2 skill points; the level-3 bar is out of
        // 250 against 150 at level 1.
        assertTrue(out.contains("[Alex] Level: 3\n[Alex] Experience: 92/250\n[Alex] Skill Points: 2"));
    }

    @Test
    void playerDataSurvivesRestart() throws Exception {
        invest("Alex", "health", 10);
        run("/point give Alex 4", "give Alex DIAMOND 3", "Alex /exchange", "Alex /toggle");
        server.stop();
        // Same plugins folder and output stream, so the new server loads what the old one saved.
        server = new StandInServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        String out = run("join Alex", "info Alex", "Alex /skill", "give Alex DIAMOND 3", "Alex /exchange");
        // Health 10 invested before the restart still gives max health 40 after rejoining.
        assertTrue(out.contains("GENERIC_MAX_HEALTH 40.00"));
        // The 28 experience from three diamonds and the 4 free points were both saved.
        assertTrue(out.contains("[Alex] Experience: 28/150\n[Alex] Skill Points: 4"));
        // The exchange history survived too: three more diamonds give 27, not a fresh 28.
        assertTrue(out.contains("[Alex] +27 EXP"));
    }

    @Test
    void statsFollowSkillsEveryTick() {
        for (String skill : new String[] {"health", "defense", "mobility", "mining", "dexterity"}) {
            invest("Alex", skill, 10);
        }
        String out = run("tick 50", "info Alex");
        // With 10 points in each skill, the defaults 20, 0, 0, 0.1, 4, 4.5 and 3 have become the
        // values below after the 50 ticks.
        assertTrue(out.contains("GENERIC_MAX_HEALTH 40.00\nGENERIC_ARMOR 5.00\nGENERIC_ARMOR_TOUGHNESS 0.50\n"
            + "GENERIC_MOVEMENT_SPEED 0.20\nGENERIC_ATTACK_SPEED 5.60\nPLAYER_BLOCK_INTERACTION_RANGE 5.50\n"
            + "PLAYER_ENTITY_INTERACTION_RANGE 5.50"));
        // Health rose by 1 from its starting 20 during the ticks, under the new max of 40.
        assertTrue(out.contains("health 21.00/40.00"));
        assertTrue(out.contains("effect REGENERATION amplifier 0"));
        assertTrue(out.contains("effect JUMP_BOOST amplifier 0"));
        assertTrue(out.contains("effect HASTE amplifier 0"));
    }

    @Test
    void pogoLiftsInTheAirTierPlusOneTimesAndLandingRefills() {
        invest("Alex", "mobility", 10);
        // On the ground a right-click gives no lift.
        assertTrue(run("Alex rightclick", "info Alex").contains("velocity 0.00 0.00 0.00 on ground true"));
        // After a jump, one click sets the upward speed to 0.60.
        assertTrue(run("Alex jump", "Alex rightclick", "info Alex").contains("velocity 0.00 0.60 0.00"));
        assertTrue(run("tick", "Alex rightclick", "info Alex").contains("velocity 0.00 0.60 0.00"));
        assertTrue(run("tick", "Alex rightclick", "info Alex").contains("velocity 0.00 0.52 0.00"));
        run("tick 100", "Alex jump", "give Alex STONE");
        // After landing and jumping again with a stone in hand, the click leaves 0.42 rather than
        // lifting to 0.60.
        assertTrue(run("Alex rightclick", "info Alex").contains("velocity 0.00 0.42 0.00"));
        run("Alex /exchange");
        // Once /exchange has taken the stone, a click lifts to 0.60 again, so landing had restored
        // the lifts.
        assertTrue(run("Alex rightclick", "info Alex").contains("velocity 0.00 0.60 0.00"));
    }

    @Test
    void strengthAddsDamageAndLifesteal() {
        invest("Alex", "strength", 10);
        // Keeps only the digits of the spawn reply, used as the zombie's entity id.
        String id = run("spawn ZOMBIE 3 64 0").replaceAll("\\D", "");
        String out = run("Bo attack Alex", "Alex attack " + id, "info Alex", "info " + id);
        assertTrue(out.contains("health 19.60/20.00"));
        assertTrue(out.contains("health 14.00/20.00"));
    }

    @Test
    void dexterityBreaksAShieldOnceASecond() {
        invest("Alex", "dexterity", 10);
        String out = run("give Alex IRON_SWORD", "Bo shield on", "Alex attack Bo", "Alex attack Bo", "info Alex", "info Bo");
        // Splitting with limit -1 counts occurrences: two hits in a row disable the shield once.
        assertEquals(1, out.split("\\[Bo\\] Your shield was disabled!", -1).length - 1);
        assertTrue(out.contains("main hand IRON_SWORD x1 durability 45"));
        assertTrue(out.contains("cooldown SHIELD 100 ticks"));
    }

    @Test
    void defenseLowersDamageTaken() {
        invest("Bo", "defense", 10);
        assertTrue(run("give Alex IRON_SWORD", "Alex attack Bo", "info Bo").contains("health 15.20/20.00"));
        invest("Bo", "defense", 40);
        // At 50 defense the next hit takes only 1.2, 15.2 - 1.2 = 14.
        assertTrue(run("Alex attack Bo", "info Bo").contains("health 14.00/20.00"));
    }

    @Test
    void armorWearsUnlessDefenseSavesIt() {
        run("wear Alex IRON_HELMET", "wear Bo IRON_HELMET");
        invest("Bo", "defense", 130);
        String out = run("Bo attack Alex", "Alex attack Bo", "info Alex", "info Bo");
        // After one bare-hand hit each, Alex's helmet reads durability 1 and Bo's, with 130
        // defense, reads 0.
        assertTrue(out.contains("wearing IRON_HELMET x1 durability 1"));
        assertTrue(out.contains("wearing IRON_HELMET x1 durability 0"));
    }

    @Test
    void veinMinerBreaksSolidNeighboursAndWearsOnce() {
        invest("Alex", "mining", 10);
        run("give Alex DIAMOND_PICKAXE", "setblock 1 63 0 WATER", "setblock 0 62 0 BEDROCK");
        // The 3x3x3 cube around y 63 holds 27 positions; the 9 at y 64 are air above the ground
        // and the placed water and unbreakable bedrock are skipped, leaving 27 - 9 - 2 = 16.
        assertTrue(run("Alex break 0 63 0").contains("Alex broke 16 blocks"));
        assertTrue(run("info Alex").contains("main hand DIAMOND_PICKAXE x1 durability 90"));
    }

    @Test
    void veinMinerNeedsTheRightPickaxeAndToggle() {
        invest("Alex", "mining", 10);
        // An iron pickaxe breaks just the one block, even at Mining 10.
        assertTrue(run("give Alex IRON_PICKAXE", "Alex break 0 60 0").contains("Alex broke 1 blocks"));
        run("Alex /exchange", "give Alex NETHERITE_PICKAXE", "Alex /toggle");
        // With the netherite pickaxe but vein mining toggled off, again one block; matching the
        // newline and the next info line rules out counts such as 16 that start with 1.
        assertTrue(run("Alex break 5 60 5", "info Alex").contains("Alex broke 1 blocks\nAlex at"));
        // Toggled back on, the fully solid cube around y 60 breaks all 27.
        assertTrue(run("Alex /toggle", "Alex break 9 60 9").contains("Alex broke 27 blocks"));
    }

    @Test
    void cancelledBreaksAndHitsAreLeftAlone() {
        // LOWEST is the first priority to run, so both events are already cancelled when later
        // handlers see them.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOWEST)
            public void protectBlocks(BlockBreakEvent e) {
                e.setCancelled(true);
            }

            @EventHandler(priority = EventPriority.LOWEST)
            public void protectPlayers(EntityDamageByEntityEvent e) {
                e.setCancelled(true);
            }
        }, null);
        invest("Alex", "mining", 10);
        invest("Bo", "dexterity", 10);
        // The cancelled break removes nothing, not even the target block.
        assertTrue(run("give Alex DIAMOND_PICKAXE", "Alex break 0 63 0").contains("Alex broke 0 blocks"));
        // No shield message is sent for a cancelled hit, though Bo has dexterity and a sword.
        assertFalse(run("give Bo IRON_SWORD", "Alex shield on", "Bo attack Alex").contains("Your shield was disabled!"));
    }

    @Test
    void archeryArrowsFlyFasterAndHomeOnMobs() {
        run("spawn ZOMBIE 8 64 3");
        invest("Alex", "archery", 10);
        String id = run("Alex shoot 1 0 0").replaceAll("\\D", "");
        // Archery 10 makes the shot speed 6 along x.
        assertTrue(run("info " + id).contains("velocity 6.00 0.00 0.00"));
        String out = run("tick", "info " + id);
        // After one tick x stays 6 while z gains 0.08 toward the zombie at z 3.
        assertTrue(out.contains("velocity 6.00 -0.07 0.08"));
    }
}
