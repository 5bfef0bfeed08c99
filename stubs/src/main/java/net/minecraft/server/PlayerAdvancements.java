// Stand-in of Minecraft 1.20.1 (not the game): one player's advancement progress; completing one announces it in chat like the game.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one player's progress in the player list's per-id map, or in a private map when the player
 * has no server.
 */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress;
    private final ServerPlayer player;

    /** The progress is kept by the server's player list per player id, so it outlives respawns like the game's. */
    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
        PlayerList list = player.f_8924_ == null ? null : player.f_8924_.m_6846_();
        this.progress = list == null ? new LinkedHashMap<>() : list.standInAdvancementProgress(player.m_20148_());
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award: grants one criterion; returns whether anything changed. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.m_8196_(criterion)) return false;
        // Unlike the game, this ignores the announceAdvancements game rule and grants no rewards
        // when an advancement completes.
        if (!wasDone && p.m_8193_() && advancement.standInAnnounce()) {
            String kind = switch (advancement.standInFrame()) {
                case "goal" -> "chat.type.advancement.goal";
                case "challenge" -> "chat.type.advancement.challenge";
                default -> "chat.type.advancement.task";
            };
            String fallback = switch (advancement.standInFrame()) {
                case "goal" -> "%s has reached the goal %s";
                case "challenge" -> "%s has completed the challenge %s";
                default -> "%s has made the advancement %s";
            };
            Component title = Component.m_237113_("[").m_7220_(advancement.standInTitle()).m_130946_("]");
            String text = net.minecraft.network.chat.StandInLanguage.format(
                    net.minecraft.network.chat.StandInLanguage.get(kind, fallback), new Object[]{player.m_5446_(), title});
            if (player.f_8924_ != null) player.f_8924_.m_6846_().m_240416_(Component.m_237113_(text), false);
            else player.m_213846_(Component.m_237113_(text));
        }
        return true;
    }
}
