// Stand-in of Minecraft 1.20.1 (not the game): who runs a command: here a player (or the server itself); replies go to the player's chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** Stand-in: the source of a command typed by this player, at his operator level. */
    public static CommandSourceStack standInOf(ServerPlayer player) {
        return new CommandSourceStack(player.m_20194_(), player.m_284548_(), player, player.standInPermissionLevel);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw CommandSyntaxException.standIn("A player is required to run this command here", null);
        return player;
    }

    /** sendSuccess: the message goes to the player (allowLogging only matters for operators' logs). */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (player != null) player.m_213846_(message.get());
    }

    /** sendFailure: the message goes to the player in red. */
    public void m_81352_(Component message) {
        if (player != null) player.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
