/*
 * Runs a Bukkit plugin that keeps a record for each player: level, experience, skill points and
 * seven skill scores. Players earn experience by trading in every stack of the material they hold,
 * then spend the points through commands. The scores become attributes, potion effects, and
 * combat, mining and archery perks. getPlayerData loads records into playerDataMap on first use;
 * each change writes them back to one YAML file per UUID, and every cached record is written again
 * on disable. Two timers started in onEnable run every tick: one reapplies stats and tracks
 * landings for air jumps, the other steers arrows registered by onBowShoot.
 */
package com.example.autoop;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Registers itself as the listener in onEnable, so every event handler below runs on this same
 * instance and shares its maps.
 */
public class LevelingSystem extends JavaPlugin implements Listener {

    /**
     * Cache of records keyed by player UUID, filled by getPlayerData from disk or defaults and
     * never emptied here, so entries stay after a player logs out and are saved again on disable.
     */
    private Map<UUID, PlayerData> playerDataMap = new HashMap<>();
    private Map<UUID, Long> lastAttackTime = new HashMap<>();
    /**
     * Time in milliseconds of each attacker's last shield disable, read by onEntityDamage to
     * enforce a gap of more than one second.
     */
    private Map<UUID, Long> lastShieldBreak = new HashMap<>();
    /**
     * Pogo jumps spent since the player last landed; onPlayerInteract increments it and
     * handleAirJumps zeroes it on the tick the player lands.
     */
    private Map<UUID, Integer> airJumpsUsed = new HashMap<>();
    /**
     * Ground state seen on the previous tick, so handleAirJumps can detect the change from air to
     * ground rather than resetting on every grounded tick.
     */
    private Map<UUID, Boolean> wasOnGround = new HashMap<>();
    /**
     * Arrows still being steered, mapped to the archery tier at the time they were shot; entries
     * leave only when the homing timer finds the arrow dead, grounded or invalid.
     */
    private Map<Arrow, Integer> arrowHomingLevel = new HashMap<>();
    private File playerDataFolder;

    @Override
    public void onEnable() {
        // Each player's record lives at playerdata/<uuid>.yml inside the plugin folder, and the
        // folder has to exist before the first save.
        playerDataFolder = new File(getDataFolder(), "playerdata");
        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdirs();
        }

        Bukkit.getPluginManager().registerEvents(this, this);

