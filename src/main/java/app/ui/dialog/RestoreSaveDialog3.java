/*
 * Shows the contents of a save file so the player can choose to restore it: a hero animation next
 * to stats read from the save's JSON (name, level, prestige, reincarnation, money, diamonds,
 * longzhu and pet avatars), plus restart and restore buttons. buildUi creates the widgets with
 * placeholder texts. setSaveData must run before the dialog is shown, to fill those widgets and
 * store the file path. Both buttons share confirmListener, which asks for confirmation through the
 * PopupManager. Confirming restore passes the stored path to PlayerProfile.saveAndExit; confirming
 * restart only hides the dialog. The back key and close button are turned off, so the choice is
 * left to these two buttons.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.ui.widgets.EffectActor;
import app.util.StringUtils;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.AnimationStateData;
import di.ServiceLocator;

public class RestoreSaveDialog3 extends BaseConfirmDialog {
    /**
     * Kept so the shared listener can open confirmation alerts.
     */
    PopupManager context;
    EffectActor heroActor;
    Label reincarnationLabel;
    Label prestigeLabel;
    Label levelLabel;
    Label moneyLabel;
    Label diamondLabel;
    Label longzhuLabel;
    Table dragonIcons;
    Label heroNameLabel;
    TouchTextButton restartButton;
    TouchTextButton restoreButton;
    /**
     * Absolute path of the save shown, set by setSaveData and read when restore is confirmed.
     */
    String saveFile;

    public RestoreSaveDialog3(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildUi();
    }

    /**
     * One listener serves both buttons and tells them apart through getListenerActor. Each branch
     * acts only after the player confirms the alert.
     */
    ClickListener confirmListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor button = event.getListenerActor();
            if (button == restoreButton) {
                context.showAlert(GameUtil.getText("tip_confirm_restore_save_file"), new Runnable() {
                    @Override
                    public void run() {
                        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
                        // If no path was stored, confirming restore does nothing and the dialog
                        // stays open.
                        if (!StringUtils.isBlank(saveFile)) {
                            profile.saveAndExit(saveFile);
                        }
                    }
                });
            } else if (button == restartButton) {
                context.showAlert(GameUtil.getText("tip_confirm_startover"), new Runnable() {
                    @Override
                    public void run() {
                        // Restart closes the dialog and leaves saveFile unused.
                        hide();
                    }
                });
            }
        }
    };

    private void buildUi() {
        FontAssets fonts = ServiceLocator.getContainer().getInstance(FontAssets.class);
        Table table = new Table();
        HeroRepository repo = ServiceLocator.getContainer().getInstance(HeroRepository.class);
        // The preview always uses this one hero skeleton, whatever the save contains.
        AnimationStateData data = repo.getSkeleton("hero_Alvis");
        Table heroTable = new Table();
        heroTable.pad(10);
        Drawable heroBg = Assets.newDrawable("frame_bg4");
        UiUtils.fixDrawable(heroBg);
        heroTable.setBackground(heroBg);
        heroActor = new EffectActor(fonts.batchPool, new Skeleton(data.getSkeletonData()), new AnimationState(data));
        // Plays the idle animation on track 0, looping.
        heroActor.getScene().setAnimation(0, "idle", true);
        // These values are half of the 98 by 133 cell the actor is placed in (133 / 2 truncated to
        // 66).
        heroActor.setOffset(49, 66);
        GameUtil.setModelVisibility(heroActor.getModel(), false, false);
        heroTable.add(heroActor).size(98 ,133).pad(20);
        // A four-column grid with two label/value pairs per row. The divider, the stats row and
        // the pet icon row each span all four columns.
        Table infoTable = new Table();
        Label.LabelStyle labelStyle = fonts.getLabelStyle();
        infoTable.defaults().space(6);
        infoTable.padTop(15);
        Label nameLabel = new Label(GameUtil.getText("tip_hero_name"), labelStyle);
        infoTable.add(nameLabel);
        nameLabel.setFontScale(0.8f);
        heroNameLabel = new Label(GameUtil.getText("text_hero_name"), labelStyle);
        infoTable.add(heroNameLabel).expandX().left();
        heroNameLabel.setFontScale(0.8f);
        Label lvLabel = new Label(GameUtil.getText("text_hero_level"), labelStyle);
        infoTable.add(lvLabel);
        lvLabel.setFontScale(0.8f);
        // Placeholder text that setSaveData replaces.
        levelLabel = new Label("Lv.10", labelStyle);
        infoTable.add(levelLabel).expandX().left();
        levelLabel.setFontScale(0.8f);
        infoTable.row();
        Label prestigeNameLabel = new Label(GameUtil.getText("text_stat_prestige"), labelStyle);
        infoTable.add(prestigeNameLabel);
        prestigeNameLabel.setFontScale(0.8f);
        this.prestigeLabel = new Label("5", labelStyle);
        infoTable.add(prestigeLabel).expandX().left();
        prestigeLabel.setFontScale(0.8f);
        Label rebirthLabel = new Label(GameUtil.getText("text_stat_reincarnation"), labelStyle);
        infoTable.add(rebirthLabel);
        rebirthLabel.setFontScale(0.8f);
        reincarnationLabel = new Label("5", labelStyle);
        infoTable.add(reincarnationLabel).expandX().left();
        reincarnationLabel.setFontScale(0.8f);
        infoTable.row();
        Image image = new Image(Assets.newDrawable("line_white"));
        int lineThickness = 1;
        // A 1-high line across the four columns separates the hero stats from the currency row.
        infoTable.add(image).height(lineThickness).expandX().fillX().colspan(4).pad(8, 4, 0, 10);
        infoTable.row();
        Table statTable = new Table();
        statTable.defaults().space(5);
        Image icon0 = new Image(Assets.getDrawable("coin"), Scaling.fit);
        statTable.add(icon0).size(25);
        moneyLabel = new Label("110M", labelStyle);
        statTable.add(moneyLabel).expandX().left().padLeft(10);
        moneyLabel.setFontScale(0.8f);
        Image icon1 = new Image(Assets.getDrawable("diamond"), Scaling.fit);
        statTable.add(icon1).size(25);
        diamondLabel = new Label("110M", labelStyle);
        statTable.add(diamondLabel).expandX().left().padLeft(10);
        diamondLabel.setFontScale(0.8f);
        Image icon2 = new Image(Assets.getDrawable("longzu"), Scaling.fit);
        statTable.add(icon2).size(25);
        longzhuLabel = new Label("110M", labelStyle);
        statTable.add(longzhuLabel).expandX().left().padLeft(10);
        longzhuLabel.setFontScale(0.8f);
        infoTable.add(statTable).expandX().fillX().height(40).colspan(4);
        infoTable.row();
        dragonIcons = new Table();
        infoTable.add(dragonIcons).expandX().fillX().height(50).colspan(4);
        heroTable.add(infoTable).expand().fill().pad(10);
        table.add(heroTable).expandX().fillX().height(210);
        table.row();

        Label restoreTipLabel = new Label(GameUtil.getText("tip_restore_save_file"), labelStyle);
        table.add(restoreTipLabel).size(580, 100).padTop(10);
        table.row();
        restoreTipLabel.setFontScale(0.8f);
        restoreTipLabel.setAlignment(Align.topLeft);
        restoreTipLabel.setWrap(true);
        restoreTipLabel.setColor(Color.valueOf("59493f"));
        Table btnsTable = new Table();
        btnsTable.defaults().space(10);
        TextButton.TextButtonStyle style0 = new TextButton.TextButtonStyle();
        Drawable btnBg = Assets.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(btnBg);
        style0.up = btnBg;
        style0.font = fonts.getMainFont();
        // Copies style0, keeping its font, then swaps in a purple background for the restart
        // button.
        TextButton.TextButtonStyle style1 = new TextButton.TextButtonStyle(style0);
        Drawable btnBg1 = Assets.newDrawable("btn_bg_purple");
        UiUtils.fixDrawable(btnBg1);
        style1.up = btnBg1;
        restartButton = new TouchTextButton(GameUtil.getText("text_restart"), style1);
        restartButton.addListener(confirmListener);
        // Both buttons are 230 wide and 60 high, with 10 padding between them on each side.
        int btnWidth = 230;
        btnsTable.add(restartButton).size(btnWidth, 60).padRight(10);
        restoreButton = new TouchTextButton(GameUtil.getText("tip_restore_immediately"), style0);
        restoreButton.addListener(confirmListener);
        btnsTable.add(restoreButton).size(btnWidth, 60).padLeft(10);
        table.add(btnsTable).expandX().center();
        setContent(table, 80, 30, 10, 30);
        resetButtons();
        float width = 680;
        float height = 480;
        // Sets the dialog's minimum size to 680 by 480.
        setMinSize(width, height);
        setBackClosable(false);
        setCloseButtonVisible(false);
        setBackClosable(false);
        setMessage(GameUtil.getText("tip_save_file_title"));
    }

    /**
     * Reads the "user" object of the save. The keys diamond, money, longzhu, heroLevel,
     * prestigeCount and dragons must be present, since JsonValue's getter without a default throws
     * when a child is missing. reincarnationCount falls back to 0 and heroName to an empty string.
     */
    public void setSaveData(JsonValue data, String absolutePath) {
        this.saveFile = absolutePath;
        JsonValue root = data.get("user");
        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);
        int ruby = root.getInt("diamond");
        long money = root.getLong("money");
        int longzhu = root.getInt("longzhu");
        int heroLevel = root.getInt("heroLevel");
        int prestige = root.getInt("prestigeCount");
        int reincarnation = root.getInt("reincarnationCount", 0);
        reincarnationLabel.setText(String.valueOf(reincarnation));
        diamondLabel.setText(String.valueOf(ruby));
        // Money and longzhu are shortened by formatNumberShort, while diamonds are shown as plain
        // digits. longzhu is widened to long for that call.
        longzhuLabel.setText(GameUtil.formatNumberShort((long) longzhu));
        levelLabel.setText(GameUtil.getFormattedText("tip_lv", heroLevel));
        moneyLabel.setText(GameUtil.formatNumberShort(money));
        prestigeLabel.setText(String.valueOf(prestige));
        heroNameLabel.setText(root.getString("heroName", ""));

        // entries are stored in pairs; the first value of each pair is the pet id
        int[] dragons = root.get("dragons").asIntArray();
        // Clearing and resetting stops repeated calls from adding more icons. reset also removes
        // the table's defaults, so spacing and alignment are set again below.
        dragonIcons.clear();
        dragonIcons.reset();
        dragonIcons.defaults().space(8);
        dragonIcons.left();
        // Only even positions are read, so [5, 1, 8, 2] shows pets 5 and 8; an odd trailing value
        // is ignored.
        int count = dragons.length / 2;
        for (int i = 0; i < count; i++) {
            int id = dragons[i * 2];
            PetTable2.PetInfo pet = profile.pets.getPet(id);
            // Pet ids that the profile does not know are skipped rather than shown as broken
            // icons.
            if (pet == null) {
                continue;
            }
            // The avatar comes from the first level's resource id.
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(pet.levels.get(0).resId);
            Image image = new Image(Assets.getDrawable(avatarInfo.avatar), Scaling.fit);
            dragonIcons.add(image).size(40);
        }
        // A trailing empty cell that expands takes the spare width, so the icons stay
        // left-aligned.
        dragonIcons.add().expandX();
    }
}
