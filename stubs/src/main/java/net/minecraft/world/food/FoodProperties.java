// Stand-in of Minecraft 1.20.1 (not the game): what eating an item gives (nutrition, saturation modifier).
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean fastFood;

    FoodProperties(int nutrition, float saturationModifier, boolean fastFood) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.fastFood = fastFood;
    }

    /** getNutrition / getSaturationModifier / isFastFood */
    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public boolean m_38748_() { return fastFood; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean fastFood;

        /** nutrition / saturationMod / fast / build */
        public Builder m_38760_(int n) { nutrition = n; return this; }
        public Builder m_38758_(float s) { saturationModifier = s; return this; }
        public Builder m_38766_() { fastFood = true; return this; }
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, fastFood); }
    }
}
