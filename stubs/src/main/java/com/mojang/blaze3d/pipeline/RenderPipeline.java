package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for the game's render pipeline; the stand-in renderer has only the one that draws
 * textured GUI quads, so this carries nothing.
 */
public final class RenderPipeline {
}
