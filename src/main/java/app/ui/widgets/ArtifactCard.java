/*
 * Shows one artifact as a card: an icon, then a name, level and up to five stars, then a tooltip
 * table that compares current and next-level effects, with an upgrade badge floating over it. The
 * constructor builds every widget once, using the skin of the FontAssets service. setArtifact then
 * fills them from an ArtifactInfo and can be called again to reuse the card for another artifact.
 * The badge's cost text, currency icon and gray or normal background come from the artifact's
 * level-up price checked against the PlayerProfile balances. Callers attach click handling through
 * addBadgeListener and addTooltipListener and identify the touched artifact through the actor's
 * user object.
 */
package app.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.ArtifactTable.ArtifactInfo;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import com.kusoman.game.core.Localizer;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class ArtifactCard extends Table {
	Image icon;
	Drawable background;
	Label valueLabel;
	Label levelLabel;
	GridGroup stars;
	ArtifactTooltip tooltip;

	UpgradeButton badge;

	/**
	 * Holds the artifact from the latest setArtifact call and is null before the first call; the
	 * effect switch reads the parameters through it.
	 */
	ArtifactInfo artifact;

	/**
	 * FontAssets must already be registered with the default ServiceLocator. The layout has two
	 * rows: the icon beside a left-aligned column of name, level and stars, then the tooltip
	 * spanning both columns below.
	 */
	public ArtifactCard() {
		FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);
		Skin skin = fontAssets.getSkin();
		this.background = skin.newDrawable("artifact_bg");
		UiUtils.prepareDrawable(this.background);
		setBackground(this.background);
		add(icon = new Image(skin.getDrawable("ic_artifact1"))).size(100).pad(8, 15, 5, 10);
		Table t1 = new Table(); // 名称、等级和星级
		t1.left();
		t1.defaults().space(4);
		t1.add(valueLabel = new Label("44444", fontAssets.getLabelStyle())).left();
		valueLabel.setColor(Color.valueOf("ffcb21"));
		valueLabel.setFontScale(.8f);
		t1.row();
		t1.add(levelLabel = new Label("Lv.1", fontAssets.getLabelStyle())).left();
		levelLabel.setColor(Color.valueOf("ffcb21"));
		levelLabel.setFontScale(.8f);
		t1.row();
		// A one-row, five-column grid of small star images; setArtifact shows only the first
		// artifact.level of them, so the card never shows more than five stars.
		stars = new GridGroup(1, 5);
		stars.setSpacing(4, 0);
		for (int i = 0; i < 5; i++) {
			Drawable drawable = skin.getDrawable("ic_star_small");
			stars.addActor(new Image(drawable, Scaling.fit));
		}
		t1.add(stars);
		add(t1).expandX().fillX().bottom().padLeft(2).padBottom(10);
		row();
		// colspan(2) lets the tooltip run under both the icon and the info column, and expand/fill
		// give it all the remaining space of the card.
		add(tooltip = new ArtifactTooltip()).expand().fill().colspan(2).pad(5, 20, 10, 10);

		badge = new UpgradeButton();
		badge.setIcon(fontAssets.getSkin().getDrawable("longzu"));
		// The title and size set here stay fixed; setArtifact replaces only the icon and the coin
		// text.
		badge.setTitle(GameUtil.getText("text_lv") + "+1");
		badge.setSize(95, 75);
		badge.setPosition(245, 170);
		badge.setTitleColor(Color.WHITE);
		badge.setCoinText("100");
		badge.setTitleScale(0.8f);
		// Added as a plain child instead of a table cell, so the Table layout never moves it and
		// the fixed size and position at 245,170 in card coordinates hold. It is added last, so it
		// draws over the cell contents.
		addActor(badge);
	}

	/**
	 * setArtifact stores the artifact as the badge's user object, so a listener can read it from
	 * the event's listener actor; before the first setArtifact that object is null.
	 */
	public void addBadgeListener(EventListener listener) {
		badge.addListener(listener);
	}

	/**
	 * The tooltip carries the same artifact as its user object, so handlers can tell which card's
	 * tooltip was touched.
	 */
	public void addTooltipListener(EventListener listener) {
		tooltip.addListener(listener);
	}

	public void setArtifact(ArtifactInfo artifact) {
		// The artifact must be non-null because its fields are read without checks. The steps run
		// in this order: badge, texts, stars, then the per-type tooltip effects.
		ServiceLocator sl = ServiceLocator.getDefault();
		FontAssets fontAssets = sl.getInstance(FontAssets.class);
		Skin skin = fontAssets.getSkin();
		this.artifact = artifact;
		badge.setUserObject(artifact);
		tooltip.setUserObject(artifact);
		// 升级货币：3 钻石，4 龙族，7 金色碎片
		int currency = artifact.levelupCurrency;
		// The badge shows only while a next level exists; at max level it is hidden and keeps
		// whatever cost, icon and background it had before.
		if (artifact.hasNextLevel()) {
			// The shortened, undiscounted getPrevLevelup is the default text; only currency 3
			// overwrites it further down with a discounted cost.
			badge.setCoinText(GameUtil.formatNumberShort(artifact.getPrevLevelup()));
			badge.setVisible(true);
			// A currency other than 3, 4 or 7 keeps the icon the badge last showed.
			if (currency == 3)
				badge.setIcon(skin.getDrawable("diamond"));
			else if (currency == 4)
				badge.setIcon(skin.getDrawable("longzu"));
			else if (currency == 7)
				badge.setIcon(skin.getDrawable("fragment_golden"));
			PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
			// Only currency 3 gets the weekly discount. When playerData.discountWeek equals
			// GameUtil.currentWeek(), the cost is divided by 3 if iapBonus is set and by 2
			// otherwise, using integer division; for example, 100 becomes 33 or 50. The discounted
			// value is both displayed and compared against the diamond balance.
			if (currency == 3) {
				long cost = artifact.getPrevLevelup();
				if (profile.playerData.discountWeek == GameUtil.currentWeek()) {
					if (profile.playerData.iapBonus) {
						cost = cost / 3;
					} else {
						cost = cost / 2;
					}
				}
				badge.setCoinText(GameUtil.formatNumberShort(cost));
				// The badge turns gray only when the cost exceeds the balance, so an equal balance
				// counts as affordable. The else branch is needed because a reused card may still
				// be gray from a previous artifact.
				if (cost > profile.playerData.getDiamond()) {
					badge.setGrayBackground();
				} else {
					badge.resetBackground();
				}
			} else if (currency == 4) {
				// Currencies 4 and 7 are compared without any discount, against getLongzhu and
				// getFragment respectively.
				if (artifact.getPrevLevelup() > profile.playerData.getLongzhu()) {
					badge.setGrayBackground();
				} else {
					badge.resetBackground();
				}
			} else if (currency == 7) {
				if (artifact.getPrevLevelup() > profile.playerData.getFragment()) {
					badge.setGrayBackground();
				} else {
					badge.resetBackground();
				}
			}
		} else {
			badge.setVisible(false);
		}
		icon.setDrawable(skin.getDrawable(artifact.icon));
		valueLabel.setText(GameUtil.getText(artifact.name));
		levelLabel.setText(GameUtil.formatText("tip_lv", artifact.level));
		tooltip.setTitle(GameUtil.getText(artifact.desc));
		Localizer localizer = ServiceLocator.getDefault().getInstance(Localizer.class);
		int level = artifact.level;
		// nextLevel stays 0 at max level, but it only reaches the tooltip inside hasNextLevel
		// branches, where it is level + 1.
		int nextLevel = 0;
		if (artifact.hasNextLevel()) {
			nextLevel = level + 1;
		}
		Array<Actor> array = stars.getChildren();
		// Star i is visible when i < level: level 3 shows stars 0 to 2, level 0 shows none, and
		// any level of 5 or more shows all five.
		for (int i = 0; i < array.size; i++) {
			array.get(i).setVisible(i < artifact.level);
		}
		// 按神器类型显示当前级和下一级的效果
		switch (artifact.type) {
		case 1:
			tooltip.setCurrentLevelEffects(level,
					localizer.formatString("tip_hp_add", this.artifact.getPrevParam1()),
					localizer.formatString("tip_dmg_add", this.artifact.getPrevParam2()),
					localizer.formatString("tip_cri_dmg", this.artifact.getPrevParam3()),
					localizer.formatString("tip_cri_chance", this.artifact.getPrevParam4()));
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_hp_add", this.artifact.getNextParam1()),
						localizer.formatString("tip_dmg_add", this.artifact.getNextParam2()),
						localizer.formatString("tip_cri_dmg", this.artifact.getNextParam3()),
						localizer.formatString("tip_cri_chance", this.artifact.getNextParam4()));
			} else {
				// Passing 0 with four nulls hides the next-level label and every arrow and next
				// value, leaving only the current column.
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 2:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_dmg_reduce", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_dmg_reduce", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 3:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_bomb_prob", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_bomb_prob", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 4:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_time_reduce", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_time_reduce", this.artifact.getNextParam1()), null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 5:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_money_wealth", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_money_wealth", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 6:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_hp_add", this.artifact.getPrevParam1()),
					localizer.formatString("tip_dmg_add", this.artifact.getPrevParam2()),
					localizer.formatString("tip_cri_dmg", this.artifact.getPrevParam3()),
					localizer.formatString("tip_cri_chance", this.artifact.getPrevParam4()));
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_hp_add", this.artifact.getNextParam1()),
						localizer.formatString("tip_dmg_add", this.artifact.getNextParam2()),
						localizer.formatString("tip_cri_dmg", this.artifact.getNextParam3()),
						localizer.formatString("tip_cri_chance", this.artifact.getNextParam4()));
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 7:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_hp_reduce", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_hp_reduce", this.artifact.getNextParam1()), null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 8:
		case 9:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_money_reduce", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_money_reduce", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 10:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_sp_revive", this.artifact.getPrevParam1()),
					localizer.formatString("tip_sp_add", this.artifact.getPrevParam2()),
					null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_sp_revive", this.artifact.getNextParam1()),
						localizer.formatString("tip_sp_add", this.artifact.getNextParam2()),
						null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 11:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_hp_reduce", this.artifact.getPrevParam1()),
					localizer.formatString("tip_dmg_reduce", this.artifact.getPrevParam2()),
					null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_hp_reduce", this.artifact.getNextParam1()),
						localizer.formatString("tip_dmg_reduce", this.artifact.getNextParam2()),
						null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 12:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_money_add", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_money_add", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 13:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_bonus_add", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_bonus_add", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 14:
			tooltip.setCurrentLevelEffects(level, localizer.formatString("tip_count", this.artifact.getPrevParam1()),
					null, null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, localizer.formatString("tip_count", this.artifact.getNextParam1()),
						null, null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		case 15:
			tooltip.setCurrentLevelEffects(level, 
					localizer.formatString("tip_chant_duration_reduce", this.artifact.getPrevParam1()),
					localizer.formatString("tip_orb_cast_reduce", this.artifact.getPrevParam2()),
					null, null);
			if (this.artifact.hasNextLevel()) {
				tooltip.setNextLevelEffects(nextLevel, 
						localizer.formatString("tip_chant_duration_reduce", this.artifact.getNextParam1()),
						localizer.formatString("tip_orb_cast_reduce", this.artifact.getNextParam2()),
						null, null);
			} else {
				tooltip.setNextLevelEffects(0, null, null, null, null);
			}
			break;
		}
		setBackground(background);
	}

	/**
	 * Three columns: the current value (140 wide), an arrow centered in the expanding middle
	 * column, and the next value (140 wide). The title spans all three columns on the first row
	 * and the two level labels share the second row. There are four effect rows; the two setters
	 * toggle each row's visibility from whether its value is null.
	 */
	private class ArtifactTooltip extends Table implements Touchable2 {
		Label title;
		Label levelLabel;
		Label nextLevelLabel;
		Label effect1Current, effect2Current, effect3Current, effect4Current;
		Label effect1Next, effect2Next, effect3Next, effect4Next;

		Label arrow1, arrow2, arrow3, arrow4;

		public ArtifactTooltip() {
			FontAssets fa = ServiceLocator.getDefault().getInstance(FontAssets.class);
			Label.LabelStyle labelStyle = fa.getLabelStyle();
			Color shallowColor = Color.valueOf("efaa00");
			Color deepColor = Color.valueOf("b4b7b8");
			// Negative vertical padding on every cell packs the rows tighter than the label
			// heights alone would.
			defaults().padTop(-3).padBottom(-3);
			add(title = new Label("", fa.getLabelStyle())).colspan(3).left().padBottom(4);
			title.setFontScale(0.7f);
			row();
			add(levelLabel = new Label("Lv.1", labelStyle)).width(140);
			levelLabel.setFontScale(.7f);
			levelLabel.setAlignment(Align.left);
			levelLabel.setColor(shallowColor);
			// This empty expanding cell fills the middle column of the level row, so the level
			// labels line up with the value columns below.
			add().expandX();
			add(nextLevelLabel = new Label("Lv.2", labelStyle)).width(140);
			nextLevelLabel.setFontScale(.7f);
			nextLevelLabel.setAlignment(Align.left);
			nextLevelLabel.setColor(deepColor);
			row();
			add(effect1Current = new Label("HP + 10%", labelStyle)).width(140);
			effect1Current.setFontScale(.7f);
			effect1Current.setAlignment(Align.left);
			effect1Current.setColor(shallowColor);
			add(arrow1 = new Label("->", labelStyle)).expandX().center();
			arrow1.setFontScale(.7f);
			add(effect1Next = new Label("HP + 20%", labelStyle)).width(140);
			effect1Next.setFontScale(.7f);
			effect1Next.setAlignment(Align.left);
			effect1Next.setColor(deepColor);
			row();
			add(effect2Current = new Label("HP + 10%", labelStyle)).width(140);
			effect2Current.setFontScale(.7f);
			effect2Current.setAlignment(Align.left);
			effect2Current.setColor(shallowColor);
			add(arrow2 = new Label("->", labelStyle)).expandX().center();
			arrow2.setFontScale(.7f);
			add(effect2Next = new Label("HP + 20%", labelStyle)).width(140);
			effect2Next.setFontScale(.7f);
			effect2Next.setAlignment(Align.left);
			effect2Next.setColor(deepColor);
			row();
			add(effect3Current = new Label("HP + 10%", labelStyle)).width(140);
			effect3Current.setFontScale(.7f);
			effect3Current.setAlignment(Align.left);
			effect3Current.setColor(shallowColor);
			add(arrow3 = new Label("->", labelStyle)).expandX().center();
			arrow3.setFontScale(.7f);
			add(effect3Next = new Label("HP + 20%", labelStyle)).width(140);
			effect3Next.setFontScale(.7f);
			effect3Next.setAlignment(Align.left);
			effect3Next.setColor(deepColor);
			row();
			add(effect4Current = new Label("HP + 10%", labelStyle)).width(140);
			effect4Current.setFontScale(.7f);
			effect4Current.setAlignment(Align.left);
			effect4Current.setColor(shallowColor);
			add(arrow4 = new Label("->", labelStyle)).expandX().center();
			arrow4.setFontScale(.7f);
			add(effect4Next = new Label("HP + 20%", labelStyle)).width(140);
			effect4Next.setFontScale(.7f);
			effect4Next.setAlignment(Align.left);
			effect4Next.setColor(deepColor);
			// Effect rows 3 and 4 start hidden and appear only when a setter passes non-null
			// values for them.
			effect3Current.setVisible(false);
			arrow3.setVisible(false);
			effect3Next.setVisible(false);
			effect4Current.setVisible(false);
			arrow4.setVisible(false);
			effect4Next.setVisible(false);
			UiUtils.prepareTable(this);
		}

		public void setTitle(String title) {
			this.title.setText(title);
		}

		/**
		 * 
		 * @param nextLevel
		 *            <= 0 表示本级已满级。
		 */
		public void setNextLevelEffects(int nextLevel, String value1, String value2, String value3, String value4) {
			// A nextLevel of 0 or less hides the whole next column here, but the value checks
			// below can show a row again if its value is non-null, so callers pass four nulls with
			// 0. Each row's arrow and next value end up visible exactly when that row's value is
			// non-null.
			if (nextLevel > 0) {
				nextLevelLabel.setVisible(true);
				nextLevelLabel.setText(GameUtil.formatText("tip_lv", nextLevel));
			} else {
				nextLevelLabel.setVisible(false);
				arrow1.setVisible(false);
				effect1Next.setVisible(false);
				arrow2.setVisible(false);
				effect2Next.setVisible(false);
				arrow3.setVisible(false);
				effect3Next.setVisible(false);
				arrow4.setVisible(false);
				effect4Next.setVisible(false);
			}
			if (value1 != null) {
				arrow1.setVisible(true);
				effect1Next.setVisible(true);
				effect1Next.setText(value1);
			} else {
				arrow1.setVisible(false);
				effect1Next.setVisible(false);
			}
			if (value2 != null) {
				arrow2.setVisible(true);
				effect2Next.setVisible(true);
				effect2Next.setText(value2);
			} else {
				arrow2.setVisible(false);
				effect2Next.setVisible(false);
			}
			if (value3 != null) {
				arrow3.setVisible(true);
				effect3Next.setVisible(true);
				effect3Next.setText(value3);
			} else {
				arrow3.setVisible(false);
				effect3Next.setVisible(false);
			}
			if (value4 != null) {
				arrow4.setVisible(true);
				effect4Next.setVisible(true);
				effect4Next.setText(value4);
			} else {
				arrow4.setVisible(false);
				effect4Next.setVisible(false);
			}
		}

		public void setCurrentLevelEffects(int level, String value1, String value2, String value3, String value4) {
			// The level label is always updated. Each current value is shown only when it is
			// non-null; the arrow and next value of the same row are controlled separately by
			// setNextLevelEffects, so both setters are needed for a consistent row.
			levelLabel.setText(GameUtil.formatText("tip_lv", level));
			if (value1 != null) {
				effect1Current.setText(value1);
				effect1Current.setVisible(true);
			} else
				effect1Current.setVisible(false);
			if (value2 != null) {
				effect2Current.setText(value2);
				effect2Current.setVisible(true);
			} else
				effect2Current.setVisible(false);
			if (value3 != null) {
				effect3Current.setText(value3);
				effect3Current.setVisible(true);
			} else
				effect3Current.setVisible(false);
			if (value4 != null) {
				effect4Current.setText(value4);
				effect4Current.setVisible(true);
			} else
				effect4Current.setVisible(false);
		}

		@Override
		public Rectangle getHitBounds() {
			// The hit area is this tooltip's actor bounds as computed by UiUtils.getActorBounds.
			return UiUtils.getActorBounds(this);
		}

		@Override
		public boolean onTouch(InputEvent event, int pointer) {
			return false;
		}
	}
}
