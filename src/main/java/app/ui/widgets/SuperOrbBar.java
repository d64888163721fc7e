/*
 * A progress bar with a left-aligned label layered on top of it inside a Stack, which sizes both
 * children to the stack. setProgress moves the bar and setLabelText replaces the text; the two are
 * independent.
 */
package app.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import app.assets.FontAssets;
import di.ServiceLocator;
import game.skill.GameUtil;

/**
 * 终极球的进度条。
 *
 */
public class SuperOrbBar extends Stack {
	ProgressBar progressBar;
	Label label;

	public SuperOrbBar() {
		FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
		fontAssets.getSkin();
		progressBar = GameUtil.createProgressBar("super_orb_bg_out", "super_orb_bg_in");
		progressBar.setValue(50);
		// The track and the filled part get the same minimum height of 35, so the fill matches the
		// track. A zero left width on the track starts the fill at the bar's left edge.
		progressBar.getStyle().background.setMinHeight(35);
		progressBar.getStyle().knobBefore.setMinHeight(35);
		progressBar.getStyle().background.setLeftWidth(0);
		progressBar.getStyle().background.setRightWidth(1);
		add(progressBar);
		add(label = new Label(" +200%", fontAssets.getLabelStyle()));
		label.setFontScale(.8f);
		label.setColor(Color.valueOf("ffcb21"));
		label.setAlignment(Align.left);
		// This second call overrides the 0.8 scale set above, so the label renders at 0.7.
		label.setFontScale(.7f);
	}

	public void setLabelText(String s) {
		label.setText(s);
	}

	public void setProgress(float progress) {
		progressBar.setValue(progress);
	}
}
