package net.minecraft.client.input;

/**
 * Stand-in for the game's mouse button event: the pointer's position in GUI coordinates.
 */
public record MouseButtonEvent(double x, double y) {
}
