/*
 * Unlike Paper, no clock runs on its own: the scheduler and entities move only when a tick line is
 * read, so timers and motion wait for input.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper server, which cannot be had here: loads the plugin named by plugin.yml
 * as Paper does, keeps a flat world (stone below y = 64, air above) and takes console lines, so
 * the plugin's jobs can be played from standard input. See the README for the lines it takes.
 */
public class StandInServer {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> changedBlocks = new HashMap<>();
    private final Map<String, String> commandUsages = new HashMap<>();
    private final JavaPlugin plugin;
    private int lastEntityId;
    private int brokenBlocks;

    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }
    };

    /** Loads and enables the plugin, with its data folder under pluginsFolder. */
    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException, IOException {
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        commands.forEach((name, command) -> commandUsages.put(name, String.valueOf(command.get("usage"))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    /**
     * Paper's world returns a new list, but this is the live list, so a caller's changes show up
     * in the server.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    public int nextEntityId() {
        return ++lastEntityId;
    }

    public Material getType(int x, int y, int z) {
        return changedBlocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        changedBlocks.put(List.of(x, y, z), type);
    }

    public void breakBlock(int x, int y, int z) {
        setType(x, y, z, Material.AIR);
        brokenBlocks++;
    }

    public void print(String line) {
        out.println(line);
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        String first = words[0];
        if (first.isEmpty()) {
            return;
        }
        if (first.startsWith("/")) {
            dispatch(console, line.trim().substring(1));
            return;
        }
        switch (first) {
            case "join" -> join(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "give" -> player(words[1]).getInventory()
                .addItem(new ItemStack(material(words[2]), words.length > 3 ? integer(words[3]) : 1));
            case "wear" -> player(words[1]).getInventory().getArmorContents().add(new ItemStack(material(words[2]), 1));
            case "setblock" -> setType(integer(words[1]), integer(words[2]), integer(words[3]), material(words[4]));
            case "spawn" -> {
                // The type word is only printed back, so every spawned mob is the same plain
                // living entity.
                LivingEntity mob = new LivingEntity(this, new Location(decimal(words[2]), decimal(words[3]), decimal(words[4])), 1.95);
                entities.add(mob);
                print(words[1] + " spawned with id " + mob.getEntityId());
            }
            case "tick" -> {
                for (int i = words.length > 1 ? integer(words[1]) : 1; i > 0; i--) {
                    tick();
                }
            }
            case "info" -> info(words[1]);
            default -> act(player(first), words, line.trim().substring(first.length()).trim());
        }
    }

    private void join(String name) {
        Player player = new Player(this, name);
        players.put(name, player);
        entities.add(player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void act(Player player, String[] words, String rest) {
        if (rest.startsWith("/")) {
            dispatch(player, rest.substring(1));
            return;
        }
        switch (words.length > 1 ? words[1] : "") {
            case "break" -> {
                Block block = new Block(this, integer(words[2]), integer(words[3]), integer(words[4]));
                brokenBlocks = 0;
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    block.breakNaturally(player.getInventory().getItemInMainHand());
                }
                print(player.getName() + " broke " + brokenBlocks + " blocks");
            }
            case "jump" -> {
                if (player.isOnGround()) {
                    player.launch(player.getVelocity().setY(0.42));
                }
            }
            case "rightclick" -> {
                // As on a server, a click that neither hand's item uses fires once for each hand.
                for (EquipmentSlot hand : EquipmentSlot.values()) {
                    pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand));
                }
            }
            case "shield" -> player.setBlocking(words[2].equals("on"));
            case "attack" -> attack(player, target(words[2]));
            case "shoot" -> {
                Arrow arrow = new Arrow(this, player.getLocation().add(0, 1.62, 0), player);
                arrow.launch(new Vector(decimal(words[2]), decimal(words[3]), decimal(words[4])).normalize().multiply(3));
                entities.add(arrow);
                // The event fires after the arrow is already in the world and cannot stop it,
                // unlike Paper's cancellable event.
                pluginManager.callEvent(new EntityShootBowEvent(player, arrow));
                print("arrow shot with id " + arrow.getEntityId());
            }
            default -> throw new IllegalArgumentException("Unknown line: " + String.join(" ", words));
        }
    }

    private void attack(Player attacker, Entity target) {
        // Damage comes only from the held item's type here, while Minecraft also weighs attack
        // cooldown, critical hits and attack attributes.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, target,
            attacker.getInventory().getItemInMainHand().getType().getAttackDamage());
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        LivingEntity victim = (LivingEntity) target;
        // Health stops at 0 with no death event or drops, unlike Paper.
        victim.setHealth(Math.max(0, victim.getHealth() - event.getFinalDamage()));
        if (target instanceof Player hit) {
            // Each piece wears by exactly one point here, while Minecraft scales armor wear with
            // the damage taken.
            for (ItemStack piece : hit.getInventory().getArmorContents()) {
                PlayerItemDamageEvent wear = new PlayerItemDamageEvent(hit, piece);
                pluginManager.callEvent(wear);
                if (!wear.isCancelled()) {
                    piece.setDurability((short) (piece.getDurability() + 1));
                }
            }
        }
    }

    /** Sends a command line to the plugin if plugin.yml names it, as the real server does. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        // Aliases and any permission named in plugin.yml are not checked, unlike Paper.
        if (!commandUsages.containsKey(label)) {
            sender.sendMessage("Unknown command");
        } else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
            // Paper replaces <command> in the usage with the label; here the text is sent as
            // written.
            sender.sendMessage(commandUsages.get(label));
        }
    }

    /** Runs the plugin's tasks, then moves what is in the air and counts effects down. */
    private void tick() {
        scheduler.tick();
        for (Entity entity : entities) {
            entity.tick();
        }
    }

    private void info(String name) {
        Entity entity = target(name);
        Location at = entity.getLocation();
        Vector velocity = entity.getVelocity();
        print(name + " at " + vector(at.toVector()) + " velocity " + vector(velocity) + " on ground " + entity.isOnGround());
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        print("health " + number(living.getHealth()) + "/" + number(living.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue())
            + (living.isDead() ? " dead" : ""));
        for (Attribute attribute : Attribute.values()) {
            print(attribute + " " + number(living.getAttribute(attribute).getValue()));
        }
        for (PotionEffect effect : living.getActivePotionEffects()) {
            print("effect " + effect.getType() + " amplifier " + effect.getAmplifier() + " ticks " + effect.getDuration());
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                print((slot == 0 ? "main hand " : "slot " + slot + " ") + item(contents[slot]));
            }
        }
        for (ItemStack piece : player.getInventory().getArmorContents()) {
            print("wearing " + item(piece));
        }
        player.getCooldowns().forEach((material, ticks) -> print("cooldown " + material + " " + ticks + " ticks"));
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private Entity target(String nameOrId) {
        if (players.containsKey(nameOrId)) {
            return players.get(nameOrId);
        }
        int id = integer(nameOrId);
        return entities.stream().filter(e -> e.getEntityId() == id).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No entity " + nameOrId));
    }

    private static String item(ItemStack item) {
        return item.getType() + " x" + item.getAmount() + " durability " + item.getDurability();
    }

    private static String vector(Vector v) {
        return number(v.getX()) + " " + number(v.getY()) + " " + number(v.getZ());
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double decimal(String word) {
        return Double.parseDouble(word);
    }

    private static int integer(String word) {
        return Integer.parseInt(word);
    }

    private static Material material(String word) {
        return Material.valueOf(word.toUpperCase(Locale.ROOT));
    }
}
