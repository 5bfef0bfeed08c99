// Stand-in of Forge 47 (not Forge): hands each registered shader to its load callback at once.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    public RegisterShadersEvent() {}

    public ResourceProvider getResourceProvider() { return Minecraft.m_91087_().m_91098_(); }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        onLoaded.accept(shader);
    }
}
