// Stand-in of Minecraft 1.20.1 (not the game): what eating an item gives (nutrition, saturation modifier), and whether it is eaten when full.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean fastFood;
    private final boolean alwaysEat;

    FoodProperties(int nutrition, float saturationModifier, boolean fastFood, boolean alwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.fastFood = fastFood;
        this.alwaysEat = alwaysEat;
    }

    /** getNutrition / getSaturationModifier / isFastFood / canAlwaysEat */
    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public boolean m_38748_() { return fastFood; }
    public boolean m_38747_() { return alwaysEat; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean fastFood;
        private boolean alwaysEat;

        /** nutrition / saturationMod / fast / alwaysEat / build */
        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturationModifier = s; return this; }
        public Builder m_38766_() { fastFood = true; return this; }
        public Builder m_38765_() { alwaysEat = true; return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, fastFood, alwaysEat); }
    }
}
