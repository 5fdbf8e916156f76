/*
 * The game's Main starts from main with launch arguments; this class has only run, which drives
 * the client from text commands instead of a window.
 */
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Stand-in for the game client's main loop. It shows the title screen, then reads one command a
 * line in place of the mouse and keyboard; after each it renders a frame, as the game renders
 * every frame, and prints the screen's class, its visible widgets and the texts drawn.
 */
public class Main {
    public static void run(BufferedReader in, PrintWriter out) throws IOException {
        Minecraft minecraft = new Minecraft();
        minecraft.setScreen(new TitleScreen());
        double mouseX = 0;
        double mouseY = 0;
        BufferedImage frame = render(minecraft, mouseX, mouseY, out);
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "" -> {
                    continue;
                }
                case "pause" -> minecraft.setScreen(new PauseScreen());
                case "shot" -> ImageIO.write(frame, "png", new File(words[1]));
                case "click", "press", "drag", "release", "scroll" -> {
                    double x = Double.parseDouble(words[1]);
                    double y = Double.parseDouble(words[2]);
                    MouseButtonEvent event = new MouseButtonEvent(x, y);
                    switch (words[0]) {
                        case "click" -> {
                            minecraft.screen.mouseClicked(event, false);
                            minecraft.screen.mouseReleased(event);
                        }
                        case "press" -> minecraft.screen.mouseClicked(event, false);
                        case "drag" -> minecraft.screen.mouseDragged(event, x - mouseX, y - mouseY);
                        case "release" -> minecraft.screen.mouseReleased(event);
                        default -> minecraft.screen.mouseScrolled(x, y, 0, Double.parseDouble(words[3]));
                    }
                    mouseX = x;
                    mouseY = y;
                }
                default -> out.println("unknown command: " + line);
            }
            frame = render(minecraft, mouseX, mouseY, out);
        }
    }

    private static BufferedImage render(Minecraft minecraft, double mouseX, double mouseY, PrintWriter out) {
        BufferedImage frame = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor context = new GuiGraphicsExtractor(frame, minecraft.getTextureManager());
        context.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF000000);
        Screen screen = minecraft.screen;
        screen.extractRenderState(context, (int) mouseX, (int) mouseY, 0.0f);
        out.println("screen " + screen.getClass().getSimpleName());
        for (AbstractWidget widget : screen.children()) {
            if (widget.visible) {
                out.printf("widget %d %d %d %d %s %s%n", widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                        widget.active ? "active" : "inactive", widget.getMessage().getString());
            }
        }
        for (String text : context.texts()) {
            out.println("text " + text);
        }
        out.println();
        out.flush();
        return frame;
    }
}
