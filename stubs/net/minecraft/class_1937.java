// Stand-in for Minecraft's World: the server's one world, its entities and its time in ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
	public final MinecraftServer server;
	public final List<class_1297> entities = new ArrayList<>();
	private long time;

	public class_1937(MinecraftServer server) {
		this.server = server;
	}

	// isClient: only the server's world exists here.
	public boolean method_8608() {
		return false;
	}

	public long method_8510() {
		return time;
	}

	public List<class_3222> players() {
		return entities.stream().filter(class_3222.class::isInstance).map(class_3222.class::cast).toList();
	}

	public void tick() {
		time++;
		for (class_1297 entity : List.copyOf(entities)) {
			if (entity instanceof class_1308 mob) {
				mob.method_5958();
			}
		}
	}
}
