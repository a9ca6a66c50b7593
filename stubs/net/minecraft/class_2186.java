// Stand-in for Minecraft's EntityArgumentType: @e, @e[type=<id>], a player's name or an entity's UUID.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class class_2186 {
	private static final SimpleCommandExceptionType UNKNOWN_SELECTOR = new SimpleCommandExceptionType(class_2561.method_43470("Unknown selector type"));
	private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(class_2561.method_43470("No entity was found"));
	private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(class_2561.method_43470("Only one entity is allowed, but the provided selector allows more than one"));

	private class_2186() {
	}

	public static ArgumentType<Predicate<class_1297>> method_9306() {
		return word -> {
			if (word.equals("@e")) {
				return entity -> true;
			}
			if (word.startsWith("@e[type=") && word.endsWith("]")) {
				class_2960 type = class_2960.method_12829(word.substring("@e[type=".length(), word.length() - 1));
				return entity -> class_7923.field_41177.method_10221(entity.method_5864()).equals(type);
			}
			if (word.startsWith("@")) {
				throw UNKNOWN_SELECTOR.create();
			}
			return entity -> entity.method_5667().toString().equals(word)
				|| entity instanceof class_1657 player && player.method_7334().getName().equals(word);
		};
	}

	@SuppressWarnings("unchecked")
	public static Collection<? extends class_1297> method_9317(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
		Predicate<class_1297> selector = context.getArgument(name, Predicate.class);
		List<class_1297> found = context.getSource().method_9211().world.entities.stream().filter(selector).toList();
		if (found.isEmpty()) {
			throw NOT_FOUND.create();
		}
		return found;
	}

	public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
		Collection<? extends class_1297> found = method_9317(context, name);
		// The count is checked on what matched, so @e passes when one entity exists; Minecraft's
		// single-entity argument rejects a selector that allows more at parse time.
		if (found.size() > 1) {
			throw TOO_MANY.create();
		}
		return found.iterator().next();
	}
}
