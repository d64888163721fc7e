/*
 * Previews a save file so the player can restore it. buildLayout builds the panel: an animated
 * hero, name and level, prestige and reincarnation counts, three currency values, a row for dragon
 * avatars, and a restore button. populate fills that panel from the save's parsed JSON "user"
 * object and remembers the file path. Pressing restore asks for confirmation through PopupManager
 * and then hands the path to PlayerProfile.loadSave. populate must run before the button is used,
 * because the confirmed action loads only a non-blank savePath.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable2.PetInfo;
import game.skill.GameUtil;
import app.ui.widgets.EffectActor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;
import ui.touch.TouchTextButton;
import app.util.StringUtils;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;

/**
 * 恢复存档
 */
public class RestoreSaveDialog extends BaseConfirmDialog {
    PopupManager context;
    EffectActor heroView;
    Label heroNameLabel;
    Label heroLevelLabel;
    Label prestigeLabel;
    Label reincarnationLabel;
    Label coinLabel;
    Label diamondLabel;
    Label longzhuLabel;
    Table dragonTable;
    TouchTextButton restoreButton;
    /**
     * Set by populate and read only when the confirmation runs, so the load uses the most recently
     * populated path.
     */
    String savePath;

    public RestoreSaveDialog(PopupManager context) {
        super(context.getSkin());
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets fontAssets = ServiceLocator.getDefault().getInstance(FontAssets.class);

        Table contentTable = new Table();

        HeroRepository repository = ServiceLocator.getDefault().getInstance(HeroRepository.class);
        // The preview always uses the hero_Alvis skeleton; populate never changes it, whatever
        // hero the save holds.
        AnimationStateData data = repository.getSkeleton("hero_Alvis");
        Table playerInfosLayout = new Table();
        playerInfosLayout.pad(10);
        Drawable drawable = skin.newDrawable("frame_bg4");
        UiUtils.track(drawable);
        playerInfosLayout.setBackground(drawable);

        heroView = new EffectActor(fontAssets.batchPool, new Skeleton(data.getSkeletonData()), new AnimationState(data));
        heroView.getScene().setAnimation(0, "idle", true);
        // 49 and 66 are half of the 98 by 133 cell that the actor is placed in below, with 133/2
        // rounded down.
        heroView.setOffset(49, 66);
        playerInfosLayout.add(heroView).size(98, 133).pad(20);

        Table heroInfoLayout = new Table();
        // All labels share one style, and each one shrinks through setFontScale, which is per
        // label, so the shared style itself is never changed.
        Label.LabelStyle smallLabelStyle = fontAssets.getLabelStyle();
        heroInfoLayout.defaults().space(6);
        heroInfoLayout.padTop(15);
        // Each info row has four cells: title, value, title, value. Both value cells use expandX,
        // so they share the spare width and stay left-aligned.
        Label title = new Label(GameUtil.getString("tip_hero_name"), smallLabelStyle);
        heroInfoLayout.add(title);
        title.setFontScale(0.8f);
        this.heroNameLabel = new Label(GameUtil.getString("text_hero_name"), smallLabelStyle);
        heroInfoLayout.add(heroNameLabel).expandX().left();
        heroNameLabel.setFontScale(0.8f);
        title = new Label(GameUtil.getString("text_hero_level"), smallLabelStyle);
        heroInfoLayout.add(title);
        title.setFontScale(0.8f);
        this.heroLevelLabel = new Label("Lv.10", smallLabelStyle);
        heroInfoLayout.add(heroLevelLabel).expandX().left();
        heroLevelLabel.setFontScale(0.8f);

        heroInfoLayout.row();
        title = new Label(GameUtil.getString("text_stat_prestige"), smallLabelStyle);
        heroInfoLayout.add(title);
        title.setFontScale(0.8f);
        prestigeLabel = new Label("5", smallLabelStyle);
        heroInfoLayout.add(prestigeLabel).expandX().left();
        prestigeLabel.setFontScale(0.8f);
        title = new Label(GameUtil.getString("text_stat_reincarnation"), smallLabelStyle);
        heroInfoLayout.add(title);
        title.setFontScale(0.8f);
        reincarnationLabel = new Label("5", smallLabelStyle);
        heroInfoLayout.add(reincarnationLabel).expandX().left();
        reincarnationLabel.setFontScale(0.8f);

        heroInfoLayout.row();
        // A 1-pixel separator that spans all four columns under the stat rows.
        heroInfoLayout.add(new Image(skin.newDrawable("line_white"))).height(1).expandX().fillX().colspan(4).pad(8, 4, 0, 10);

        heroInfoLayout.row();
        Table currencyTable = new Table();
        currencyTable.defaults().space(5);
        currencyTable.add(new Image(skin.getDrawable("coin"), Scaling.fit)).size(25);
        coinLabel = new Label("110M", smallLabelStyle);
        currencyTable.add(coinLabel).expandX().left().padLeft(10);
        coinLabel.setFontScale(0.8f);
        currencyTable.add(new Image(skin.getDrawable("diamond"), Scaling.fit)).size(25);
        diamondLabel = new Label("110M", smallLabelStyle);
        currencyTable.add(diamondLabel).expandX().left().padLeft(10);
        diamondLabel.setFontScale(0.8f);
        currencyTable.add(new Image(skin.getDrawable("longzu"), Scaling.fit)).size(25);
        longzhuLabel = new Label("110M", smallLabelStyle);
        currencyTable.add(longzhuLabel).expandX().left().padLeft(10);
        longzhuLabel.setFontScale(0.8f);
        // The currency strip is one nested table spanning the four columns, so its icon and value
        // spacing does not depend on the info columns above it.
        heroInfoLayout.add(currencyTable).expandX().fillX().height(40).colspan(4);

        heroInfoLayout.row();
        // Left empty here and rebuilt in full by each populate call.
        dragonTable = new Table();
        heroInfoLayout.add(dragonTable).expandX().fillX().height(50).colspan(4);

        playerInfosLayout.add(heroInfoLayout).expand().fill().pad(10);
        contentTable.add(playerInfosLayout).expandX().fillX().height(210);
        contentTable.row();

        Label label = new Label(GameUtil.getString("tip_restore_courage_wand"), smallLabelStyle);
        contentTable.add(label).size(580, 100).padTop(10);
        contentTable.row();
        label.setFontScale(0.8f);
        label.setAlignment(Align.topLeft);
        label.setWrap(true);
        label.setColor(Color.valueOf("59493f"));

        TextButton.TextButtonStyle newStyle = new TextButton.TextButtonStyle();
        drawable = skin.newDrawable("btn_lv_up");
        UiUtils.track(drawable);
        newStyle.up = drawable;
        newStyle.font = fontAssets.getMainFont();
        Button.ButtonStyle restoreStyle = new TextButton.TextButtonStyle(newStyle);
        drawable = skin.newDrawable("btn_bg_purple");
        UiUtils.track(drawable);
        restoreStyle.up = drawable;
        restoreButton = new TouchTextButton(GameUtil.getString("tip_restore_immediately"), newStyle);
        // The listener compares the source actor, so it reacts only to presses on restoreButton.
        restoreButton.addListener(clickListener);
        contentTable.add(restoreButton).expandX().center().size(250, 60);

        setContent(contentTable, 80, 30, 10, 30);
        removeButtons(true, true);
        setMinSize(680, 480);
        // Back cannot close this dialog, so it stays up until its own buttons or code dismiss it.
        setBackClosable(false);
        setMessage(GameUtil.getString("tip_save_file_title"));
    }

    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            if (actor == restoreButton) {
                // The load happens only inside the Runnable passed to showAlert, so nothing is
                // restored until the player confirms.
                context.showAlert(GameUtil.getString("tip_confirm_restore_save_file"), new Runnable() {
                    @Override
                    public void run() {
                        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
                        if (!StringUtils.isBlank(savePath)) {
                            playerProfile.loadSave(savePath);
                        }
                    }
                });
            }
        }
    };

    /**
     * The required keys are read with getInt or getLong without defaults, which throw if a key is
     * missing. Only reincarnationCount (default 0) and heroName (default empty) may be absent from
     * the save.
     */
    public void populate(JsonValue jsonValue, String savePath) {
        this.savePath = savePath;
        JsonValue user = jsonValue.get("user");
        PlayerProfile playerProfile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        int diamond = user.getInt("diamond");
        long money = user.getLong("money");
        int longzhu = user.getInt("longzhu");
        int level = user.getInt("heroLevel");
        int prestigeCount = user.getInt("prestigeCount");
        int reincarnationCount = user.getInt("reincarnationCount", 0);
        reincarnationLabel.setText(String.valueOf(reincarnationCount));
        diamondLabel.setText(String.valueOf(diamond));
        // Coins and longzhu go through the short number formatter, while diamond, prestige and
        // reincarnation are shown as plain integers.
        longzhuLabel.setText(GameUtil.formatNumberShort((long) longzhu));
        heroLevelLabel.setText(GameUtil.getString("tip_lv", level));
        coinLabel.setText(GameUtil.formatNumberShort(money));
        prestigeLabel.setText(String.valueOf(prestigeCount));
        heroNameLabel.setText(user.getString("heroName", ""));

        // dragons is read as a flat array of pairs, and only the first element of each pair is
        // used as a pet id. For [3, 5, 7, 2], n is 2 and the row shows pets 3 and 7. Integer
        // division skips an odd trailing element.
        int[] dragons = user.get("dragons").asIntArray();
        // clear removes the previous icons, and reset also drops the old defaults and alignment,
        // so repeated populate calls neither pile up icons nor stack settings. The defaults and
        // left alignment are then set again.
        dragonTable.clear();
        dragonTable.reset();
        dragonTable.defaults().space(8);
        dragonTable.left();
        for (int i = 0, n = dragons.length / 2; i < n; i++) {
            int petId = dragons[i * 2];
            PetInfo pet = playerProfile.pets.getPet(petId);
            // Pet ids with no matching PetInfo are skipped with no icon. Each known pet shows its
            // first level's avatar, not the level stored in the save.
            if (pet != null) {
                AvatarInfo avatarInfo = playerProfile.resources.getAvatar(pet.levels.get(0).resId);
                dragonTable.add(new Image(skin.getDrawable(avatarInfo.avatar), Scaling.fit)).size(40);
            }
        }
        // The trailing expandX cell takes up the spare width, keeping the dragon icons packed
        // against the left edge.
        dragonTable.add().expandX();
    }
}
