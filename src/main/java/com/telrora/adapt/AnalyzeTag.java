package com.telrora.adapt;

import net.minecraft.network.chat.Component;

/**
 * 解析识别的目标特征标签（bitmask 位）。
 */
public enum AnalyzeTag {
    /**
     * id builds the lang key and is the key for byId.
     */
    HIGH_HP("high_hp"),                 // 高生命（≥100）
    FAST_HEAL("fast_heal"),             // 高回血（生命被回复）
    LOCK_BLOOD("lock_blood"),           // 锁血（实际失血 <50% 伤害）
    HIGH_ARMOR("high_armor"),           // 高护甲（≥15）
    HIGH_REDUCTION("high_reduction"),   // 高减伤（实际失血 50-70% 伤害）
    DODGE("dodge"),                     // 闪避（连续未掉血）
    IMMUNE_DEBUFF("immune_debuff"),     // 免疫 debuff
    TELEPORT("teleport"),               // 瞬移（距上次快照位移过大）
    SUMMONER("summoner"),               // 召唤者（周围有其召唤物）
    PHASE("phase"),                     // 无敌态
    FLYER("flyer");                     // 飞行

    private final String id;

    AnalyzeTag(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** 该标签在 bitmask 中的位掩码。 */
    public int mask() {
        // The bit is the constant's position. Reordering or inserting constants changes every
        // mask, and an int holds at most 32 tags.
        return 1 << ordinal();
    }

    /** 档案里显示的名称（走 lang）。 */
    public Component display() {
        // For example, FLYER resolves to "telrora.tag.flyer".
        return Component.m_237115_("telrora.tag." + id);
    }

    public static AnalyzeTag byId(String id) {
        for (AnalyzeTag tag : values()) {
            if (tag.id.equals(id)) {
                return tag;
            }
        }
        // Unknown ids return null.
        return null;
    }
}
