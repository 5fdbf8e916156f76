/*
 * Each test fills a fresh temporary game folder with screenshots, runs the client on a script of
 * clicks, wheel and drag commands, and then checks printed frames, pixels of a frame captured with
 * the shot command, or the files left on disk. The tests index frames so that frame k follows the
 * k-th command, frame 0 being the title screen. File ages in minutes set the grid order, with the
 * newest file in cell 0.
 */
package com.miroro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each feature of the gallery, driven as a user does: the title screen's camera button opens it.
 * Cell i of the grid is centred at (80 + 143 * (i % 4), 70 + 83 * (i / 4)) before scrolling.
 */
class GalleryTest {
    /**
     * Clicks the centre of the title screen's camera button, the 20x20 widget at 303, 168.
     */
    private static final String GALLERY = "click 313 178";
    /**
     * The side buttons are 120x20 widgets at x 719, so they are clicked at x 779 and y = top + 10:
     * Open at top 45 gives 55, Edit at 70 gives 80, Delete at 95 gives 105.
     */
    private static final String OPEN = "click 779 55";
    private static final String EDIT = "click 779 80";
    private static final String DELETE = "click 779 105";
    private static final String DELETE_ALL = "click 779 410";
    private static final String SAVE = "click 779 185";
    private static final String OPEN_ACTIVE = "widget 719 45 120 20 active Open";
    /**
     * Colour of the grid where no image is drawn; it is compared without alpha because Client.rgb
     * masks alpha off.
     */
    private static final int BACKGROUND = 0x151515;

    @TempDir
    Path game;

    /**
     * Captures go to the game folder itself, outside the screenshots folder the tests fill.
     */
    private Path shot(String name) {
        return game.resolve(name + ".png");
    }

    @Test
    void listsImagesNewestFirstWithAnEmptyCellForAnUnreadableFile() throws Exception {
        // Ages of 1 to 4 minutes put these files in cells 0 to 3: n1 at (80, 70), N2 at (223, 70),
        // n3 at (366, 70) and n4 at (509, 70).
        Path newest = Client.screenshot(game, "n1.png", 64, 36, 0xC82828, 1);
        // The upper-case extension must be listed like a .png for the check at (223, 70) to pass.
        Client.screenshot(game, "N2.PNG", 64, 36, 0x28C828, 2);
        Client.screenshot(game, "n3.jpg", 64, 36, 0x2828C8, 3);
        Client.screenshot(game, "n4.jpeg", 64, 36, 0xE0E0E0, 4);
        // Time 0 makes broken.png the oldest, so its cell is 4, at (80, 70 + 83) = (80, 153);
        // note.txt must take no cell at all.
        Files.writeString(game.resolve("screenshots/broken.png"), "no image");
        Files.setLastModifiedTime(game.resolve("screenshots/broken.png"), FileTime.fromMillis(0));
        Files.writeString(game.resolve("screenshots/note.txt"), "text");

        List<String> frames = Client.run(game, GALLERY, "shot " + shot("grid"), "click 80 70", DELETE, DELETE_ALL);
        assertEquals(0xC82828, Client.rgb(shot("grid"), 80, 70));
        assertEquals(0x28C828, Client.rgb(shot("grid"), 223, 70));
        // JPEG is lossy, so cells 2 and 3 are only checked to differ from the background, not for
        // their exact colour.
        assertNotEquals(BACKGROUND, Client.rgb(shot("grid"), 366, 70));
        assertNotEquals(BACKGROUND, Client.rgb(shot("grid"), 509, 70));
        assertEquals(BACKGROUND, Client.rgb(shot("grid"), 80, 153), "the unreadable file's cell is empty");
        assertFalse(Files.exists(newest));
        // Frame 5 follows DELETE_ALL; with n1 deleted, N2, n3, n4 and broken.png remain, so the
        // count 4 shows the unreadable .png is counted and note.txt is not.
        assertTrue(frames.get(5).contains("text Are you sure you want to delete all 4 screenshots?"), frames.get(5));
    }

    @Test
    void emptyGallerySaysSoAndShowsTheFolder() throws Exception {
        // No screenshot was written, so the screenshots folder does not exist; frame 1 is the
        // gallery just after the camera button.
        String frame = Client.run(game, GALLERY).get(1);
        assertTrue(Client.shows(frame, "text Screenshot Gallery"), frame);
        assertTrue(Client.shows(frame, "text No screenshots found."), frame);
        assertTrue(Client.shows(frame, "text " + game.toAbsolutePath().resolve("screenshots")), frame);
    }

