package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's GUI draw list: draws straight onto an offscreen frame with Java2D.
 * Colours are ARGB, text included, and nothing with alpha 0 is drawn. It keeps the texts it
 * drew so the stand-in client can print them.
 */
public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    private final TextureManager textures;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage frame, TextureManager textures) {
        this.graphics = frame.createGraphics();
        this.graphics.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9));
        this.textures = textures;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /**
     * u, v and the region are in texture units; over the texture size they pick the part of the
     * image that fills width x height, whatever the image's pixel size.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        DynamicTexture registered = textures.getTexture(texture);
        if (registered == null) {
            return;
        }
        BufferedImage image = registered.getPixels().image();
        double scaleX = (double) image.getWidth() / textureWidth;
        double scaleY = (double) image.getHeight() / textureHeight;
        graphics.drawImage(image, x, y, x + width, y + height,
                (int) Math.round(u * scaleX), (int) Math.round(v * scaleY),
                (int) Math.round((u + regionWidth) * scaleX), (int) Math.round((v + regionHeight) * scaleY), null);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        texts.add(text.getString());
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, y + graphics.getFontMetrics().getAscent());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - graphics.getFontMetrics().stringWidth(text.getString()) / 2, y, color);
    }

    public List<String> texts() {
        return texts;
    }
}
