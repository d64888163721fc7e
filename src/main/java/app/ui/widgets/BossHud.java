/*
 * Shows a boss panel with a name, a level line, an HP bar with a current/max label, and a framed
 * avatar. The boss is always read from GameState.cardSlot2 rather than passed in, so refreshTarget
 * has any effect only after that slot is set. refreshTarget loads the avatar and name from the
 * entity's hero state and then calls updateHealth, which can also be called alone whenever HP
 * changes. Hiding only toggles the visibility of the inner panel, while updateHp turns back on any
 * parts that setHidden switched off.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.GameState;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.reincarnation.GameHud;
import game.skill.GameUtil;
import game.state.HeroState;
import app.data.table.AvatarTable;
import ecs.Entity;
import app.components.HealthComponent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.mappers.HealthMapper;

import di.ServiceLocator;

public class BossHud extends Table {

	/**
	 * The only child of this table; every show and hide call acts on it, not on the outer table.
	 */
	BossInfo	bossInfo;

	public BossHud(GameHud screen) {
		buildLayout();
	}

	private void buildLayout() {
		bossInfo = new BossInfo();
		// Expand and fill give the panel all remaining space, inset by 75 pixels on the left and 6
		// on the right.
		add(bossInfo).expand().fill().pad(0, 75, 0, 6);
	}

	public void hideBoss() {
		bossInfo.setVisible(false);
	}

	public void hideBossOnDeath() {
		bossInfo.setVisible(false);
	}
	
	/**
	 * Does nothing when the slot is empty, so whatever was shown before stays. Needs a hero state
	 * in GameBindings.fxDefs with companion stats, and an avatar entry for their resId.
	 */
	public void refreshTarget() {
		Entity target = GameState.cardSlot2;
		if (target != null) {
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
			Skin skin = asset.getSkin();
			HeroState state = GameBindings.fxDefs.get(target);
			AvatarTable.AvatarInfo avatarInfo = playerProfile.resources.getAvatar(state.companionStats.resId);
			
			// Made visible before the new data is set, so a panel hidden by hideBoss comes back
			// showing this boss.
			bossInfo.setVisible(true);
			bossInfo.avatar.setDrawable(skin.getDrawable(avatarInfo.avatar));
			bossInfo.nameLabel.setText(GameUtil.getText(state.companionStats.name));
			updateHealth();
		}
	}

	/**
	 * Skips a null entity and one whose id is -1; otherwise HP is read fresh from its health
	 * component on each call.
	 */
	public void updateHealth() {
		Entity target = GameState.cardSlot2;
		if (target != null && target.id != -1) {
			HealthComponent monsterHp = HealthMapper.resolve(GameState.cardSlot2);
			bossInfo.updateHp(monsterHp.currentHp, monsterHp.maxHp);
		}
	}

	/**
	 * Two columns: a right-aligned stack of name, level and HP bar, then a 78-pixel avatar cell;
	 * the HP label sits outside the cell layout.
	 */
	private class BossInfo extends Table {

		Label	nameLabel;
		Label	levelLabel;
		ProgressBar	hpBar;
		BossAvatar	avatar;
		boolean	hidden;
		Label	hpLabel;

		public BossInfo() {
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = asset.getSkin();
			Table infoPanel = new Table();
			infoPanel.add(nameLabel = new Label("Kingkong", new Label.LabelStyle(asset.getSkillFont(), Color.WHITE)))
					.right();
			nameLabel.setFontScale(0.7f);
			infoPanel.row();
			infoPanel.add(levelLabel = new Label("Lv.1", new Label.LabelStyle(asset.getSkillFont(), Color.WHITE)))
					.right();
			levelLabel.setFontScale(0.7f);
			infoPanel.row();
			infoPanel.add(hpBar = GameUtil.createHpBar("hpbg", "hpbg_alien")).expandX().fillX();
			// A random value from 0 to 100 fills the bar only until updateHp sets the real
			// percentage.
			hpBar.setValue(MathUtils.random(100));
			add(infoPanel).expandX().fillX();
			add(avatar = new BossAvatar()).padLeft(10).size(78);
			avatar.setFrameBackground(skin.newDrawable("boss_bg"));
			
			hpLabel = new Label("1000/2000", new Label.LabelStyle(asset.getSysFontSmall(), Color.WHITE));
			hpLabel.setSize(155, 20);
			hpLabel.setAlignment(Align.left);
			hpLabel.setPosition(10, 9);
			// Added with addActor, so table layout ignores it; its fixed size and its position of
			// (10, 9) are relative to this table's bottom-left corner.
			addActor(hpLabel);
		}

		/**
		 * The name label and the frame background stay visible in both states; only the HP text,
		 * bar, level and portrait image are toggled.
		 */
		public void setHidden(boolean hidden) {
			this.hidden = hidden;
			if (this.hidden) {
				hpLabel.setVisible(false);
				hpBar.setVisible(false);
				levelLabel.setVisible(false);
				avatar.setImageVisible(false);
			} else {
				hpLabel.setVisible(true);
				hpBar.setVisible(true);
				levelLabel.setVisible(true);
				avatar.setImageVisible(true);
			}
		}

		/**
		 * Both values are truncated to long for the label, and the bar gets a percentage: hp
		 * 1234.7 of 2000 shows "1234/2000" and sets the bar to about 61.7.
		 */
		public void updateHp(float hp, float maxHp) {
			if (hidden) {
				setHidden(false);
			}
			hpLabel.setText(String.format("%d/%d", (long) hp, (long) maxHp));
			hpBar.setValue(hp / maxHp * 100);
		}
	}

	/**
	 * A framed portrait: the frame is this table's background, and the image sits 2 pixels inside
	 * it, scaled to fit.
	 */
	private class BossAvatar extends Table {
		Image	image;

		public BossAvatar() {
			ServiceLocator.get().getInstance(FontAssets.class).getSkin();
			add(image = new Image()).expand().center().pad(2);
			image.setScaling(Scaling.fit);
		}

		public void setFrameBackground(Drawable drawableUp) {
			setBackground(drawableUp);
		}

		public void setDrawable(Drawable drawable) {
			image.setDrawable(drawable);
		}

		public void setImageVisible(boolean visibled) {
			image.setVisible(visibled);
		}
	}
}
