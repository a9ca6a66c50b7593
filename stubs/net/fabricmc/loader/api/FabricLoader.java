// Stand-in for Fabric Loader's FabricLoader: answers from what the stand-in launcher found.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.Launcher;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return Launcher.LOADER;
	}

	Path getConfigDir();

	boolean isModLoaded(String id);
}
