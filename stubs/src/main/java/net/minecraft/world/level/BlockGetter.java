// Stand-in of Minecraft 1.20.1 (not the game): block and fluid lookup by position, and the block ray cast.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);
    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /**
     * clip: walks the blocks along from->to and stops in the first one whose shape (collision or outline, as the
     * context asks; full cube or empty here) or fluid (when asked) it enters.
     */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        BlockPos start = new BlockPos(x, y, z);
        // When from equals to, the game returns a miss at once, while this stub still reports a
        // hit inside the start block if that block stops the ray.
        if (ctx.stopsAt(this, start)) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), start, true);
        }
        for (int guard = 0; guard < 100000 && (x != ex || y != ey || z != ez); guard++) {
            double t;
            Direction face;
            if (tmx < tmy && tmx < tmz) {
                t = tmx; x += sx; tmx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (tmy < tmz) {
                t = tmy; y += sy; tmy += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tmz; z += sz; tmz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
            BlockPos pos = new BlockPos(x, y, z);
            if (ctx.stopsAt(this, pos)) return new BlockHitResult(from.m_165921_(to, t), face, pos, false);
        }
        return BlockHitResult.m_82426_(to, nearest(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
