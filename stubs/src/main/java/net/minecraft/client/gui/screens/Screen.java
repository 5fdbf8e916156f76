package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's screen: holds its widgets, draws them, and hands the mouse to them. A
 * press goes to the first visible, active widget under the pointer; drags and the release go
 * to the widget that took the press.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget pressed;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = this.minecraft.font;
    }

    /**
     * Sizes the screen and builds its widgets anew.
     */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.children.clear();
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : children) {
            if (widget.visible) {
                widget.extractRenderState(context, mouseX, mouseY, delta);
            }
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : children) {
            if (widget.visible && widget.active && widget.isMouseOver(event.x(), event.y())) {
                pressed = widget;
                widget.onClick(event);
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (pressed == null) {
            return false;
        }
        pressed.onDrag(event, deltaX, deltaY);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean handled = pressed != null;
        pressed = null;
        return handled;
    }

    /**
     * This stub always ignores scrolling, whereas the game passes it to the widget under the
     * pointer.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }
}
