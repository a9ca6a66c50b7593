/*
 * Loads the config when the mod starts and registers the command tree on each command registration
 * event. It holds the single shared config instance that the commands read, change, save and
 * reload.
 */
package com.garnovel.mobcontrol;

import com.garnovel.mobcontrol.command.MobControlCommands;
import com.garnovel.mobcontrol.config.MobControlConfig;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MobControlMod implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger(MobControlConstants.MOD_ID);

	private static MobControlConfig config;

	@Override
	public void onInitialize() {
		config = MobControlConfig.load();
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> MobControlCommands.register(dispatcher));
		LOGGER.info("{} initialized with config file {}", MobControlConstants.MOD_NAME, MobControlConfig.getConfigPath());
	}

	/**
	 * If this is called before onInitialize has set the field, it loads the config here on first
	 * use instead of returning null.
	 */
	public static MobControlConfig getConfig() {
		if (config == null) {
			config = MobControlConfig.load();
		}
		return config;
	}

	/**
	 * Replaces the shared instance with a new one. Any caller that kept the old object would go on
	 * editing that object, so the handlers fetch the config again on each call.
	 */
	public static void reloadConfig() {
		config = MobControlConfig.load();
	}

	public static void saveConfig() {
		getConfig().save();
	}
}
