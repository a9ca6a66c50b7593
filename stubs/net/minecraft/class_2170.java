// Stand-in for Minecraft's CommandManager: the stand-in's vanilla commands, then the mods' through Fabric API's callback.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
	private static final SimpleCommandExceptionType UNSUMMONABLE = new SimpleCommandExceptionType(class_2561.method_43470("Unable to summon entity"));
	private static final SimpleCommandExceptionType INVALID_NUMBER = new SimpleCommandExceptionType(class_2561.method_43470("Invalid number"));
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	public class_2170() {
		ArgumentType<String> word = text -> text;
		dispatcher.register(method_9247("summon")
			.then(method_9244("entity", class_2232.method_9441())
				.executes(context -> summon(context.getSource(), class_2232.method_9443(context, "entity")))));
		dispatcher.register(method_9247("join")
			.then(method_9244("name", word)
				.executes(context -> join(context.getSource(), context.getArgument("name", String.class)))));
		dispatcher.register(method_9247("tag")
			.then(method_9244("targets", class_2186.method_9306())
				.then(method_9247("add")
					.then(method_9244("name", word).executes(context -> tag(context, true))))
				.then(method_9247("remove")
					.then(method_9244("name", word).executes(context -> tag(context, false))))));
		// Here by follows the amount directly and any float is taken; Minecraft's /damage needs a
		// damage type before by and rejects amounts below 0.
		dispatcher.register(method_9247("damage")
			.then(method_9244("target", class_2186.method_9306())
				.then(method_9244("amount", number(Float::parseFloat))
					.then(method_9247("by")
						.then(method_9244("attacker", class_2186.method_9306())
							.executes(class_2170::damage))))));
		dispatcher.register(method_9247("tick")
			.then(method_9247("step")
				.then(method_9244("time", number(Integer::parseInt))
					.executes(context -> step(context.getSource(), context.getArgument("time", Integer.class))))));
		// Callbacks get null as the registry access, where Minecraft passes a working
		// CommandRegistryAccess.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_5364.DEDICATED);
	}

	public CommandDispatcher<class_2168> method_9235() {
		return dispatcher;
	}

	public static ArgumentBuilder<class_2168> method_9247(String literal) {
		return new ArgumentBuilder<>(literal, null);
	}

	public static <T> ArgumentBuilder<class_2168> method_9244(String name, ArgumentType<T> type) {
		return new ArgumentBuilder<>(name, type);
	}

	private static <T> ArgumentType<T> number(Function<String, T> parser) {
		return text -> {
			try {
				return parser.apply(text);
			} catch (NumberFormatException exception) {
				throw INVALID_NUMBER.create();
			}
		};
	}

	private static int summon(class_2168 source, class_2960 id) throws CommandSyntaxException {
		class_1299<?> type = class_7923.field_41177.method_10223(id);
		if (type == null || !type.summonable) {
			throw UNSUMMONABLE.create();
		}
		class_1308 mob = new class_1308(type, source.method_9211().world);
		source.method_9211().world.entities.add(mob);
		source.method_9226(() -> class_2561.method_43470("Summoned new " + mob), true);
		return 1;
	}

	// A player joins with the offline UUID of the name.
	private static int join(class_2168 source, String name) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		source.method_9211().world.entities.add(new class_3222(source.method_9211().world, new GameProfile(uuid, name)));
		source.method_9226(() -> class_2561.method_43470(name + " joined the game"), false);
		return 1;
	}

	private static int tag(CommandContext<class_2168> context, boolean add) throws CommandSyntaxException {
		String tag = context.getArgument("name", String.class);
		int changed = 0;
		for (class_1297 entity : class_2186.method_9317(context, "targets")) {
			changed += (add ? entity.method_5780(tag) : entity.method_5738(tag)) ? 1 : 0;
		}
		// With no entity changed this reports and returns 0, whereas Minecraft's /tag add and
		// remove throw a failure.
		int count = changed;
		context.getSource().method_9226(() -> class_2561.method_43470((add ? "Added" : "Removed") + " tag '" + tag + "' on " + count + " entities"), true);
		return changed;
	}

	private static int damage(CommandContext<class_2168> context) throws CommandSyntaxException {
		class_1297 target = class_2186.method_9313(context, "target");
		float amount = context.getArgument("amount", Float.class);
		((class_1309) target).method_5643(new class_1282(class_2186.method_9313(context, "attacker")), amount);
		context.getSource().method_9226(() -> class_2561.method_43470("Applied " + amount + " damage to " + target), true);
		return 1;
	}

	private static int step(class_2168 source, int ticks) {
		// The ticks run at once inside the command; Minecraft's /tick step only steps a frozen
		// game and needs at least one tick.
		for (int i = 0; i < ticks; i++) {
			source.method_9211().world.tick();
		}
		source.method_9226(() -> class_2561.method_43470("Stepped " + ticks + " ticks, now at tick " + source.method_9211().world.method_8510()), true);
		return 1;
	}

	// RegistrationEnvironment
	public enum class_5364 {
		DEDICATED
	}
}
