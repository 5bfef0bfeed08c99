package com.telrora.client.wave;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;

/**
 * The wakes of one block layer, split in quadrants down to WakeBrick-sized leaves. Empty branches
 * are dropped every tick, so the tree only spans blocks with live nodes. All of it sits at one
 * surface height.
 */
public class WakeQuadTree {
    /** The root spans ±2^25 blocks, past the world border. */
    private static final int ROOT_SIZE = 1 << 26;

    private final float surfaceY;
    private final int x, z, size;
    private WakeQuadTree[] children;
    private WakeBrick brick;

    public WakeQuadTree(float surfaceY) {
        this(surfaceY, -ROOT_SIZE / 2, -ROOT_SIZE / 2, ROOT_SIZE);
    }

    private WakeQuadTree(float surfaceY, int x, int z, int size) {
        this.surfaceY = surfaceY;
        this.x = x;
        this.z = z;
        this.size = size;
    }

    /**
     * One tick for every node: all age first, then all step, then all commit, so each reads its
     * neighbours' surface from the same tick.
     */
    public void tick(WakeHandler handler) {
        List<WakeBrick> bricks = new ArrayList<>();
        collectBricks(bricks);
        for (WakeBrick b : bricks) b.age(handler);
        for (WakeBrick b : bricks) b.step();
        for (WakeBrick b : bricks) {
            b.commit();
            if (!b.isEmpty()) b.populatePixels(handler.level);
        }
        dropEmpty();
    }

    /** Adds a node, or merges it into the one already on its block. Nodes off the tree are dropped. */
    public void insert(WakeNode node) {
        int half = ROOT_SIZE / 2;
        if (node.x < -half || node.x >= half || node.z < -half || node.z >= half) return;
        WakeQuadTree leaf = leaf(node.x, node.z, true);
        if (leaf.brick == null) leaf.brick = new WakeBrick(leaf.x, surfaceY, leaf.z);
        WakeNode kept = leaf.brick.put(node);
        if (kept != node) return;
        node.north = find(node.x, node.z - 1);
        node.south = find(node.x, node.z + 1);
        node.west = find(node.x - 1, node.z);
        node.east = find(node.x + 1, node.z);
        if (node.north != null) node.north.south = node;
        if (node.south != null) node.south.north = node;
        if (node.west != null) node.west.east = node;
        if (node.east != null) node.east.west = node;
    }

    /** Adds the visible bricks (type WakeBrick) or nodes (type WakeNode) to {@code out}. */
    public <T> void query(Frustum frustum, List<T> out, Class<T> type) {
        if (!frustum.m_113029_(new AABB(x, surfaceY - 1, z, x + size, surfaceY + 1, z + size))) return;
        if (brick != null) {
            if (type.isInstance(brick)) out.add(type.cast(brick));
            else brick.collect(out, type);
        }
        if (children != null) {
            for (WakeQuadTree c : children) if (c != null) c.query(frustum, out, type);
        }
    }

    /** Drops every branch and frees the bricks' native pixels. */
    public void prune() {
        if (brick != null) brick.free();
        brick = null;
        if (children != null) {
            for (WakeQuadTree c : children) if (c != null) c.prune();
            children = null;
        }
    }

    private WakeQuadTree leaf(int bx, int bz, boolean create) {
        WakeQuadTree t = this;
        while (t.size > WakeBrick.DIM) {
            int half = t.size / 2;
            int i = (bx >= t.x + half ? 1 : 0) + (bz >= t.z + half ? 2 : 0);
            if (t.children == null) {
                if (!create) return null;
                t.children = new WakeQuadTree[4];
            }
            if (t.children[i] == null) {
                if (!create) return null;
                t.children[i] = new WakeQuadTree(surfaceY, t.x + (i & 1) * half, t.z + (i >> 1) * half, half);
            }
            t = t.children[i];
        }
        return t;
    }

    private WakeNode find(int bx, int bz) {
        int half = ROOT_SIZE / 2;
        if (bx < -half || bx >= half || bz < -half || bz >= half) return null;
        WakeQuadTree leaf = leaf(bx, bz, false);
        return leaf == null || leaf.brick == null ? null : leaf.brick.get(bx, bz);
    }

    private void collectBricks(List<WakeBrick> out) {
        if (brick != null) out.add(brick);
        if (children != null) {
            for (WakeQuadTree c : children) if (c != null) c.collectBricks(out);
        }
    }

    /** Frees empty bricks and cuts empty branches; true when this branch is empty. */
    private boolean dropEmpty() {
        if (brick != null && brick.isEmpty()) {
            brick.free();
            brick = null;
        }
        boolean empty = brick == null;
        if (children != null) {
            for (int i = 0; i < 4; i++) {
                if (children[i] == null) continue;
                if (children[i].dropEmpty()) children[i] = null;
                else empty = false;
            }
            if (empty) children = null;
        }
        return empty;
    }
}
