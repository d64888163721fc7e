/*
 * Renders one store entry as a card with a name row, an icon and a price row that may carry a
 * currency icon. An owned label, a tip label and a promo badge float over the table as free
 * actors. setItem stores the item and calls refresh, which switches on the item's category and
 * reads PlayerProfile to set texts, drawables, colors and whether the price or the owned label
 * shows. Categories 2 and 8 then call updatePromoBadge, which creates the badge on first use.
 * layout() places the floating labels after the table pass.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.PetTable2;
import app.data.table.StoreConfigs;
import app.util.StringUtils;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class ShopItemCard extends Table implements Touchable2 {
  Label nameLabel;
  Image iconImage;
  Label priceLabel;
  Image promoBadge;
  StoreConfigs.StoreItem item;
  Label tipLabel;
  Label ownedLabel;
  Image currencyIcon;

  /**
   * A null currencyIcon builds the price row without an icon and leaves the currencyIcon field
   * null. refresh uses that field without a check for categories 1, 5, 7, 11 and 12, so cards for
   * those categories need an icon.
   */
  public ShopItemCard(Drawable icon, Drawable currencyIcon) {
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();

    Drawable bg = skin.newDrawable("wares_bg");
    UiUtils.setupDrawable(bg);
    setBackground(bg);

    // The name and price start with placeholder texts that refresh replaces.
    add(nameLabel = new Label("10 x diamonds", fontAssets.getLabelStyle())).center().padTop(9);
    nameLabel.setFontScale(0.8f);
    row();

    add(iconImage = new Image(icon, Scaling.fit)).expand().fill().pad(18).size(100);
    row();

    ownedLabel = new Label(GameUtil.getText("text_owned"), fontAssets.getLabelStyle());
    ownedLabel.setColor(Color.YELLOW);
    ownedLabel.setFontScale(0.8f);
    // pack sizes the label to its text now, because layout() centers it by that width; addActor
    // keeps it out of the table's cells.
    ownedLabel.pack();
    ownedLabel.setVisible(false);
    addActor(ownedLabel);

    if (currencyIcon != null) {
      Table tb2 = new Table();
      // this.currencyIcon is needed here because the constructor parameter shadows the field.
      tb2.add(this.currencyIcon = new Image(currencyIcon, Scaling.fit)).size(20).center();
      tb2.add(priceLabel = new Label("250", fontAssets.getLabelStyle())).padLeft(10);
      priceLabel.setFontScale(0.8f);
      add(tb2).center().padBottom(5);
    } else {
      add(priceLabel = new Label("250", fontAssets.getLabelStyle())).center().padBottom(4);
      priceLabel.setFontScale(0.8f);
    }

    Label.LabelStyle labelStyle = new Label.LabelStyle(fontAssets.getLabelStyle());
    labelStyle.font = fontAssets.getMainFont();
    labelStyle.background = skin.newDrawable("lingkuangbg");
    labelStyle.background.setTopHeight(15);
    labelStyle.background.setBottomHeight(3);
    labelStyle.fontColor = Color.valueOf("242713");
    tipLabel = new Label("", labelStyle);
    tipLabel.setAlignment(Align.center);
    tipLabel.setFontScale(0.7f);
    // layout() centers this fixed 140 by 40 size, whatever the tip's text is.
    tipLabel.setSize(140, 40);
    tipLabel.setVisible(false);
    addActor(tipLabel);

    UiUtils.setupGroup(this);
  }

  /**
   * Leaves the card unchanged when no item is set. The badge is created once, at (65, 120) with
   * the weekly-promotion image, and later calls reuse it.
   */
  private void updatePromoBadge() {
    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
    if (item == null) {
      return;
    }
    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
    Skin skin = fontAssets.getSkin();
    if (promoBadge == null) {
      promoBadge = new Image(skin.getDrawable(GameUtil.getText("img_week_promote")));
      promoBadge.pack();
      promoBadge.setPosition(65, 120);

      addActor(promoBadge);
    }
    // For the two weekly-promotion items the badge chooses between two images; this branch does
    // not change the badge's visibility.
    if ("week_promote".equals(item.identify) || "foreign_week_promote".equals(item.identify)) {
      boolean week = false;
      // week is true for a non-foreign player with iapBonus set, or for a foreign player with flag
      // 2 set. For example, foreignLand false with iapBonus false leaves it false and gives the
      // diamond-bonus image.
      if (profile.playerData.foreignLand || !profile.playerData.iapBonus) {
        if (profile.playerData.foreignLand) {
          if (profile.playerData.hasUfFlag(2)) {
            week = true;
          }
        }
      } else {
        week = true;
      }
      promoBadge.setDrawable(skin.getDrawable(week ? GameUtil.getText("img_week_promote") : GameUtil.getText("img_diamond_bonus")));
      // The price text becomes the purchased text unless GameUtil.hasTimeMismatch() returns true.
      if (!GameUtil.hasTimeMismatch()) {
        priceLabel.setText(GameUtil.getText("text_purchased"));
      }
    } else {
      boolean show = false;
      // Foreign players see the bonus badge only on the two foreign diamond packs whose flag, 1 or
      // 4, is still unset, and any other item hides it. Other players see it on every item while
      // iapBonus is false.
      if (profile.playerData.foreignLand) {
        boolean notPurchased = false;
        if ("foreign_diamonds_600".equals(item.identify)) {
          notPurchased = !profile.playerData.hasUfFlag(1);
        } else if ("foreign_diamonds_4000".equals(item.identify)) {
          notPurchased = !profile.playerData.hasUfFlag(4);
        }
        show = notPurchased;
      } else {
        show = !profile.playerData.iapBonus;
      }
      if (show) {
        promoBadge.setVisible(true);
        promoBadge.setDrawable(skin.getDrawable(GameUtil.getText("img_diamond_bonus")));
      } else {
        promoBadge.setVisible(false);
      }
    }
  }

  /**
   * Each card update goes through here. refresh reads item.category without a null check, so it
   * needs a prior setItem with a non-null item.
   */
  public void setItem(StoreConfigs.StoreItem item) {
    this.item = item;
    refresh();
  }

  @Override
  public Rectangle getHitBounds() {
    return UiUtils.hitBounds(this);
  }

  public StoreConfigs.StoreItem getItem() {
    return item;
  }

  /**
   * Each case touches only the widgets it sets, so any other visibility or color stays as the
   * previous item left it. Categories without a case, such as 9 or 10, leave the card as it was.
   */
  public void refresh() {
    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
    // The item's category decides which name, icon, price and owned state are shown
    switch (item.category) {
      case 1: {
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        // Category 1 shows the raw value as the price. Foreign players get a different icon,
        // reward name and currency icon, and no tip.
        priceLabel.setText(item.value.getValue() + "");
        if (profile.playerData.foreignLand) {
          iconImage.setDrawable(fontAssets.getSkin().getDrawable("mall_money2"));
          nameLabel.setText(GameUtil.formatNumberShort(GameUtil.calcDungeonReward()));
          tipLabel.setVisible(false);
          currencyIcon.setDrawable(fontAssets.getSkin().getDrawable("diamond_pink"));
        } else {
          iconImage.setDrawable(fontAssets.getSkin().getDrawable("mall_money"));
          nameLabel.setText(GameUtil.formatNumberShort(GameUtil.calcDiamondReward()));
          tipLabel.setText(GameUtil.formatText("tip_diamond_spirit", GameUtil.formatNumberShort(GameUtil.calcIdleRewardLimit())));
          tipLabel.setVisible(true);
          currencyIcon.setDrawable(fontAssets.getSkin().getDrawable("diamond"));
        }
        break;
      }
      case 2: {
        if ("diamonds_600".equals(item.identify)) {
          FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
          // Only the diamonds_600 icon depends on disableAd; other category-2 items keep the icon
          // the card was built with.
          iconImage.setDrawable(fontAssets.getSkin().getDrawable(profile.playerData.disableAd ? "mall_diamond2" : "mall_diamond12"));
        }
        nameLabel.setText(GameUtil.getText(item.name));
        // A non-null modifyPrice takes priority. Otherwise the price is "￥ " plus the value when
        // lowPerformance or hideTutorial is set, and "USD$ " plus the value if not, so a value of
        // 6 gives "USD$ 6".
        if (item.modifyPrice != null) {
          priceLabel.setText(item.modifyPrice);
        } else {
          priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
              + item.value.getValue());
        }
        updatePromoBadge();
        break;
      }
      case 3: {
        nameLabel.setText(GameUtil.getText(item.name));
        int id = item.parami1;
        // The pet id comes from parami1, and rarityColors is indexed by starLevel - 1. A 1-star
        // pet takes index 0, so starLevel must be at least 1 and within the array.
        PetTable2.PetInfo petInfo = profile.pets.getPet(id);
        nameLabel.setColor(GameConfig2.rarityColors[petInfo.starLevel - 1]);
        if (profile.playerData.hasDragon(id)) {
          if (currencyIcon != null) {
            currencyIcon.setVisible(false);
          }
          priceLabel.setVisible(false);
          ownedLabel.setVisible(true);
        } else {
          if (currencyIcon != null) {
            currencyIcon.setVisible(true);
          }
          priceLabel.setVisible(true);
          ownedLabel.setVisible(false);

          // Pet 10 shows a currency-prefixed price and other pets a short-formatted number; a
          // non-null modifyPrice then replaces either one.
          if (id == 10) {
            priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
                + item.value.getValue());
          } else {
            priceLabel.setText(GameUtil.formatNumberShort((long) item.value.getValue()));
          }
          if (item.modifyPrice != null) {
            priceLabel.setText(item.modifyPrice);
          }
        }
        break;
      }
      case 4: {
        // Category 4 prefers modifyName and gives three known identifiers an owned state from
        // profile fields. dragon_nana and dragon_color take rarity color 3, while remove_ad keeps
        // its current color.
        if (item.modifyName != null) {
          nameLabel.setText(item.modifyName);
        } else {
          nameLabel.setText(GameUtil.getText(item.name));
        }
        if ("dragon_nana".equals(item.identify)) {
          if (profile.playerData.hasAssistant) {
            priceLabel.setVisible(false);
            ownedLabel.setVisible(true);
          } else {
            priceLabel.setVisible(true);
            ownedLabel.setVisible(false);
            if (item.modifyPrice != null) {
              priceLabel.setText(item.modifyPrice);
            } else {
              priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
                  + item.value.getValue());
            }
          }
          nameLabel.setColor(GameConfig2.rarityColors[3]);
        } else if ("remove_ad".equals(item.identify)) {
          if (profile.playerData.disableAd) {
            priceLabel.setVisible(false);
            ownedLabel.setVisible(true);
          } else {
            priceLabel.setVisible(true);
            ownedLabel.setVisible(false);
            if (item.modifyPrice != null) {
              priceLabel.setText(item.modifyPrice);
            } else {
              priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
                  + item.value.getValue());
            }
          }
        } else if ("dragon_color".equals(item.identify)) {
          if (profile.playerData.colorDragonLevel.getValue() > 0) {
            priceLabel.setVisible(false);
            ownedLabel.setVisible(true);
          } else {
            priceLabel.setVisible(true);
            ownedLabel.setVisible(false);
            if (item.modifyPrice != null) {
              priceLabel.setText(item.modifyPrice);
            } else {
              priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
                  + item.value.getValue());
            }
          }
          nameLabel.setColor(GameConfig2.rarityColors[3]);
        } else {
          // Unlike the null checks above, a blank modifyPrice here also falls back to the
          // formatted price.
          if (StringUtils.isBlank(item.modifyPrice)) {
            priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
                + item.value.getValue());
          } else {
            priceLabel.setText(item.modifyPrice);
          }
        }
        break;
      }
      case 6: {
        // Category 6 has no owned state, so the price is always shown and the owned label hidden.
        if (item.modifyName != null) {
          nameLabel.setText(item.modifyName);
        } else {
          nameLabel.setText(GameUtil.getText(item.name));
        }
        if (item.modifyPrice != null) {
          priceLabel.setText(item.modifyPrice);
        } else {
          priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
              + item.value.getValue());
        }
        priceLabel.setVisible(true);
        ownedLabel.setVisible(false);
        break;
      }
      case 8: {
        // Foreign entries take their price override from the matching base item, so
        // "foreign_diamonds_600" becomes "diamonds_600". replaceAll removes every occurrence of
        // the pattern. A missing match or a null modifyPrice falls back to the formatted value.
        StoreConfigs.StoreItem product = profile.stores.findByIdentify(item.identify.replaceAll("foreign_", ""));
        nameLabel.setText(GameUtil.getText(item.name));
        if (product != null && product.modifyPrice != null) {
          priceLabel.setText(product.modifyPrice);
        } else {
          priceLabel.setText(((GameConfig.lowPerformance || GameConfig.hideTutorial) ? "￥ " : "USD$ ")
              + item.value.getValue());
        }
        updatePromoBadge();
        break;
      }
      case 11: {
        priceLabel.setText(item.value.getValue() + "");
        nameLabel.setText(GameUtil.getText(item.name));
        // Shown as owned while the server time is unknown or the last day key equals today's.
        if (GameState.serverTime == 0L || profile.playerData.odValue == GameUtil.toDayKey(GameState.serverTime)) {
          currencyIcon.setVisible(false);
          priceLabel.setVisible(false);
          ownedLabel.setVisible(true);
        } else {
          currencyIcon.setVisible(true);
          priceLabel.setVisible(true);
          ownedLabel.setVisible(false);
        }
        break;
      }
      case 12: {
        priceLabel.setText(item.value.getValue() + "");
        nameLabel.setText(GameUtil.getText(item.name));
        // Category 12 counts as owned once swordsman.bigSword is set.
        if (profile.playerData.swordsman.bigSword) {
          currencyIcon.setVisible(false);
          priceLabel.setVisible(false);
          ownedLabel.setVisible(true);
        } else {
          currencyIcon.setVisible(true);
          priceLabel.setVisible(true);
          ownedLabel.setVisible(false);
        }
        break;
      }
      case 5:
      case 7: {
        // Categories 5 and 7 show the currency icon but leave the price and owned-label visibility
        // as they were.
        nameLabel.setText(GameUtil.getText(item.name));
        priceLabel.setText(item.value.getValue() + "");
        currencyIcon.setVisible(true);
        break;
      }
    }
  }

  @Override
  public boolean onTouch(InputEvent event, int button) {
    return false;
  }

  @Override
  public void layout() {
    // Cells are placed first so that nameLabel's y is current when the tip goes under it.
    super.layout();
    float w = getWidth();
    // With width 160, a 60-wide owned label goes to x = 50 near the bottom, and the 140-wide tip
    // goes to x = 10 with its top at the name label's bottom.
    ownedLabel.setPosition((w - ownedLabel.getWidth()) / 2, 5);
    tipLabel.setPosition((w - tipLabel.getWidth()) / 2, nameLabel.getY() - tipLabel.getHeight());
  }
}
