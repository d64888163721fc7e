/*
 * Shows the list of two-punch passive skills, with animated figures and a title header placed
 * above the list. Each skill is a SkillCell built once in build. refresh sets each cell to one of
 * three states: learned, next to learn, or unknown. It hides every cell after the first unknown
 * one. Pressing a cell's upgrade button spends pink diamonds, reduced by coupon items, to learn or
 * level the skill, and then calls refresh again. Pressing ENTER or CENTER on the button sends the
 * same click through a synthesized event.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.SpriteTable.SpriteInfo;
import app.data.table.TeamTable.TeamInfo;
import app.ui.widgets.EffectActor;
import app.ui.widgets.UpgradeButton;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;
import di.EventBus;
import app.util.UiUtils;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import java.text.NumberFormat;
import java.util.Locale;

public class SkillUpgradeDialog extends BaseConfirmDialog
{
	ScrollPane scrollPane;
	Table skillList;
	Table infoTable;
	EffectActor heroActor, spawnerActor;
	
	
	PopupManager screen;
	
	
	/**
	 * The listener is attached to the whole cell but acts only when the stage point lies inside
	 * the action button's bounds. Taps elsewhere on the row are ignored.
	 */
	ClickListener cellClickListener = new ClickListener()
	{
		@Override
		public void clicked(InputEvent event, float x, float y)
		{
			SkillCell cell = (SkillCell) event.getListenerActor();
			
			if (UiUtils.boundsOf(cell.actionButton).contains(event.getStageX(),
				event.getStageY()))
			{
				TeamInfo info = cell.skill;
				PlayerProfile p = ServiceLocator.get().getInstance(PlayerProfile.class);
				int couponCount = p.playerData.getItemCount(info.fragmentId);
				// A level below 0 is clamped to 0, so a skill not yet learned is priced at
				// levelupCosts[0].
				int currentLevel = Math.max(0, p.playerData.swordsman.getPassiveLevel(info.type));
				// Each coupon takes 10 off the price, and the price never goes below 0. For
				// example, with a base of 100 and 3 coupons, the price is 70 and 3 coupons are
				// used. With 15 coupons, the price is 0 and only 10 coupons are used, never more
				// than needed.
				int upgradeCost = Math.max(0, info.levelupCosts[currentLevel].getValue() 
					- couponCount * 10);
				
				int couponUsed = (info.levelupCosts[currentLevel].getValue() - upgradeCost) / 10;
				
				ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
				
				// A maxed skill opens the shop without spending anything, because the
				// short-circuit skips spendPinkDiamond. A failed spend also opens the shop, and in
				// both cases no coupons are consumed.
				if (p.playerData.swordsman.isPassiveMaxed(info) || !p.playerData.spendPinkDiamond(upgradeCost, 3))
				{
					screen.showPinkDiamondShop();
					return;
				}
				
				// Coupons are consumed and the level is raised only after the diamond spend has
				// succeeded. refresh then shows the new price and state.
				p.playerData.consumeItem(info.fragmentId, couponUsed);
				p.playerData.swordsman.upgradePassive(info);
				ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_two_punch_skill.mp3");
				refresh();
			}
		}
	};
	
	
	public SkillUpgradeDialog(PopupManager screen)
	{
		super(screen.getSkin());
		this.screen = screen;
		build();
	}
	
	
	private void build()
	{
		FontAssets t = ServiceLocator.get().getInstance(FontAssets.class);
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		Table container;
		
		Array<TeamInfo> teams = profile.twoPunchSkills.getTeams();
		
		container = new Table();
		
		skillList = new Table();
		skillList.defaults().space(16).expandX().fillX();
		skillList.padTop(10).padBottom(15);
		skillList.top();
		
		// One cell is built per team, in team order. No extra cells are added, so refresh can pair
		// team i with cell i.
		for (int i = 0, n = teams.size; i < n; i++)
		{
			TeamInfo info = teams.get(i);
			SkillCell cell = new SkillCell(info);
			cell.addListener(cellClickListener);
			
			skillList.add(cell);
			skillList.row();
		}
		
		HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);
		AnimationStateData heroSkeletonData = repo.getSkeleton("hero_Alvis_gold");
		
		// The two animated figures are added later as free children of the dialog, outside the
		// table layout. Their fixed coordinates depend on the 860x610 minimum size. The second
		// figure is flipped to face the first.
		heroActor = new EffectActor(t.batchPool,
			new Skeleton(heroSkeletonData.getSkeletonData()),
			new AnimationState(heroSkeletonData));
		
		heroActor.getScene().setAnimation(0, "idle", true);
		heroActor.setPosition(80, 530);
		GameUtil.alignSkeleton(heroActor.getModel());
		
		AnimationStateData skeletonData = repo.getSkeleton("Swordman_mangod");
		
		spawnerActor = new EffectActor(t.batchPool,
			new Skeleton(skeletonData.getSkeletonData()),
			new AnimationState(skeletonData));
		
		spawnerActor.getModel().setFlipX(true);
		spawnerActor.getScene().setAnimation(0, "idle", true);
		spawnerActor.setPosition(780, 535);
		GameUtil.mirrorSkeleton(spawnerActor.getModel());
		
		// The header decoration is copied and flipped horizontally, so the title sits between two
		// mirrored ornaments.
		TextureRegion mirror = new TextureRegion(Assets.getRegion("deco_s_skill"));
		mirror.flip(true, false);
		
		infoTable = new Table();
		infoTable.defaults().space(8);
		infoTable.add(new Image(Assets.getDrawable("deco_s_skill")));
		Label titleLabel = new Label("\u7edd\u4e16\u5408\u51fb", t.getLabelStyle());
		infoTable.add(titleLabel);
		titleLabel.setColor(new Color(0xEFB341FF));
		infoTable.add(new Image(new TextureRegionDrawable(mirror)));
		infoTable.pack();
		
		container.add(scrollPane = new ScrollPane(skillList)).expand().fill().height(400);
		scrollPane.setScrollingDisabled(true, false);
		
		// The top padding of 212 leaves room above the list for the figures and the header.
		setContent(container, 212, 10, 0, 10);
		resetButtons();
		setMinSize(860, 610);
		
		addActor(heroActor);
		addActor(spawnerActor);
		addActor(infoTable);
	}
	
	
	/**
	 * Learned skills get state 0, the first unlearned skill gets state 1, and the next one gets
	 * state 2, after which the loop stops. availableIndex counts every visited cell, including the
	 * one that stopped the loop. For example, with 5 skills of which the first 2 are learned,
	 * cells 0 and 1 are in state 0, cell 2 is in state 1, cell 3 is in state 2 and cell 4 is
	 * hidden.
	 */
	public void refresh()
	{
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		int availableIndex = 0;
		boolean availableSet = false;
		int i;
		
		Array<TeamInfo> teams = profile.twoPunchSkills.getTeams();
		Array<Cell> cells = skillList.getCells();
		
		for (i = 0; i < teams.size && i < cells.size; i++)
		{
			TeamInfo team = teams.get(i);
			availableIndex++;
			Cell childCell = cells.get(i);
			childCell.height(140);
			
			SkillCell cell = (SkillCell) childCell.getActor();
			cell.setVisible(true);
			
			if (profile.playerData.swordsman.hasPassive(team.type))
			{
				cell.setState(0);
			}
			else if (!availableSet)
			{
				availableSet = true;
				cell.setState(1);
			}
			else
			{
				cell.setState(2);
				break;
			}
		}
		
		// Cells after the last visited one are hidden and collapsed to height 0. This keeps them
		// from leaving empty gaps in the scroll list.
		for (; availableIndex < cells.size; availableIndex++)
		{
			Cell cell = cells.get(availableIndex);
			cell.getActor().setVisible(false);
			cell.height(0);
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void init()
	{
		// The close drawable name is assigned before super.init(), so the value is in place when
		// the base initialization runs.
		closeDrawableName = "ic_close_white";
		super.init();
		
		// The skin's nine-patch is wrapped in a new NinePatchDrawable before it is prepared and
		// used as the dialog background.
		backgroundDrawable = new NinePatchDrawable(
			(NinePatchDrawable) Assets.getDrawable("s_skill_dialog_bg"));
			UiUtils.prepare(backgroundDrawable);
		setBackground(backgroundDrawable);
	}
	
	
	
	/**
	 * The close button and the header are free children, so their positions are set here after
	 * every layout pass. The close button is placed 90 from the right and 222 below the top. The
	 * header is centered horizontally, 200 below the top.
	 */
	@Override
	public void layout()
	{
		super.layout();
		float w = getWidth();
		float h = getHeight();
		
		if (closeButton != null)
		{
			closeButton.setPosition(w - 90, h - 222);
		}
		
		infoTable.setPosition((w - infoTable.getWidth()) / 2, h - 200);
	}

	
	
	/**
	 * One row per skill: an icon with a mask, name and level labels, a coupon count, a description
	 * and the upgrade button. The lock image is a free child, centered over the icon in layout.
	 */
	private static class SkillCell extends Table
	{
		Stack iconStack;
		Image maskImage;
		Image lockImage;
		
		Label nameLabel, levelLabel, countLabel, descLabel;
		UpgradeButton actionButton;
		
		TeamInfo skill;
		
		
		/** Indicate the state of this skill:
		 * - level up: state == 0
		 * - unlock: state == 1
		 * - unknown: state == 2 */
		int state;
		
		
		public SkillCell(TeamInfo skill)
		{
			this.skill = skill;
			
			FontAssets t = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = t.getSkin();
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			
			// The fragment's item entry supplies the coupon icon shown next to the count.
			SpriteInfo fragInfo = 
				profile.items.getById(skill.fragmentId);
			
			Drawable bg = skin.newDrawable("s_skill_bg");
				UiUtils.prepare(bg);
			setBackground(bg);
			pad(10, 20, 10, 20);
			
			Image icon = new Image(skin.getDrawable(skill.icon), Scaling.fit);
			maskImage = new Image(skin.getDrawable("mask_s_skill"), Scaling.fit);
			iconStack = new Stack();
			iconStack.add(icon);
			iconStack.add(maskImage);
			
			lockImage = new Image(skin.getDrawable("icon_lock"), Scaling.fit);
			lockImage.pack();
			
			add(iconStack).pad(4, 0, 4, 14);
			
			Table topTable = new Table();
			topTable.defaults().space(5);
			nameLabel = new Label(GameUtil.localize(skill.name), t.getLabelStyle());
			nameLabel.setFontScale(0.8f);
			nameLabel.setColor(new Color(0xEFB341FF));
			topTable.add(nameLabel);
			levelLabel = new Label("\u521d\u7ea7", t.getLabelStyle());
			topTable.add(levelLabel).padLeft(5).expandX().left();
			levelLabel.setFontScale(0.8f);
			levelLabel.setColor(new Color(0x40F1F7FF));
			topTable.add().expandX();
			topTable.add(new Image(skin.getDrawable(fragInfo.spriteName), Scaling.fit))
				.size(25);
			// The count text here is only a placeholder; refreshContent replaces it with the real
			// coupon count.
			countLabel = new Label("x 10", t.getLabelStyle());
			countLabel.setFontScale(0.7f);
			topTable.add(countLabel).padLeft(4);
			topTable.row();
			descLabel = new Label(DescriptionFormatter.getTwoPunchSkillDesc(skill, 0),
				t.getLabelStyle());
			topTable.add(descLabel).colspan(5).expandX().fillX().height(60);
			descLabel.setWrap(true);
			descLabel.setAlignment(Align.topLeft);
			descLabel.setFontScale(0.65f);
			
			add(topTable).expandX().fillX().width(500);
			// On ENTER or CENTER, a pooled InputEvent is aimed at the button's center and passed
			// to each ClickListener on the cell. This way the bounds check in the dialog's
			// listener passes just as it does for a tap. The event is returned to the pool after
			// each call.
			actionButton = new UpgradeButton()
			{
				@SuppressWarnings("unchecked")
				@Override
				public boolean onTouch(InputEvent event, int keycode)
				{
					if (keycode == Keys.CENTER || keycode == Keys.ENTER)
					{
						Array<EventListener> listeners = SkillCell.this.getListeners();
						
						for (int i = 0, n = listeners.size; i < n; i++)
						{
							EventListener listener = listeners.get(i);
							
							if (listener instanceof ClickListener)
							{
								Rectangle r = UiUtils.boundsOf(this);
								
								InputEvent clickEvent = Pools.obtain(InputEvent.class);
								clickEvent.setListenerActor(SkillCell.this);
								clickEvent.setStageX(r.x + r.width / 2);
								clickEvent.setStageY(r.y + r.height / 2);
								
								((ClickListener) listener).clicked(clickEvent, 0, 0);
								
								Pools.free(clickEvent);
							}
						}
						
						return true;
					}
					else
					{
						return super.onTouch(event, keycode);
					}
				}
			};
			
			actionButton.setIcon(skin.getDrawable("diamond_pink"));
			add(actionButton).size(140, 80).center()
				.padLeft(20).padRight(10);
			addActor(lockImage);
		}

		
		/**
		 * Redraws the row for the current state. It needs setState to have been called first,
		 * because state starts at 0, the learned layout.
		 */
		private void refreshContent()
		{
			PlayerProfile p = ServiceLocator.get().getInstance(PlayerProfile.class);
			int couponCount = p.playerData.getItemCount(skill.fragmentId);
			countLabel.setText(String.format("x %d", couponCount));
			int upgradeCost;
			
			switch (state)
			{
			// Skill unknown
			case 2:
				descLabel.setText(
					GameUtil.localize("tip_unknown_question"));
				actionButton.setVisible(false);
				maskImage.setVisible(true);
				lockImage.setVisible(true);
				levelLabel.setVisible(false);
				break;
				
			// Skill to unlock
			case 1:
				// The learn price always uses levelupCosts[0] and is formatted with US digit
				// grouping. Like the click handler, it takes 10 off per coupon and floors at 0.
				upgradeCost = Math.max(0, skill.levelupCosts[0].getValue() 
					- couponCount * 10);
				
				descLabel.setText(
					DescriptionFormatter.getTwoPunchSkillDesc(skill, 0));
				actionButton.setVisible(true);
				actionButton.setTitle(GameUtil.localize("text_learn"));
				maskImage.setVisible(true);
				lockImage.setVisible(false);
				levelLabel.setVisible(false);
				actionButton.setCoinText(NumberFormat.getInstance(Locale.US).format(upgradeCost));
				break;
				
			// Skill to levelup
			case 0:
				int currentLevel = p.playerData.swordsman.getPassiveLevel(skill.type);
				upgradeCost = Math.max(0, skill.levelupCosts[currentLevel].getValue() 
					- couponCount * 10);
				
				descLabel.setText(
					DescriptionFormatter.getTwoPunchSkillDesc(skill, Math.max(0, currentLevel)));
				
				// The button shows only while a next level exists. For example, with 5 cost
				// entries it shows at levels 0 to 3 and is hidden at level 4.
				if (currentLevel < skill.levelupCosts.length - 1)
				{
					actionButton.setVisible(true);
					actionButton.setTitle(GameUtil.localize("text_levelup"));
					actionButton.setCoinText(GameUtil.formatWithCommas(upgradeCost));
				}
				else
				{
					actionButton.setVisible(false);
				}
				
				maskImage.setVisible(false);
				lockImage.setVisible(false);
				levelLabel.setVisible(true);
				levelLabel.setText(DescriptionFormatter.getGradeName(currentLevel));
			}
		}
		
		
		public void setState(int state) 
		{
			this.state = state;
			refreshContent();
		}

		
		/**
		 * Centers the lock image on the icon stack. For example, a stack at x 20 with width 100
		 * and a lock 40 wide places the lock at x 50.
		 */
		@Override
		public void layout()
		{
			super.layout();
			
			float rx = iconStack.getX();
			float ry = iconStack.getY();
			float rw = iconStack.getWidth();
			float rh = iconStack.getHeight();
			
			lockImage.setPosition(rx + (rw - lockImage.getWidth()) / 2,
				ry + (rh - lockImage.getHeight()) / 2);
		}
	}
}
