/*
 * Adds a small square button to the pause menu that opens the screenshot gallery, with a PNG icon
 * drawn over it. When the menu initializes, the icon is loaded from the mod's resources and
 * registered as a texture once, and then the button is placed left of the main button column.
 * After each render pass, the icon is drawn over the button if both the button and the texture
 * exist.
 */
package com.miroro.client.mixin;

import com.mojang.blaze3d.platform.NativeImage;
import com.miroro.MiroRo;
import com.miroro.client.screen.ScreenshotGalleryScreen;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class GameMenuScreenMixin extends Screen {
    /**
     * Shared by every pause menu instance, so the texture is registered once and reused whenever
     * the menu reopens; stays null if loading failed.
     */
    @Unique
    private static Identifier iconTextureId = null;
    /**
     * Set before loading starts, so a missing or unreadable icon is tried only once; later calls
     * return early and no icon is drawn.
     */
    @Unique
    private static boolean iconRegistered = false;

    @Unique
    private Button galleryButton;

    protected GameMenuScreenMixin(Component title) {
        super(title);
    }

    @Unique
    private void ensureIconRegistered() {
        if (iconRegistered) return;
        iconRegistered = true;
        try {
            InputStream is = MiroRo.class.getClassLoader().getResourceAsStream("assets/miroro/icon.png");
            if (is != null) {
                NativeImage image = NativeImage.read(is);
                is.close();
                iconTextureId = Identifier.fromNamespaceAndPath("miroro", "dynamic_icon_pause");
                this.minecraft.getTextureManager().register(iconTextureId,
                    new DynamicTexture(() -> "miroro_icon_pause", image));
                MiroRo.LOGGER.info("Registered pause screen icon texture: {}", iconTextureId);
            } else {
                MiroRo.LOGGER.error("Icon texture not found via classloader (pause screen)");
            }
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to load icon texture (pause screen)", e);
        }
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void addGalleryButton(CallbackInfo ci) {
        ensureIconRegistered();

        // Icon-only button next to the left of the main pause menu block (20px)
        final int SIZE = 20;
        final int GAP = 4;
        // Example: with width 480, x = 240 - 102 - 20 - 4 = 114, leaving a 4px gap before the
        // column's left edge at 138.
        int x = this.width / 2 - 102 - SIZE - GAP; // 4px gap from main block left edge
        // Integer division applies: with height 270, y = 67 + 48 - 40 = 75.
        int y = this.height / 4 + 48 - 40; // center alignment roughly aligned with top buttons
        
        // The click replaces the pause menu with a new gallery screen and is skipped if the client
        // reference is null.
        this.galleryButton = this.addRenderableWidget(Button.builder(Component.literal("\ud83d\udcf7"), button -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new ScreenshotGalleryScreen());
            }
        }).bounds(x, y, SIZE, SIZE).build());
    }

    /**
     * Runs at RETURN so the icon is drawn after the screen's own content, on top of the button.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void renderIconOverButton(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Draw our PNG icon over the button in the correct GUI pass
        if (this.galleryButton != null && iconTextureId != null) {
            int textureSize = 16;
            int offset = 2;
            // The 16px icon at a 2px offset sits centered in the 20px button: 2 + 16 + 2 = 20.
            int iconX = this.galleryButton.getX() + offset;
            int iconY = this.galleryButton.getY() + offset;
            context.blit(RenderPipelines.GUI_TEXTURED, iconTextureId, iconX, iconY, 0.0f, 0.0f, textureSize, textureSize, textureSize, textureSize);
        }
    }
}
