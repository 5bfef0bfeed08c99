package com.telrora.client;

import java.util.List;
import java.util.Set;

/**
 * Client copy of the entity ids dark sight reveals, one set per outline colour, for
 * {@link DarkSightRenderer}. The server sends the lists only when they change, so each packet
 * replaces all four and an empty one clears them.
 */
public final class ClientDarkSight {
    private static Set<Integer> hostile = Set.of();
    private static Set<Integer> passive = Set.of();
    private static Set<Integer> players = Set.of();
    private static Set<Integer> elite = Set.of();

    private ClientDarkSight() {}

    public static void set(List<Integer> hostileIds, List<Integer> passiveIds,
                           List<Integer> playerIds, List<Integer> eliteIds) {
        // Immutable copies: the renderer iterates them while the next packet may arrive.
        hostile = Set.copyOf(hostileIds);
        passive = Set.copyOf(passiveIds);
        players = Set.copyOf(playerIds);
        elite = Set.copyOf(eliteIds);
    }

    public static boolean isEmpty() {
        return hostile.isEmpty() && passive.isEmpty() && players.isEmpty() && elite.isEmpty();
    }

    public static Set<Integer> hostile() { return hostile; }
    public static Set<Integer> passive() { return passive; }
    public static Set<Integer> players() { return players; }
    public static Set<Integer> elite() { return elite; }
}
