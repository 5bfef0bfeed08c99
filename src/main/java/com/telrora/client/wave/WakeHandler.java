/*
 * Keeps wake nodes for the current client level, with one quad tree and one pending set per block
 * layer from the minimum height up to just below the maximum. insert queues nodes in their layer's
 * set. tick first ticks each existing tree and then moves that layer's queue into it, so new nodes
 * are first ticked on the next call. The static methods replace or drop the single instance when
 * the level changes.
 */
package com.telrora.client.wave;

import com.telrora.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;

/**
 * Arrays of a generic Set cannot be created, so pending is built from a raw Set array, which needs
 * this suppression.
 */
@SuppressWarnings("unchecked")
public class WakeHandler {
    private static WakeHandler instance;
    public final ClientLevel level;
    private final WakeQuadTree[] trees;
    private final Set<WakeNode>[] pending;
    private final int minY, maxY;
    private WakeHandler(ClientLevel level) {
        this.level = level;
        this.minY = level.m_141937_();
        this.maxY = level.m_151558_();
        this.trees = new WakeQuadTree[maxY - minY];
        this.pending = new Set[maxY - minY];
        for (int i = 0; i < maxY - minY; i++) {
            pending[i] = new LinkedHashSet<>();
        }
    }
    public static WakeHandler get() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (current == null) {
            kill();
        } else if (instance == null || instance.level != current) {
            kill();
            instance = new WakeHandler(current);
        }
        return instance;
    }
    public static void init(ClientLevel level) {
        kill();
        instance = level == null ? null : new WakeHandler(level);
    }
    public static void kill() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }
    public static void clearAll() {
        if (instance != null) {
            instance.reset();
        }
    }
    public void tick() {
        for (int i = 0; i < maxY - minY; i++) {
            WakeQuadTree tree = trees[i];
            if (tree != null) {
                tree.tick(this);
            }
            Set<WakeNode> q = pending[i];
            if (!q.isEmpty()) {
                // A layer's tree is created lazily at the surface height of its first node
                if (trees[i] == null) {
                    WakeNode first = q.iterator().next();
                    // The tree takes the first node's surface height, and LinkedHashSet keeps
                    // insertion order, so this is the earliest node still queued.
                    float surfaceY = first.y + first.yOffset;
                    trees[i] = new WakeQuadTree(surfaceY);
                }
                for (WakeNode n : q) {
                    trees[i].insert(n);
                }
                q.clear();
            }
        }
    }
    public void insert(WakeNode node) {
        // For example, with minY -64 and maxY 320 there are 384 layers: y -64 maps to 0, y 319
        // maps to 383, and y 320 or higher is skipped.
        int i = getArrayIndex(node.y);
        if (i < 0) return;
        if (!node.validPos(level)) return;
        // Surface offset within the block: shadow ink sits almost flat, other fluids at 8/9 height
        node.yOffset = level.m_8055_(node.blockPos()).m_60713_(ModBlocks.SHADOW_INK.get())
                ? 0.02f : 8f / 9;
        pending[i].add(node);
    }
    public <T> List<T> getVisible(Frustum frustum, Class<T> type) {
        List<T> l = new ArrayList<>();
        for (int i = 0; i < maxY - minY; i++) {
            if (trees[i] != null) {
                trees[i].query(frustum, l, type);
            }
        }
        return l;
    }
    private int getArrayIndex(int y) {
        return y < minY || y >= maxY ? -1 : y - minY;
    }
    /**
     * Prunes and discards every tree and empties every pending set; the number of layers stays the
     * same.
     */
    private void reset() {
        for (int i = 0; i < maxY - minY; i++) {
            if (trees[i] != null) {
                trees[i].prune();
                trees[i] = null;
            }
            pending[i].clear();
        }
    }
}
