/*
 * Widget that reports a fixed preferred width and height to layouts.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class FixedSizeWidget extends Widget{
	private float width;
	private float height;
	
	public FixedSizeWidget(float width, float height) {
		super();
		this.width = width;
		this.height = height;
	}
	
	/**
	 * invalidateHierarchy makes parent layouts ask again for the new preferred width; height has
	 * no matching setter.
	 */
	public void setPrefWidth(float w) {
		this.width = w;
		invalidateHierarchy();
	};
	
	@Override
	public float getPrefHeight () {
		return height;
	}

	@Override
	public float getPrefWidth () {
		return width;
	}
	
	
}