        // Apply stats every tick
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Stats are reapplied on each tick, not only when a score changes, so attribute base
            // values and the 40-tick effects are put back within one tick of anything else
            // changing them.
            for (Player p : Bukkit.getOnlinePlayers()) {
                applyStats(p);
                // Landing detection compares against the previous tick's ground state, so this
                // call relies on the one-tick period of the timer.
                handleAirJumps(p);
            }
        }, 0L, 1L);

        // Update homing arrows every tick
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // An explicit iterator is used so finished arrows can be removed while looping without
            // a ConcurrentModificationException.
            Iterator<Map.Entry<Arrow, Integer>> iterator = arrowHomingLevel.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Arrow, Integer> entry = iterator.next();
                Arrow arrow = entry.getKey();
                
                // An arrow that has stuck in a block, been removed or been unloaded is dropped
                // from the map, so it is no longer steered or kept referenced.
                if (arrow.isDead() || arrow.isOnGround() || !arrow.isValid()) {
                    iterator.remove();
                } else {
                    applyArrowHoming(arrow, entry.getValue());
                }
            }
        }, 0L, 1L);

        getLogger().info("Leveling System has been enabled!");
    }

    @Override
    public void onDisable() {
        // Only records already cached are saved; players not looked up this session have no entry
        // and their files are left as they are.
        for (UUID uuid : playerDataMap.keySet()) {
            savePlayerData(uuid);
        }
        getLogger().info("Leveling System has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // /point is checked before the player-only test below, so the console or command blocks
        // can grant points too.
        if (command.getName().equalsIgnoreCase("point")) {
            if (!sender.hasPermission("levelingsystem.admin")) {
                sender.sendMessage(Component.text("You don't have permission!", NamedTextColor.RED));
                return true;
            }

            // Any other first argument, or fewer than three arguments, falls through to the usage
            // message below.
            if (args.length >= 3 && args[0].equalsIgnoreCase("give")) {
                // Bukkit.getPlayer finds online players only, so an offline target gets the
                // not-found reply.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(Component.text("Player not found!", NamedTextColor.RED));
                    return true;
                }

                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(Component.text("Amount must be a number!", NamedTextColor.RED));
                    return true;
                }

                // The parsed amount is added to the target's unspent points and the file is
                // written at once, so the grant is kept even if the server stops before disable.
                PlayerData data = getPlayerData(target.getUniqueId());
                data.skillPoints += amount;
                savePlayerData(target.getUniqueId());

                sender.sendMessage(Component.text("Gave " + amount + " skill points to " + target.getName(), NamedTextColor.GREEN));
                target.sendMessage(Component.text("You received " + amount + " skill points!", NamedTextColor.GREEN));
                return true;
            }

            sender.sendMessage(Component.text("Usage: /point give <player> <amount>", NamedTextColor.RED));
            return true;
        }

        // Every command below reads the sender's own record, so non-player senders are turned away
        // here.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can use this command!");
            return true;
        }

        Player p = (Player) sender;
        PlayerData data = getPlayerData(p.getUniqueId());

        if (command.getName().equalsIgnoreCase("skill")) {
            showSkillMenu(p, data);
            return true;
        }

        if (command.getName().equalsIgnoreCase("invest")) {
            if (args.length < 2) {
                p.sendMessage(Component.text("Usage: /invest <skill> <amount>", NamedTextColor.RED));
                p.sendMessage(Component.text("Skills: health, defense, strength, mobility, mining, dexterity, archery, resourcefulness", NamedTextColor.GRAY));
                return true;
            }

            String skillName = args[0].toLowerCase();
            int amount;
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                p.sendMessage(Component.text("Amount must be a number!", NamedTextColor.RED));
                return true;
            }

            // Zero and negative amounts are rejected; a negative one would otherwise lower the
            // skill and raise the unspent points.
            if (amount <= 0) {
                p.sendMessage(Component.text("Amount must be positive!", NamedTextColor.RED));
                return true;
            }

            if (data.skillPoints < amount) {
                p.sendMessage(Component.text("You don't have enough skill points! You have " + data.skillPoints, NamedTextColor.RED));
                return true;
            }

            // Validate skill name and apply investment
            boolean success = investSkill(p, data, skillName, amount);
            // Points are deducted only when investSkill accepted both the name and the mobility
            // cap, so a rejected request costs nothing; stats are reapplied at once instead of
            // waiting for the next tick.
            if (success) {
                data.skillPoints -= amount;
                applyStats(p);
                savePlayerData(p.getUniqueId());
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("toggle")) {
            // The 3x3 switch needs mining tier 1, the same mining / 10 > 0 test that onBlockBreak
            // uses; the flag itself defaults to on.
            if (data.mining < 10) {
                p.sendMessage(Component.text("You need Mining level 10 to use vein miner!", NamedTextColor.RED));
                return true;
            }
            data.veinMinerEnabled = !data.veinMinerEnabled;
            p.sendMessage(Component.text("3x3 Mining: ", NamedTextColor.GOLD)
                .append(Component.text(data.veinMinerEnabled ? "ON" : "OFF", 
                    data.veinMinerEnabled ? NamedTextColor.GREEN : NamedTextColor.RED)));
            savePlayerData(p.getUniqueId());
            return true;
        }

        if (command.getName().equalsIgnoreCase("reset")) {
            // Check if player has diamond block
            if (!p.getInventory().contains(Material.DIAMOND_BLOCK)) {
                p.sendMessage(Component.text("You need a Diamond Block to reset skills!", NamedTextColor.RED));
                return true;
            }

            // Calculate total points used
            int totalPoints = data.health + data.defense + data.strength + data.mobility + 
                            data.mining + data.dexterity + data.archery;

            // Remove 1 diamond block
            p.getInventory().removeItem(new ItemStack(Material.DIAMOND_BLOCK, 1));

            // Reset all skills
            data.health = 0;
            data.defense = 0;
            data.strength = 0;
            data.mobility = 0;
            data.mining = 0;
            data.dexterity = 0;
            data.archery = 0;
            // The refund is the sum of the seven scores taken before they were zeroed, so health
            // 12 and mining 20 return 32 points; level, experience and exchange counts are left
            // unchanged.
            data.skillPoints += totalPoints;

            p.sendMessage(Component.text("✓ Skills reset! ", NamedTextColor.GREEN)
                .append(Component.text("Refunded " + totalPoints + " skill points", NamedTextColor.YELLOW)));
            p.sendMessage(Component.text("Cost: 1 Diamond Block", NamedTextColor.GRAY));

            // Reapplying here drops max health, armor, speed and reach back to their base values
            // at once instead of on the next tick.
            applyStats(p);
            savePlayerData(p.getUniqueId());
            return true;
        }

        if (command.getName().equalsIgnoreCase("exchange")) {
            // Only the material of the held stack matters; exchangeItems then counts and removes
            // every stack of that material in the inventory.
            ItemStack item = p.getInventory().getItemInMainHand();
            if (item == null || item.getType() == Material.AIR) {
                p.sendMessage(Component.text("You must hold an item to exchange!", NamedTextColor.RED));
                return true;
            }

            exchangeItems(p, data, item);
            return true;
        }

        // Returning false for an unrecognised command name lets Bukkit send the usage text from
        // the plugin's command definition.
        return false;
    }

    /**
     * Adds the amount to the named skill and reports the new score. It returns false without
     * touching the record for an unknown name, or when mobility would pass 30. The caller deducts
     * points only on true.
     */
    private boolean investSkill(Player p, PlayerData data, String skillName, int amount) {
        switch (skillName) {
            case "health":
                data.health += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Health! Now: " + data.health, NamedTextColor.GREEN));
                return true;

            case "defense":
                data.defense += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Defense! Now: " + data.defense, NamedTextColor.GREEN));
                return true;

            case "strength":
                data.strength += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Strength! Now: " + data.strength, NamedTextColor.GREEN));
                return true;

            case "mobility":
                // Example: mobility 25 plus 10 gives 35, above the cap, so nothing is added; 25
                // plus 5 reaches exactly 30 and is allowed.
                if (data.mobility + amount > 30) {
                    p.sendMessage(Component.text("Mobility is capped at 30 points!", NamedTextColor.RED));
                    return false;
                }
                data.mobility += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Mobility! Now: " + data.mobility, NamedTextColor.GREEN));
                return true;

            case "mining":
                data.mining += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Mining! Now: " + data.mining, NamedTextColor.GREEN));
                return true;

            case "dexterity":
                data.dexterity += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Dexterity! Now: " + data.dexterity, NamedTextColor.GREEN));
                return true;

            case "archery":
                data.archery += amount;
                p.sendMessage(Component.text("Invested " + amount + " points into Archery! Now: " + data.archery, NamedTextColor.GREEN));
                return true;

            default:
                p.sendMessage(Component.text("Unknown skill: " + skillName, NamedTextColor.RED));
                p.sendMessage(Component.text("Skills: health, defense, strength, mobility, mining, dexterity, archery", NamedTextColor.GRAY));
                return false;
        }
    }

    /**
     * Prints the record and each skill's current bonus. The tier numbers repeat the formulas used
     * by the event handlers and applyStats, so a change to one of them has to be matched here.
     */
    private void showSkillMenu(Player p, PlayerData data) {
        p.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
        p.sendMessage(Component.text("SKILL MENU", NamedTextColor.YELLOW).decorate(TextDecoration.BOLD));
        p.sendMessage(Component.empty());
        p.sendMessage(Component.text("Level: ", NamedTextColor.GREEN).append(Component.text(data.level, NamedTextColor.WHITE)));
        p.sendMessage(Component.text("Experience: ", NamedTextColor.AQUA).append(Component.text(data.exp + "/" + getRequiredExp(data.level), NamedTextColor.WHITE)));
        p.sendMessage(Component.text("Skill Points: ", NamedTextColor.LIGHT_PURPLE).append(Component.text(data.skillPoints, NamedTextColor.WHITE)));
        p.sendMessage(Component.empty());
        p.sendMessage(Component.text("Skills:", NamedTextColor.YELLOW));
        
        // Show skill bonuses
        int healthTier = data.health / 10;
        String healthBonus = healthTier > 0 ? " ★Regen " + healthTier : "";
        p.sendMessage(formatSkill("Health", data.health, "+1 ❤" + healthBonus));
        p.sendMessage(Component.text("  → Increases max health by 2 HP per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: Passive Regeneration", NamedTextColor.DARK_GRAY));
        
        int defenseTier = data.defense / 10;
        String defenseBonus = defenseTier > 0 ? " ★Protection " + defenseTier : "";
        p.sendMessage(formatSkill("Defense", data.defense, "+0.5 🛡 +0.05 Tough" + defenseBonus));
        p.sendMessage(Component.text("  → +0.5 Armor and +0.05 Toughness per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: Armor takes less durability", NamedTextColor.DARK_GRAY));
        
        int strengthTier = data.strength / 10;
        String strengthBonus = strengthTier > 0 ? " ★Lifesteal " + (strengthTier * 10) + "%" : "";
        p.sendMessage(formatSkill("Strength", data.strength, "+0.5 ⚔" + strengthBonus));
        p.sendMessage(Component.text("  → Increases melee damage by 0.5 per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: +10% Lifesteal on hit", NamedTextColor.DARK_GRAY));
        
        int mobilityTier = data.mobility / 10;
        // Pogo count is tier + 1, the same as maxPogos in onPlayerInteract: 10 mobility gives 2
        // jumps and the cap of 30 gives 4.
        int pogoCount = mobilityTier > 0 ? mobilityTier + 1 : 0;
        String mobilityBonus = mobilityTier > 0 ? " ★Pogo x" + pogoCount : "";
        String mobilityCap = data.mobility >= 30 ? " [MAX]" : "";
        p.sendMessage(formatSkill("Mobility", data.mobility, "+10% Speed +" + mobilityTier + " Jump" + mobilityBonus + mobilityCap));
        p.sendMessage(Component.text("  → +10% movement speed and Jump Boost per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: Right-click ground to pogo stick", NamedTextColor.DARK_GRAY));
        if (mobilityTier > 0) {
            p.sendMessage(Component.text("  → Pogo jumps: " + pogoCount + " (starts at 2)", NamedTextColor.DARK_GRAY));
        }
        p.sendMessage(Component.text("  → Maximum: 30 points", NamedTextColor.DARK_GRAY));
        
        int miningTier = data.mining / 10;
        // Same cost as in onBlockBreak: mining 30 is tier 3 and costs 70 durability, and from tier
        // 9 on it stays at 10.
        int durabilityCost = Math.max(10, 100 - (miningTier * 10));
        // The 3x3 status shows only from tier 1, so below mining 10 the switch state is not
        // printed.
        String miningStatus = miningTier > 0 ? (data.veinMinerEnabled ? " ★3x3[" + miningTier + "]-" + durabilityCost + " ON" : " ★3x3 OFF") : "";
        p.sendMessage(formatSkill("Mining", data.mining, "+1% Haste" + miningStatus));
        p.sendMessage(Component.text("  → +1% mining speed (Haste) per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: 3x3 vein miner (diamond/netherite)", NamedTextColor.DARK_GRAY));
        if (miningTier > 0) {
            p.sendMessage(Component.text("  → Durability cost: " + durabilityCost + " (-10 per tier)", NamedTextColor.DARK_GRAY));
        }
        
        int dexterityTier = data.dexterity / 10;
        // Same formula as the shield cost in onEntityDamage: dexterity 20 gives 40, and from tier
        // 9 on it stays at 5.
        int shieldCost = Math.max(5, 50 - (dexterityTier * 5));
        String dexterityBonus = dexterityTier > 0 ? " ★Shield Break[" + shieldCost + "]" : "";
        p.sendMessage(formatSkill("Dexterity", data.dexterity, "+4% Atk Speed +0.1 Reach" + dexterityBonus));
        p.sendMessage(Component.text("  → +4% attack speed per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → +0.1 blocks reach per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: Disable shields with sword", NamedTextColor.DARK_GRAY));
        if (dexterityTier > 0) {
            p.sendMessage(Component.text("  → Durability cost: " + shieldCost + " (-5 per tier)", NamedTextColor.DARK_GRAY));
        }
        
        int archeryTier = data.archery / 10;
        String archeryBonus = archeryTier > 0 ? " ★Homing " + archeryTier : "";
        p.sendMessage(formatSkill("Archery", data.archery, "+10% Arrow" + archeryBonus));
        p.sendMessage(Component.text("  → +10% arrow velocity per level", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.text("  → Every 10 levels: Arrows home towards enemies", NamedTextColor.DARK_GRAY));
        p.sendMessage(Component.empty());
        p.sendMessage(Component.text("Use /invest <skill> <amount> to invest points", NamedTextColor.GRAY));
        p.sendMessage(Component.text("Use /toggle to toggle 3x3 mining", NamedTextColor.GRAY));
        p.sendMessage(Component.text("Use /reset to reset skills (costs 1 Diamond Block)", NamedTextColor.GOLD));
        p.sendMessage(Component.text("═══════════════════════════════════", NamedTextColor.GOLD));
    }

    /**
     * Builds one chat line from three coloured components: name, score and bonus text.
     */
    private Component formatSkill(String name, int level, String bonus) {
        return Component.text(name + ": ", NamedTextColor.GOLD)
            .append(Component.text(level, NamedTextColor.WHITE))
            .append(Component.text(" " + bonus, NamedTextColor.GRAY));
    }

    /**
     * Turns every item of the held material into experience. It counts all stacks in the inventory
     * contents and prices them against that material's exchange history. Then it removes them and
     * adds the count to the history, so later trades of the same material earn less.
     */
    private void exchangeItems(Player p, PlayerData data, ItemStack item) {
        Material mat = item.getType();
        int amount = 0;
        
        // Count items in inventory
        for (ItemStack inv : p.getInventory().getContents()) {
            // Empty slots come back as null from getContents, so they are skipped.
            if (inv != null && inv.getType() == mat) {
                amount += inv.getAmount();
            }
        }

        if (amount == 0) {
            p.sendMessage(Component.text("You don't have any " + mat.name() + " to exchange!", NamedTextColor.RED));
            return;
        }

        // Calculate exp with diminishing returns
        int expGained = calculateExp(mat, amount, data.getExchangeCount(mat));
        
        // Remove items
        p.getInventory().remove(mat);
        
        // Track exchange
        for (int i = 0; i < amount; i++) {
            // History grows by one per item, so after trading 64 items, the next trade's first
            // item is priced with 0.99 raised to 64 more.
            data.incrementExchangeCount(mat);
        }

        // Add experience
        data.addExp(expGained);
        
        p.sendMessage(Component.text("Exchanged ", NamedTextColor.GREEN)
            .append(Component.text(amount + " " + mat.name(), NamedTextColor.YELLOW)));
        p.sendMessage(Component.text("+" + expGained + " EXP", NamedTextColor.AQUA));
        
        // Experience is added before this check, so one large trade can raise several levels in a
        // single call.
        checkLevelUp(p, data);
        savePlayerData(p.getUniqueId());
    }

    /**
     * Prices each item at 10 experience times 0.99 to the power of how many of that material were
     * traded before it. The result is truncated to an int but never below 1. Example with no
     * history: item 0 gives 10, and item 1 gives 10 * 0.99 = 9.9, truncated to 9. Once the factor
     * is below 0.2, each item gives 1.
     */
    private int calculateExp(Material mat, int amount, int previousExchanges) {
        int totalExp = 0;
        int baseExp = 10; // Base exp per item
        
        for (int i = 0; i < amount; i++) {
            double multiplier = Math.pow(0.99, previousExchanges + i);
            totalExp += Math.max(1, (int)(baseExp * multiplier));
        }
        
        return Math.max(0, totalExp);
    }

    /**
     * Spends experience one level at a time, recomputing the cost after each level, and gives one
     * skill point per level. Example at level 1 with 360 exp: pay 150 to reach level 2 with 210
     * left, pay 200 to reach level 3 with 10 left, then stop because level 3 needs 250.
     */
    private void checkLevelUp(Player p, PlayerData data) {
        int required = getRequiredExp(data.level);
        while (data.exp >= required) {
            data.exp -= required;
            data.level++;
            data.skillPoints++;
            
            p.sendMessage(Component.empty());
            p.sendMessage(Component.text("★★★★★★★★★★★★★★★★★★★★★", NamedTextColor.GOLD));
            p.sendMessage(Component.text("LEVEL UP!", NamedTextColor.YELLOW).decorate(TextDecoration.BOLD));
            p.sendMessage(Component.text("You are now level ", NamedTextColor.GREEN)
                .append(Component.text(data.level, NamedTextColor.WHITE)));
            p.sendMessage(Component.text("+1 Skill Point", NamedTextColor.LIGHT_PURPLE));
            p.sendMessage(Component.text("Use /invest to spend it!", NamedTextColor.GRAY));
            p.sendMessage(Component.text("★★★★★★★★★★★★★★★★★★★★★", NamedTextColor.GOLD));
            p.sendMessage(Component.empty());
            
            required = getRequiredExp(data.level);
        }
    }

    /**
     * The cost to leave a level grows by 50 per level, so level 1 needs 150 and level 4 needs 300;
     * the max keeps it at least 100 for a level of zero or below.
     */
    private int getRequiredExp(int level) {
        return Math.max(100, 100 + level * 50);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Sets stats on join instead of waiting up to one tick; this also loads the record from
        // disk through getPlayerData.
        applyStats(e.getPlayer());
        // Starts the player with no pogo jumps spent and marked as grounded for handleAirJumps.
        airJumpsUsed.put(e.getPlayer().getUniqueId(), 0);
        wasOnGround.put(e.getPlayer().getUniqueId(), true);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        // Left clicks and physical actions such as stepping on pressure plates are ignored.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player p = e.getPlayer();
        // Pogo only works with an empty main hand, so right-clicks that use items or blocks are
        // left alone. The event fires once for each hand, so only the main hand's one counts.
        if (e.getHand() != EquipmentSlot.HAND || p.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return;
        }

        PlayerData data = getPlayerData(p.getUniqueId());
        // Example: mobility 20 is tier 2, allowing 3 pogo jumps before landing; below 10 no jumps
        // are allowed.
        int jumpTier = data.mobility / 10;
        int maxPogos = jumpTier > 0 ? jumpTier + 1 : 0;
        
        // Air jump (pogo stick)
        if (maxPogos > 0 && !p.isOnGround() && p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
            int used = airJumpsUsed.getOrDefault(p.getUniqueId(), 0);
            if (used < maxPogos) {
                Vector vel = p.getVelocity();
                // Only the vertical component is replaced with 0.6, so horizontal momentum is kept
                // and a falling player is launched upward.
                vel.setY(0.6);
                p.setVelocity(vel);
                airJumpsUsed.put(p.getUniqueId(), used + 1);
            }
        }
    }

    /**
     * Resets the pogo counter only on the tick the player goes from air to ground, found by
     * comparing with the state stored on the previous tick. wasOnGround defaults to true, so a
     * player without an entry is not treated as landing.
     */
    private void handleAirJumps(Player p) {
        if (p.isOnGround()) {
            boolean wasGrounded = wasOnGround.getOrDefault(p.getUniqueId(), true);
            if (!wasGrounded) {
                airJumpsUsed.put(p.getUniqueId(), 0);
            }
            wasOnGround.put(p.getUniqueId(), true);
        } else {
            wasOnGround.put(p.getUniqueId(), false);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player) {
            Player p = (Player) e.getDamager();
            PlayerData data = getPlayerData(p.getUniqueId());
            
            // Strength adds a flat bonus to the damage dealt
            double bonus = Math.max(0, data.strength * 0.5);
            // Example: strength 25 adds 12.5 to the damage the event already carries; when the
            // victim is a player, the defense step below then reduces that total.
            e.setDamage(Math.max(0, e.getDamage() + bonus));

            // Lifesteal every 10 Strength levels (+10% per tier)
            int lifestealTier = data.strength / 10;
            // Lifesteal heals a share of getFinalDamage as it stands at this point, capped at the
            // attacker's max health: strength 25 is tier 2, so 10 final damage heals 2.
            if (lifestealTier > 0 && e.getEntity() instanceof LivingEntity) {
                double lifestealPercent = lifestealTier * 10.0; // 10% per tier
                double healing = e.getFinalDamage() * (lifestealPercent / 100.0);
                if (healing > 0) {
                    double newHealth = Math.min(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), 
                        p.getHealth() + healing);
                    p.setHealth(newHealth);
                }
            }

            // Dexterity: Disable shield every 10 levels
            int shieldTier = data.dexterity / 10;
            // Shield disabling needs dexterity 10, a sword in the attacker's main hand, and a
            // player target who is blocking at the moment of the hit.
            if (shieldTier > 0 && e.getEntity() instanceof Player) {
                Player target = (Player) e.getEntity();
                ItemStack weapon = p.getInventory().getItemInMainHand();
                
                // Check if weapon is a sword
                if (isSword(weapon.getType()) && target.isBlocking()) {
                    long currentTime = System.currentTimeMillis();
                    Long lastBreak = lastShieldBreak.get(p.getUniqueId());
                    
                    // 1 second cooldown for shield break
                    if (lastBreak == null || currentTime - lastBreak > 1000) {
                        // The timestamp is stored before the cost is applied, so hits within the
                        // next 1000 ms deal damage but do not disable the shield again.
                        lastShieldBreak.put(p.getUniqueId(), currentTime);
                        
                        // Cost drops by 5 per tier (Tier 1 = 45, Tier 2 = 40, ...), minimum 5
                        int shieldCost = Math.max(5, 50 - (shieldTier * 5));
                        
                        target.setCooldown(Material.SHIELD, 100); // 5 second cooldown
                        
                        // Apply calculated durability cost to weapon
                        if (weapon.getType().getMaxDurability() > 0) {
                            // getDurability here is damage taken, so adding the cost wears the
                            // sword down; it is clamped to the max, and reaching the max removes
                            // the item from the hand.
                            weapon.setDurability((short) Math.min(weapon.getType().getMaxDurability(), 
                                weapon.getDurability() + shieldCost));
                            
                            // Check if weapon broke
                            if (weapon.getDurability() >= weapon.getType().getMaxDurability()) {
                                p.getInventory().setItemInMainHand(null);
                            }
                        }
                        
                        target.sendMessage(Component.text("Your shield was disabled!", NamedTextColor.RED));
                    }
                }
            }
        }

        // Runs for every player victim, including when the attacker is also a player, so a PvP hit
        // first gains the strength bonus and then loses the defense share.
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            PlayerData data = getPlayerData(p.getUniqueId());
            
            // Defense reduces incoming damage based on its armor bonus
            double armorBonus = Math.max(0, data.defense * 0.5);
            double toughnessBonus = Math.max(0, data.defense * 0.05);
            
            // Example: defense 20 gives 10 armor and 10 * 0.04 = 40% off; the 80% cap is reached
            // at defense 40.
            double reduction = Math.min(0.8, armorBonus * 0.04); // 4% per armor point, capped at 80% like full armor
            double damageReduction = e.getDamage() * reduction;
            
            e.setDamage(Math.max(0, e.getDamage() - damageReduction));
        }
    }
    
    /**
     * Matches by enum name, so every material whose name contains SWORD counts.
     */
    private boolean isSword(Material mat) {
        return mat.name().contains("SWORD");
    }

    @EventHandler
    public void onArmorDamage(PlayerItemDamageEvent e) {
        Player p = e.getPlayer();
        PlayerData data = getPlayerData(p.getUniqueId());
        
        // Defense tier reduces armor durability loss
        int armorTier = data.defense / 10;
        // Each armor wear event gets an 8% chance per defense tier to be cancelled: defense 30 is
        // tier 3, giving 24%. From tier 13 the chance reaches 104%, so armor never wears.
        if (armorTier > 0) {
            ItemStack item = e.getItem();
            if (isArmor(item.getType())) {
                // 8% chance per tier to not lose durability
                double reduction = 0.08 * armorTier;
                if (Math.random() < reduction) {
                    e.setCancelled(true);
                }
            }
        }
    }

    /**
     * Matches by enum name substrings, so any material whose name contains HELMET, CHESTPLATE,
     * LEGGINGS or BOOTS counts as armor.
     */
    private boolean isArmor(Material mat) {
        String name = mat.name();
        return name.contains("HELMET") || name.contains("CHESTPLATE") || 
               name.contains("LEGGINGS") || name.contains("BOOTS");
    }

    /**
     * ignoreCancelled keeps the area break from running when the centre break has already been
     * cancelled by another handler.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        PlayerData data = getPlayerData(p.getUniqueId());
        
        // Check if vein miner tier is unlocked and enabled
        int veinTier = data.mining / 10;
        // The flag defaults to true, so the area break starts as soon as mining reaches 10 and
        // runs until the player turns it off with /toggle.
        if (veinTier > 0 && data.veinMinerEnabled) {
            ItemStack tool = p.getInventory().getItemInMainHand();
            Material toolType = tool.getType();
            
            // Only works with diamond or netherite pickaxes
            if (toolType == Material.DIAMOND_PICKAXE || toolType == Material.NETHERITE_PICKAXE) {
                Block center = e.getBlock();
                
                // Mine 3x3x3 area (27 blocks total, 26 around + center)
                int mined = 0;
                
                // Durability cost drops by 10 per tier, minimum 10
                int durabilityCost = Math.max(10, 100 - (veinTier * 10));
                
                // The three loops visit the offsets -1 to 1 on each axis around the broken block,
                // 27 positions in all.
                for (int x = -1; x <= 1; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                            // Skip center block (already broken naturally)
                            if (x == 0 && y == 0 && z == 0) continue;
                            
                            Block block = center.getRelative(x, y, z);
                            // Air and liquids are skipped, so only solid neighbours count toward
                            // mined, and empty space does not wear the tool.
                            // Unbreakable blocks such as bedrock have a negative hardness and stay.
                            if (block.getType() != Material.AIR && block.getType().isBlock() && !block.isLiquid()
                                    && block.getType().getHardness() >= 0) {
                                // This simulates breaking with the tool without triggering another event
                                block.breakNaturally(tool);
                                mined++;
                            }
                        }
                    }
                }
                
                // Apply the durability cost once for the whole area
                if (mined > 0 && tool.getType().getMaxDurability() > 0) {
                    // Example: mining 30 is tier 3, so one area break with at least one solid
                    // neighbour adds 70 damage to the pickaxe, clamped to the max; reaching the
                    // max removes it from the hand.
                    tool.setDurability((short) Math.min(tool.getType().getMaxDurability(), 
                        tool.getDurability() + durabilityCost));
                    
                    // Check if tool broke
                    if (tool.getDurability() >= tool.getType().getMaxDurability()) {
                        p.getInventory().setItemInMainHand(null);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent e) {
        if (e.getEntity() instanceof Player && e.getProjectile() instanceof Arrow) {
            Player p = (Player) e.getEntity();
            PlayerData data = getPlayerData(p.getUniqueId());
            
            Arrow arrow = (Arrow) e.getProjectile();
            // Example: archery 15 multiplies the launch velocity by 2.5; only arrows shot by
            // players are affected.
            double multiplier = 1.0 + (data.archery * 0.1);
            arrow.setVelocity(arrow.getVelocity().multiply(multiplier));
            
            // Archery: Homing arrows every 10 levels
            int homingTier = data.archery / 10;
            // The tier is fixed at shot time, so investing or resetting later does not change
            // arrows already in flight.
            if (homingTier > 0) {
                arrowHomingLevel.put(arrow, homingTier);
            }
        }
    }

    /**
     * Each tick, bends the arrow toward the nearest eligible target while keeping its speed. The
     * new direction is (1 - h) times the current one plus h times the direction to the target,
     * normalised, with h = 0.04 per tier. Example at tier 1: a search range of 12 blocks and a 4%
     * pull per tick.
     */
    private void applyArrowHoming(Arrow arrow, int tier) {
        if (arrow.isDead() || arrow.isOnGround() || !arrow.isValid()) return;
        
        Entity target = findNearestTarget(arrow, 10.0 + (tier * 2.0));
        if (target != null) {
            // Aims at the target's vertical middle rather than its feet.
            Location targetLoc = target.getLocation().add(0, target.getHeight() / 2, 0);
            Vector toTarget = targetLoc.toVector().subtract(arrow.getLocation().toVector());
            
            // Within half a block no correction is made, which also avoids normalising a near-zero
            // vector.
            if (toTarget.length() > 0.5) {
                toTarget.normalize();
                Vector currentVel = arrow.getVelocity();
                double speed = currentVel.length();
                
                // Homing strength increases with tier (0.04 per tier)
                double homingStrength = 0.04 * tier;
                Vector newVel = currentVel.normalize()
                    .multiply(1 - homingStrength)
                    .add(toTarget.multiply(homingStrength))
                    .normalize()
                    .multiply(speed);
                
                arrow.setVelocity(newVel);
            }
        }
    }

    /**
     * Searches a cube of half-size range around the arrow, then keeps only living non-player
     * entities, other than the shooter, that lie strictly within range. Cube corners are therefore
     * excluded, and on equal distances the first one found is kept.
     */
    private Entity findNearestTarget(Arrow arrow, double range) {
        Entity nearest = null;
        double nearestDist = range;
        
        for (Entity entity : arrow.getNearbyEntities(range, range, range)) {
            if (entity instanceof LivingEntity && 
                !entity.equals(arrow.getShooter()) &&
                !(entity instanceof Player)) {
                
                double dist = entity.getLocation().distance(arrow.getLocation());
                if (dist < nearestDist) {
                    nearest = entity;
                    nearestDist = dist;
                }
            }
        }
        
        return nearest;
    }

    /**
     * Writes every skill into base attribute values and short potion effects. It is called each
     * tick, on join and after invest or reset, so every value is recomputed from the record alone.
     */
    private void applyStats(Player p) {
        PlayerData data = getPlayerData(p.getUniqueId());
        
        // Health: +2 HP per level (starts at 20)
        double maxHealth = Math.max(20, 20 + (data.health * 2));
        // Example: health 15 gives 20 + 30 = 50 max health, and health 20 also earns Regeneration
        // II below; the max keeps at least 20 for negative scores.
        p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
        
        // Health: Regeneration every 10 levels
        int regenTier = Math.max(0, data.health / 10);
        PotionEffect regen = p.getPotionEffect(PotionEffectType.REGENERATION);
        // Regeneration heals when its remaining ticks pass a multiple of its interval (50 at
        // level I), so renewing it every tick would stop it healing. It is renewed only when it is
        // gone or weaker than the tier, and lasts 100 ticks, two level I intervals.
        if (regenTier > 0 && (regen == null || regen.getAmplifier() < regenTier - 1)) {
            // The amplifier is zero-based, so tier 1 is Regeneration I.
            p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, regenTier - 1, true, false));
        }
        
        // Defense: Armor and Armor Toughness
        // +0.5 Armor per level
        // +0.05 Armor Toughness per level
        double armor = Math.max(0, data.defense * 0.5);
        // Example: defense 20 sets base armor to 10 and toughness to 1.
        double toughness = Math.max(0, data.defense * 0.05);
        p.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(armor);
        p.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).setBaseValue(toughness);
        
        // Mobility: +10% Speed per level
        double baseSpeed = 0.1;
        // Example: mobility 10 doubles 0.1 to 0.2, and the cap of 30 gives 0.4; the max keeps at
        // least 0.1.
        double speed = Math.max(baseSpeed, baseSpeed * (1 + (data.mobility * 0.1)));
        p.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(speed);
        
        // Mobility: Jump Boost every 10 levels
        int jumpLevel = Math.max(0, data.mobility / 10);
        // The 40-tick effect is re-added every tick by the timer, so it does not run out while the
        // score holds, and it ends within 40 ticks after a reset.
        if (jumpLevel > 0) {
            p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 40, jumpLevel - 1, true, false));
        }
        
        // Mining: Haste level rises by one every 10 levels
        int hasteLevel = Math.max(0, (int)Math.floor((data.mining * 0.01) * 10));
        // Example: mining 25 gives floor(2.5) = 2, which is Haste II at amplifier 1; the min keeps
        // the amplifier at or below 255.
        if (hasteLevel > 0) {
            p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 40, Math.min(hasteLevel - 1, 255), true, false));
        }
        
        // Dexterity: Attack Speed +4% per level
        double baseAttackSpeed = 4.0;
        // Example: dexterity 10 raises 4.0 to 5.6 attacks per second.
        double attackSpeed = Math.max(1.0, baseAttackSpeed * (1 + (data.dexterity * 0.04)));
        p.getAttribute(Attribute.GENERIC_ATTACK_SPEED).setBaseValue(attackSpeed);
        
        // Dexterity: Reach +0.1 per level
        double baseReach = 4.5; // Base reach before the dexterity bonus
        // Example: dexterity 10 gives 5.5 blocks; the same value is used for both block and entity
        // reach.
        double reach = Math.max(3.0, baseReach + (data.dexterity * 0.1));
        p.getAttribute(Attribute.PLAYER_BLOCK_INTERACTION_RANGE).setBaseValue(reach);
        p.getAttribute(Attribute.PLAYER_ENTITY_INTERACTION_RANGE).setBaseValue(reach);
    }

    /**
     * Loads and caches a record on first use; later calls return the same object, so changes to
     * its fields are seen everywhere but reach disk only when savePlayerData runs.
     */
    private PlayerData getPlayerData(UUID uuid) {
        if (!playerDataMap.containsKey(uuid)) {
            playerDataMap.put(uuid, loadPlayerData(uuid));
        }
        return playerDataMap.get(uuid);
    }

    private PlayerData loadPlayerData(UUID uuid) {
        File file = new File(playerDataFolder, uuid.toString() + ".yml");
        // A player with no file gets the defaults: level 1, no points, and the 3x3 switch on.
        if (!file.exists()) {
            return new PlayerData();
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        PlayerData data = new PlayerData();

        data.level = config.getInt("level", 1);
        data.exp = config.getInt("exp", 0);
        data.skillPoints = config.getInt("skillPoints", 0);
        data.health = config.getInt("health", 0);
        data.defense = config.getInt("defense", 0);
        data.strength = config.getInt("strength", 0);
        data.mobility = config.getInt("mobility", 0);
        data.mining = config.getInt("mining", 0);
        data.dexterity = config.getInt("dexterity", 0);
        data.archery = config.getInt("archery", 0);
        data.veinMinerEnabled = config.getBoolean("veinMinerEnabled", true);

        if (config.contains("exchanges")) {
            // Keys under exchanges are Material enum names; a name Material does not know makes
            // valueOf throw IllegalArgumentException.
            for (String key : config.getConfigurationSection("exchanges").getKeys(false)) {
                data.exchangeCounts.put(Material.valueOf(key), config.getInt("exchanges." + key));
            }
        }

        return data;
    }

    /**
     * Writes a fresh YAML document holding all fields and exchange counts, replacing the previous
     * file. It does nothing for a UUID that is not cached, and an IO failure is logged without
     * being rethrown.
     */
    private void savePlayerData(UUID uuid) {
        PlayerData data = playerDataMap.get(uuid);
        if (data == null) return;

        File file = new File(playerDataFolder, uuid.toString() + ".yml");
        FileConfiguration config = new YamlConfiguration();

        config.set("level", data.level);
        config.set("exp", data.exp);
        config.set("skillPoints", data.skillPoints);
        config.set("health", data.health);
        config.set("defense", data.defense);
        config.set("strength", data.strength);
        config.set("mobility", data.mobility);
        config.set("mining", data.mining);
        config.set("dexterity", data.dexterity);
        config.set("archery", data.archery);
        config.set("veinMinerEnabled", data.veinMinerEnabled);

        for (Map.Entry<Material, Integer> entry : data.exchangeCounts.entrySet()) {
            config.set("exchanges." + entry.getKey().name(), entry.getValue());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            getLogger().severe("Could not save player data for " + uuid);
            e.printStackTrace();
        }
    }

    /**
     * Mutable record for one player. The plugin reads and writes its fields directly, and
     * loadPlayerData and savePlayerData mirror them one to one, so a new field needs both.
     */
    private class PlayerData {
        int level = 1;
        int exp = 0;
        int skillPoints = 0;
        int health = 0;
        int defense = 0;
        int strength = 0;
        int mobility = 0;
        int mining = 0;
        int dexterity = 0;
        int archery = 0;
        boolean veinMinerEnabled = true;
        /**
         * Count of items traded so far for each material, which drives the price decay in
         * calculateExp.
         */
        Map<Material, Integer> exchangeCounts = new HashMap<>();

        void addExp(int amount) {
            this.exp += amount;
        }

        int getExchangeCount(Material mat) {
            return exchangeCounts.getOrDefault(mat, 0);
        }

        void incrementExchangeCount(Material mat) {
            exchangeCounts.put(mat, getExchangeCount(mat) + 1);
        }
    }
}
