/*
 * Shows a tip dialog with three avatar slots for the player's top, middle and bottom pets, a
 * localized hint about chapter badges and a start button. Callers pass the chapter and its index
 * through setBadge and fill the slots through refreshAvatars, which reads the PlayerProfile from
 * the ServiceLocator. Pressing start plays a click, hands the stored chapter and index to
 * GameUtil.setChapterBadge and hides the dialog, so setBadge must come before any click.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.ChapterTable;
import app.data.table.ChapterTable.ChapterInfo;
import app.data.table.PetTable2.PetInfo;
import app.ui.ShaderImage;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import game.skill.GameUtil;

public class ElderTipDialog extends BaseConfirmDialog {
	
	Label tipLabel;
	Label howToGetLabel;
	AvatarSlot avatarSlot1;
	AvatarSlot avatarSlot2;
	AvatarSlot avatarSlot3;
	int chapterIndex;
	ChapterInfo chapter;
	
	TouchTextButton startButton;
	
	/**
	 * An inner class rather than a static one because its field initializer and constructor read
	 * the enclosing dialog's skin, which the super constructor has set before buildLayout creates
	 * the slots.
	 */
	class AvatarSlot extends Table {
		ShaderImage avatarImage = new ShaderImage(skin.getDrawable("avatar_golden"), Scaling.fit);
		ShaderImage badgeImage;

		public AvatarSlot() {
			avatarImage.setSize(60, 60);
			Container container = new Container<ShaderImage>(avatarImage);
			container.pad(20);
			Drawable frameDrawable = skin.newDrawable("bg_road_avatar_bg");
			UiUtils.fixDrawable(frameDrawable);
			container.setBackground(frameDrawable);
			add(container).size(100);
			row();
			add(badgeImage = new ShaderImage(skin.getDrawable("badge_ic_barlong"), Scaling.fit))
				.center()
				.size(50)
				.padTop(20);
		}
		
		/**
		 * An id of 0 empties the slot; a pet that is missing or has no current level returns
		 * without touching visibility, so the slot keeps whatever it showed before.
		 */
		public void refresh(PlayerProfile player, int id){
			if (id == 0) {
				badgeImage.setVisible(false);
				avatarImage.setVisible(false);
				return;
			}
			PetInfo petInfo = player.pets.getPet(id);
			if (petInfo != null && petInfo.getCurrentLevel() != null){
				badgeImage.setVisible(true);
				avatarImage.setVisible(true);
				
				// The avatar drawable comes from the resource id of the pet's current level, while
				// the badge icon comes from the badge entry under the same pet id.
				AvatarInfo avatarInfo = player.resources.getAvatar(petInfo.getCurrentLevel().resId);
				avatarImage.setDrawable(skin.getDrawable(avatarInfo.avatar));
				badgeImage.setDrawable(skin.getDrawable(player.badges.getEntry(id).icon));
				// The shader is enabled on both images while the player does not own the badge for
				// this id, and turned off once they do.
				badgeImage.setShaderEnabled(!player.playerData.hasBadge(id));
				avatarImage.setShaderEnabled(badgeImage.isShaderEnabled());
			}
		}
		
	}
	
	ClickListener startClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The listener is only attached to startButton, but this check keeps it inert if it is
			// ever added to another actor.
			if (event.getListenerActor() == startButton) {
				ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
				GameUtil.setChapterBadge(chapter, chapterIndex);
				hide();
			}
		}
	};
	
	public ElderTipDialog(PopupManager host) {
		super(host.getSkin());
		this.buildLayout();
	}
	
	private void buildLayout() {
		FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
		Table table = new Table();
		{
			Table avatarSlots = new Table();
			Drawable backDrawable = skin.getDrawable("frame_bg1");
			UiUtils.fixDrawable(backDrawable);
			avatarSlots.setBackground(backDrawable);
			avatarSlots.pad(5);
			avatarSlots.defaults().expandX();
			// The expandX defaults spread the three slots evenly across the 240-high strip.
			avatarSlots.add(avatarSlot1 = new AvatarSlot());
			avatarSlots.add(avatarSlot2 = new AvatarSlot());
			avatarSlots.add(avatarSlot3 = new AvatarSlot());
			table.add(avatarSlots).expandX().fillX().height(240);
			table.row();
		}
		{
			table.add(tipLabel = new Label(GameUtil.localize("tip_elder_chapter_without_badge"), fonts.getLabelStyle()))
					.expandX().fillX().height(110).padTop(15);
			table.row();
			tipLabel.setWrap(true);
			tipLabel.setAlignment(Align.topLeft);
			tipLabel.setFontScale(0.8f);
			tipLabel.setColor(Color.valueOf("474745"));
		}
		{
			table.add(howToGetLabel = new Label(GameUtil.localize("tip_how_to_get_badge"), fonts.getLabelStyle()))
					.expandX().left().padBottom(8).padTop(10);
			howToGetLabel.setFontScale(0.7f);
			howToGetLabel.setColor(Color.GRAY);
			table.row();
		}
		{
			final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
			Drawable buDrawable = skin.newDrawable("btn_lv_up");
			UiUtils.fixDrawable(buDrawable);
			style.up = buDrawable;
			style.font = fonts.getMainFont();
			startButton = new TouchTextButton(GameUtil.localize("text_start_fight"), style);
			startButton.addListener(startClickListener);
			table.add(startButton).size(300, 60).center().padTop(20);
			table.row();
		}
		
		setContent(table, 90, 40, 10, 40);
		resetButtons();
		setMinSize(600, 400);
		setMessage(GameUtil.localize("text_my_tips"));
	}

	/**
	 * Only stores the values; they are read when start is clicked.
	 */
	public void setBadge(ChapterTable.ChapterInfo chapterInfo, int index){
		this.chapterIndex = index;
		this.chapter = chapterInfo;
	}

	/**
	 * Slot order follows the profile's top, middle and bottom ids; any id of 0 leaves its slot
	 * blank.
	 */
	public void refreshAvatars(){
		PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
		avatarSlot1.refresh(player, player.playerData.top);
		avatarSlot2.refresh(player, player.playerData.middle);
		avatarSlot3.refresh(player, player.playerData.bottom);
	}
}
