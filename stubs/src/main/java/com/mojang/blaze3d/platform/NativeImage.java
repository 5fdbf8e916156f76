/*
 * Wraps an ARGB Java2D image; the constructor ignores useCalloc and always gives zeroed pixels,
 * while the game's NativeImage uses the flag to choose zeroed native memory.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * Stand-in for the game's NativeImage: an ARGB BufferedImage that ImageIO reads and writes.
 * Like the game's, a closed image can no longer be used.
 */
public class NativeImage implements AutoCloseable {
    private final BufferedImage image;
    private boolean closed;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage result = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        result.image.setRGB(0, 0, decoded.getWidth(), decoded.getHeight(),
                decoded.getRGB(0, 0, decoded.getWidth(), decoded.getHeight(), null, 0, decoded.getWidth()), 0, decoded.getWidth());
        return result;
    }

    public int getWidth() {
        return image().getWidth();
    }

    public int getHeight() {
        return image().getHeight();
    }

    /**
     * Every pixel as ARGB, row by row.
     */
    public int[] makePixelArray() {
        return image().getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
    }

    public void setPixelABGR(int x, int y, int abgr) {
        image().setRGB(x, y, (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16));
    }

    public void writeToFile(Path path) throws IOException {
        ImageIO.write(image(), "png", path.toFile());
    }

    public BufferedImage image() {
        if (closed) {
            throw new IllegalStateException("Image is not allocated");
        }
        return image;
    }

    @Override
    public void close() {
        closed = true;
    }
}
