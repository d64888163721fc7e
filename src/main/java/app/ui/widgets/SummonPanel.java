/*
 * Shows a popup of dragon cards that can be bought for the selected slot, in one of two modes
 * picked by side tabs: normal (1) and sacrifice (2). About twice a second act calls refreshCards.
 * refreshCards reads the slot's own dragon and collects the pet ids already on the defender layer.
 * It then fills a fixed pool of 14 cards with owned dragons from the store list that are not
 * unlocked and not in use, hides the unused cards, and updates a cooldown overlay. Each card keeps
 * its price, and a click either posts message 51 to the game screen's event bus or shows the
 * coin-shortage popup. Mode and slotIndex are shared by the refresh and the click handler.
 */
package app.ui.widgets;

import app.artifact.BattleState;
import app.artifact.PetTeamStats;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.data.table.StoreConfigs;
import app.data.table.TowerConfigs;
import app.reincarnation.GameHud;
import app.util.SecureLong;
import app.util.UiUtils;
import ecs.Entity;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.HeroState;
import ui.touch.TouchImage;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

public class SummonPanel extends Table {

	ScrollPane				scroll;

	Table					cardGrid;
	VerticalGroup			tabGroup;
	Label					titleLabel;
	Table					cooldownPanel;
	Label					cooldownLabel;
	Image					normalButton;
	Image					sacrificeButton;

	GameHud					screen;
	/**
	 * Picks the target dragon: 1 reads cardSlot11, 2 reads cardSlot12, and any other value reads
	 * cardSlot13. It is also sent as arg3 with a purchase.
	 */
	int						slotIndex;

	/**
	 * Seconds since the last refresh in act; reset to 0 once it passes 0.5.
	 */
	float					elapsed;

	/** 1: normal, 2: sacrifice */
	int						mode				= 1;

	/**
	 * A single listener shared by all 14 cards; the clicked card comes from getListenerActor, and
	 * the cast holds because this listener is attached only to DragonSlot actors.
	 */
	ClickListener			cardClickListener	= new ClickListener() {
													@Override
													public void clicked(
															InputEvent event,
															float x, float y) {
														// While GameState.flagV is set, every card click is
														// ignored.
														if (GameState.flagV) {
															return;
														}
														DragonSlot slot = (DragonSlot) event
																.getListenerActor();
														PetTable2.PetInfo unit = slot.unit;
														PlayerProfile playerProfile = ServiceLocator
																.get().getInstance(
																		PlayerProfile.class);
														// The check is strict, so the coins must exceed the
														// cost and an exact match opens the dialog instead.
														// A cost of -1 (max level) is ignored.
														if (slot.getCooldown() == -1) {
															return;
														}
														if (slot.getCooldown() < playerProfile.playerData
																.getMoney()) {
															// bindUnit leaves unit null, so the extra card added
															// in sacrifice mode posts sprite id 3000.
															int spriteId;
															if (unit == null) {
																spriteId = 3000;
															} else {
																spriteId = unit.petId;
															}
															GameScreen gameScreen = ServiceLocator.get()
																	.getInstance(GameScreen.class);
	
															// The message carries the price, the sprite id, the
															// target slot and the current mode. The popup closes
															// right after posting.
															MessageEvent msg = MessageEvent.create(51);
															msg.arg1 = slot.getCooldown();
															msg.arg2 = spriteId;
															msg.arg3 = slotIndex;
															msg.arg4 = mode;
															gameScreen.eventBus.post(msg);
															screen.hidePopup();
														} else {
															screen.getGameScreen()
																	.getPopupManager()
																	.showCoinShortage();
														}
													};
												};
	/**
	 * Shared by both tabs; the clicked actor is compared with the two button fields to pick the
	 * mode.
	 */
	ClickListener			modeClickListener	= new ClickListener() {
													@Override
													public void clicked(
															InputEvent event,
															float x, float y) {
														Actor button = event
																.getListenerActor();
														if (button == normalButton) {
															setNormalMode();
														} else if (button == sacrificeButton) {
															setSacrificeMode();
														}
													};

												};

