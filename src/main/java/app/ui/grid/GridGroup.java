/*
 * Lays its children out in a fixed rows-by-columns grid of equal cells. Each cell is sized from
 * the group's current size, minus padding and spacing. The preferred size is cached and rebuilt
 * after invalidate: the largest child times the cell count, plus padding and spacing. Visible
 * children take cells in child order, left to right, from the top row down. Each child is either
 * stretched to its cell or centred in it at its preferred size.
 */
package app.ui.grid;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class GridGroup extends WidgetGroup {

	private int rows = 3, columns = 3;
	private float prefWidth, prefHeight;
	/**
	 * dirty marks the cached preferred size as stale. It starts true so the first query computes
	 * it.
	 */
	private boolean dirty = true, fill;
	private float hSpacing, vSpacing;
	private float padTop, padLeft, padBottom, padRight;
	private Drawable background;
	
	public GridGroup(int rows, int columns) {
		// fill defaults to false, so children are centred rather than stretched.
		this(rows, columns, false);
	}
	
	/** 
     * @param top the top padding.
     * @param left the left padding.
     * @param bottom the bottom padding.
     * @param right the right padding.
     */
    public void setPadding (float top, float left, float bottom, float right) {
        this.padTop = top;
        this.padLeft = left;
        this.padRight = right;
        this.padBottom = bottom;
    }
	
	public int getCellCount() {
		return rows * columns;
	}
	
    protected void computeSize () {
        this.dirty = false;
        // Every child counts here, including invisible ones that layout skips.
        Array<Actor> children = getChildren();
        int n = children.size;
        float maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < n; i++) {
            Actor child = children.get(i);

            float width, height;
            if (child instanceof Layout) {
                Layout layout = (Layout)child;
                width = layout.getPrefWidth();
                height = layout.getPrefHeight();
            } else {
                width = child.getWidth();
                height = child.getHeight();
            }

            maxWidth = Math.max(maxWidth, width);
            maxHeight = Math.max(maxHeight, height);
        }
        // Example: 3 columns, 2 rows, largest child 40x30, padding 5 on every side, spacing 4
        // across and 2 down. Width is 40*3+10+2*4 = 138 and height is 30*2+10+1*2 = 72.
        prefWidth = maxWidth * columns + padLeft + padRight + (columns - 1) * hSpacing;
        prefHeight = maxHeight * rows + padBottom + padTop + (rows - 1) * vSpacing;
    }
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (background != null) {
			// Fills the group's full bounds before the children draw, so they appear on top of it.
			background.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		super.draw(batch, parentAlpha);
	}

	public int getColumns() {
		return columns;
	}

	@Override
	public float getPrefHeight() {
        if (dirty) computeSize();
        return prefHeight;
    }
    
    @Override
    public float getPrefWidth() {
        if (dirty) computeSize();
        return prefWidth;
    }

    @Override
	public void invalidate() {
		super.invalidate();
		// Clears the cached size as well, so the next preferred-size query measures the children
		// again.
		dirty = true;
    }
    
	@Override
	public void layout() {
		Array<Actor> children = getChildren();
		int n = children.size;
		float width = getWidth(), height = getHeight();
		// Cell size is the space left after padding and gaps, shared evenly. At width 138 with the
		// numbers above, (138-10-8)/3 gives 40.
		float nsx = (width - padLeft - padRight - (columns - 1) * hSpacing) / columns;
		float nsy = (height - padBottom - padTop - (rows - 1) * vSpacing) / rows;
		for (int i = 0, idx = 0; i < n; i++) {
			Actor child = children.get(i);
			// A hidden child does not consume a cell, because idx only advances for visible
			// children.
			if (!child.isVisible()) continue;

			float prefWidth, prefHeight;
            if (child instanceof Layout) {
                Layout layout = (Layout)child;
                prefWidth = layout.getPrefWidth();
                prefHeight = layout.getPrefHeight();
            } else {
                prefWidth = child.getWidth();
                prefHeight = child.getHeight();
            }

			// cells are filled from the top row down
			float col = idx % columns;
			// Scene2d y grows upward, so the row index is flipped. With 3 rows, idx 0 gets row 2,
			// the highest cell. Once idx reaches rows*columns, row goes negative and the child is
			// placed below the grid.
			float row = rows - 1 - (idx / columns);

			// Example: column 2 with nsx 40, padding 5 and spacing 4 starts at 5+80+8 = 93.
			float spaceX = padLeft + col * nsx + col * hSpacing;
			float spaceY = padBottom + row * nsy + row * vSpacing;

			if (fill) {
				child.setBounds(spaceX, spaceY, nsx, nsy);
			} else if (prefWidth > nsx || prefHeight > nsy) {
                child.setBounds(spaceX, spaceY, nsx, nsy);
            } else {
            	// Centres the child in its cell. A 30-wide child in a 40-wide cell is shifted
            	// right by (40-30)*0.5 = 5.
            	child.setBounds(spaceX + (nsx - prefWidth) * 0.5f, spaceY + (nsy - prefHeight) * 0.5f, prefWidth, prefHeight);
            }
			idx++;
		}
	}

	public GridGroup(int rows, int columns, boolean fill) {
		super();
		setGrid(rows, columns);
		this.fill = fill;
	}

	public void setSpacing(float hSpacing, float vSpacing) {
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
    }

	public void setGrid(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}
}
