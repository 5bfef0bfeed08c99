// Stand-in of Minecraft 1.20.1 (not the game): which criteria of one advancement a player has; done when every requirement group has one.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    /** isDone */
    public boolean m_8193_() {
        String[][] req = advancement.m_138329_();
        if (req.length == 0) return false;
        for (String[] group : req) {
            boolean any = false;
            for (String c : group) any |= obtained.contains(c);
            if (!any) return false;
        }
        return true;
    }

    /** grantProgress: false when the criterion is unknown or already obtained. */
    public boolean m_8196_(String criterion) {
        return advancement.standInCriteria().contains(criterion) && obtained.add(criterion);
    }
}