	public SummonPanel(GameHud screen) {
		this.screen = screen;
		buildUi();
	}

	/**
	 * Two cells are laid out by the table: the tab column and a 600x150 card scroll. The title and
	 * the cooldown overlay are free actors that layout() positions by hand.
	 */
	private void buildUi() {
		FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = asset.getSkin();
		Drawable panelBackground = skin.newDrawable("summon_bg");
		UiUtils.prepareDrawable(panelBackground);
		setBackground(panelBackground);

		cardGrid = new Table();
		cardGrid.left().padLeft(10).bottom();
		cardGrid.defaults().space(15);
		// The 14 slots are created once and reused by refreshCards, so no more than 14 cards can
		// be shown.
		for (int i = 0; i < 14; i++) {
			DragonSlot slot = new DragonSlot();
			slot.addListener(cardClickListener);
			cardGrid.add(slot);
		}

		scroll = new ScrollPane(cardGrid);

		tabGroup = new VerticalGroup();
		tabGroup.addActor(normalButton = new TouchImage(skin.getDrawable("summon_normal_selected")));
		tabGroup.addActor(sacrificeButton = new TouchImage(skin.getDrawable("summon_sacrifice_gray")));

		normalButton.addListener(modeClickListener);
		sacrificeButton.addListener(modeClickListener);

		add(tabGroup).expandY().fillY().pad(16, 3, 4, 0);
		add(scroll).size(600, 150).pad(0, 0, 0, 6);
		titleLabel = new Label(GameUtil.getText("text_choose_dragon"), asset.getLabelStyle());
		titleLabel.setFontScale(0.65f);
		titleLabel.pack();
		addActor(titleLabel);

		cooldownPanel = new Table();
		NinePatchDrawable background = new NinePatchDrawable(new NinePatch(skin.getPatch("color_black")));
		// At alpha 0.7 the black overlay only partly covers the cards beneath it.
		background.getPatch().getColor().a = 0.7f;
		cooldownPanel.setBackground(background);
		// The 30 is placeholder text until refreshCards writes the real remaining seconds.
		cooldownLabel = new Label(GameUtil.formatText("tip_cd_remain", 30), asset.getLabelStyle());
		cooldownLabel.setFontScale(0.8f);
		cooldownLabel.setAlignment(Align.center);
		cooldownPanel.add(cooldownLabel).expand().fill();
		// Nearly the size of the 600x150 scroll area it covers; layout() places it at (37, 4).
		cooldownPanel.setSize(600, 145);
		addActor(cooldownPanel);
	}

	/**
	 * Throttles refreshCards to about twice a second instead of every frame; at 60 fps that is
	 * roughly every 30 frames.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		elapsed += delta;
		if (elapsed > 0.5f) {
			elapsed = 0;
			refreshCards();
		}
	}

	/**
	 * The title is centred in the width left after a 38-pixel left margin, 20 pixels below the
	 * top. For example, width 700 and title 120 give x = (700-120-38)/2+38 = 309.
	 */
	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();

