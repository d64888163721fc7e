/*
 * A dialog that previews a wand skeleton next to fixed bonus percentages for the hero and the pet,
 * plus a checkbox that stores whether the courage wand is hidden. The constructor builds the whole
 * layout once in buildLayout from service-located stage stats, player profile and hero repository.
 * refreshPreview swaps the skeleton when the chosen wand id changes and then re-applies wand
 * visibility. The flags interactionLocked and courageHidden are set from outside and change what
 * refreshPreview and the checkbox row show. Clicking the checkbox or its label writes the hide
 * flag to player data, posts an event and refreshes the preview.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.artifact.Placeholder;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.PetTable;
import app.data.table.AvatarTable.AvatarInfo;
import ui.touch.TouchButton;
import app.ui.widgets.AltTitleBanner;
import app.ui.widgets.EffectActor;
import app.ui.widgets.TitleBanner;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;

/**
 * 神奇法杖对话框
 */
public class CourageWandDialog2 extends BaseConfirmDialog {
    Label heroHpLabel; // 主角血量标签
    Label heroDamageLabel; // 主角伤害标签
    Label heroCritDamageLabel; // 主角暴击伤害标签
    Label heroCritChanceLabel; // 主角暴击概率标签
    Label petHpLabel; // 精灵血量标签
    Label petDamageLabel; // 精灵伤害标签
    Label petCritDamageLabel; // 精灵暴击伤害标签
    Label petCritChanceLabel; // 精灵暴击概率标签
    /**
     * A plain TouchButton with unchecked and checked drawables that acts as the checkbox.
     * toggleListener copies its checked state into playerData.hideCourageWand.
     */
    TouchButton courageCheckBox; // 是否启用神奇法杖
    Label courageLabel; // 启用神奇法杖标签
    /**
     * When true, refreshPreview passes false as the last visibility argument. It has no effect
     * until refreshPreview runs.
     */
    boolean interactionLocked;
    /**
     * When true, the checkbox row is hidden, and refreshPreview treats the courage wand as
     * unlocked.
     */
    boolean courageHidden;
    EffectActor wandPreview; // 法杖预览效果
    /**
     * The resource id of the skeleton currently loaded into wandPreview. refreshPreview compares
     * against it so the skeleton is rebuilt only when the id changes.
     */
    int currentWandId; // 当前法杖ID

