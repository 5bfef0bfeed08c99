// Stand-in of Minecraft 1.20.1 (not the game): the firework rocket item and its explosion shapes.
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Item.Properties properties) { super(properties); }

    public enum Shape {
        SMALL_BALL(0), LARGE_BALL(1), STAR(2), CREEPER(3), BURST(4);

        private final int id;

        Shape(int id) { this.id = id; }

        /** getId */
        public int m_41236_() { return id; }
    }
}
