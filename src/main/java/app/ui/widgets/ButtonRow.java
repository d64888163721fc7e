/*
 * A horizontal row widget whose preferred size is the sum of its visible children's widths plus
 * padding and spacing, with the tallest child's height as its height. computeSize caches both
 * values until invalidate marks them stale, and getPrefWidth and getPrefHeight recompute them only
 * when they are stale. layout places each visible child from padLeft rightwards, all at the same
 * bottom offset. Buttons added through addButton also join one ButtonGroup, and checkButton checks
 * a button by its index in that group.
 */
package app.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

// Lays out its visible children left to right; the added buttons share one ButtonGroup.
public class ButtonRow extends WidgetGroup {

    private float contentWidth, contentHeight;
    private float spacing;
    private float padTop;
    private float padLeft;
    private float padBottom;
    private float padRight;
    /**
     * Starts true so that the first preferred-size query runs computeSize.
     */
    private boolean sizeInvalid = true;
    private ButtonGroup buttonGroup = new ButtonGroup();

    private void computeSize () {
        sizeInvalid = false;
        Array<Actor> children = getChildren();
        int n = children.size;
        int visibleCount = 0;
        for (int i = 0; i < n; i++)
            if (children.get(i).isVisible()) visibleCount++;
        // Spacing only falls between visible children, so three visible children with spacing 4
        // add 8.
        contentWidth = (padLeft + padRight) + spacing * (visibleCount-1);
        contentHeight = 0;
        for (int i = 0; i < n; i++) {
            Actor child = children.get(i);
            if (!child.isVisible()) continue;
            // Layout children report their preferred size, while plain actors fall back to their
            // current size.
            if (child instanceof Layout) {
                Layout layout = (Layout)child;
                contentWidth += layout.getPrefWidth();
                contentHeight = Math.max(contentHeight, layout.getPrefHeight());
            } else {
                contentWidth += child.getWidth();
                contentHeight = Math.max(contentHeight, child.getHeight());
            }
        }

        contentHeight += (padTop + padBottom);
        // Rounds to whole pixels. layout also rounds each child's bounds.
        contentWidth = Math.round(contentWidth);
        contentHeight = Math.round(contentHeight);
    }

    public void addButton(Button button) {
        addActor(button);
        buttonGroup.add(button);
    }

    public void checkButton(int index) {
        // An index outside the group's range is ignored and leaves every button unchanged.
        if (index < buttonGroup.getButtons().size && index >= 0) {
            Button button = (Button) buttonGroup.getButtons().get(index);
            button.setChecked(true);
        }
    }

    @Override
    public float getPrefHeight() {
        if (sizeInvalid) computeSize();
        return contentHeight;
    }

    @Override
    public float getPrefWidth() {
        if (sizeInvalid) computeSize();
        return contentWidth;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The flag is set after the superclass call, and the next preferred-size query recomputes
        // the cached values.
        sizeInvalid = true;
    }

    @Override
    public void layout() {
        float spacing = this.spacing, padBottom = this.padBottom;
        float availableHeight = getHeight() - padTop - padBottom;

        float x = padLeft;

        Array<Actor> children = getChildren();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = children.get(i);
            if(!child.isVisible()) continue;

            float width, height;
            Layout childlt = null;
            if (child instanceof Layout) {
                childlt = (Layout)child;
                // The preferred height is clamped to the space left after padding, but never below
                // the child's minimum: pref 50, available 40, min 30 gives 40.
                height = Math.max(Math.min(childlt.getPrefHeight(), availableHeight), childlt.getMinHeight());
                float maxHeight = childlt.getMaxHeight();
                // A max height of zero or less means no cap.
                if (maxHeight > 0 && height > maxHeight) height = maxHeight;
                width = childlt.getPrefWidth();
            } else {
                width = child.getWidth();
                height = child.getHeight();
            }

            // Every child sits at padBottom, so the children line up along the bottom edge.
            child.setBounds(Math.round(x), Math.round(padBottom), Math.round(width), Math.round(height));
            // Advances by the unrounded width, so rounding errors do not build up along the row.
            x += width + spacing;

            // Lets the child lay itself out at its new bounds.
            if (childlt != null) childlt.validate();
        }
    }
}
