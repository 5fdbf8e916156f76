package com.miroro;

import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import javax.imageio.ImageIO;
import net.fabricmc.loader.impl.launch.knot.KnotClient;

/**
 * Runs the client through the launcher, as the start command does, with the given commands in
 * place of the keyboard; returns the frames it printed, the first one being the title screen.
 */
final class Client {
    private Client() {
    }

    static List<String> run(Path gameDir, String... commands) throws Exception {
        StringWriter out = new StringWriter();
        KnotClient.launch(new String[] {"--gameDir", gameDir.toString()}, new StringReader(String.join("\n", commands)), out);
        return List.of(out.toString().split("\n\n"));
    }

    /**
     * Whether the frame printed this line.
     */
    static boolean shows(String frame, String line) {
        return frame.lines().anyMatch(line::equals);
    }

    /**
     * Writes a screenshot of one colour, modified the given number of minutes ago.
     */
    static Path screenshot(Path gameDir, String name, int width, int height, int rgb, int minutesOld) throws Exception {
        Path file = Files.createDirectories(gameDir.resolve("screenshots")).resolve(name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).toLowerCase(), file.toFile());
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - minutesOld * 60_000L));
        return file;
    }

    static int rgb(Path image, int x, int y) throws Exception {
        return ImageIO.read(image.toFile()).getRGB(x, y) & 0xFFFFFF;
    }
}