    public CourageWandDialog2(PopupManager popupManager) {
        // The base constructor runs init first, which creates the ok and no buttons and the close
        // button. buildLayout then replaces the content and clears the button table.
        super(popupManager.getSkin());
        buildLayout();
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.shared().getInstance(FontAssets.class);
        Table contentTable = new Table();
        // Every content cell defaults to 270 × 390 with 15 spacing. The width calls at the end
        // then override the widths to 290 and 450.
        contentTable.defaults().space(15).size(270, 390);
        String attrText = GameUtil.getText("text_wand_attr");
        TitleBanner attrBannerContainer = new TitleBanner(attrText);
        String desc = GameUtil.getText("text_wand_preview");
        AltTitleBanner descBannerContainer = new AltTitleBanner(desc);
        ServiceLocator.shared().getInstance(Placeholder.class);
        StageStats stageStats = ServiceLocator.shared().getInstance(StageStats.class);
        PlayerProfile playerProfile = ServiceLocator.shared().getInstance(PlayerProfile.class);
        HeroRepository heroRepository = ServiceLocator.shared().getInstance(HeroRepository.class);
        // The initial wand id always comes from the next stage's resId. refreshPreview instead
        // prefers the dressed item when dressId is non-zero.
        PetTable.PetLevel nextStage = stageStats.getNextStage();
        currentWandId = nextStage.resId;
        AvatarInfo avatarInfo = playerProfile.resources.getAvatar(nextStage.resId);
        AnimationStateData wandData = heroRepository.getSkeleton(avatarInfo.skeleton);
        // The skeleton and the animation state share the same AnimationStateData, and the state
        // starts by looping "idle" on track 0.
        wandPreview = new EffectActor(assets.batchPool,
                new Skeleton(wandData.getSkeletonData()),
                new AnimationState(wandData));
        wandPreview.getScene().setAnimation(0, "idle", true);
        // 49 and 66 are half of the 98 × 133 cell size used on the next line, rounded down.
        wandPreview.setOffset(49, 66);
        descBannerContainer.add(wandPreview).size(98, 133).center().pad(40,
                30, 0, 30);
        descBannerContainer.row();
        // 根据实际情况设置法杖的可见性
        boolean courageWandUnlocked = playerProfile.playerData.isCourageWand();
        boolean richWandUnlocked = playerProfile.playerData.isCourageActive();
        // Here the second visibility flag comes from isCourageActive. refreshPreview uses true
        // combined with interactionLocked instead.
        GameUtil.setWandVisibility(wandPreview.getModel(), courageWandUnlocked, richWandUnlocked);
        HorizontalGroup checkBoxContainer = new HorizontalGroup();
        checkBoxContainer.space(8);
        Button.ButtonStyle checkBoxStyle = new Button.ButtonStyle();
        checkBoxStyle.up = skin.getDrawable("checkbox2_uncheck");
        checkBoxStyle.checked = skin.getDrawable("checkbox2_checked");
        courageCheckBox = new TouchButton(checkBoxStyle);
        checkBoxContainer.addActor(courageCheckBox);
        String courageToggleStr = GameUtil.getText("tip_toggle_courage_wand");
        Label.LabelStyle labelStyle = assets.getLabelStyle();
        courageLabel = new Label(courageToggleStr, labelStyle);
        courageLabel.setFontScale(0.8f);
        checkBoxContainer.addActor(courageLabel);
        // One listener is shared by the checkbox and its label, and it tells them apart by the
        // listener actor. A click on either one therefore changes the same flag.
        courageCheckBox.addListener(toggleListener);
        courageLabel.addListener(toggleListener);
        descBannerContainer.add(checkBoxContainer).padTop(60);
        descBannerContainer.row();
        // 主角属性列
        Label.LabelStyle attrLabelStyle = assets.getLabelStyle();
        // Each of the four rows pairs a right-aligned stat name with a left-aligned value, all
        // scaled to 0.7.
        Table attrHeroTable = new Table();
        attrHeroTable.defaults().space(12).expandX();
        String heroHpStr = GameUtil.getText("text_stat_hero_hp");
        Label heroHpTag = new Label(heroHpStr, attrLabelStyle);
        attrHeroTable.add(heroHpTag).right();
        heroHpTag.setFontScale(0.7f);
        // "%d%%" prints an integer followed by a literal percent sign, so 100 becomes "+100%".
        // These figures are fixed in code, not read from game data.
        String heroHpValue = String.format("+%d%%", 100);
        heroHpLabel = new Label(heroHpValue, attrLabelStyle);
        attrHeroTable.add(heroHpLabel).expandX().left();
        heroHpLabel.setFontScale(0.7f);
        attrHeroTable.row();
        String heroDmgStr = GameUtil.getText("text_stat_hero_dmg");
        Label heroDmgLabel = new Label(heroDmgStr, attrLabelStyle);
        attrHeroTable.add(heroDmgLabel).right();
        heroDmgLabel.setFontScale(0.7f);
        String heroAtkValue = String.format("+%d%%", 200);
        heroDamageLabel = new Label(heroAtkValue, attrLabelStyle);
        attrHeroTable.add(heroDamageLabel).expandX().left();
        heroDamageLabel.setFontScale(0.7f);
        attrHeroTable.row();
        String heroCritStr = GameUtil.getText("text_stat_hero_cridmg");
        Label heroCritLabel = new Label(heroCritStr, attrLabelStyle);
        attrHeroTable.add(heroCritLabel).right();
        heroCritLabel.setFontScale(0.7f);
        String critValue = String.format("+%d%%", 400);
        heroCritDamageLabel = new Label(critValue, attrLabelStyle);
        attrHeroTable.add(heroCritDamageLabel).expandX().left();
        heroCritDamageLabel.setFontScale(0.7f);
        attrHeroTable.row();
        String heroCritChanceStr = GameUtil.getText("text_stat_hero_crichance");
        Label heroCritChanceLbl = new Label(heroCritChanceStr, attrLabelStyle);
        attrHeroTable.add(heroCritChanceLbl).right();
        heroCritChanceLbl.setFontScale(0.7f);
        String critChanceValue = String.format("+%d%%", 5);
        heroCritChanceLabel = new Label(critChanceValue, attrLabelStyle);
        attrHeroTable.add(heroCritChanceLabel).expandX().left();
        heroCritChanceLabel.setFontScale(0.7f);
        // 精灵属性列
        Table attrPetTable = new Table();
        attrPetTable.defaults().space(12).expandX();
        String petHpStr = GameUtil.getText("text_stat_pet_hp");
        Label petHpTag = new Label(petHpStr, attrLabelStyle);
        attrPetTable.add(petHpTag).right();
        petHpTag.setFontScale(0.7f);
        String petHpValue = String.format("+%d%%", 100);
        petHpLabel = new Label(petHpValue, attrLabelStyle);
        attrPetTable.add(petHpLabel).expandX().left();
        petHpLabel.setFontScale(0.7f);
        attrPetTable.row();
        String petDmgStr = GameUtil.getText("text_stat_pet_dmg");
        Label petDmgLabel = new Label(petDmgStr, attrLabelStyle);
        attrPetTable.add(petDmgLabel).right();
        petDmgLabel.setFontScale(0.7f);
        String petAtkValue = String.format("+%d%%", 150);
        petDamageLabel = new Label(petAtkValue, attrLabelStyle);
        attrPetTable.add(petDamageLabel).expandX().left();
        petDamageLabel.setFontScale(0.7f);
        attrPetTable.row();
        String petCritStr = GameUtil.getText("text_stat_pet_cridmg");
        Label petCritLabel = new Label(petCritStr, attrLabelStyle);
        attrPetTable.add(petCritLabel).right();
        petCritLabel.setFontScale(0.7f);
        String petCritValue = String.format("+%d%%", 300);
        petCritDamageLabel = new Label(petCritValue, attrLabelStyle);
        attrPetTable.add(petCritDamageLabel).expandX().left();
        petCritDamageLabel.setFontScale(0.7f);
        attrPetTable.row();
        String petCritChanceStr = GameUtil.getText("text_stat_pet_crichance");
        Label petCritChanceLbl = new Label(petCritChanceStr, attrLabelStyle);
        attrPetTable.add(petCritChanceLbl).right();
        petCritChanceLbl.setFontScale(0.7f);
        String petCritChanceValue = String.format("+%d%%", 3);
        petCritChanceLabel = new Label(petCritChanceValue, attrLabelStyle);
        attrPetTable.add(petCritChanceLabel).expandX().left();
        petCritChanceLabel.setFontScale(0.7f);

        // 拼接属性列
        Table attrSplitTable = new Table();
        attrSplitTable.add(attrHeroTable).expandX().fillX().height(140);
        Image splitLine = new Image(skin.newDrawable("white_line_v"));
        attrSplitTable.add(splitLine).width(1).height(120).center().
                padLeft(20).padRight(20);
        attrSplitTable.add(attrPetTable).expandX().fillX().height(140);
        attrSplitTable.row();
        Image horizontalLine = new Image(skin.newDrawable("line_white"));
        attrSplitTable.add(horizontalLine).height(1).expandX().fillX().
                pad(20, 20, 10, 20).colspan(3);
        attrSplitTable.row();
        // 底部加成说明
        Table attrBottomTable = new Table();
        attrBottomTable.defaults().space(8).left();
        String topValueStr = GameUtil.getText("tip_reincarnation_bonus_add");
        Label.LabelStyle valueLabelStyle1 = assets.getLabelStyle();
        Label descLabel = new Label(topValueStr, valueLabelStyle1);
        attrBottomTable.add(descLabel).expandX();
        descLabel.setFontScale(0.7f);
        String topValue = String.format("+%d%%", 10);
        Label.LabelStyle valueLabelStyle2 = assets.getLabelStyle();
        Label valueLabel = new Label(topValue, valueLabelStyle2);
        attrBottomTable.add(valueLabel).width(80);
        valueLabel.setFontScale(0.7f);
        valueLabel.setAlignment(Align.left);
        attrBottomTable.row();
        String midValueStr = GameUtil.getText("tip_prestige_bonus_add");
        Label.LabelStyle valueLabelStyle3 = assets.getLabelStyle();
        Label midDescLabel = new Label(midValueStr, valueLabelStyle3);
        attrBottomTable.add(midDescLabel).expandX();
        midDescLabel.setFontScale(0.7f);
        String midValue = String.format("+%d%%", 20);
        Label.LabelStyle valueLabelStyle4 = assets.getLabelStyle();
        Label midValueLabel = new Label(midValue, valueLabelStyle4);
        attrBottomTable.add(midValueLabel).width(80);
        midValueLabel.setFontScale(0.7f);
        midValueLabel.setAlignment(Align.left);
        attrBottomTable.row();
        String botValueStr = GameUtil.getText("tip_diamond_exchange_bonus");
        Label.LabelStyle valueLabelStyle5 = assets.getLabelStyle();
        Label botDescLabel = new Label(botValueStr, valueLabelStyle5);
        attrBottomTable.add(botDescLabel).expandX();
        botDescLabel.setFontScale(0.7f);
        String botValue = String.format("+%d%%", 30);
        Label.LabelStyle valueLabelStyle6 = assets.getLabelStyle();
        Label botValueLabel = new Label(botValue, valueLabelStyle6);
        attrBottomTable.add(botValueLabel).width(80);
        botValueLabel.setFontScale(0.7f);
        botValueLabel.setAlignment(Align.left);
        attrBottomTable.row();
        String tailValueStr = GameUtil.getText("tip_gem_spirit_bonus_add");
        Label.LabelStyle valueLabelStyle7 = assets.getLabelStyle();
        Label tailDescLabel = new Label(tailValueStr, valueLabelStyle7);
        attrBottomTable.add(tailDescLabel).expandX();
        tailDescLabel.setFontScale(0.7f);
        String tailValue = String.format("+%d%%", 10);
        Label.LabelStyle valueLabelStyle8 = assets.getLabelStyle();
        Label tailValueLabel = new Label(tailValue, valueLabelStyle8);
        attrBottomTable.add(tailValueLabel).width(80);
        tailValueLabel.setFontScale(0.7f);
        tailValueLabel.setAlignment(Align.left);
        attrBottomTable.row();
        String finalValueStr = GameUtil.getText("text_coin_wealth");
        Label.LabelStyle valueLabelStyle9 = assets.getLabelStyle();
        Label finalDescLabel = new Label(finalValueStr, valueLabelStyle9);
        attrBottomTable.add(finalDescLabel).expandX();
        finalDescLabel.setFontScale(0.7f);
        String finalValue = String.format("+%d%%", 100);
        Label.LabelStyle valueLabelStyle10 = assets.getLabelStyle();
        Label finalValueLabel = new Label(finalValue, valueLabelStyle10);
        attrBottomTable.add(finalValueLabel).width(80);
        finalValueLabel.setFontScale(0.7f);
        finalValueLabel.setAlignment(Align.left);
        attrSplitTable.add(attrBottomTable).expandX().fillX().colspan(3).pad(10,
                30, 10, 30);
        // The banner's content takes the first expanding row. The empty expandY cell below absorbs
        // the leftover height, so the tables stay at the top.
        attrBannerContainer.add(attrSplitTable).padTop(10).expand().fill();
        attrBannerContainer.row();
        attrBannerContainer.add().expandY();
        contentTable.add(descBannerContainer).width(290);
        contentTable.add(attrBannerContainer).width(450);
        // The 110 top padding leaves room for the title label, which the base layout draws 22
        // pixels below the top edge.
        setContent(contentTable, 110, 50,
                20, 50);
        // This clears the base ok and no buttons, so none are shown. The close button stays
        // because it was added outside the button table.
        resetButtons();
        setMessage(GameUtil.getText("text_courage_wand_name"));
    }

