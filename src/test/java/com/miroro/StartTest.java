/*
 * Launches the client through Client.run in a fresh temporary game folder and checks the common
 * entrypoint's log line, the camera buttons on the title and pause screens, and the platform
 * helper's answers.
 */
package com.miroro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miroro.platform.IPlatformHelper;
import com.miroro.platform.Services;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path game;

    @Test
    void loaderRunsTheCommonEntrypoint() throws Exception {
        // System.err is replaced by a buffer during the run so the log line can be searched, and
        // it is restored in finally even if the launch throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Client.run(game, "quit");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("INFO miroro - Hello Fabric world!"), log.toString());
    }

    @Test
    void titleScreenCameraButtonOpensTheGalleryAndCloseReturns() throws Exception {
        Path shot = game.resolve("title.png");
        // Frames: 0 is the title screen, 1 follows the capture, 2 the camera click and 3 the close
        // click at (779, 460).
        List<String> frames = Client.run(game, "shot " + shot, "click 313 178", "click 779 460");
        // The 20x20 widget at 303, 168 has its centre at 313, 178, the point clicked and sampled.
        assertTrue(frames.get(0).contains("widget 303 168 20 20 active"), frames.get(0));
        assertEquals(0xE6E6E6, Client.rgb(shot, 313, 178), "the icon is drawn over the button");
        assertTrue(frames.get(2).startsWith("screen ScreenshotGalleryScreen"), frames.get(2));
        assertTrue(frames.get(3).startsWith("screen TitleScreen"), frames.get(3));
    }

    @Test
    void pauseMenuCameraButtonOpensTheGallery() throws Exception {
        List<String> frames = Client.run(game, "pause", "click 311 138");
        assertTrue(frames.get(1).startsWith("screen PauseScreen"), frames.get(1));
        assertTrue(frames.get(1).contains("widget 301 128 20 20 active"), frames.get(1));
        assertTrue(frames.get(2).startsWith("screen ScreenshotGalleryScreen"), frames.get(2));
    }

    @Test
    void platformHelperAnswersFromTheLoader() throws Exception {
        // The run comes first, so the launcher has already taken --gameDir when getGameDir is
        // asked.
        Client.run(game, "quit");
        IPlatformHelper platform = Services.getPlatform();
        assertEquals("Fabric", platform.getPlatformName());
        assertEquals(game.toAbsolutePath(), platform.getGameDir());
        // Cleared in finally so that other tests in the same JVM see no development environment.
        System.setProperty("fabric.development", "true");
        try {
            assertTrue(platform.isDevelopmentEnvironment());
        } finally {
            System.clearProperty("fabric.development");
        }
    }
}
