/*
 * Each launch repeats the mod scan and the entrypoint calls with a new class loader, while Mixin
 * is set up only on the first launch in the JVM.
 */
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's client launcher. It reads every fabric.mod.json on the class path,
 * boots the real Mixin library with their mixin configs (once per JVM), loads the game's and the
 * mods' classes through a class loader that runs the mixin transformer on them, calls the "main"
 * entrypoints, then the "client" ones, and then runs the stand-in game client.
 * Arguments: --gameDir DIR (default: the working directory).
 */
public final class KnotClient {
    private static boolean mixinBooted;

    private KnotClient() {
    }

    public static void main(String[] args) throws Exception {
        launch(args, new InputStreamReader(System.in, StandardCharsets.UTF_8),
                new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
    }

    /**
     * Runs the client with its commands read from in and its frames printed to out.
     */
    public static void launch(String[] args, Reader in, Writer out) throws Exception {
        // Only --gameDir is read here and every other argument is dropped, while Fabric Loader
        // passes the rest on to the game.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                FabricLoader.getInstance().setGameDir(Path.of(args[i + 1]));
            }
        }
        List<String> mainEntrypoints = new ArrayList<>();
        List<String> clientEntrypoints = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        // Mods come only from fabric.mod.json files on the class path; unlike Fabric Loader, this
        // neither scans the mods folder nor checks dependencies.
        for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                addStrings(entrypoints.get("main"), mainEntrypoints);
                addStrings(entrypoints.get("client"), clientEntrypoints);
                addStrings(mod.get("mixins"), mixinConfigs);
            }
        }
        bootMixin(mixinConfigs);

        ClassLoader loader = new TransformingClassLoader(KnotClient.class.getClassLoader());
        MixinServiceKnot.classLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        // Each entrypoint must be a class with a public no-argument constructor; Fabric Loader's
        // method and field references and its language adapters are not handled.
        for (String name : mainEntrypoints) {
            ((ModInitializer) loader.loadClass(name).getConstructor().newInstance()).onInitialize();
        }
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) loader.loadClass(name).getConstructor().newInstance()).onInitializeClient();
        }
        loader.loadClass("net.minecraft.client.main.Main").getMethod("run", BufferedReader.class, PrintWriter.class)
                .invoke(null, new BufferedReader(in), new PrintWriter(out, true));
    }

    private static void addStrings(JsonElement element, List<String> into) {
        if (element != null) {
            element.getAsJsonArray().forEach(value -> into.add(value.getAsString()));
        }
    }

    private static synchronized void bootMixin(List<String> configs) throws Exception {
        if (mixinBooted) {
            return;
        }
        mixinBooted = true;
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
    }

    /**
     * Loads the game's and the mods' classes itself, through the mixin transformer; every other
     * class comes from the parent.
     */
    private static final class TransformingClassLoader extends ClassLoader {
        static {
            registerAsParallelCapable();
        }

        TransformingClassLoader(ClassLoader parent) {
            super("knot", parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only these three package prefixes pass through Mixin here, while Fabric Loader
            // transforms mod classes in any package.
            if (!name.startsWith("net.minecraft.") && !name.startsWith("com.mojang.") && !name.startsWith("com.miroro.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try {
                        bytes = MixinServiceKnot.readClass(getParent(), name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                    bytes = MixinServiceKnot.transformer.transformClassBytes(name, name, bytes);
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }
}
