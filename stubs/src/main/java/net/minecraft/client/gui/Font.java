package net.minecraft.client.gui;

/**
 * Stand-in for the game's font. GuiGraphicsExtractor draws every text in one Java2D font, so
 * this only stands where the mod passes a font.
 */
public class Font {
}
