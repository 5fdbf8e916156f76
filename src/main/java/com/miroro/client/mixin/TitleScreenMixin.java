/*
 * Adds an icon button to the title screen that opens the screenshot gallery. It follows the same
 * steps as the pause menu hook, with its own texture id and position. On init, the bundled PNG is
 * read once and registered as a DynamicTexture, and then the button is added left of the main
 * buttons. After each render, the icon is drawn over that button when both exist.
 */
package com.miroro.client.mixin;

import com.mojang.blaze3d.platform.NativeImage;
import com.miroro.MiroRo;
import com.miroro.client.screen.ScreenshotGalleryScreen;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin extends Screen {
    /**
     * Static, so the texture persists across title screen instances and re-inits; null means the
     * icon could not be loaded.
     */
    @Unique
    private static Identifier iconTextureId = null;
    /**
     * Flipped before the load attempt, so a failed load is never retried during this run.
     */
    @Unique
    private static boolean iconRegistered = false;

    @Unique
    private Button galleryButton;

    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Unique
    private void ensureIconRegistered() {
        if (iconRegistered) return;
        iconRegistered = true;
        try {
            // getResourceAsStream returns null when the file is absent, which leads to the error
            // branch instead of an exception.
            InputStream is = MiroRo.class.getClassLoader().getResourceAsStream("assets/miroro/icon.png");
            if (is != null) {
                NativeImage image = NativeImage.read(is);
                is.close();
                // Uses an id distinct from the pause menu's, so each screen registers its own copy
                // of the same image.
                iconTextureId = Identifier.fromNamespaceAndPath("miroro", "dynamic_icon_title");
                this.minecraft.getTextureManager().register(iconTextureId,
                    new DynamicTexture(() -> "miroro_icon_title", image));
                MiroRo.LOGGER.info("Registered title screen icon texture: {}", iconTextureId);
            } else {
                MiroRo.LOGGER.error("Icon texture not found via classloader (title screen)");
            }
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to load icon texture (title screen)", e);
        }
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void addGalleryIconButton(CallbackInfo ci) {
        ensureIconRegistered();

        // Icon-only button to the left of the larger main block (20px)
        final int SIZE = 20;
        final int GAP = 4;
        // Example: with width 480, x = 240 - 100 - 20 - 4 = 116, four pixels left of the column
        // edge at 120.
        int x = this.width / 2 - 100 - SIZE - GAP; // 4px gap from main block left edge
        // With height 270, y = 67 + 48 = 115, the same top as the first main button.
        int y = this.height / 4 + 48; // align with main buttons top
        
        // Keeping the button in a field lets the render hook read its position each frame.
        this.galleryButton = this.addRenderableWidget(Button.builder(Component.literal("\ud83d\udcf7"), button -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new ScreenshotGalleryScreen());
            }
        }).bounds(x, y, SIZE, SIZE).build());
    }

    /**
     * Hooked at RETURN so the icon overlays the already drawn button.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void renderIconOverButton(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Draw our PNG icon over the button in the correct GUI pass
        if (this.galleryButton != null && iconTextureId != null) {
            int textureSize = 16;
            int offset = 2; // Slight offset to center it nicely on the 20px button
            // The 2px offset on each side centers the 16px icon inside the 20px button.
            int iconX = this.galleryButton.getX() + offset;
            int iconY = this.galleryButton.getY() + offset;
            context.blit(RenderPipelines.GUI_TEXTURED, iconTextureId, iconX, iconY, 0.0f, 0.0f, textureSize, textureSize, textureSize, textureSize);
        }
    }
}
