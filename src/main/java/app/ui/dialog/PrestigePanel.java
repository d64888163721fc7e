/*
 * Builds a prestige dialog from three stacked parts: a tips panel, a breakdown of three prestige
 * shares with their total, and a prestige button. updateValues works out the hero, pet and chapter
 * shares, stores their sum in total and in the battle state's position, and enables or disables
 * the button; until then the labels show placeholders. A click first checks the disabled state and
 * currency consistency, then shows a confirm alert. With an unfinished chapter the alert sends a
 * server request and prestiges only on success; otherwise it prestiges directly, and both paths
 * refuse while a battle is active.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Collection;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.LevelProgress;
import app.artifact.Placeholder;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.ChapterTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import ui.touch.TouchTextButton;
import app.util.SecureInt;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.ServerClient;

public class PrestigePanel extends BaseConfirmDialog
{
    Label heroPrestigeLabel;
    Label dragonPrestigeLabel;
    Label chapterPrestigeLabel;

    Label currentPrestigeLabel;
    /**
     * Re-localized on each updateValues call, so the max-star figure in the text stays current.
     */
    Label tipPrestigeLabel;
    Button prestigeButton;

    /**
     * Last computed sum of the three shares, written by updateValues.
     */
    SecureInt total = new SecureInt(0);

    PopupManager screen;

    public PrestigePanel(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;

        buildLayout();
    }

    /**
     * Stacks three rows in the content table: tips 240 high, the value breakdown 240 high, then
     * the button.
     */
    private void buildLayout() {
        FontAssets fonts = ServiceLocator.getDefault().getInstance(FontAssets.class);

        Table content = new Table();
        StageStats stageStats = ServiceLocator.getDefault().getInstance(StageStats.class);

        Table tiptable = new Table();

        {
            // A 4x4 texture filled with one color. The drawable stretches it to fill the tips
            // table, so its small size does not matter.
            Pixmap pix = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
            pix.setColor(Color.valueOf("755a40"));
            pix.fill();

            Texture texture = new Texture(pix);
            TextureRegion textureRegion = new TextureRegion(texture);
            tiptable.setBackground(new TextureRegionDrawable(textureRegion));
        }

        // TITLE
        HorizontalGroup title = new HorizontalGroup();
        title.space(10);
        title.addActor(new Image(skin.getDrawable("pleft")));
        Label label = new Label(GameUtil.localize("text_my_tips"), fonts.getLabelStyle());
        title.addActor(label);
        label.setFontScale(0.8f);
        title.addActor(new Image(skin.getDrawable("pright")));
        tiptable.defaults().space(8f);
        tiptable.add(title).center().padBottom(5f).padTop(10f);
        tiptable.row();

        // Formatted here with the current max stars and formatted again in updateValues, so the
        // text follows later progress.
        tipPrestigeLabel = new Label(GameUtil.localizeFormat("tip_prestige1", stageStats.getMaxStars()), fonts.getLabelStyle());
        tiptable.add(tipPrestigeLabel).left().padLeft(20).padRight(20);
        tipPrestigeLabel.setFontScale(0.8f);
        tiptable.row();

        Label prestige2Label = new Label(GameUtil.localize("tip_prestige2"), fonts.getLabelStyle());
        tiptable.add(prestige2Label).left().padLeft(20).padRight(20);
        prestige2Label.setFontScale(0.8f);
        tiptable.row();

        Label prestige3Label = new Label(GameUtil.localize("tip_prestige3"), fonts.getLabelStyle());
        tiptable.add(prestige3Label).left().padLeft(20).padRight(20);
        prestige3Label.setFontScale(0.8f);
        tiptable.row();

        Label prestige4Label = new Label(GameUtil.localize("tip_prestige4"), fonts.getLabelStyle());
        tiptable.add(prestige4Label).left().padLeft(20).padRight(20);
        prestige4Label.setFontScale(0.8f);
        tiptable.row();

        Label prestige5Label = new Label(GameUtil.localize("tip_prestige5"), fonts.getLabelStyle());
        // Only the last tip gets bottom padding, which closes off the colored panel.
        tiptable.add(prestige5Label).left().padLeft(20).padRight(20).padBottom(10f);
        prestige5Label.setFontScale(0.8f);

        content.add(tiptable).expandX().fillX().height(240);
        content.row();

        // value table ===========

        Table valuetable = new Table();
        valuetable.defaults().space(10f);

        Drawable bg = skin.newDrawable("jiesuanbg");
        UiUtils.fitDrawable(bg);
        valuetable.setBackground(bg);

        // TITLE
        title = new HorizontalGroup();
        title.space(20);
        title.addActor(new Image(skin.getDrawable("pleft")));
        label = new Label(GameUtil.localize("text_prestige_bonus"), fonts.getLabelStyle());
        title.addActor(label);
        label.setFontScale(0.8f);
        title.addActor(new Image(skin.getDrawable("pright")));

        // colspan 3 centers the title across the caption, value and icon columns below.
        valuetable.add(title).center().colspan(3).padBottom(5f).padTop(16f);
        valuetable.row();

        Label label1 = new Label(GameUtil.localize("text_hero_prestige"), fonts.getLabelStyle());
        // Caption and value cells are each 280 wide with right-aligned text, so the numbers form a
        // right-aligned column next to their icons.
        valuetable.add(label1).width(280f).padLeft(80f);
        label1.setAlignment(Align.right);
        label1.setColor(Color.valueOf("4acbef"));
        label1.setFontScale(0.8f);
        heroPrestigeLabel = new Label("10", fonts.getLabelStyle());
        valuetable.add(heroPrestigeLabel).width(280f);
        heroPrestigeLabel.setAlignment(Align.right);
        heroPrestigeLabel.setColor(Color.valueOf("4acbef"));
        heroPrestigeLabel.setFontScale(0.8f);
        valuetable.add(new Image(skin.getDrawable("longzu"))).padLeft(4f).padRight(20f);
        valuetable.row();

        Label label2 = new Label(GameUtil.localize("text_dragon_prestige"), fonts.getLabelStyle());
        valuetable.add(label2).width(280f).padLeft(80f);
        label2.setAlignment(Align.right);
        label2.setColor(Color.valueOf("a3d455"));
        label2.setFontScale(0.8f);
        dragonPrestigeLabel = new Label("10", fonts.getLabelStyle());
        valuetable.add(dragonPrestigeLabel).width(280f);
        dragonPrestigeLabel.setAlignment(Align.right);
        dragonPrestigeLabel.setColor(Color.valueOf("a3d455"));
        dragonPrestigeLabel.setFontScale(0.8f);
        valuetable.add(new Image(skin.getDrawable("longzu"))).padLeft(4f).padRight(20f);
        valuetable.row();

        Label label3 = new Label(GameUtil.localize("text_chapter_prestige"), fonts.getLabelStyle());
        valuetable.add(label3).width(280f).padLeft(80f);
        label3.setAlignment(Align.right);
        label3.setColor(Color.valueOf("ffb400"));
        label3.setFontScale(0.8f);
        chapterPrestigeLabel = new Label("10", fonts.getLabelStyle());
        valuetable.add(chapterPrestigeLabel).width(280f);
        chapterPrestigeLabel.setAlignment(Align.right);
        chapterPrestigeLabel.setColor(Color.valueOf("ffb400"));
        chapterPrestigeLabel.setFontScale(0.8f);
        valuetable.add(new Image(skin.getDrawable("longzu"))).padLeft(4f).padRight(20f);
        valuetable.row();

        HorizontalGroup group = new HorizontalGroup();
        group.space(12);
        group.addActor(label = new Label(GameUtil.localize("tip_current_prestige_bonus"), fonts.getLabelStyle()));
        label.setFontScale(0.8f);
        group.addActor(currentPrestigeLabel = new Label("100", fonts.getLabelStyle()));
        currentPrestigeLabel.setFontScale(0.8f);
        group.addActor(new Image(skin.getDrawable("longzu")));
        // expand gives this row the leftover height, and bottom().right() pins the total to the
        // table's lower right corner.
        valuetable.add(group).colspan(3).right().bottom().pad(0, 0, 6, 15).expand();

        // pack sizes the image to its drawable. It is placed at (40, 30) with addActor, outside
        // the table's cell layout.
        Image tui = new Image(skin.getDrawable("dragon_tuibian"));
        tui.pack();
        tui.setPosition(40, 30);
        valuetable.addActor(tui);

        content.add(valuetable).expandX().fillX().height(240).padTop(10f);
        content.row();

        // button table ===========
        Drawable btnBg = skin.newDrawable("btn_bg_purple");
        UiUtils.fitDrawable(btnBg);

        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.up = btnBg;
        btnStyle.font = fonts.getMainFont();

        // Shown when updateValues disables the button below the required hero level.
        Drawable disabledBg = skin.newDrawable("btn_bg_gray");
        UiUtils.fitDrawable(disabledBg);
        btnStyle.disabled = disabledBg;

        prestigeButton = new TouchTextButton(GameUtil.localize("text_prestige_now"), btnStyle);
        prestigeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A ClickListener added to a libGDX button still receives clicks while the button
                // is disabled, so the state is checked here.
                if (prestigeButton.isDisabled()) {
                    return;
                }

                // This comes before playClick, so a failed check returns silently.
                if (!GameUtil.checkCurrencyConsistent())
                    return;

                ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playClick();

                PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);

                if (profile.playerData.hasUnfinishedChapter()) {
                    screen.showAlert(GameUtil.localize("tip_collect_egg"), new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the alert is confirmed, not when the button was
                            // clicked, so a battle that starts while the alert is open still
                            // blocks the prestige.
                            if (ServiceLocator.getDefault().getInstance(BattleState.class).active) {
                                screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_cannot_prestige_in_battle"));
                                return;
                            }

                            ServerClient serverClient = ServiceLocator.getDefault().getInstance(ServerClient.class);
                            // server request type for collecting the egg
                            ActionParams params = new ActionParams(11);
                            // Both integer parameters carry the current hero level.
                            params.paramInt1 = profile.playerData.getHeroLevel();
                            params.paramInt2 = profile.playerData.getHeroLevel();

                            serverClient.connectServer(params, true, new ServerClient.ConnectCallback() {
                                @Override
                                public void onSuccess(ActivityRecord activityRecord) {
                                    // Prestige and its sound happen only after the server reports
                                    // success. onFailure is empty, so a failed request leaves the
                                    // player unprestiged with no message.
                                    screen.getApp().getMainScreen().prestige();
                                    ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                                }

                                @Override
                                public void onFailure(ActivityRecord activityRecord) {
                                }
                            });
                        }
                    });

                    // Ends the handler so the plain confirm alert below is not shown as well.
                    return;
                }

                // The direct path, with no server request, used when no chapter is left
                // unfinished.
                screen.showAlert(GameUtil.localize("tip_confirm_prestige"), new Runnable() {
                    @Override
                    public void run() {
                        if (ServiceLocator.getDefault().getInstance(BattleState.class).active) {
                            screen.getApp().getOverlay().showMessage(GameUtil.localize("tip_cannot_prestige_in_battle"));
                            return;
                        }

                        screen.getApp().getMainScreen().prestige();
                        ServiceLocator.getDefault().getInstance(SoundPlayer2.class).playSfx("sfx_prestige.mp3");
                    }
                });
            }
        });
        content.add(prestigeButton).center().padTop(10f).size(200, 61);

        setContent(content, 80, 30, 10, 30);
        setMinSize(800, 500);

        resetButtons();

        setMessage(GameUtil.localize("text_prestige"));
    }

    /**
     * Works out the prestige preview from profile, artifacts and session state, fills the labels,
     * and enables the button only from hero level 80, the level resetChapter needs. Every share is scaled by the same
     * factor, (1 + artifact bonus + 0.2 if the prestige bonus is active + drop bonus). For
     * example, a raw 100 with an artifact bonus of 0.1 and no drop bonus gives round(100 * 1.3) =
     * 130.
     */
    public void updateValues() {
        PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class);
        PetTable.PetLevel lvinfo = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        ArtifactStateResolver artifacts = ServiceLocator.getDefault().getInstance(ArtifactStateResolver.class);
        StageStats stageStats = ServiceLocator.getDefault().getInstance(StageStats.class);
        Placeholder buffs = ServiceLocator.getDefault().getInstance(Placeholder.class);
        BattleState session = ServiceLocator.getDefault().getInstance(BattleState.class);

        // Adds 0.2 to the shared multiplier only while the iapBonus flag is set.
        float extraBonusMultiplier = 0;
        if (profile.playerData.iapBonus) {
            extraBonusMultiplier = 0.2f;
        }

        SecureInt pets = new SecureInt();
        Iterable<PetTable2.PetInfo> vec = profile.pets.getPets().values();
        // Sums the debuff of each owned pet's current level; unowned pets add nothing.
        for (PetTable2.PetInfo petInfo : vec) {
            if (!petInfo.isOwned()) continue;

            pets.add(petInfo.getCurrentLevel().debuff);
        }

        // Rounds to the nearest integer after scaling. For example, a raw 37 with a factor of 1.25
        // gives 46.25, which rounds to 46.
        pets.setValue(Math.round(pets.getValue() * (1 + artifacts.prestigeBonus + extraBonusMultiplier + session.dropStats.prestigeLongzhu)));

        SecureInt levels = new SecureInt();

        // Each progress record is matched to its chapter by starsCid. Records with no matching
        // chapter, or with a chapter type other than 1, 2 or 6, add nothing.
        for (LevelProgress progress : profile.playerData.results.values()) {
            ChapterTable.ChapterInfo info = profile.chapters.findById(progress.starsCid);
            if (info == null)
                continue;

            if (info.type != 1
            && info.type != 2
            && info.type != 6)
                continue;

            // Multiplies each star count by dragonBalls at the same index, so dragonBalls needs at
            // least as many entries as stars. For example, stars [3, 2] with dragonBalls [5, 10]
            // give 15 + 20 = 35.
            for (int i = 0; i < progress.stars.size; i++) {
                levels.add(info.dragonBalls[i] * progress.stars.get(i));
            }

            // ALL STAR bonus
            if (progress.totalStars() == 20) {
                levels.add(info.allStarDb);
            }
        }

        levels.setValue(Math.round(levels.getValue() * (1 + artifacts.prestigeBonus + extraBonusMultiplier + session.dropStats.prestigeLongzhu)));

        // The hero share comes from the level entry for the current hero level and is scaled by
        // the same factor.
        SecureInt heroBalls = new SecureInt(Math.round(lvinfo.dragonBall * (1 + artifacts.prestigeBonus + extraBonusMultiplier + session.dropStats.prestigeLongzhu)));
        // Each share is rounded before summing, so the total can differ from rounding the raw sum
        // once. For example, raw shares 1, 1 and 1 with a factor of 1.5 give 2 + 2 + 2 = 6, where
        // round(3 * 1.5) would give 5.
        total.setValue(heroBalls.getValue() + pets.getValue() + levels.getValue());

        heroPrestigeLabel.setText(String.valueOf(heroBalls));
        dragonPrestigeLabel.setText(String.valueOf(pets));
        chapterPrestigeLabel.setText(String.valueOf(levels));

        currentPrestigeLabel.setText(String.valueOf(total.getValue()));

        prestigeButton.setDisabled(profile.playerData.getHeroLevel() < 80);
        tipPrestigeLabel.setText(GameUtil.localizeFormat("tip_prestige1", stageStats.getMaxStars()));

        // The same total is also written into the battle state's position each time the preview is
        // refreshed.
        ServiceLocator.getDefault().getInstance(BattleState.class).position.setValue(total.getValue());
    }
}
