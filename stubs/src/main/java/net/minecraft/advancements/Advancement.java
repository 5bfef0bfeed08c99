// Stand-in of Minecraft 1.20.1 (not the game): an advancement read from data/<ns>/advancements/<path>.json: criteria, requirements, display.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public class Advancement {
    private final ResourceLocation id;
    /**
     * Holds the parent's id, where the game holds the parent Advancement itself.
     */
    private final ResourceLocation parentId;
    /**
     * Criterion names only, where the game maps each name to a Criterion.
     */
    private final List<String> criteria;
    private final String[][] requirements;
    private final Component title;
    private final String frame;
    private final boolean announceToChat;

    public Advancement(ResourceLocation id, ResourceLocation parentId, List<String> criteria, String[][] requirements,
                       Component title, String frame, boolean announceToChat) {
        this.id = id;
        this.parentId = parentId;
        this.criteria = List.copyOf(criteria);
        this.requirements = requirements;
        this.title = title;
        this.frame = frame;
        this.announceToChat = announceToChat;
    }

    /** getId */
    public ResourceLocation m_138327_() { return id; }
    /** getRequirements */
    public String[][] m_138329_() { return requirements; }
    public ResourceLocation standInParentId() { return parentId; }
    public List<String> standInCriteria() { return criteria; }
    /** The display title, null when the advancement has no display. */
    public Component standInTitle() { return title; }
    /** task, goal or challenge. */
    public String standInFrame() { return frame; }
    public boolean standInAnnounce() { return announceToChat && title != null; }

    @Override public String toString() { return "Advancement{" + id + "}"; }
}