    @Test
    void selectionOpensFullscreenAndBackKeepsIt() throws Exception {
        Client.screenshot(game, "a.png", 320, 180, 0x2828C8, 1);
        Client.screenshot(game, "b.png", 320, 180, 0xC82828, 2);
        // a is one minute old and b two, so a is cell 0 and b cell 1 at (223, 70); (604, 427) lies
        // inside the Back button, the 80x22 widget at 594, 417.
        List<String> frames = Client.run(game, GALLERY, "click 80 70", OPEN, "click 604 427", "click 223 70", "click 223 70");
        // Frame 1 has nothing selected, so Open is inactive; frame 2, checked below, follows the
        // click on cell 0.
        assertTrue(Client.shows(frames.get(1), "widget 719 45 120 20 inactive Open"), frames.get(1));
        for (String button : List.of("45 120 20 active Open", "70 120 20 active Edit", "95 120 20 active Delete")) {
            assertTrue(Client.shows(frames.get(2), "widget 719 " + button), frames.get(2));
        }
        // Frame 3 follows OPEN and is the fullscreen view, with Back and no Open.
        assertTrue(Client.shows(frames.get(3), "widget 594 417 80 22 active Back") && !frames.get(3).contains("Open"), frames.get(3));
        // Frame 4, after Back, is the grid with Open still active, so the selection of a is kept.
        assertTrue(Client.shows(frames.get(4), OPEN_ACTIVE) && !frames.get(4).contains("Back"), frames.get(4));
        assertTrue(Client.shows(frames.get(5), OPEN_ACTIVE), "a single click only selects");
        assertTrue(frames.get(6).contains("active Back") && !frames.get(6).contains("Open"), "a double click opens");
    }

    @Test
    void wheelTrackAndHandleScrollTheGridUnderThePointer() throws Exception {
        Path[] files = new Path[30];
        for (int i = 0; i < files.length; i++) {
            // Age i + 1 minutes puts file i in cell i; 30 files fill 8 rows of 4, the last row
            // half full, and 0x404040 + i gives each file its own colour.
            files[i] = Client.screenshot(game, String.format("s%02d.png", i), 16, 9, 0x404040 + i, i + 1);
        }
        Client.run(game, GALLERY,
                "scroll 300 200 -5", "click 80 135", DELETE,
                "click 699 460", "click 80 70", DELETE,
                "press 699 300", "drag 699 243", "release 699 243", "click 80 70", DELETE);
        // The wheel scrolls 100 px: row 2 is under y 135. The track click scrolls to 245, where
        // row 3 is under y 70; the deletion leaves 7 rows, so the offset drops to their end,
        // 168, and dragging the handle 57 px up brings it to 85, with row 1 under y 70.
        for (int i = 0; i < files.length; i++) {
            // Once s08 is gone, list index 12 holds s13; indices below 8 do not move, so the last
            // deletion, cell 4, removes s04.
            assertEquals(i != 8 && i != 13 && i != 4, Files.exists(files[i]), files[i].toString());
        }
    }

    @Test
    void editSavesAdjustedCopiesBesideTheOriginal() throws Exception {
        Client.screenshot(game, "c.png", 4, 4, 0x6432C8, 1);
        // B/C is pressed at its right end and dragged past it, which sets it to 1.
        Client.run(game, GALLERY, "click 80 70", EDIT, "press 838 60", "drag 850 60", "release 850 60", SAVE,
                "click 223 70", "click 80 70", EDIT, "press 838 60", "drag 850 60", "release 850 60", SAVE);
        // 0x6432C8 is red 100, green 50, blue 200; doubling gives 200, 100 and 400, and 400 clamps
        // to 255, so 0xC864FF.
        assertEquals(0xC864FF, Client.rgb(game.resolve("screenshots/c_edited.png"), 1, 1), "doubled, clamped at 255");
        // The second save must not replace c_edited.png; it lands in a name with the _2 suffix.
        assertTrue(Files.exists(game.resolve("screenshots/c_edited_2.png")));

        // A separate game folder, so r.png is the only file and sits in cell 0.
        Path other = game.resolve("other");
        Client.screenshot(other, "r.png", 4, 4, 0xFF0000, 1);
        Client.run(other, GALLERY, "click 80 70", EDIT, "click 759 85", SAVE);
        assertEquals(0x00FF00, Client.rgb(other.resolve("screenshots/r_edited.png"), 1, 1), "hue 120 turns red to green");
    }

