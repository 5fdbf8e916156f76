/*
 * Fabric's main entry point; it delegates start-up to the shared mod initializer.
 */
package com.miroro.fabric;

import com.miroro.MiroRo;

import net.fabricmc.api.ModInitializer;

public class MiroRoFabric implements ModInitializer {

	@Override
	public void onInitialize() {
		MiroRo.init();
	}
}
