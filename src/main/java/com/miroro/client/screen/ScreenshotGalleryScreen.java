/*
 * Shows the game's screenshot folder as a scrollable thumbnail grid beside a fixed-width button
 * sidebar, with a fullscreen viewer and a colour-adjustment editor that writes adjusted copies
 * next to the original. The constructor reads the folder into ScreenshotEntry objects, and init
 * builds every widget once; updateButtonVisibility then shows the set for the current mode, with
 * editing taking precedence over viewing and both over the grid. extractRenderState, mouseClicked
 * and calculateMaxScroll each recompute the same grid layout from calculateColumns, PADDING, the
 * spacings and a top edge of 30, so a change to one must be mirrored in the others. The four
 * slider values live in 0..1 fields that applyEffectsToImage reads for both the live preview and
 * the saved file. Textures registered here are released or closed in removed, on reset, on leaving
 * the editor and on deletion.
 */
package com.miroro.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.miroro.MiroRo;
import com.miroro.platform.Services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ScreenshotGalleryScreen extends Screen {
    /**
     * Gap between the window's left edge and the first grid column; calculateColumns subtracts it
     * twice when sizing the grid.
     */
    private static final int PADDING = 10;
    /**
     * Cell size for every thumbnail; images are scaled to fit inside it while keeping their
     * proportions.
     */
    private static final int THUMBNAIL_WIDTH = 140;
    private static final int THUMBNAIL_HEIGHT = 80;
    /**
     * Horizontal gap added after each cell, so the grid steps x by THUMBNAIL_WIDTH + SPACING.
     */
    private static final int SPACING = 3;
    /**
     * Vertical gap between rows; calculateMaxScroll subtracts one gap because the last row has
     * none below it.
     */
    private static final int VERTICAL_SPACING = 3;
    /**
     * Fixed width of the right-hand sidebar; the main area spans 0 to width − SIDEBAR_WIDTH, and
     * every layout method derives sidebarX the same way.
     */
    private static final int SIDEBAR_WIDTH = 150;
    private static final Component TITLE = Component.literal("Screenshot Gallery");

    /**
     * Null until registerStaticTextures registers the icon; the edited-file marker is not drawn
     * while it is null, and removed sets it back to null after releasing it.
     */
    private Identifier editIconTextureId = null;

    // Calculate how many columns fit based on available space, accounting for scrollbar
    private int calculateColumns() {
        // Columns fit into the main area left of the sidebar after both paddings and the scrollbar
        // strip, each column taking a thumbnail width plus spacing. For a width of 854: 704 − 20 −
        // 6 − 2 = 676, and 676 / 143 = 4 columns. The result is at least 1, so
        // calculateMaxScroll's division by the column count always has a nonzero divisor.
        int sidebarX = width - SIDEBAR_WIDTH;
        int availableWidth = sidebarX - PADDING * 2 - SCROLLBAR_WIDTH - SCROLLBAR_PADDING;
        int columnWidth = THUMBNAIL_WIDTH + SPACING;
        return Math.max(1, availableWidth / columnWidth);
    }

    /**
     * Entries in display order, newest modification time first after loading; selectedIndex,
     * viewingImageIndex and editingImageIndex are positions in this list, so inserting or removing
     * shifts what they point to.
     */
    private final List<ScreenshotEntry> screenshots;
    /**
     * Set by loadScreenshotList to the game directory's screenshots folder even when that folder
     * is missing, so the empty-state message can still show the path.
     */
    private Path screenshotsDir;
    /**
     * Pixels the grid is shifted up by; every method that writes it clamps it to 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Content height beyond the visible band, or 0 when everything fits; at 0 the scrollbar is
     * neither drawn nor clickable nor draggable.
     */
    private int maxScroll = 0;
    /**
     * -1 means no selection; Open, Edit and Delete are active only while this is a valid index.
     */
    private int selectedIndex = -1;

    private Button openButton;
    private Button editButton;
    private Button deleteButton;
    private Button fileLocationButton;
    private Button backButton;

    // Fullscreen viewing state
    private boolean viewingImage = false;
    /**
     * Only read while viewingImage is set, and the render path checks it against the list bounds
     * again before drawing.
     */
    private int viewingImageIndex = -1;

    // Edit mode state
    private boolean editingImage = false;
    /**
     * saveEditedImage reads this to find the source file and to place the new entry right after
     * it.
     */
    private int editingImageIndex = -1;
    
    // Editable slider controls for color corrections
    // Slider values are 0.0-1.0, converted to actual values when used
    private ResettableSlider brightnessContrastSlider;
    /**
     * These sliders are recreated each time init runs, and their labels read the outer adjustment
     * fields rather than their own value.
     */
    private ResettableSlider hueSlider;
    private ResettableSlider saturationSlider;
    private ResettableSlider lightnessSlider;
    private Button resetButton;
    private Button saveButton;
    private Button backFromEditButton;
    
    // Current adjustment values
    // Brightness/Contrast: 0.0-1.0 (0.5 = no adjustment, maps to -1.0 to 1.0)
    private double brightnessContrast = 0.5;
    // Hue: 0.0-1.0 (0.0 = no shift, maps to 0 to 360 degrees)
    private double hue = 0.0;
    // Saturation: 0.0-1.0 (0.5 = no change, maps to 0.0-2.0 multiplier)
    private double saturation = 0.5;
    // Lightness: 0.0-1.0 (0.5 = no change, maps to 0.0-2.0 multiplier)
    private double lightness = 0.5;
    
    // Preview texture for live editing
    private Identifier previewTextureId = null;
    /**
     * Adjustment values the current preview texture was built from; renderEditingImage rebuilds
     * the preview when any field moves more than 0.01 away from these. They start at the neutral
     * values, so opening the editor without touching a slider draws the stored texture instead of
     * building a preview.
     */
    private double lastPreviewBC = 0.5;
    private double lastPreviewHue = 0.0;
    private double lastPreviewSat = 0.5;
    private double lastPreviewLight = 0.5;
    private long lastChangeTime = 0;
    private boolean previewUpdatePending = false;
    private static final long PREVIEW_DELAY_MS = 100;
    
    // Double-click tracking
    private long lastClickTime = 0;
    /**
     * Index of the thumbnail clicked last, paired with lastClickTime for the double-click test in
     * mouseClicked; -1 means no pending first click.
     */
    private int lastClickedIndex = -1;
    /**
     * Window in milliseconds in which two clicks on the same thumbnail count as a double click.
     */
    private static final long DOUBLE_CLICK_DELAY_MS = 300;
    
    // Scrollbar dragging state
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Gap between the scrollbar and the sidebar edge; calculateColumns reserves it together with
     * SCROLLBAR_WIDTH.
     */
    private static final int SCROLLBAR_PADDING = 2;
    /**
     * While a drag is active, the mouse Y and scroll offset captured at grab time let each drag
     * event compute the offset from the start point instead of accumulating per-event deltas.
     */
    private boolean draggingScrollbar = false;
    private int scrollbarDragStartY = 0;
    private int scrollOffsetAtDragStart = 0;

    /**
     * Custom slider that can be reset to a default value and is editable.
     */
    private static abstract class ResettableSlider extends AbstractSliderButton {
        /**
         * AbstractSliderButton keeps its position in the protected value field in 0..1; each
         * subclass below copies it to an outer field in applyValue and builds its label from that
         * outer field in updateMessage.
         */
        public ResettableSlider(int x, int y, int width, int height, Component text, double value) {
            super(x, y, width, height, text, value);
        }
        
        /**
         * Resets the slider to the specified value and updates the message.
         */
        public void resetValue(double newValue) {
            // Only the position and label change here; applyValue is not called, so callers set
            // the matching outer field first or the label would show the old adjustment.
            this.value = newValue;
            updateMessage();
        }
    }

    /**
     * Builds the entry list straight away, before the screen is initialised; loadThumbnail
     * registers textures only when minecraft is non-null.
     */
    public ScreenshotGalleryScreen() {
        super(TITLE);
        this.screenshots = new ArrayList<>();
        this.loadScreenshotList();
    }

    // Texture identifiers for static assets
    private Identifier logoTextureId = null;
    
    /**
     * Registers static texture assets (logo, etc.) with the texture manager.
     */
    private void registerStaticTextures() {
        // Register logo texture
        try {
            // The logo and the edit icon are loaded the same way: read from the classpath into a
            // NativeImage, handed to a DynamicTexture and registered under a fixed miroro
            // identifier. A missing resource or read failure is logged and leaves the matching
            // identifier null, which makes init try again the next time it runs and makes
            // rendering skip that image.
            InputStream logoStream = ScreenshotGalleryScreen.class.getClassLoader().getResourceAsStream("assets/miroro/textures/logo.png");
            if (logoStream != null) {
                NativeImage logoImage = NativeImage.read(logoStream);
                logoStream.close();
                
                logoTextureId = Identifier.fromNamespaceAndPath("miroro", "dynamic_logo");
                this.minecraft.getTextureManager().register(logoTextureId, new DynamicTexture(() -> "miroro_logo", logoImage));
                MiroRo.LOGGER.info("Registered logo texture: {}", logoTextureId);
            } else {
                MiroRo.LOGGER.error("Logo texture resource not found via classloader");
            }
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to load logo texture", e);
        }
        
        // Register edit icon texture
        try {
            InputStream editStream = ScreenshotGalleryScreen.class.getClassLoader().getResourceAsStream("assets/miroro/textures/editicon.png");
            if (editStream != null) {
                NativeImage editImage = NativeImage.read(editStream);
                editStream.close();
                
                editIconTextureId = Identifier.fromNamespaceAndPath("miroro", "dynamic_editicon");
                this.minecraft.getTextureManager().register(editIconTextureId, new DynamicTexture(() -> "miroro_editicon", editImage));
                MiroRo.LOGGER.info("Registered edit icon texture: {}", editIconTextureId);
            } else {
                MiroRo.LOGGER.error("Edit icon texture resource not found via classloader");
            }
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to load edit icon texture", e);
        }
    }
    
    /**
     * Builds every widget for all three modes at once, and updateButtonVisibility then decides
     * which are shown. Sidebar buttons are 120 wide and centred, so buttonX is sidebarX + 15;
     * Open, Edit and Delete stack from y 45 in 25-pixel steps, and Delete All, File Location and
     * Close are anchored at height − 80, height − 55 and height − 30. Those bottom three are never
     * touched by updateButtonVisibility and stay visible in every mode.
     */
    @Override
    protected void init() {
        int buttonWidth = 120;
        int buttonHeight = 20;
        int sidebarX = this.width - SIDEBAR_WIDTH;
        int buttonX = sidebarX + (SIDEBAR_WIDTH - buttonWidth) / 2; // Center in sidebar
        int spacing = 5;
        int startY = 45; // Below title, leaving room for logo
        
        // Register static textures (logo, etc.)
        if (logoTextureId == null || editIconTextureId == null) {
            registerStaticTextures();
        }
        
        // Open button (opens fullscreen)
        openButton = this.addRenderableWidget(Button.builder(Component.literal("Open"), button -> {
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                openFullscreen(selectedIndex);
            }
        })
                .bounds(buttonX, startY, buttonWidth, buttonHeight)
                .build());
        openButton.active = false; // Disabled until selection
        
        // Edit button (disabled until selection)
        editButton = this.addRenderableWidget(Button.builder(Component.literal("Edit"), button -> {
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                startEditingImage(selectedIndex);
            }
        })
                .bounds(buttonX, startY + buttonHeight + spacing, buttonWidth, buttonHeight)
                .build());
        editButton.active = false; // Disabled until selection
        
        // Delete button (disabled until selection)
        deleteButton = this.addRenderableWidget(Button.builder(Component.literal("Delete"), button -> {
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                deleteScreenshot(selectedIndex);
            }
        })
                .bounds(buttonX, startY + (buttonHeight + spacing) * 2, buttonWidth, buttonHeight)
                .build());
        deleteButton.active = false; // Disabled until selection
        
        // Back button (for fullscreen mode) - positioned at bottom right of image
        backButton = this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> {
            // Leaving the viewer clears only the view state; selectedIndex is kept, so Open, Edit
            // and Delete stay active for the same image.
            viewingImage = false;
            viewingImageIndex = -1;
            updateButtonVisibility();
        })
                .bounds(0, 0, 80, 22) // Will be positioned dynamically
                .build());
        // renderEnlargedImage moves and resizes this button under the image on every frame that
        // draws the viewer.
        backButton.visible = false; // Initially hidden
        
        // Delete All button
        this.addRenderableWidget(Button.builder(Component.literal("Delete All"), button -> {
            showDeleteAllConfirmation();
        })
                .bounds(buttonX, this.height - buttonHeight * 3 - spacing * 2 - 10, buttonWidth, buttonHeight)
                .build());
        
        // Open file location button
        fileLocationButton = this.addRenderableWidget(Button.builder(Component.literal("File Location"), button -> {
            openFileLocation();
        })
                .bounds(buttonX, this.height - buttonHeight * 2 - spacing - 10, buttonWidth, buttonHeight)
                .build());
        
        // Close button
        int buttonY = this.height - buttonHeight - 10;
        this.addRenderableWidget(Button.builder(Component.literal("Close"), button -> {
            if (this.minecraft != null) {
                // Setting no screen closes this one, which runs removed and frees its textures.
                this.minecraft.setScreen(null);
            }
        })
                .bounds(buttonX, buttonY, buttonWidth, buttonHeight)
                .build());
        
        // Edit mode controls in sidebar (vertical layout)
        int editStartY = 50;
        // Brightness/Contrast slider
        brightnessContrastSlider = this.addRenderableWidget(new ResettableSlider(buttonX, editStartY, buttonWidth, buttonHeight, 
                Component.literal("Brightness/Contrast"), 0.5) {
                    @Override
                    protected void updateMessage() {
                        // The label shows the slider mapped to −1..1 (value × 2 − 1), while
                        // applyEffectsToImage uses value × 2 as a channel multiplier; at 0.75 the
                        // label reads 0.5 and channels are scaled by 1.5.
                        this.setMessage(Component.literal(String.format("B/C: %.1f", (brightnessContrast * 2.0 - 1.0))));
                    }
                    
                    @Override
                    protected void applyValue() {
                        // Copying the slider position into the outer field is how slider movement
                        // reaches the preview check in renderEditingImage and the pixel pass in
                        // applyEffectsToImage.
                        brightnessContrast = this.value;
                    }
        });
        brightnessContrastSlider.visible = false;
        
        // Hue slider
        hueSlider = this.addRenderableWidget(new ResettableSlider(buttonX, editStartY + buttonHeight + spacing, buttonWidth, buttonHeight,
                Component.literal("Hue"), 0.0) {
                    @Override
                    protected void updateMessage() {
                        // The 0..1 slider maps to a 0–360 degree shift, so 0.25 reads 90°, and
                        // both ends give the same colours after the modulo in applyEffectsToImage.
                        this.setMessage(Component.literal(String.format("Hue: %.0f°", hue * 360.0)));
                    }
                    
                    @Override
                    protected void applyValue() {
                        hue = this.value;
                    }
        });
        hueSlider.visible = false;
        
        // Saturation slider
        saturationSlider = this.addRenderableWidget(new ResettableSlider(buttonX, editStartY + (buttonHeight + spacing) * 2, buttonWidth, buttonHeight,
                Component.literal("Saturation"), 0.5) {
                    @Override
                    protected void updateMessage() {
                        // Saturation and lightness both show value × 2, the multiplier applied in
                        // HSL space; 0.5 reads 1.0, meaning unchanged.
                        this.setMessage(Component.literal(String.format("Sat: %.1f", saturation * 2.0)));
                    }
                    
                    @Override
                    protected void applyValue() {
                        saturation = this.value;
                    }
        });
        saturationSlider.visible = false;
        
        // Lightness slider
        lightnessSlider = this.addRenderableWidget(new ResettableSlider(buttonX, editStartY + (buttonHeight + spacing) * 3, buttonWidth, buttonHeight,
                Component.literal("Lightness"), 0.5) {
                    @Override
                    protected void updateMessage() {
                        this.setMessage(Component.literal(String.format("Light: %.1f", lightness * 2.0)));
                    }
                    
                    @Override
                    protected void applyValue() {
                        lightness = this.value;
                    }
        });
        lightnessSlider.visible = false;
        
        // Reset button - resets all values to their defaults and updates slider displays
        resetButton = this.addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
            // Fields are reset before the sliders because resetValue redraws each label from these
            // fields.
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            // Update sliders to reflect reset values
            brightnessContrastSlider.resetValue(0.5);
            hueSlider.resetValue(0.0);
            saturationSlider.resetValue(0.5);
            lightnessSlider.resetValue(0.5);
            // Clear preview cache
            if (previewTextureId != null) {
                this.minecraft.getTextureManager().release(previewTextureId);
                previewTextureId = null;
            }
        })
                .bounds(buttonX, editStartY + (buttonHeight + spacing) * 4, buttonWidth, buttonHeight)
                .build());
        resetButton.visible = false;
        
        // Save button
        saveButton = this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> {
            // saveEditedImage runs first because it reads the adjustment fields and
            // editingImageIndex, which are reset just below. Edit mode is left whether or not a
            // file was written, including when no slider was moved.
            saveEditedImage();
            // Clean up preview texture
            if (previewTextureId != null) {
                this.minecraft.getTextureManager().release(previewTextureId);
                previewTextureId = null;
            }
            editingImage = false;
            editingImageIndex = -1;
            // Reset values
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            updateButtonVisibility();
        })
                .bounds(buttonX, editStartY + (buttonHeight + spacing) * 5, buttonWidth, buttonHeight)
                .build());
        saveButton.visible = false;
        
        // Back button for edit mode
        backFromEditButton = this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> {
            // Clean up preview texture
            if (previewTextureId != null) {
                this.minecraft.getTextureManager().release(previewTextureId);
                previewTextureId = null;
            }
            // Same exit as Save but without writing a file; the sliders keep their positions until
            // startEditingImage resets them.
            editingImage = false;
            editingImageIndex = -1;
            // Reset values
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            updateButtonVisibility();
        })
                .bounds(buttonX, editStartY + (buttonHeight + spacing) * 6, buttonWidth, buttonHeight)
                .build());
        backFromEditButton.visible = false;
        
        // maxScroll depends on the current width and height, so it is recomputed whenever init
        // runs.
        calculateMaxScroll();
        updateButtonVisibility();
    }

    /**
     * Draws backgrounds, logo and widgets first, then exactly one of four views: the empty-folder
     * message, the editor, the fullscreen viewer, or the grid with its scrollbar. Each of the
     * first three returns early, so the scrollbar appears only with the grid.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int sidebarX = this.width - SIDEBAR_WIDTH;
        
        // Draw background for main area (left side)
        context.fill(0, 0, sidebarX, this.height, 0xCC1A1A1A);
        // Draw background for sidebar (right side)
        context.fill(sidebarX, 0, this.width, this.height, 0xCC1A1A1A);
        
        // Draw vertical divider line
        context.fill(sidebarX, 0, sidebarX + 1, this.height, 0xFF444444);
        
        // Display logo at the top of the sidebar
        int logoWidth = 588; // Original width from logo.png
        int logoHeight = 74; // Original height from logo.png
        // The logo is scaled to about 130 pixels wide, keeping its proportions, so its height
        // comes to about 74 × 130 / 588 ≈ 16. Passing the full image size as both region and
        // texture size maps the whole image onto the scaled rectangle.
        float logoScale = 130.0f / logoWidth; // Scale to fit within sidebar (with padding)
        int scaledLogoWidth = (int) (logoWidth * logoScale);
        int scaledLogoHeight = (int) (logoHeight * logoScale);
        int logoX = sidebarX + (SIDEBAR_WIDTH - scaledLogoWidth) / 2; // Center in sidebar
        int logoY = 10;
        
        if (logoTextureId != null) {
            // Use the texture
            context.blit(
                    RenderPipelines.GUI_TEXTURED,
                    logoTextureId,
                    logoX, logoY,
                    0.0f, 0.0f,
                    scaledLogoWidth, scaledLogoHeight,
                    logoWidth, logoHeight,
                    logoWidth, logoHeight
            );
        }
        
        // Render widgets
        super.extractRenderState(context, mouseX, mouseY, delta);
        
        // Title in main area (centered)
        context.centeredText(this.font, TITLE, this.width / 2, 10, 0xFFFFFFFF);

        // An empty list short-circuits everything else, including edit and view modes, whose
        // indices could not be in range anyway.
        if (this.screenshots.isEmpty()) {
            // Center the message
            context.centeredText(this.font, 
                    Component.literal("No screenshots found."), 
                    this.width / 2, 
                    this.height / 2, 
                    0xFFAAAAAA);
            // Show screenshot directory path
            if (screenshotsDir != null) {
                context.centeredText(this.font,
                        Component.literal(screenshotsDir.toString()),
                        this.width / 2,
                        this.height / 2 + 14,
                        0xFF666666);
            }
            return;
        }

        // Handle edit mode rendering
        if (editingImage && editingImageIndex >= 0 && editingImageIndex < screenshots.size()) {
            // renderEditingImage also rebuilds the preview texture when the sliders have moved, so
            // the preview is refreshed from the render loop rather than from slider callbacks.
            renderEditingImage(context, editingImageIndex, sidebarX);
            
            // Display current values in sidebar
            int infoY = 280;
            // These readouts sit below the last edit button, which ends at y 220, and show two
            // decimals where the slider labels show one.
            context.text(this.font,
                    Component.literal(String.format("B/C: %.2f", (brightnessContrast * 2.0 - 1.0))),
                    sidebarX + 10, infoY, 0xFFFFFFFF);
            context.text(this.font,
                    Component.literal(String.format("Hue: %.0f°", hue * 360.0)),
                    sidebarX + 10, infoY + 15, 0xFFFFFFFF);
            context.text(this.font,
                    Component.literal(String.format("Sat: %.2f", saturation * 2.0)),
                    sidebarX + 10, infoY + 30, 0xFFFFFFFF);
            context.text(this.font,
                    Component.literal(String.format("Light: %.2f", lightness * 2.0)),
                    sidebarX + 10, infoY + 45, 0xFFFFFFFF);
            return;
        }
        
        // Handle fullscreen viewing mode
        if (viewingImage && viewingImageIndex >= 0 && viewingImageIndex < screenshots.size()) {
            renderEnlargedImage(context, viewingImageIndex, sidebarX);
            return;
        }

        // The grid walk is repeated in mouseClicked; both must step x and y identically, or a
        // click would select a different thumbnail from the one drawn there.
        int cols = calculateColumns();
        int startY = 30; // Below title
        int currentX = PADDING;
        int currentY = startY - scrollOffset;
        int currentColIndex = 0;
        int screenshotIndex = 0;

        for (ScreenshotEntry entry : this.screenshots) {
            // Draws only cells that reach below the top edge at 30 and start above height − 40, so
            // a row cut by either edge is still drawn in full.
            if (currentY + THUMBNAIL_HEIGHT > startY && currentY < this.height - 40) {
                // Entries whose image failed to load keep a null texture and are skipped here, but
                // they still take a grid cell because the counters below advance for every entry.
                if (entry.textureId != null) {
                    // Calculate scaled dimensions maintaining aspect ratio
                    float scale = Math.min((float) THUMBNAIL_WIDTH / entry.width, (float) THUMBNAIL_HEIGHT / entry.height);
                    int scaledWidth = Math.max(1, Math.round(entry.width * scale));
                    int scaledHeight = Math.max(1, Math.round(entry.height * scale));
                    int imageX = currentX + (THUMBNAIL_WIDTH - scaledWidth) / 2;
                    int imageY = currentY + (THUMBNAIL_HEIGHT - scaledHeight) / 2;
                    
                    // Draw the thumbnail image
                    context.blit(
                            RenderPipelines.GUI_TEXTURED,
                            entry.textureId,
                            imageX, imageY,
                            0.0f, 0.0f,
                            scaledWidth, scaledHeight,
                            entry.width, entry.height,
                            entry.width, entry.height
                    );
                    
                    // Highlight the selected or hovered thumbnail
                    boolean isSelected = screenshotIndex == selectedIndex;
                    // Hover is tested against the drawn image, while mouseClicked tests the whole
                    // cell, so the letterboxed margins respond to clicks without showing a
                    // highlight.
                    boolean isHovered = mouseX >= imageX && mouseX < imageX + scaledWidth &&
                                       mouseY >= imageY && mouseY < imageY + scaledHeight;
                    
                    if (isSelected) {
                        // Semi-opaque white highlight for selected
                        context.fill(imageX, imageY, imageX + scaledWidth, imageY + scaledHeight, 0x50FFFFFF);
                    } else if (isHovered) {
                        // Fainter white highlight for hovered
                        context.fill(imageX, imageY, imageX + scaledWidth, imageY + scaledHeight, 0x30FFFFFF);
                    }
                    
                    // Draw edit icon for edited images
                    if (entry.path.getFileName().toString().contains("_edited") && editIconTextureId != null) {
                        // Edited copies are recognised only by "_edited" in the file name, the
                        // suffix saveEditedImage adds; the 12-pixel icon sits 2 pixels in from the
                        // image's top-right corner.
                        int iconSize = 12;
                        int iconX = imageX + scaledWidth - iconSize - 2; // 2px padding from right edge
                        int iconY = imageY + 2; // 2px padding from top edge
                        context.blit(
                                RenderPipelines.GUI_TEXTURED,
                                editIconTextureId,
                                iconX, iconY,
                                0.0f, 0.0f,
                                iconSize, iconSize,
                                iconSize, iconSize
                        );
                    }
                }
            }

            // Advances across the row, and after cols cells wraps to the next row starting from
            // PADDING again.
            screenshotIndex++;
            currentColIndex++;
            if (currentColIndex >= cols) {
                currentColIndex = 0;
                currentX = PADDING;
                currentY += THUMBNAIL_HEIGHT + VERTICAL_SPACING;
            } else {
                currentX += THUMBNAIL_WIDTH + SPACING;
            }
        }

        if (maxScroll > 0 && !viewingImage && !editingImage) {
            // Draw scrollbar in the main viewing area (not in sidebar)
            drawScrollbar(context, sidebarX, mouseX, mouseY);
        }
    }

    /**
     * Draws a scrollbar in the main viewing area when there's more content than fits on screen.
     */
    private void drawScrollbar(GuiGraphicsExtractor context, int sidebarX, int mouseX, int mouseY) {
        // Position scrollbar between main area and sidebar
        int scrollbarX = sidebarX - SCROLLBAR_WIDTH - SCROLLBAR_PADDING;
        // The track runs from y 30 to height − 10. The handle's length is the track scaled by
        // height / (maxScroll + height), with a minimum of 20, and its top moves over the
        // remaining track in proportion to scrollOffset / maxScroll. With height 480 and maxScroll
        // 251, the track is 440, the handle (int)(440 × 480 / 731) = 288, and at offset 100 its
        // top is 30 + (int)(152 × 100 / 251) = 90. mouseClicked and mouseDragged repeat this
        // arithmetic.
        int scrollbarStartY = 30; // Same as grid starting position
        int scrollbarEndY = this.height - 10; // Leave space at bottom
        int scrollbarHeight = scrollbarEndY - scrollbarStartY;
        
        // Calculate scrollbar handle size based on visible content ratio
        int totalContentHeight = maxScroll + this.height;
        float visibleRatio = (float) this.height / totalContentHeight;
        int handleHeight = Math.max(20, (int) (scrollbarHeight * visibleRatio));
        
        // Calculate handle position based on scroll offset
        float scrollRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        int handleY = scrollbarStartY + (int) ((scrollbarHeight - handleHeight) * scrollRatio);
        
        // Draw scrollbar track (background)
        context.fill(scrollbarX, scrollbarStartY, scrollbarX + SCROLLBAR_WIDTH, scrollbarEndY, 0x80000000);
        
        // Check if mouse is hovering over scrollbar handle
        boolean hoveringHandle = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                                mouseY >= handleY && mouseY <= handleY + handleHeight;
        
        // Draw scrollbar handle - brightens when hovered or dragging
        int handleColor = draggingScrollbar || hoveringHandle ? 0xFFAAAAAA : 0xFF888888;
        context.fill(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, handleColor);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A positive verticalAmount moves the grid back towards its top: one notch of 1.0
        // subtracts 20 pixels, and the result is clamped to 0..maxScroll. The event is consumed in
        // every mode, though the offset only moves the grid and its scrollbar.
        int scrollAmount = (int) (verticalAmount * 20); // Scroll 20 pixels per wheel notch
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - scrollAmount));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first through super, so sidebar buttons and sliders take priority
        // over the scrollbar and grid handled below.
        double mouseX = event.x();
        double mouseY = event.y();
        
        // First check if mouse is over any widgets (sidebar buttons, sliders)
        if (super.mouseClicked(event, doubleClick)) {
            return true; // Widget handled the click
        }
        
        // Check if clicking on scrollbar (only if no widget handled it)
        if (!doubleClick && !viewingImage && !editingImage && maxScroll > 0) {
            // Rebuilds the same track and handle geometry as drawScrollbar to decide between
            // grabbing the handle and jumping to the clicked point.
            int sidebarX = this.width - SIDEBAR_WIDTH;
            int scrollbarX = sidebarX - SCROLLBAR_WIDTH - SCROLLBAR_PADDING;
            int scrollbarStartY = 30;
            int scrollbarEndY = this.height - 10;
            int scrollbarHeight = scrollbarEndY - scrollbarStartY;
            
            // Check if mouse is within scrollbar track area
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarStartY && mouseY <= scrollbarEndY) {
                
                // Calculate handle position and size
                int totalContentHeight = maxScroll + this.height;
                float visibleRatio = (float) this.height / totalContentHeight;
                int handleHeight = Math.max(20, (int) (scrollbarHeight * visibleRatio));
                float scrollRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
                int handleY = scrollbarStartY + (int) ((scrollbarHeight - handleHeight) * scrollRatio);
                
                // Check if clicking on the handle
                if (mouseY >= handleY && mouseY <= handleY + handleHeight) {
                    // Start dragging
                    draggingScrollbar = true;
                    // Grabbing records the start point so mouseDragged moves the offset relative
                    // to it; the handle does not jump to centre on the cursor.
                    scrollbarDragStartY = (int) mouseY;
                    scrollOffsetAtDragStart = scrollOffset;
                    return true;
                } else {
                    // Jump to clicked position
                    float clickRatio = (float) (mouseY - scrollbarStartY) / scrollbarHeight;
                    // A click on the track away from the handle maps its position along the whole
                    // track to the offset: with a 440-pixel track from y 30 and maxScroll 251, a
                    // click at y 250 gives 220 / 440 = 0.5 and an offset of 125.
                    scrollOffset = Math.max(0, Math.min(maxScroll, (int) (maxScroll * clickRatio)));
                    return true;
                }
            }
        }
        
        // Check if click is on a screenshot thumbnail
        if (!doubleClick) {
            // Clicks the caller flags as double clicks skip this hit test and the scrollbar check
            // above and end in return false; double clicks on a thumbnail are instead detected
            // here from two single clicks on the same index.
            int cols = calculateColumns();
            int startY = 30;
            int currentX = PADDING;
            int currentY = startY - scrollOffset;
            int currentColIndex = 0;

            for (int i = 0; i < this.screenshots.size(); i++) {
                // Uses the drawing loop's visibility test, so cells scrolled fully out of view
                // cannot be hit, while a partly visible cell is hit anywhere within its 140 × 80
                // rectangle.
                if (currentY + THUMBNAIL_HEIGHT > startY && currentY < this.height - 40) {
                    // Check if click is within this thumbnail
                    if (mouseX >= currentX && mouseX < currentX + THUMBNAIL_WIDTH &&
                        mouseY >= currentY && mouseY < currentY + THUMBNAIL_HEIGHT) {
                        
                        // A second click on the same index more than 0 and under 300 milliseconds
                        // after the first opens the viewer; a click on another index, or a later
                        // one, only moves the selection and restarts the timer.
                        long currentTime = System.currentTimeMillis();
                        long timeSinceLastClick = currentTime - lastClickTime;
                        
                        // Check for double-click (same image clicked within delay window)
                        boolean isDoubleClick = (i == lastClickedIndex && 
                                                timeSinceLastClick > 0 && 
                                                timeSinceLastClick < DOUBLE_CLICK_DELAY_MS);
                        
                        if (isDoubleClick) {
                            // Open in fullscreen
                            openFullscreen(i);
                            // Reset click tracking
                            lastClickTime = 0;
                            // Clearing the tracking stops a third quick click from counting as
                            // another double click.
                            lastClickedIndex = -1;
                        } else {
                            // Single click - select the screenshot
                            selectedIndex = i;
                            updateButtonStates();
                            // Update click tracking
                            lastClickTime = currentTime;
                            lastClickedIndex = i;
                        }
                        return true;
                    }
                }

                currentColIndex++;
                if (currentColIndex >= cols) {
                    currentColIndex = 0;
                    currentX = PADDING;
                    currentY += THUMBNAIL_HEIGHT + VERTICAL_SPACING;
                } else {
                    currentX += THUMBNAIL_WIDTH + SPACING;
                }
            }
        }

        return false;
    }
    
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Only a drag that began on the handle moves the offset; other drags go to super so slider
        // drags still reach the widgets.
        if (draggingScrollbar && maxScroll > 0) {
            double mouseY = event.y();
            int scrollbarStartY = 30;
            int scrollbarEndY = this.height - 10;
            int scrollbarHeight = scrollbarEndY - scrollbarStartY;
            
            // Calculate how much the mouse moved since the drag started
            int dragDelta = (int) mouseY - scrollbarDragStartY;
            
            // Calculate handle height for proper scaling
            int totalContentHeight = maxScroll + this.height;
            float visibleRatio = (float) this.height / totalContentHeight;
            int handleHeight = Math.max(20, (int) (scrollbarHeight * visibleRatio));
            
            // Calculate scroll offset based on how much of the scrollbar track we've moved
            int scrollableTrackHeight = scrollbarHeight - handleHeight;
            // The drag distance is taken as a fraction of the track the handle can travel, scaled
            // to maxScroll and added to the offset at grab time. With 152 pixels of travel and
            // maxScroll 251, dragging 38 pixels adds (int)(251 × 0.25) = 62. When the handle is at
            // least as long as the track there is no travel, and the offset is left alone.
            if (scrollableTrackHeight > 0) {
                float scrollDelta = (float) dragDelta / scrollableTrackHeight;
                int newScrollOffset = scrollOffsetAtDragStart + (int) (maxScroll * scrollDelta);
                scrollOffset = Math.max(0, Math.min(maxScroll, newScrollOffset));
            }
            
            return true;
        }
        
        return super.mouseDragged(event, deltaX, deltaY);
    }
    
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release during a scrollbar drag ends the drag and is consumed, so a widget under the
        // cursor does not also receive it.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Shared entry point for the Open button and a double click; an out-of-range index is ignored.
     */
    private void openFullscreen(int index) {
        if (index >= 0 && index < screenshots.size()) {
            viewingImage = true;
            viewingImageIndex = index;
            updateButtonVisibility();
        }
    }

    /**
     * Every edit session starts at neutral adjustments with the old preview released. The
     * lastPreview values are not reset, so if the previous session ended off neutral, the first
     * frame builds a neutral preview instead of drawing the stored texture.
     */
    private void startEditingImage(int index) {
        if (index >= 0 && index < screenshots.size()) {
            editingImage = true;
            editingImageIndex = index;
            // Start from default adjustment values
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            // Reset slider positions
            brightnessContrastSlider.resetValue(0.5);
            hueSlider.resetValue(0.0);
            saturationSlider.resetValue(0.5);
            lightnessSlider.resetValue(0.5);
            // Clear preview cache
            if (previewTextureId != null) {
                this.minecraft.getTextureManager().release(previewTextureId);
                previewTextureId = null;
            }
            updateButtonVisibility();
        }
    }

    /**
     * Fits the image into the main area minus 20 pixels on each side and 50 above and below,
     * centred in that area. The adjusted preview is rebuilt here, inside rendering, from the file
     * on disk whenever a slider has moved more than 0.01 since the last build, so each such frame
     * costs a file read and a full pixel pass.
     */
    private void renderEditingImage(GuiGraphicsExtractor context, int index, int sidebarX) {
        ScreenshotEntry entry = screenshots.get(index);
        if (entry.textureId == null) return;

        int availableWidth = sidebarX - 40;
        int availableHeight = this.height - 100;

        // Calculate scaled dimensions maintaining aspect ratio
        float scale = Math.min((float) availableWidth / entry.width, (float) availableHeight / entry.height);
        int scaledWidth = Math.max(1, Math.round(entry.width * scale));
        int scaledHeight = Math.max(1, Math.round(entry.height * scale));
        
        // Center the image
        int imageX = (sidebarX - scaledWidth) / 2;
        int imageY = (this.height - scaledHeight) / 2;

        // Apply color correction
        // Check if we need to regenerate the preview
        boolean valuesChanged = Math.abs(lastPreviewBC - brightnessContrast) > 0.01 ||
                               Math.abs(lastPreviewHue - hue) > 0.01 ||
                               Math.abs(lastPreviewSat - saturation) > 0.01 ||
                               Math.abs(lastPreviewLight - lightness) > 0.01;
        
        if (valuesChanged) {
            // Values changed, regenerate preview
            if (previewTextureId != null) {
                this.minecraft.getTextureManager().release(previewTextureId);
                previewTextureId = null;
            }
            
            // Generate new preview texture with current adjustments
            try {
                // The preview starts from the original file rather than from the registered
                // thumbnail texture.
                InputStream stream = Files.newInputStream(entry.path);
                NativeImage originalImage = NativeImage.read(stream);
                stream.close();
                
                // Downscale for performance if too large
                NativeImage workingImage = originalImage;
                // Images larger than 1280 × 720 are shrunk with nearest-neighbour sampling before
                // adjustment. A 1920 × 1080 source gives a factor of 0.667 and a 1280 × 720
                // working image; destination x 3 reads source x (int)(3 / 0.667) = 4.
                if (originalImage.getWidth() > 1280 || originalImage.getHeight() > 720) {
                    float scaleFactor = Math.min(1280.0f / originalImage.getWidth(), 720.0f / originalImage.getHeight());
                    int scaledW = (int)(originalImage.getWidth() * scaleFactor);
                    int scaledH = (int)(originalImage.getHeight() * scaleFactor);
                    workingImage = new NativeImage(scaledW, scaledH, false);
                    
                    int[] pixels = originalImage.makePixelArray();
                    for (int y = 0; y < scaledH; y++) {
                        for (int x = 0; x < scaledW; x++) {
                            int srcX = (int)(x / scaleFactor);
                            int srcY = (int)(y / scaleFactor);
                            int srcIndex = srcY * originalImage.getWidth() + srcX;
                            int color = pixels[srcIndex];
                            // makePixelArray yields ARGB-packed ints while setPixelABGR takes
                            // ABGR, so red and blue swap places when repacking.
                            int a = (color >> 24) & 0xFF;
                            int r = (color >> 16) & 0xFF;
                            int g = (color >> 8) & 0xFF;
                            int b = color & 0xFF;
                            int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                            workingImage.setPixelABGR(x, y, abgr);
                        }
                    }
                    // The full-size source is closed only on this branch; otherwise workingImage
                    // is the source itself and is closed below after the effects pass.
                    originalImage.close();
                }
                
                // applyEffectsToImage returns a new image, so the working copy can be closed, and
                // the result is handed to the DynamicTexture.
                NativeImage preview = applyEffectsToImage(workingImage);
                workingImage.close();
                
                // A time-based path gives each rebuilt preview its own identifier; the previous
                // one was already released above.
                previewTextureId = Identifier.fromNamespaceAndPath("miroro", "preview_" + System.currentTimeMillis());
                this.minecraft.getTextureManager().register(previewTextureId, new DynamicTexture(() -> "preview_texture", preview));
                
                // The values are recorded only after a successful build, so a failed read leaves
                // them unchanged and the next frame tries again.
                lastPreviewBC = brightnessContrast;
                lastPreviewHue = hue;
                lastPreviewSat = saturation;
                lastPreviewLight = lightness;
            } catch (IOException e) {
                MiroRo.LOGGER.error("Failed to create preview texture", e);
            }
        }
        
        // Draw the image (use preview if available, otherwise original)
        Identifier textureToDraw = (previewTextureId != null) ? previewTextureId : entry.textureId;
        // The preview may be smaller than entry.width × entry.height after downscaling; because
        // those values are passed as both region and texture size, the whole texture is stretched
        // over the same rectangle either way.
        context.blit(
                RenderPipelines.GUI_TEXTURED,
                textureToDraw,
                imageX, imageY,
                0.0f, 0.0f,
                scaledWidth, scaledHeight,
                entry.width, entry.height,
                entry.width, entry.height
        );
    }


    /**
     * Same fit as the editor, but centred with 40 pixels taken from the height so the Back button
     * fits under the image. With a 704-wide main area, height 480 and a 1920 × 1080 image, the
     * space is 664 × 380 and the scale min(0.346, 0.352) = 0.346, giving about 664 × 374 placed at
     * y of about (480 − 374 − 40) / 2 = 33.
     */
    private void renderEnlargedImage(GuiGraphicsExtractor context, int index, int sidebarX) {
        ScreenshotEntry entry = screenshots.get(index);
        if (entry.textureId == null) return;

        int availableWidth = sidebarX - 40;
        int availableHeight = this.height - 100;

        // Calculate scaled dimensions maintaining aspect ratio
        float scale = Math.min((float) availableWidth / entry.width, (float) availableHeight / entry.height);
        int scaledWidth = Math.max(1, Math.round(entry.width * scale));
        int scaledHeight = Math.max(1, Math.round(entry.height * scale));
        
        // Center the image
        int imageX = (sidebarX - scaledWidth) / 2;
        int imageY = (this.height - scaledHeight - 40) / 2;

        // Draw enlarged image
        context.blit(
                RenderPipelines.GUI_TEXTURED,
                entry.textureId,
                imageX, imageY,
                0.0f, 0.0f,
                scaledWidth, scaledHeight,
                entry.width, entry.height,
                entry.width, entry.height
        );

        // Position back button at bottom right of image
        if (backButton != null) {
            int backButtonWidth = 80;
            int backButtonHeight = 22;
            // The button's right edge sits 10 pixels inside the image's right edge and its top 10
            // pixels below the image; it is repositioned every frame, so it follows the image when
            // the window size changes.
            int backButtonX = imageX + scaledWidth - backButtonWidth - 10; // 10px padding from right
            int backButtonY = imageY + scaledHeight + 10; // 10px padding below image
            backButton.setPosition(backButtonX, backButtonY);
            backButton.setWidth(backButtonWidth);
        }
    }

    private void openFileLocation() {
        // Launches explorer.exe with the screenshots folder; if the process cannot be started, the
        // IOException is logged and nothing else happens.
        try {
            // Use Windows Explorer to open the folder (works on Windows)
            String command = "explorer.exe \"" + screenshotsDir.toString() + "\"";
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to open file location", e);
        }
    }

    /**
     * Enables Open, Edit and Delete only for a selection still inside the list; the null checks
     * let this run before init has built the buttons.
     */
    private void updateButtonStates() {
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < screenshots.size();
        if (openButton != null) {
            openButton.active = hasSelection;
        }
        if (editButton != null) {
            editButton.active = hasSelection;
        }
        if (deleteButton != null) {
            deleteButton.active = hasSelection;
        }
    }

    /**
     * Sets visibility for the edit controls, the viewer's Back button and the grid's Open, Edit
     * and Delete buttons; editing is checked first, so it wins if both mode flags are set. It ends
     * with updateButtonStates so the grid buttons' active state matches the selection on return to
     * the grid.
     */
    private void updateButtonVisibility() {
        if (editingImage) {
            // Edit mode: show edit controls, hide others
            if (openButton != null) openButton.visible = false;
            if (editButton != null) editButton.visible = false;
            if (deleteButton != null) deleteButton.visible = false;
            if (backButton != null) backButton.visible = false;
            if (brightnessContrastSlider != null) brightnessContrastSlider.visible = true;
            if (hueSlider != null) hueSlider.visible = true;
            if (saturationSlider != null) saturationSlider.visible = true;
            if (lightnessSlider != null) lightnessSlider.visible = true;
            if (resetButton != null) resetButton.visible = true;
            if (saveButton != null) saveButton.visible = true;
            if (backFromEditButton != null) backFromEditButton.visible = true;
        } else if (viewingImage) {
            // Fullscreen mode: show back button, hide others
            if (openButton != null) openButton.visible = false;
            if (editButton != null) editButton.visible = false;
            if (deleteButton != null) deleteButton.visible = false;
            if (backButton != null) backButton.visible = true;
            if (brightnessContrastSlider != null) brightnessContrastSlider.visible = false;
            if (hueSlider != null) hueSlider.visible = false;
            if (saturationSlider != null) saturationSlider.visible = false;
            if (lightnessSlider != null) lightnessSlider.visible = false;
            if (resetButton != null) resetButton.visible = false;
            if (saveButton != null) saveButton.visible = false;
            if (backFromEditButton != null) backFromEditButton.visible = false;
        } else {
            // Normal mode: show open, edit, delete buttons, hide back button
            if (openButton != null) openButton.visible = true;
            if (editButton != null) editButton.visible = true;
            if (deleteButton != null) deleteButton.visible = true;
            if (backButton != null) backButton.visible = false;
            if (brightnessContrastSlider != null) brightnessContrastSlider.visible = false;
            if (hueSlider != null) hueSlider.visible = false;
            if (saturationSlider != null) saturationSlider.visible = false;
            if (lightnessSlider != null) lightnessSlider.visible = false;
            if (resetButton != null) resetButton.visible = false;
            if (saveButton != null) saveButton.visible = false;
            if (backFromEditButton != null) backFromEditButton.visible = false;
        }
        updateButtonStates();
    }

    /**
     * Writes an adjusted copy next to the original and inserts it into the list just after it.
     * Nothing is written when every adjustment is within 0.001 of neutral.
     */
    private void saveEditedImage() {
        if (editingImageIndex < 0 || editingImageIndex >= screenshots.size()) return;

        // Check if any changes were made (values differ from their defaults)
        boolean hasChanges = Math.abs(brightnessContrast - 0.5) > 0.001 || 
                            Math.abs(hue) > 0.001 ||
                            Math.abs(saturation - 0.5) > 0.001 ||
                            Math.abs(lightness - 0.5) > 0.001;
        
        if (!hasChanges) {
            // No changes made, don't save
            return;
        }

        ScreenshotEntry entry = screenshots.get(editingImageIndex);
        // The source is read again from disk at full resolution, so the saved copy is not limited
        // by the 1280 × 720 preview downscale.
        try (InputStream stream = Files.newInputStream(entry.path)) {
            // Load original image
            NativeImage originalImage = NativeImage.read(stream);

            // Apply adjustments to create edited image
            NativeImage editedImage = applyEffectsToImage(originalImage);

            // Close original
            originalImage.close();

            // Generate new filename with "_edited" suffix
            String originalFileName = entry.path.getFileName().toString();
            // The name is split at its last dot; loaded entries end in .png, .jpg or .jpeg because
            // of isImage, and saved entries reuse such an extension, so a dot is present.
            String fileNameWithoutExt = originalFileName.substring(0, originalFileName.lastIndexOf('.'));
            String extension = originalFileName.substring(originalFileName.lastIndexOf('.'));
            
            // Find a unique filename if needed
            Path newPath;
            // Tries name_edited.ext first, then name_edited_2.ext, name_edited_3.ext and so on
            // until a free name is found; editing an already edited file appends another suffix,
            // as in shot_edited_edited.png.
            int counter = 1;
            do {
                String newFileName = fileNameWithoutExt + "_edited" + (counter > 1 ? "_" + counter : "") + extension;
                newPath = entry.path.getParent().resolve(newFileName);
                counter++;
            } while (Files.exists(newPath));

            // Save edited image
            editedImage.writeToFile(newPath);
            Path finalNewPath = newPath; // For lambda

            // Create new entry for the edited image
            ScreenshotEntry newEntry = new ScreenshotEntry(finalNewPath);
            // The edited image becomes the new entry's texture instead of being closed, so the new
            // thumbnail needs no reload from disk; the timestamp in its identifier keeps it apart
            // from identifiers built from the path hash alone.
            newEntry.width = editedImage.getWidth();
            newEntry.height = editedImage.getHeight();
            newEntry.texture = new DynamicTexture(() -> "miroro_thumbnail_" + finalNewPath.getFileName(), editedImage);
            newEntry.textureId = Identifier.fromNamespaceAndPath("miroro",
                    "thumbnail/" + Math.abs(finalNewPath.toString().hashCode()) + "_" + System.currentTimeMillis());
            this.minecraft.getTextureManager().register(newEntry.textureId, newEntry.texture);

            // Add to list at the position after the edited image
            screenshots.add(editingImageIndex + 1, newEntry);

            // Select the new image
            selectedIndex = editingImageIndex + 1;
            // Inserting shifts every later entry down by one; the new entry is selected, and
            // maxScroll grows if the extra cell starts a new row.
            calculateMaxScroll();
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to save edited image", e);
        }
    }

    /**
     * The file is deleted before the list changes; if deletion throws, the entry, its texture and
     * the selection stay as they were. On success the selection is cleared rather than moved to
     * the neighbour that slides into this slot.
     */
    private void deleteScreenshot(int index) {
        if (index < 0 || index >= screenshots.size()) return;

        ScreenshotEntry entry = screenshots.get(index);
        try {
            Files.deleteIfExists(entry.path);
            if (entry.texture != null) {
                entry.texture.close();
            }
            screenshots.remove(index);
            selectedIndex = -1;
            updateButtonStates();
            calculateMaxScroll();
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to delete screenshot", e);
        }
    }

    /**
     * Replaces this screen with a confirmation prompt quoting the current count, and does nothing
     * while the list is empty. Both answers return to a fresh gallery instance whose constructor
     * rereads the folder; on Yes that instance is shown first and then deletes every file in its
     * own freshly loaded list.
     */
    private void showDeleteAllConfirmation() {
        if (this.minecraft != null && !screenshots.isEmpty()) {
            this.minecraft.setScreen(new ConfirmScreen(
                    result -> {
                        if (result) {
                            // Delete was confirmed, open a fresh screen instance
                            ScreenshotGalleryScreen newScreen = new ScreenshotGalleryScreen();
                            this.minecraft.setScreen(newScreen);
                            // Delete after setting new screen so it refreshes properly
                            newScreen.deleteAllScreenshots();
                        } else {
                            // Delete was cancelled, just reopen (already refreshes)
                            this.minecraft.setScreen(new ScreenshotGalleryScreen());
                        }
                    },
                    Component.literal("Delete All Screenshots"),
                    Component.literal("Are you sure you want to delete all " + screenshots.size() + " screenshots?"),
                    Component.literal("Yes"),
                    Component.literal("No")
            ));
        }
    }

    /**
     * Deletes files in list order and closes each texture; if one deletion throws, the loop stops,
     * files already removed stay removed, and the list is not cleared.
     */
    private void deleteAllScreenshots() {
        if (screenshots.isEmpty()) return;
        
        try {
            // Delete all screenshot files
            for (ScreenshotEntry entry : screenshots) {
                Files.deleteIfExists(entry.path);
                if (entry.texture != null) {
                    entry.texture.close();
                }
            }
            
            // Clear the list
            screenshots.clear();
            selectedIndex = -1;
            updateButtonStates();
            calculateMaxScroll();
            
            MiroRo.LOGGER.info("Deleted all screenshots");
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to delete all screenshots", e);
        }
    }

    /**
     * Closes every entry texture and releases the logo, edit icon and preview identifiers.
     * Clearing the static identifiers makes init register them again if the same instance is shown
     * once more.
     */
    @Override
    public void removed() {
        for (ScreenshotEntry entry : this.screenshots) {
            if (entry.texture != null) {
                entry.texture.close();
            }
        }
        // Clean up static textures
        if (logoTextureId != null) {
            this.minecraft.getTextureManager().release(logoTextureId);
            logoTextureId = null;
        }
        if (editIconTextureId != null) {
            this.minecraft.getTextureManager().release(editIconTextureId);
            editIconTextureId = null;
        }
        if (previewTextureId != null) {
            this.minecraft.getTextureManager().release(previewTextureId);
            previewTextureId = null;
        }
    }

    /**
     * Lists only regular files whose names end in .png, .jpg or .jpeg in any letter case, sorted
     * newest first by modification time. A missing folder or a listing failure leaves the list
     * empty, and thumbnails that fail to load are still added, without a texture.
     */
    private void loadScreenshotList() {
        this.screenshots.clear();
        this.screenshotsDir = Services.getPlatform().getGameDir().resolve("screenshots");
        if (!Files.isDirectory(this.screenshotsDir)) {
            return;
        }

        try (Stream<Path> stream = Files.list(this.screenshotsDir)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> isImage(path.getFileName().toString()))
                    .sorted(Comparator.comparingLong(this::lastModified).reversed())
                    .forEach(path -> {
                        ScreenshotEntry entry = new ScreenshotEntry(path);
                        loadThumbnail(entry);
                        this.screenshots.add(entry);
                    });
        } catch (IOException exception) {
            MiroRo.LOGGER.warn("Failed to list screenshots", exception);
        }
    }

    /**
     * Decodes the whole file at full size, keeps it as the entry's texture and records its
     * dimensions for layout. The identifier comes from the path's hash code, so reloading the same
     * file yields the same identifier. On a read failure the entry keeps width and height 0 and a
     * null texture, and the drawing code checks the texture before dividing by them.
     */
    private void loadThumbnail(ScreenshotEntry entry) {
        try (InputStream stream = Files.newInputStream(entry.path)) {
            NativeImage image = NativeImage.read(stream);
            entry.width = image.getWidth();
            entry.height = image.getHeight();
            MiroRo.LOGGER.info("Loaded image: {} ({}x{})", entry.path.getFileName(), entry.width, entry.height);
            entry.texture = new DynamicTexture(() -> "miroro_thumbnail_" + entry.path.getFileName(), image);
            entry.textureId = Identifier.fromNamespaceAndPath("miroro",
                    "thumbnail/" + Math.abs(entry.path.toString().hashCode()));
            if (this.minecraft != null) {
                this.minecraft.getTextureManager().register(entry.textureId, entry.texture);
                MiroRo.LOGGER.info("Registered texture: {}", entry.textureId);
            }
        } catch (IOException exception) {
            MiroRo.LOGGER.warn("Failed to load thumbnail {}", entry.path, exception);
        }
    }

    /**
     * Total grid height is rows × 83 minus one trailing gap, compared against a visible band from
     * 30 to height − 40. With 30 screenshots in 4 columns: 8 rows, 8 × 83 − 3 = 661; at height 480
     * the band is 410, so maxScroll is 251. The current offset is pulled back inside the new
     * range, which matters after deletions or a resize.
     */
    private void calculateMaxScroll() {
        int cols = calculateColumns();
        int rows = (int) Math.ceil((double) this.screenshots.size() / cols);
        int totalHeight = rows * (THUMBNAIL_HEIGHT + VERTICAL_SPACING) - VERTICAL_SPACING;
        int visibleHeight = this.height - 30 - 40; // Account for button area
        this.maxScroll = Math.max(0, totalHeight - visibleHeight);
        this.scrollOffset = Math.min(this.scrollOffset, this.maxScroll);
    }

    /**
     * Matches by extension only, lower-casing with the root locale so names convert the same way
     * under any default locale.
     */
    private boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    /**
     * One screenshot file and its loaded texture; width and height are the decoded image's pixel
     * size and stay 0 when decoding failed.
     */
    private static class ScreenshotEntry {
        final Path path;
        Identifier textureId;
        DynamicTexture texture;
        int width;
        int height;

        ScreenshotEntry(Path path) {
            this.path = path;
        }
    }

    /**
     * Applies all color correction effects to an image and returns a new NativeImage.
     * This method is non-destructive and creates a copy of the input image.
     * 
     * @param sourceImage The original image to adjust
     * @return A new NativeImage with all color correction applied
     * @throws IOException If image processing fails
     */
    private NativeImage applyEffectsToImage(NativeImage sourceImage) throws IOException {
        // Get pixel array for processing
        int[] pixels = sourceImage.makePixelArray();
        // Runs a brightness multiply and then, only when any HSL slider is off neutral, a hue
        // shift plus saturation and lightness multiplies in HSL space, writing into a new image of
        // the same size; the source is left unchanged, and both callers close it afterwards.
        NativeImage editedImage = new NativeImage(
                sourceImage.getWidth(), sourceImage.getHeight(), false);
        
        // Convert slider values to actual adjustment values
        float bcMultiplier = (float) brightnessContrast * 2.0f; // 0.0 to 2.0
        // Each 0..1 field is mapped to its working range; 0.5 on the multiplier sliders gives 1.0
        // and 0 on hue gives no shift, the neutral values the change checks elsewhere compare
        // against.
        float hueShift = (float) hue * 360.0f; // 0 to 360 degrees
        float satMultiplier = (float) saturation * 2.0f; // 0.0 to 2.0
        float lightMultiplier = (float) lightness * 2.0f; // 0.0 to 2.0
        // Only run the HSL conversion when any HSL slider is off its default
        boolean hasHSL = Math.abs(hue) > 0.001 || Math.abs(saturation - 0.5) > 0.001 || Math.abs(lightness - 0.5) > 0.001;
        
        // Apply adjustments to each pixel
        for (int y = 0; y < sourceImage.getHeight(); y++) {
            for (int x = 0; x < sourceImage.getWidth(); x++) {
                int index = y * sourceImage.getWidth() + x;
                int color = pixels[index];
                
                // Extract ARGB components
                int a = (color >> 24) & 0xFF;
                // Alpha passes through unchanged. Brightness/contrast then multiplies each channel
                // and clamps to 0..255: at 1.5 a red of 200 gives 300, clamped to 255, and at 0
                // the pixel turns black.
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                
                // Apply brightness/contrast
                r = Math.min(255, Math.max(0, (int) (r * bcMultiplier)));
                g = Math.min(255, Math.max(0, (int) (g * bcMultiplier)));
                b = Math.min(255, Math.max(0, (int) (b * bcMultiplier)));
                
                // Convert to HSL for hue, saturation, and lightness adjustments
                if (hasHSL) {
                    float[] hsl = rgbToHsl(r, g, b);
                    
                    // Adjust hue
                    hsl[0] = (hsl[0] + hueShift) % 360.0f;
                    // The modulo and this correction keep the hue in 0..360: 300 + 90 gives 30,
                    // and a full 360-degree shift gives back the original hue.
                    if (hsl[0] < 0) hsl[0] += 360.0f;
                    
                    // Adjust saturation (multiplier 1.0 = no change)
                    hsl[1] = Math.min(1.0f, Math.max(0.0f, hsl[1] * satMultiplier));
                    
                    // Adjust lightness (multiplier 1.0 = no change)
                    hsl[2] = Math.min(1.0f, Math.max(0.0f, hsl[2] * lightMultiplier));
                    
                    // Convert back to RGB
                    int[] rgb = hslToRgb(hsl[0], hsl[1], hsl[2]);
                    r = rgb[0];
                    g = rgb[1];
                    b = rgb[2];
                }
                
                // Set the edited pixel in ABGR order for setPixelABGR
                int newColor = (a << 24) | (b << 16) | (g << 8) | r;
                // Repacked as ABGR for setPixelABGR, swapping red and blue relative to the source
                // array.
                editedImage.setPixelABGR(x, y, newColor);
            }
        }
        
        return editedImage;
    }
    
    /**
     * Converts RGB color to HSL color space.
     * 
     * @param r Red component (0-255)
     * @param g Green component (0-255)
     * @param b Blue component (0-255)
     * @return Array of [hue (0-360), saturation (0-1), lightness (0-1)]
     */
    private float[] rgbToHsl(int r, int g, int b) {
        // Lightness is the mean of the largest and smallest channel, saturation is the spread
        // divided by a lightness-dependent range, and hue comes from whichever channel is largest.
        // Pure red gives [0, 1, 0.5]; pure blue gives ((0 − 0) / 1 + 4) / 6 = 0.667, so hue 240.
        // Grays have no spread and return hue 0 and saturation 0, and adding 6 when green is below
        // blue keeps a red-dominant hue positive.
        float rf = r / 255.0f;
        float gf = g / 255.0f;
        float bf = b / 255.0f;
        
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;
        
        float h = 0, s = 0, l = (max + min) / 2.0f;
        
        if (delta != 0) {
            s = l > 0.5f ? delta / (2.0f - max - min) : delta / (max + min);
            
            if (max == rf) {
                h = ((gf - bf) / delta + (gf < bf ? 6 : 0)) / 6.0f;
            } else if (max == gf) {
                h = ((bf - rf) / delta + 2.0f) / 6.0f;
            } else {
                h = ((rf - gf) / delta + 4.0f) / 6.0f;
            }
        }
        
        return new float[]{h * 360.0f, s, l};
    }
    
    /**
     * Converts HSL color space to RGB.
     * 
     * @param h Hue (0-360)
     * @param s Saturation (0-1)
     * @param l Lightness (0-1)
     * @return Array of [r, g, b] in 0-255 range
     */
    private int[] hslToRgb(float h, float s, float l) {
        // Builds chroma c, an intermediate x and an offset m, picks the channel order from the
        // 60-degree sector of h and adds m. For hue 240, saturation 1, lightness 0.5: c = 1, x =
        // 0, m = 0, and the 240–300 sector gives (0, 0, 255). A hue outside 0..360 matches no
        // sector and yields a gray of value m.
        float c = (1.0f - Math.abs(2.0f * l - 1.0f)) * s;
        float x = c * (1.0f - Math.abs((h / 60.0f) % 2.0f - 1.0f));
        float m = l - c / 2.0f;
        
        float r = 0, g = 0, b = 0;
        
        if (h >= 0 && h < 60) {
            r = c; g = x; b = 0;
        } else if (h >= 60 && h < 120) {
            r = x; g = c; b = 0;
        } else if (h >= 120 && h < 180) {
            r = 0; g = c; b = x;
        } else if (h >= 180 && h < 240) {
            r = 0; g = x; b = c;
        } else if (h >= 240 && h < 300) {
            r = x; g = 0; b = c;
        } else if (h >= 300 && h < 360) {
            r = c; g = 0; b = x;
        }
        
        // Channels are truncated, not rounded, and clamped to 0..255: 0.999 × 255 = 254.7 gives
        // 254.
        return new int[]{
            Math.min(255, Math.max(0, (int) ((r + m) * 255))),
            Math.min(255, Math.max(0, (int) ((g + m) * 255))),
            Math.min(255, Math.max(0, (int) ((b + m) * 255)))
        };
    }

    /**
     * Unreadable timestamps count as 0, which puts those files last in the newest-first order.
     */
    private long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return 0L;
        }
    }
}
