// Stand-in for Minecraft's CommandRegistryAccess, which no command here reads.
package net.minecraft;

public interface class_7157 {
}