    /**
     * This only stores the flag; callers need refreshPreview for it to take effect.
     */
    public void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
    }

    public void setCourageHidden(boolean value) {
        courageHidden = value;
        // The row is hidden immediately, but the preview's wand visibility is updated only by the
        // next refreshPreview call.
        courageCheckBox.setVisible(!value);
        courageLabel.setVisible(!value);
    }

    public void refreshPreview() {
        StageStats stageStats = ServiceLocator.shared().getInstance(StageStats.class);
        PetTable.PetLevel nextStage = stageStats.getNextStage();
        PlayerProfile playerProfile = ServiceLocator.shared().getInstance(PlayerProfile.class);
        int wandId;
        // A non-zero dressId selects the dressed item's resId; otherwise the next stage's resId is
        // used. For example, with dressId 0, a next-stage resId of 5 and currentWandId 5, nothing
        // is rebuilt.
        if (playerProfile.playerData.dressId != 0) {
            wandId = playerProfile.dresses.getItem(playerProfile.playerData.dressId).resId;
        } else {
            wandId = nextStage.resId;
        }
        if (wandId != currentWandId) {
            currentWandId = wandId;
            AvatarInfo avatarInfo = playerProfile.resources.getAvatar(wandId);
            HeroRepository heroRepository = ServiceLocator.shared().getInstance(HeroRepository.class);
            AnimationStateData wandData = heroRepository.getSkeleton(avatarInfo.skeleton);
            // A new Skeleton and AnimationState replace the old ones, and "idle" is restarted
            // because the new state has no animation set.
            wandPreview.setModel(new Skeleton(wandData.getSkeletonData()));
            wandPreview.setScene(new AnimationState(wandData));
            wandPreview.getScene().setAnimation(0, "idle", true);
        }
        // The courage wand counts as unlocked if the player has it or the checkbox row is hidden.
        // The second flag reduces to !interactionLocked.
        boolean courageWandUnlocked = playerProfile.playerData.isCourageWand() || courageHidden;
        boolean richWandUnlocked = true;
        GameUtil.setWandVisibility(wandPreview.getModel(), courageWandUnlocked, richWandUnlocked && !interactionLocked);
    }

    /**
     * Clicks on the checkbox first pass through Button's own click listener, which was added in
     * its constructor and toggles the checked state. By the time this runs, isChecked already
     * reflects the click. A click on the label has no such listener, so the code toggles the
     * checkbox by hand before reading it.
     */
    ClickListener toggleListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            PlayerProfile playerProfile = ServiceLocator.shared().getInstance(PlayerProfile.class);
            if (actor == courageCheckBox) {
                playerProfile.playerData.hideCourageWand = courageCheckBox.isChecked();
                EventBus eventBus = ServiceLocator.shared().getInstance(EventBus.class);
                eventBus.post(1072, null);
            } else if (actor == courageLabel) {
                courageCheckBox.toggle();
                playerProfile.playerData.hideCourageWand = courageCheckBox.isChecked();
                EventBus eventBus = ServiceLocator.shared().getInstance(EventBus.class);
                eventBus.post(1072, null);
            }
            // This runs after either branch, so the preview's wand visibility is re-applied
            // following each toggle.
            refreshPreview();
        }
    };
}
