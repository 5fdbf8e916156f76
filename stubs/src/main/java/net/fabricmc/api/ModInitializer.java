package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's common entrypoint type ("main" in fabric.mod.json).
 */
public interface ModInitializer {
    void onInitialize();
}
