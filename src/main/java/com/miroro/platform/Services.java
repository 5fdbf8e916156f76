/*
 * Picks the platform helper once, when the class initialises, from the first implementation
 * ServiceLoader finds, and gives that same instance to every caller.
 */
package com.miroro.platform;

import java.util.ServiceLoader;

/**
 * Finds the loader-specific implementations registered under META-INF/services.
 */
public class Services {
	private static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

	public static IPlatformHelper getPlatform() {
		return PLATFORM;
	}

	private static <T> T load(Class<T> type) {
		return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
				.orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName()));
	}
}
