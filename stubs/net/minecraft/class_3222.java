// Stand-in for Minecraft 1.20.1's ServerPlayerEntity: a plain player.
package net.minecraft;

public class class_3222 {
}
