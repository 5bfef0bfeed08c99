// Stand-in of Minecraft 1.20.1 (not the game): keeps goals with their priorities; runs nothing.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    public record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    public List<Entry> standInGoals() { return goals; }
}
