package com.miroro.fabric.platform;

import com.miroro.platform.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric implementation of the platform helper, found by Services through META-INF/services.
 */
public class FabricPlatformHelper implements IPlatformHelper {

	@Override
	public Path getGameDir() {
		return FabricLoader.getInstance().getGameDir();
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return FabricLoader.getInstance().isDevelopmentEnvironment();
	}

	@Override
	public String getPlatformName() {
		return "Fabric";
	}
}
