// Stand-in for Fabric Loader's server launcher: finds the mods, applies their mixins, runs their main entrypoints and starts the server.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher implements FabricLoader {
	public static final Launcher LOADER = new Launcher();
	static final GameClassLoader CLASS_LOADER = new GameClassLoader(Launcher.class.getClassLoader());

	private final Map<String, JsonObject> mods = new LinkedHashMap<>();
	private Path gameDir;

	/**
	 * Runs console lines until end of input or "stop".
	 */
	public static void main(String[] args) throws Exception {
		Consumer<String> console = boot(Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : ""));
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null && !line.equals("stop"); line = input.readLine()) {
			console.accept(line);
		}
	}

	/**
	 * Starts the dedicated server with every mod on the class path; returns its console.
	 */
	@SuppressWarnings("unchecked")
	public static Consumer<String> boot(Path gameDir) throws Exception {
		LOADER.gameDir = gameDir;
		// As in a development run, a mod is a class path root holding a fabric.mod.json.
		for (URL metadata : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				// A later fabric.mod.json with the same id silently replaces the earlier one here.
				// Fabric Loader instead stops with an error on duplicate mod ids.
				LOADER.mods.put(mod.get("id").getAsString(), mod);
			}
		}

		System.setProperty("mixin.service", MixinServiceStandIn.class.getName());
		MixinBootstrap.init();
		for (JsonObject mod : LOADER.mods.values()) {
			if (mod.has("mixins")) {
				mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

		// Only main entrypoints run, and each must be a plain class name string. Fabric Loader on
		// a dedicated server also runs server entrypoints afterwards and accepts entries written
		// as objects with an adapter.
		for (JsonObject mod : LOADER.mods.values()) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints != null && entrypoints.has("main")) {
				for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
					((ModInitializer) CLASS_LOADER.loadClass(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
				}
			}
		}
		return (Consumer<String>) CLASS_LOADER.loadClass("net.minecraft.server.MinecraftServer").getConstructor(Path.class).newInstance(gameDir);
	}

	@Override
	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	@Override
	public boolean isModLoaded(String id) {
		// Only ids found in fabric.mod.json files count. Fabric Loader also reports built-in mods
		// such as minecraft and java as loaded.
		return mods.containsKey(id);
	}

	/**
	 * Defines game and mod classes through the Mixin transformer; everything else comes from the parent.
	 */
	static final class GameClassLoader extends ClassLoader {
		private static final String[] GAME_PACKAGES = {"net.minecraft.", "net.fabricmc.fabric.", "com.garnovel."};

		GameClassLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			boolean game = false;
			for (String prefix : GAME_PACKAGES) {
				game |= name.startsWith(prefix);
			}
			if (!game) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					byte[] bytes = MixinServiceStandIn.transformer.transformClassBytes(name, name, read(name));
					loaded = defineClass(name, bytes, 0, bytes.length);
				}
				return loaded;
			}
		}

		boolean isLoaded(String name) {
			return findLoadedClass(name) != null;
		}

		byte[] read(String name) throws ClassNotFoundException {
			try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
				if (in == null) {
					throw new ClassNotFoundException(name);
				}
				return in.readAllBytes();
			} catch (IOException exception) {
				throw new ClassNotFoundException(name, exception);
			}
		}
	}
}
