package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Paper API: repeating tasks, run as the stand-in server ticks. */
public class BukkitScheduler {
    private record Task(Runnable runnable, long delay, long period) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, delay, Math.max(1, period)));
    }

    public void tick() {
        for (Task task : new ArrayList<>(tasks)) {
            // Delay counts from tick 0, not from the call as in Paper.
            if (currentTick >= task.delay() && (currentTick - task.delay()) % task.period() == 0) {
                task.runnable().run();
            }
        }
        currentTick++;
    }
}
