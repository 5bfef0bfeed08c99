// Stand-in of Minecraft 1.20.1 (not the game): the snowball item; using it throws one along the look.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SnowballItem extends Item {
    public SnowballItem(Item.Properties properties) { super(properties); }

    /** use: on the server a snowball owned by the player flies from his eyes along his look; one is used up (not in creative) */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            Snowball ball = new Snowball(level, player);
            Vec3 look = player.m_20154_();
            ball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F);
            level.m_7967_(ball);
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
