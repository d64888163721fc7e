/*
 * Shows the details of one badge: its icon, its name, the owning pet's name, two effect lines and
 * one action button. The constructor builds the widgets once. setBadge fills them for a given
 * badge and chooses the button's look and text. setBadge must run before the button is clicked,
 * because the click listener reads the stored badge. A click hides the dialog. If the player does
 * not own the badge at that moment, it then asks the PopupManager to show the vestige dialog.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import game.skill.GameUtil;

public class BadgeDetailDialog extends BaseConfirmDialog {

	TouchTextButton actionButton;
	Label effectLabel1;
	Label effectLabel2;
	Label effectDescLabel;
	Label ownerLabel;
	Label ownerNameLabel;
	Label effectTitleLabel;

	Drawable upDrawable;
	Drawable challengeDrawable;
	Image badgeIcon;

	/**
	 * Set by setBadge and read again on each click, so the ownership check uses the badge shown at
	 * the time of the click.
	 */
	PetSkillTable.SkillEntry badge;
	PopupManager app;

	/**
	 * One listener is attached to actionButton. It compares the listener actor so that it reacts
	 * only to that button.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor clickActor = event.getListenerActor();
			if (clickActor == actionButton) {
				hide();

				PlayerProfile playerProfile = di.ServiceLocator.getContainer().getInstance(PlayerProfile.class);
				// Ownership is checked again here rather than stored from setBadge, so a badge
				// gained while the dialog is open leads only to the hide.
				if (!playerProfile.playerData.hasBadge(badge.skillId)) {
					app.showVestigeDialog();
				}
			}
		}
	};

	public BadgeDetailDialog(PopupManager app) {
		super(app.getSkin());

		this.app = app;
		buildLayout();
	}

	private void buildLayout() {
		FontAssets fontAssets = di.ServiceLocator.getContainer().getInstance(FontAssets.class);

		Table content = new Table();

		Table badgeIconFrame = new Table();
		Drawable bgDrawable = Assets.newDrawable("frame_bg3");
		UiUtils.prepareDrawable(bgDrawable);
		badgeIconFrame.setBackground(bgDrawable);
		// The starting drawable is only a placeholder; setBadge replaces it with the badge's own
		// icon.
		badgeIconFrame.add(badgeIcon = new Image(Assets.getDrawable("badge_ic_watson"), Scaling.fit)).padLeft(20);

		Table ownerBar = new Table();
		ownerBar.defaults().space(10);
		bgDrawable = Assets.newDrawable("hpdmg_bg");
		UiUtils.prepareDrawable(bgDrawable);
		ownerBar.setBackground(bgDrawable);
		// defaults() returns the same cell each time, so these settings add to the space(10) set
		// above instead of replacing it.
		ownerBar.defaults().expandX().left().padLeft(40);

		ownerBar.add(ownerLabel = new Label("", fontAssets.getLabelStyle()));
		ownerLabel.setFontScale(0.9f);

		ownerBar.row();

		ownerBar.add(ownerNameLabel = new Label("", fontAssets.getLabelStyle()));
		ownerNameLabel.setFontScale(0.9f);
		ownerNameLabel.setColor(Color.valueOf("303422"));

		badgeIconFrame.add(ownerBar).expand().fill().pad(15, 10, 15, 20);

		Table effectBar = new Table();
		bgDrawable = Assets.newDrawable("frame_bg1");
		UiUtils.prepareDrawable(bgDrawable);
		effectBar.setBackground(bgDrawable);
		effectBar.defaults().space(10).expandX().left().padLeft(5);
		effectBar.pad(30);

		effectBar.add(effectTitleLabel = new Label(GameUtil.getText("text_badge_effect"), fontAssets.getLabelStyle())).padTop(10);
		effectTitleLabel.setFontScale(0.8f);
		effectBar.row();
		effectBar.add(effectLabel1 = new Label("", fontAssets.getLabelStyle()));
		effectBar.row();
		effectBar.add(effectLabel2 = new Label("", fontAssets.getLabelStyle()));
		effectBar.row();
		effectBar.add(effectDescLabel = new Label(GameUtil.getText("tip_badge_desc3"), fontAssets.getLabelStyle())).padBottom(10);
		effectBar.row();
		effectLabel1.setFontScale(0.7f);
		effectLabel2.setFontScale(0.7f);
		effectDescLabel.setFontScale(0.7f);

		content.defaults().expandX().fillX();
		content.add(badgeIconFrame).height(120);
		content.row();
		content.add(effectBar).height(170).padTop(25);
		content.row();

		// Both button backgrounds are prepared once here, so setBadge only swaps references and
		// loads nothing.
		bgDrawable = Assets.newDrawable("btn_bg_red");
		UiUtils.prepareDrawable(bgDrawable);
		challengeDrawable = bgDrawable;

		bgDrawable = Assets.newDrawable("btn_lv_up");
		UiUtils.prepareDrawable(bgDrawable);
		upDrawable = bgDrawable;

		// The button keeps this style object. When setBadge assigns getStyle().up, it changes this
		// button's background directly.
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = upDrawable;
		textButtonStyle.font = fontAssets.getMainFont();

		//ACTION button
		actionButton = new TouchTextButton("", textButtonStyle);
		content.add(actionButton).size(220, 60).center().padTop(20);
		actionButton.addListener(clickListener);

		setContent(content, 100, 40, 20, 40);
		resetButtons();

		setMinSize(500, 440);
		setMessage(GameUtil.getText("text_badge"));
	}

	public void setBadge(PetSkillTable.SkillEntry badge) {
		this.badge = badge;

		PlayerProfile playerProfile = di.ServiceLocator.getContainer().getInstance(PlayerProfile.class);

		badgeIcon.setDrawable(Assets.getDrawable(badge.icon));

		// The pet's name field is used as a text key. Its localized form fills the owner line and
		// both effect lines.
		String nameStr = GameUtil.getText(playerProfile.pets.getPet(badge.petId).name);
		ownerLabel.setText(GameUtil.getText(badge.name));
		ownerNameLabel.setText(GameUtil.formatText("tip_badge_owner", new Object[]{nameStr}));
		effectLabel1.setText(GameUtil.formatText("tip_badge_desc1", new Object[]{nameStr}));
		effectLabel2.setText(GameUtil.formatText("tip_badge_desc2", new Object[]{nameStr}));

		//Button Status
		if (playerProfile.playerData.hasBadge(badge.skillId)) {
			actionButton.getStyle().up = upDrawable;
			actionButton.setText(GameUtil.getText("text_ok"));
		} else {
			actionButton.getStyle().up = challengeDrawable;
			actionButton.setText(GameUtil.getText("text_challenge_badge"));
		}
	}
}
