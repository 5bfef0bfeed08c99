// Stand-in of Forge 47 (not Forge): marker of events posted on the MOD bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {}
