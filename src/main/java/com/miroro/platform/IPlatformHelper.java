package com.miroro.platform;

import java.nio.file.Path;

/**
 * Platform-specific helper interface for loader-dependent operations
 */
public interface IPlatformHelper {
	
	/**
	 * Get the game directory path
	 */
	Path getGameDir();
	
	/**
	 * Check if running in development environment
	 */
	boolean isDevelopmentEnvironment();
	
	/**
	 * Get the current platform name
	 */
	String getPlatformName();
}
