/*
 * Draws the battle progress strip: a line, a wave label, one dot per stage, a player avatar that
 * slides along the dots, a boss avatar at the far end, and a speed-up toggle with its multiplier
 * and a buff icon row beside it. refresh() is the full update: it places the dots with
 * setDotCount, positions the avatar, syncs the speed button with GameState.flagZ and the dragon
 * upgrade table, then calls refreshLabels. updateProgress relies on the dotStep value left by the
 * last setDotCount call. layout() publishes the player avatar's centre through GameConfig2 for
 * other code to read.
 */
package app.ui.widgets;

import app.data.table.AvatarTable;
import app.data.table.EggUpgradeTable;
import app.data.table.UnitTable;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.artifact.BattleState;
import app.reincarnation.GameHud;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.DropGenerator;
import game.skill.GameUtil;
import ui.touch.PressableButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class BattleSpeedBar extends Table 
{
	/**
	 * Small framed avatar holder: a skin background with an image scaled to fit inside a 2 px
	 * padding, whose drawable can be swapped later.
	 */
	private class AvatarSlot extends Table {
		Image avatarImage;	
		
		public AvatarSlot() {
			Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
			
			setBackground(skin.getDrawable("pb_avatar_bg"));
			avatarImage = new Image(skin.getDrawable("avatar_player"), Scaling.fit);
			add(avatarImage).expand().center().pad(2);
		}
		
		public void setDrawable(Drawable d) {
			avatarImage.setDrawable(d);
		}
	}
	
	Label waveLabel;
	Label countLabel;
	
	PressableButton speedCheckBox;
	AvatarSlot playerAvatar, dragonAvatar;
	Array<Image> dots;
	Label multiplierLabel;
	
	float dotStep;
	
	GameHud controller;
	
	BuffIconRow progressBar;
	
	public BattleSpeedBar(GameHud controller) {
		this.controller = controller;
		buildUi();
	}
	
	private void buildUi() {
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = fontAssets.getSkin();
		Label.LabelStyle style = new Label.LabelStyle(fontAssets.getSkillFont(), Color.WHITE);
		
		HorizontalGroup labelGroup = new HorizontalGroup();
		labelGroup.space(10);
		
		waveLabel = new Label(GameUtil.getText("text_wave"), style);
		waveLabel.setFontScale(0.7f);
		labelGroup.addActor(waveLabel);
		countLabel = new Label("1/10", style);
		countLabel.setFontScale(0.7f);
		labelGroup.addActor(countLabel);	
		
		Image line = new Image(skin.getDrawable("progress_line"));
		add(line).expandX().center().pad(25, 40, 20, 40).height(5);
		row();
		add(labelGroup).expandX().left().padLeft(10);
		
		// dots
		dots = new Array<Image>();
		// Twelve dots are built once at a fixed 70 px spacing; setDotCount later re-spaces them
		// and hides any beyond the stage count.
		for (int i = 0; i < 12; i++) {
			Image dot = new Image(skin.getDrawable("pb_dot1"));
			dot.setPosition(i * 70 + 20, 40);
			dot.pack();
			addActor(dot);
			dots.add(dot);
		}
	
		// boss avatar
		dragonAvatar = new AvatarSlot();
		dragonAvatar.setSize(30, 30);
		SpriteDrawable phoenixAvatar = new SpriteDrawable(skin.getSprite("avatar_dragon_water"));
		phoenixAvatar.getSprite().setFlip(true, false);
		dragonAvatar.setDrawable(phoenixAvatar);
		dragonAvatar.setBackground(skin.getDrawable("boss_bg"));
		UiUtils.normalizeDrawable(dragonAvatar.getBackground());
		// Sits at x 501, just past the 500 cap that updateProgress puts on the player avatar, so
		// the player never slides over the boss.
		dragonAvatar.setPosition(501, 35);
		addActor(dragonAvatar);
		
		// avatar player
		playerAvatar = new AvatarSlot();
		// Transform is enabled and the origin centred so the scale actions in pulse() grow the
		// avatar about its middle.
		playerAvatar.setTransform(true);
		playerAvatar.setSize(30, 30);
		playerAvatar.setOrigin(playerAvatar.getWidth() / 2 , playerAvatar.getHeight() / 2);
		playerAvatar.setPosition(0, 35);
		addActor(playerAvatar);	
			
		// speedup button	
		speedCheckBox = new PressableButton(skin.getDrawable("speedup2x_normal"));
		speedCheckBox.getStyle().checked = skin.getDrawable("speedup2x_ing");
		
		speedCheckBox.pack();
		speedCheckBox.setPosition(110, -15);
		speedCheckBox.addListener(speedClickListener);
		addActor(speedCheckBox);
		
		multiplierLabel = new Label("1.2", new Label.LabelStyle(fontAssets.getTipFont(), Color.WHITE));
		multiplierLabel.pack();
		// Untouchable and parented to the button, so taps on the number still reach the button and
		// the label moves with it.
		multiplierLabel.setTouchable(Touchable.disabled);
		multiplierLabel.setPosition(44, 20);
		speedCheckBox.addActor(multiplierLabel);
		
		progressBar = new BuffIconRow();
		progressBar.setSize(160, 28);
		// Placed 10 px right of the speed button; refreshLabels repeats this after moving the
		// button.
		progressBar.setPosition( speedCheckBox.getX() + speedCheckBox.getWidth() + 10, 0);
		addActor(progressBar);
	}

	
	/**
	 * Moves the player avatar to the dot for the current stage plus a fractional offset incr, and
	 * fills every dot up to that stage.
	 */
	public void updateProgress(float incr) 
	{			
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);		
		
		// Example: dotStep 38, progress 3, incr 0.5 gives 56 * 2.5 + 14 = 154; progress 1 with
		// incr 0 gives 14, and the result never passes 500.
		playerAvatar.setX( Math.min((dotStep + 18)* Math.max(battleState.progress - 1 + incr, 0) + 14, 500) );
		invalidateHierarchy();

		
		FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);		
		
		Skin skin = fontAssets.getSkin();
		
		// Truncation means dots 0..ii are filled; with progress 3 and incr 0.5, ii is 2 and three
		// dots turn to pb_dot2.
		int ii = (int)Math.max(battleState.progress - 1 + incr, 0);
		for (int i = 0, n = dots.size; i < n; i++) {
			dots.get(i).setDrawable(skin.getDrawable(i <= ii ? "pb_dot2" : "pb_dot1"));
		}
	}
	
	/**
	 * Spreads the first count dots evenly across the bar's width, keeping a 20 px margin on each
	 * side, and stores the gap in dotStep.
	 */
	public void setDotCount(int count) 
	{
		// With count 0 or 1 the divisor below would be zero or negative, so dots and dotStep stay
		// as they were.
		if (count <= 1) {
			return;
		}
		
		float dotSize = 18;
		// Example: width 560 and count 10 give (560 - 40 - 180) / 9 = 37.8, so dot 9 starts at 9 *
		// 55.8 + 20 = 522 and ends at 540.
		dotStep = (getWidth() - 40 - count * dotSize) / (count - 1);
		
		for (int i = 0, n = dots.size; i < n; i++) {
			Image dot = dots.get(i);
			// Hidden dots keep their old positions; only visibility changes.
			if (i >= count) {
				dot.setVisible(false);
			}
			else {
				dot.setVisible(true);
				dot.setPosition(i * (dotStep + dotSize) + 20, 40);
			}
		}
	}
	
	/**
	 * Switches between the wave counter and the challenge display, then lines the speed button and
	 * buff row up to match.
	 */
	public void refreshLabels() 
	{						
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);		
		
		// Level 102 hides both wave labels, lets the controller show the DropGenerator level
		// instead, and slides the button left into the freed space.
		if (battleState.levelData.id == 102) {
			waveLabel.setVisible(false);
			countLabel.setVisible(false);
			
			controller.showChallengeWave(ServiceLocator.get().getInstance(DropGenerator.class).getLevel());
			speedCheckBox.setPosition(20, -15);
		} else {
			waveLabel.setVisible(true);
			countLabel.setVisible(true);
			// Example: progress 3 with a stage limit of 10 shows "3/10".
			countLabel.setText(String.format("%d/%d", battleState.progress, battleState.getStageLimit() ));
			speedCheckBox.setPosition(110, -15);
		}

		// Runs after either branch so the buff row always trails the button's new x.
		progressBar.setPosition( speedCheckBox.getX() + speedCheckBox.getWidth() + 10, 0);
	}
	
	/**
	 * Rebuilds the whole bar from BattleState and PlayerProfile; sub-steps run in order because
	 * updateProgress needs the dotStep that setDotCount sets.
	 */
	public void refresh() 
	{		
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);		
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		
		// refresh avatar
		int unitId = battleState.bossId;
		
		// A boss id of 0 means no boss avatar is shown for this battle.
		if (unitId == 0) {
			dragonAvatar.setVisible(false);
		} else {
			Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();	
			
			// stage is 1-based, so stage 1 reads bossLevels[0] as the boss level passed to
			// findUnit.
			int stageValue = battleState.levelData.bossLevels[battleState.stage - 1];
			
			UnitTable.UnitInfo boss = profile.bosses.findUnit(unitId, stageValue);
			AvatarTable.AvatarInfo avatarData = profile.resources.getAvatar(boss.resId);			
			
			dragonAvatar.setDrawable(skin.getDrawable(avatarData.avatar));		
			dragonAvatar.setVisible(true);				
		}
		
		// refresh dots
		setDotCount(battleState.getStageLimit());
		// An unfinished battle puts the avatar at the start position; a finished one places it at
		// the current progress dot.
		if (!battleState.finished) {
			playerAvatar.setX(10);
		} else {
			updateProgress(0);
		}
		
		// refresh speedup button
		// Level 0 is the egg not yet hatched: its row (the nest levels the egg from it) gives no
		// speed, so it counts as no entry.
		int dragonLevel = profile.playerData.colorDragonLevel.get();
		// Dragon level 0 skips the table lookup and falls through to the preview branch.
		EggUpgradeTable.EggUpgradeEntry landUpgrade = dragonLevel > 0 ? profile.colorDragons.findById(dragonLevel) : null;
		if (landUpgrade != null) {
			GameScreen gameWorld = ServiceLocator.get().getInstance(GameScreen.class);
			// Reapplies the stored toggle, so the time scale becomes speedUp when flagZ is on and
			// 1 otherwise.
			gameWorld.setTimeScale(GameState.flagZ ? landUpgrade.speedUp : 1);
			
			speedCheckBox.setChecked(GameState.flagZ);
			multiplierLabel.setText(String.valueOf(landUpgrade.speedUp));				
			multiplierLabel.setColor(GameState.flagZ ? Color.valueOf("3bd1ff") : Color.WHITE);
		} else {
			// Without an owned dragon level the label previews the level-1 multiplier and the
			// button's checked state is left alone.
			EggUpgradeTable.EggUpgradeEntry firstUpgrade = profile.colorDragons.findById(1);
			multiplierLabel.setText(String.valueOf(firstUpgrade.speedUp));	
		}
		
		// info labels
		refreshLabels();
		progressBar.refreshIcons();
		
		invalidateHierarchy();
	}
	
	/**
	 * Plays a short 1.3x bounce on the player avatar and flashes the badge on the controller's
	 * left panel.
	 */
	public void pulse() 
	{
		// Clearing first stops repeated pulses from stacking, and the leading scaleTo(1, 1)
		// restarts from normal size.
		playerAvatar.clearActions();
		playerAvatar.addAction(Actions.sequence(
				Actions.scaleTo(1, 1),
				Actions.scaleTo(1.3f, 1.3f, 0.2f, Interpolation.pow5Out),
				Actions.scaleTo(1, 1, 0.2f, Interpolation.pow5Out)		
				));
		
		controller.getLeftPanel().flashBadge();		
	}
	
	/**
	 * Handles taps on the speed button; with a dragon upgrade it toggles speed, without one it
	 * runs a one-time trial flow.
	 */
	ClickListener speedClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {			
			// Acts only when this listener is attached to the speed button itself.
			if (event.getListenerActor() == speedCheckBox) {
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);				
				int dragonLevel = profile.playerData.colorDragonLevel.get();
				EggUpgradeTable.EggUpgradeEntry landUpgrade = dragonLevel > 0 ? profile.colorDragons.findById(dragonLevel) : null;
				GameScreen gameWorld = ServiceLocator.get().getInstance(GameScreen.class);
				
				if (landUpgrade != null) {
					BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
										
					// toggle speed up
					GameState.flagZ = speedCheckBox.isChecked();
					multiplierLabel.setColor(GameState.flagZ ? Color.valueOf("3bd1ff") : Color.WHITE);
					
					// While battleState.isSpecialActive() is true, only the flag and colour change
					// and the time scale is left untouched.
					if (!battleState.isSpecialActive()) {
						if (speedCheckBox.isChecked() && landUpgrade != null) {
							gameWorld.setTimeScale(landUpgrade.speedUp);
						} else {
							gameWorld.setTimeScale(1);
						}							
					}
				} else {
					// đã bật accelerate 1 lần
					if (profile.playerData.tryCooldown) {
						// button chưa bật, tắt ở đây
						speedCheckBox.setChecked(false);
						// đang tăng tốc độ
						if (gameWorld.getTimeScale() > 1.4f) {
							// cancel
							gameWorld.setTimeScale(1);
							GameState.flagZ = false;
							multiplierLabel.setColor(Color.WHITE);								
						}
						// Once the trial has been used, any trial speed (1.6, above the 1.4
						// threshold) is cancelled and the buff panel opens instead.
						controller.getGameScreen().getApp().getDialogs().showBattleBuffPanel();
					}
					else {
						// button chưa bật, sẽ được handle trong callback
						speedCheckBox.setChecked(false);
						// The button stays unchecked until the alert's Runnable runs; that
						// callback turns on the trial unless a special state is active.
						controller.getGameScreen().getApp().getDialogs().showAlert(GameUtil.getText("tip_try_accelerate_once"), new Runnable() {
							public void run () {
								BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);									
								if (!battleState.isSpecialActive()) {
									profile.playerData.tryCooldown = true;
									// turn on here!
									speedCheckBox.setChecked(true);
									GameState.flagZ = true;
									multiplierLabel.setColor(Color.valueOf("3bd1ff"));
									// The trial uses a fixed 1.6 scale, since no upgrade entry
									// exists to supply a multiplier.
									gameWorld.setTimeScale(1.6f);
								}
							}});
					}
				}
			}
		}
	};

	/**
	 * super.layout() runs first so the avatar bounds read below reflect the finished layout.
	 */
	@Override
	public void layout() {
		super.layout();
		
		// cập nhật bar center
		Rectangle barRect = UiUtils.getBounds(playerAvatar);
		// The centre is the middle of the rectangle from UiUtils.getBounds, e.g. x 100 and width
		// 30 give 115.
		GameConfig2.barCenterX = barRect.x + barRect.width / 2;
		GameConfig2.barCenterY = barRect.y + barRect.height / 2;
	}
}
