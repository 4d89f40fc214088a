// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (1.20.1, SRG names): a
// mob's goals by priority; each tick every goal that can run ticks, lower priority numbers first.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();

    /** Adds a goal with a priority. */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** Ticks the goals that can run (plain). */
    public void tick() {
        for (Entry e : List.copyOf(goals)) if (e.goal().canUse()) e.goal().tick();
    }
}
