// Stand-in for Minecraft's ServerCommandSource: the console or a player, with a permission level.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
	private final MinecraftServer server;
	private final int level;

	public class_2168(MinecraftServer server, int level) {
		this.server = server;
		this.level = level;
	}

	public boolean method_9259(int level) {
		return this.level >= level;
	}

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		System.out.println(feedback.get().getString());
	}

	public MinecraftServer method_9211() {
		return server;
	}
}