		titleLabel.setPosition((w - titleLabel.getWidth() - 38) / 2 + 38,
				h - titleLabel.getHeight() - 20);
		cooldownPanel.setPosition(37, 4);
	}

	/**
	 * Scrolls back to the start only when the slot changes, so reopening for the same slot keeps
	 * the scroll position.
	 */
	public void setSlotIndex(int slotIndex) {
		if (this.slotIndex != slotIndex) {
			this.slotIndex = slotIndex;
			scroll.setScrollX(0);
		}
	}

	/**
	 * Cards are filled in store-list order; i counts the cells used so far and drives both the
	 * extra card and the hiding loop.
	 */
	public void refreshCards() {
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
		PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
		Array<StoreConfigs.StoreItem> list = playerProfile.stores.getItems();
		Array<Cell> cells = cardGrid.getCells();
		int i = 0;
		// The slot's own dragon, whose hero state BattleHud reads the same way.
		Entity target = slotIndex == 1 ? GameState.cardSlot11 : slotIndex == 2 ? GameState.cardSlot12 : GameState.cardSlot13;
		PetTable2.PetInfo monsterPet;
		if (target != null && target.id != -1) {
			HeroState state = GameBindings.fxDefs.get(target);
			monsterPet = playerProfile.pets.getPet(state.stats.petId);
		} else {
			monsterPet = null;
		}
		// Borrowed from the pool and freed at the end; clear() drops any values left by a previous
		// user.
		IntArray usedDragons = Pools.obtain(IntArray.class);
		usedDragons.clear();
		EntityArray<Entity> units = GameBindings.defenderLayer;

		for (int u = 0; u < units.size(); u++) {
			Entity entity = units.get(u);
			HeroState state = GameBindings.fxDefs.get(entity);
			// An entity that is null, has id -1 or has no stats adds no pet id.
			if (entity != null && entity.id != -1 && state.stats != null) {
				usedDragons.add(state.stats.petId);
			}
		}

		for (int j = 0; j < list.size; j++) {
			StoreConfigs.StoreItem item = list.get(j);
			// Only category 3 items are looked up as pets, with parami1 as the pet id.
			if (item.category == 3) {
				PetTable2.PetInfo dragon = playerProfile.pets.getPet(item.parami1);
				// A dragon is listed only if it is owned, not unlocked in the battle state, and
				// not already on the defender layer.
				if (dragon != null && (dragon.isOwned()) && !battleState.isUnlocked(item.parami1)
						&& !usedDragons.contains(item.parami1)) {
					Cell cell = cells.get(i);
					DragonSlot slot = (DragonSlot) cell.getActor();
					slot.bindSummon(dragon, monsterPet, mode);
					slot.setVisible(true);
					// Shown cards get a 110x110 cell; hidden ones are sized 0 below so they take
					// no room in the row.
					cell.size(110, 110);
					i++;
				}
			}
		}

		// In sacrifice mode one more card may follow for the slot's own dragon. It needs a free
		// cell, an atlas with no "tg_swordman" region, and a team group with exactly 3 pet ids.
		if (i < cells.size && mode == 2 && monsterPet != null
				&& GameBindings.atlas.findRegion("tg_swordman") == null) {
			PetTeamStats.PetTeamGroup teamGroup = ServiceLocator.get().getInstance(PetTeamStats.class)
					.getGroup(monsterPet.petId);
			if (teamGroup != null && teamGroup.petIds.size == 3) {
				Cell cell = cells.get(i);
				DragonSlot slot = (DragonSlot) cell.getActor();
				// bindUnit fills the card with the swordsman's level data and the upgrade cost,
				// and leaves its unit null.
				slot.bindUnit(monsterPet);
				slot.setVisible(true);
				cell.size(110, 110);
				i++;
			}
		}

		for (; i < cells.size; i++) {
			Cell cell = cells.get(i);
			cell.getActor().setVisible(false);
			cell.size(0);
		}

		// Returned to the pool only after its last use in the filters above.
		Pools.free(usedDragons);

		// The sacrifice tab shows only while item count 7 is above zero; hiding the tab does not
		// change the current mode.
		int soulCount = playerProfile.playerData.getItemCount(7);
		sacrificeButton.setVisible(soulCount > 0);
		// The remaining time is rounded up by adding 1 and truncating: 2.3 s shows 3, 2.0 s shows
		// 3, and 0.01 s shows 1. At 0 or below the overlay hides. Mode 1 reads spawnTimer and mode
		// 2 reads timeout.
		switch (mode) {
			case 1 :
				if (battleState.spawnTimer > 0) {
					cooldownPanel.setVisible(true);
					cooldownLabel.setText(GameUtil.formatText("tip_cd_remain",
							(int) (battleState.spawnTimer + 1)));
				} else {
					cooldownPanel.setVisible(false);
				}
				break;
			case 2 :
				if (battleState.timeout > 0) {
					cooldownPanel.setVisible(true);
					cooldownLabel.setText(GameUtil.formatText("tip_cd_remain",
							(int) (battleState.timeout + 1.f)));
				} else {
					cooldownPanel.setVisible(false);
				}
				break;
		}
	}

	/**
	 * Returns early if already in normal mode; otherwise swaps both tab images and refreshes at
	 * once rather than waiting for the next tick.
	 */
	public void setNormalMode() {
		if (mode == 1) {
			return;
		}
		mode = 1;
		FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = asset.getSkin();
		normalButton.setDrawable(skin.getDrawable("summon_normal_selected"));
		sacrificeButton.setDrawable(skin.getDrawable("summon_sacrifice_gray"));
		refreshCards();
	}

	public void setSacrificeMode() {
		if (mode == 2) {
			return;
		}
		mode = 2;
		FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
		Skin skin = asset.getSkin();
		normalButton.setDrawable(skin.getDrawable("summon_normal_gray"));
		sacrificeButton.setDrawable(skin.getDrawable("summon_sacrifice_selected"));
		refreshCards();
	}

	/**
	 * The price display under each card: a coin icon and a short-form cost over a green, gray or
	 * purple background. Its onTouch only returns false.
	 */
	private class UpgradeButton extends Table implements Touchable2 {

		Drawable	enabledBackground;
		Drawable	disabledBackground;
		Drawable	highlightBackground;
		Label		costLabel;

		public UpgradeButton() {
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = asset.getSkin();
			enabledBackground = skin.newDrawable("levelup_green");
			UiUtils.prepareDrawable(enabledBackground);
			disabledBackground = skin.newDrawable("levelup_gray");
			UiUtils.prepareDrawable(disabledBackground);
			highlightBackground = skin.newDrawable("levelup_purple");
			UiUtils.prepareDrawable(highlightBackground);
			setBackground(enabledBackground);
			add(new Image(skin.getDrawable("coin"), Scaling.fit)).size(15).padLeft(5);
			add(costLabel = new Label("1000",
					new Label.LabelStyle(asset.getSysFontSmall(), Color.WHITE))).width(70);
			costLabel.setAlignment(Align.center);
			row();
			UiUtils.prepareTable(this);
		}

		@Override
		public Rectangle getHitBounds() {
			return UiUtils.getBounds(this);
		}

		public void showHighlight() {
			setBackground(highlightBackground);
		}

		/**
		 * Enabling resets the background to green, so showHighlight must come after
		 * setDisabled(false) for the card to end purple.
		 */
		public void setDisabled(boolean b) {
			setBackground(b ? disabledBackground : enabledBackground);
		}

		public void setText(String text) {
			costLabel.setText(text);
		}

		@Override
		public boolean onTouch(InputEvent event, int pointer) {
			return false;
		}
	}

	/**
	 * A reusable card with a portrait, level text and price button. The cooldown field holds the
	 * price the click listener compares with money, where -1 means max level.
	 */
	private class DragonSlot extends Table implements Touchable2 {

		Image				portrait;
		PetTable2.PetInfo	unit;
		SecureLong			cooldown	= new SecureLong(0);
		Label				levelLabel;
		UpgradeButton		upgradeButton;

		public DragonSlot() {
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = asset.getSkin();
			add(portrait = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit))
					.size(60).center().padBottom(3);
			row();
			Label.LabelStyle labelStyle = asset.getLabelStyle();
			add(levelLabel = new Label(GameUtil.formatText("tip_lv", 100), labelStyle)).height(8);
			row();
			levelLabel.setFontScale(0.5f);
			add(upgradeButton = new UpgradeButton()).size(100, 45);
			UiUtils.prepareTable(this);
			GameUtil.applyTouchStyle(this);
		}

		@Override
		public Rectangle getHitBounds() {
			return UiUtils.getBounds(this);
		}

		/** Update HUD to display dragon stats and upgrade cost */
		public void bindUnit(PetTable2.PetInfo unit) {
			// Shows the swordsman's current tower level and avatar rather than the given pet's,
			// while the price comes from getUpgradeCost(unit).
			this.unit = null;
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = asset.getSkin();
			PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
			long upgradeCost = GameUtil.getUpgradeCost(unit);
			cooldown.setValue(upgradeCost);
			TowerConfigs table = playerProfile.getSwordman();
			int heroIndex = playerProfile.playerData.swordsman.getLevel();
			TowerConfigs.TowerLevel towerLevel = table.getByLevel(heroIndex);
			AvatarTable.AvatarInfo avatarInfo = playerProfile.resources.getAvatar(towerLevel.roleId);
			portrait.setDrawable(skin.getDrawable(avatarInfo.avatar));
			levelLabel.setText(GameUtil.formatText("tip_lv", towerLevel.level));
			if (upgradeCost == -1) {
				upgradeButton.setText(GameUtil.getText("text_max"));
			} else {
				upgradeButton.setText(GameUtil.formatNumberShort(upgradeCost));
			}

			// Affordable here means cost <= money: a price of 500 with 500 coins is enabled and
			// highlighted.
			if (upgradeCost != -1 && upgradeCost <= playerProfile.playerData.getMoney()) {
				upgradeButton.setDisabled(false);
				upgradeButton.showHighlight();
			} else {
				upgradeButton.setDisabled(true);
			}
		}

		/**
		 * Returns the stored price; -1 marks max level.
		 */
		public long getCooldown() {
			return cooldown.getValue();
		}

		/** Update HUD to display dragon stats and summon cost */
		public void bindSummon(PetTable2.PetInfo sourceUnit, PetTable2.PetInfo target, int mode) {
			this.unit = sourceUnit;
			FontAssets asset = ServiceLocator.get().getInstance(FontAssets.class);
			Skin skin = asset.getSkin();
			PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
			long summonCost;
			// Mode 1 prices the card with getMergeCost and any other mode with getSummonCost, both
			// against the slot's own dragon, which may be null.
			if (mode == 1) {
				summonCost = GameUtil.getMergeCost(sourceUnit, target);
			} else {
				summonCost = GameUtil.getSummonCost(sourceUnit, target);
			}
			cooldown.setValue(summonCost);
			PetTable2.PetLevel sourceDragon = sourceUnit.getCurrentLevel();
			// fall back to the first level when no current level is set
			PetTable2.PetLevel petLevel = sourceDragon == null ? sourceUnit.levels.get(0) : sourceDragon;
			// The avatar id is read from the level's resId field. sourceUnit.levels must be
			// non-empty when there is no current level.
			AvatarTable.AvatarInfo avatarInfo = playerProfile.resources.getAvatar(petLevel.resId);
			portrait.setDrawable(skin.getDrawable(avatarInfo.avatar));
			// The level text comes from the pet's levelCounter, not from the level chosen above
			// for the avatar.
			levelLabel.setText(GameUtil.formatText("tip_lv", sourceUnit.levelCounter.getValue()));
			if (summonCost == -1) {
				upgradeButton.setText(GameUtil.getText("text_max"));
			} else {
				upgradeButton.setText(GameUtil.formatNumberShort(summonCost));
			}
			// In normal mode an affordable card stays green; in sacrifice mode it is highlighted
			// purple.
			if (summonCost != -1 && summonCost <= playerProfile.playerData.getMoney()) {
				if (mode == 1) {
					upgradeButton.setDisabled(false);
				} else {
					upgradeButton.setDisabled(false);
					upgradeButton.showHighlight();
				}
			} else {
				upgradeButton.setDisabled(true);
			}
		}

		@Override
		public boolean onTouch(InputEvent event, int pointer) {
			return false;
		}
	}
}
