package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's slider: a press or drag sets the value, 0 to 1, from the pointer's x
 * over the slider's width, then asks the subclass to apply it and relabel.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event) {
        setValueFromMouse(event.x());
    }

    @Override
    public void onDrag(MouseButtonEvent event, double deltaX, double deltaY) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        value = Math.max(0.0, Math.min(1.0, (mouseX - getX()) / width));
        applyValue();
        updateMessage();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        int handleX = getX() + (int) (value * (width - 8));
        context.fill(handleX, getY(), handleX + 8, getY() + height, 0x80FFFFFF);
    }
}
