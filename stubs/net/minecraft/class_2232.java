// Stand-in for Minecraft's IdentifierArgumentType.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class class_2232 {
	private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(class_2561.method_43470("Invalid ID"));

	private class_2232() {
	}

	public static ArgumentType<class_2960> method_9441() {
		return word -> {
			class_2960 id = class_2960.method_12829(word);
			if (id == null) {
				throw INVALID.create();
			}
			return id;
		};
	}

	public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
		return context.getArgument(name, class_2960.class);
	}
}