    @Test
    void editWritesNothingWithoutChangesOrOnBack() throws Exception {
        Client.screenshot(game, "c.png", 4, 4, 0x6432C8, 1);
        // SAVE is clicked with no change made; then, after one change, the click at (779, 210),
        // below SAVE, leaves the editor, and frame 7 must be the grid with the selection kept.
        List<String> frames = Client.run(game, GALLERY, "click 80 70", EDIT, SAVE, EDIT, "click 759 85", "click 779 210");
        // Only c.png may remain: neither the save without changes nor the abandoned change may
        // write a file.
        assertEquals(1, Files.list(game.resolve("screenshots")).count());
        assertTrue(Client.shows(frames.get(7), OPEN_ACTIVE), frames.get(7));
    }

    @Test
    void editPreviewFollowsTheSlidersOnALargeShot() throws Exception {
        // A 1920x1080 image of grey 0x808080, 128 on each channel.
        Client.screenshot(game, "big.png", 1920, 1080, 0x808080, 1);
        List<String> frames = Client.run(game, GALLERY, "click 80 70", EDIT, "shot " + shot("before"), "click 838 135",
                "shot " + shot("after"));
        assertEquals(0x808080, Client.rgb(shot("before"), 350, 240));
        // The click at (838, 135) sets Light to 1.98, as frame 5 shows: 128 * 1.98 = 253.44, which
        // becomes 253, 0xFD, on each channel of the preview.
        assertEquals(0xFDFDFD, Client.rgb(shot("after"), 350, 240));
        assertTrue(Client.shows(frames.get(5), "text Light: 1.98"), frames.get(5));
    }

    @Test
    void deleteRemovesTheSelectedFile() throws Exception {
        Path file = Client.screenshot(game, "a.png", 16, 9, 0x2828C8, 1);
        // Frame 3 follows DELETE; with its only file gone, the gallery must show the empty
        // message.
        List<String> frames = Client.run(game, GALLERY, "click 80 70", DELETE);
        assertFalse(Files.exists(file));
        assertTrue(Client.shows(frames.get(3), "text No screenshots found."), frames.get(3));
    }

    @Test
    void deleteAllAsksFirst() throws Exception {
        Path a = Client.screenshot(game, "a.png", 16, 9, 0x2828C8, 1);
        Path b = Client.screenshot(game, "b.jpg", 16, 9, 0xC82828, 2);
        // (507, 186) and (347, 186) are the prompt's two buttons: this run cancels and keeps both
        // files, the next one confirms.
        List<String> frames = Client.run(game, GALLERY, DELETE_ALL, "click 507 186");
        // Both the .png and the .jpg are counted in the prompt.
        assertTrue(frames.get(2).contains("text Are you sure you want to delete all 2 screenshots?"), frames.get(2));
        // Frame 3, after cancelling, is the gallery again, still listing its files.
        assertTrue(frames.get(3).startsWith("screen ScreenshotGalleryScreen") && !frames.get(3).contains("No screenshots"));
        assertTrue(Files.exists(a) && Files.exists(b));

        frames = Client.run(game, GALLERY, DELETE_ALL, "click 347 186");
        assertTrue(Client.shows(frames.get(3), "text No screenshots found."), frames.get(3));
        assertFalse(Files.exists(a) || Files.exists(b));
    }

    @Test
    void fileLocationOpensTheFolderInExplorer() throws Exception {
        // The test needs EXPLORER_LOG set to the file in which the opened folder's path is
        // expected to appear.
        Path log = Path.of(System.getenv("EXPLORER_LOG"));
        String folder = game.toAbsolutePath().resolve("screenshots").toString();
        Client.run(game, GALLERY, "click 779 435");
        // Polls for up to 5 s, 100 tries of 50 ms, because the path can be written after run has
        // returned.
        for (int i = 0; i < 100 && !(Files.exists(log) && Files.readAllLines(log).contains(folder)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readAllLines(log).contains(folder));
    }
}
