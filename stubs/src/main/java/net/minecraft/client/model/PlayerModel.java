// Stand-in of Minecraft 1.20.1 (not the game): the humanoid model plus the player's outer layer.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;  // leftSleeve
    public final ModelPart f_103375_;  // rightSleeve
    public final ModelPart f_103376_;  // leftPants
    public final ModelPart f_103377_;  // rightPants
    public final ModelPart f_103378_;  // jacket

    public PlayerModel(ModelPart root, boolean slim) {
        // slim is ignored and the ear and cloak parts the mesh builds are never looked up, unlike
        // the game's model, which keeps both.
        super(root, RenderType::m_110473_);
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0F);
        PartDefinition root = mesh.m_171576_();
        // slim narrows only the sleeves here; in the game it also replaces the arms with narrower
        // ones.
        float arm = slim ? 3F : 4F;
        CubeDeformation outer = grow.m_171469_(0.25F);
        root.m_171599_("ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171488_(-3F, -6F, -1F, 6F, 6F, 1F, grow), PartPose.f_171404_);
        root.m_171599_("cloak", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5F, 0F, -1F, 10F, 16F, 1F, grow), PartPose.m_171419_(0F, 0F, 0F));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1F, -2F, -2F, arm, 12F, 4F, outer), PartPose.m_171419_(5F, 2F, 0F));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-3F, -2F, -2F, arm, 12F, 4F, outer), PartPose.m_171419_(-5F, 2F, 0F));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, outer), PartPose.m_171419_(1.9F, 12F, 0F));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2F, 0F, -2F, 4F, 12F, 4F, outer), PartPose.m_171419_(-1.9F, 12F, 0F));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4F, 0F, -2F, 8F, 12F, 4F, outer), PartPose.f_171404_);
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_));
        return all;
    }
}
