/*
 * Fabric's client entry point, which forwards client initialization to the shared client
 * initializer.
 */
package com.miroro.fabric.client;

import com.miroro.MiroRoClient;

import net.fabricmc.api.ClientModInitializer;

public class MiroRoFabricClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		MiroRoClient.init();
	}
}
