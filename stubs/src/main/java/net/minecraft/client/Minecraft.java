package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in for the game client: one window with a GUI of 854x480, its textures and the screen
 * on show. No world is ever loaded, so closing a screen shows the title screen.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    private final TextureManager textureManager = new TextureManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        if (screen == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        screen.init(GUI_WIDTH, GUI_HEIGHT);
    }
}
