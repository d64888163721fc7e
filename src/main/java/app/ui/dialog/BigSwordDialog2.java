/*
 * Builds a confirmation dialog that plays a looping idle animation of the swordsman's current
 * weapon next to two skill descriptions. Below the weapon sit a checkbox and a label that both
 * switch the swordsman's showSword flag. The weapon is found by mapping the swordsman's level to a
 * roleId, then that roleId to an avatar skeleton. wandIndex remembers the last roleId, so
 * refreshPreview rebuilds the skeleton only when it changes. Both actors share toggleListener,
 * which writes the flag, refreshes the hero stat panel and pause dialog held by the PopupManager
 * when they exist, and then calls refreshPreview.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.AvatarTable;
import app.ui.widgets.AltTitleBanner;
import app.ui.widgets.EffectActor;
import app.ui.widgets.TitleBanner;
import ui.touch.TouchButton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;
import game.skill.GameUtil;

public class BigSwordDialog2 extends BaseConfirmDialog {
    /**
     * context is set before buildUi runs, and toggleListener already exists at that point because
     * field initializers run right after super() and before the rest of this body.
     */
    public BigSwordDialog2(PopupManager popupManager) {
        super(popupManager.getSkin());
        context = popupManager;
        buildUi();
    }

    /**
     * The animated weapon actor. refreshPreview swaps its model and scene rather than replacing
     * the actor, so its cell in the preview banner stays valid.
     */
    EffectActor wandPreview;
    /**
     * The roleId whose skeleton wandPreview currently shows. refreshPreview compares against it to
     * skip rebuilding.
     */
    int wandIndex;
    TouchButton hideCheckbox;
    Label hideLabel;
    private void buildUi() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        Table content = new Table();
        // Every cell defaults to 270x390 with 15 spacing. The two banners added at the end
        // override only the width (290 and 450), so both keep the 390 height.
        content.defaults().space(15).size(270, 390);

        Table know = new TitleBanner(GameUtil.getText("text_attribute"));

        Table preview = new AltTitleBanner(GameUtil.getText("text_wand_preview"));



        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        HeroRepository repository = ServiceLocator.get().getInstance(HeroRepository.class);
        // Chained assignment: level goes to getByLevel, then to roleId, and that roleId is stored
        // both locally and in wandIndex. The first refreshPreview therefore rebuilds only if the
        // level now maps to a different roleId.
        int itemIndex = wandIndex = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId;
        AnimationStateData skeleton = repository.getSkeleton(profile.resources.getAvatar(itemIndex).skeleton);
        // The Skeleton and the AnimationState come from the same AnimationStateData, so the "idle"
        // name set next resolves against this skeleton's data.
        wandPreview = new EffectActor(  assets.batchPool,   new Skeleton( skeleton.getSkeletonData() ),  new  AnimationState(skeleton)  );
        wandPreview.getScene().setAnimation(0, "idle", true);
        // The offset (49, 66) is about half of the 98x133 cell the actor is placed in below.
        wandPreview.setOffset(49,66);


        preview.add( wandPreview ).size(98,133).center().pad(40,30,0,30);
        preview.row();
        // The same call ends every refreshPreview, so the model goes through it both at build time
        // and after each refresh.
        GameUtil.refreshSkeleton(wandPreview.getModel());

        HorizontalGroup limitTable = new HorizontalGroup();
        limitTable.space(8);
        Button.ButtonStyle checkboxStyle = new Button.ButtonStyle();
        checkboxStyle.up =  Assets.getDrawable("checkbox2_uncheck");
        checkboxStyle.checked =  Assets.getDrawable("checkbox2_checked");

        hideCheckbox = new TouchButton(checkboxStyle);
        limitTable.addActor(hideCheckbox);

        hideLabel = new Label(GameUtil.getText("text_hide_big_sword"), assets.getLabelStyle());
        limitTable.addActor(hideLabel);
        hideLabel.setFontScale(0.8f);

        // One listener serves both actors. It tells them apart with getListenerActor, so a label
        // click takes its own branch.
        hideCheckbox.addListener(toggleListener);
        hideCheckbox.setChecked(profile.playerData.swordsman.showSword);
        hideLabel.addListener(toggleListener);
        preview.add(limitTable).padTop(60);

        preview.row();

        Label.LabelStyle labelStyle = assets.getLabelStyle();

        Table advanceTable = new Table();
        advanceTable.defaults().space(12).expandX();
        Table expertTable = new Table();
        expertTable.defaults().space(12).expandX();


        Table tipTable = new Table();
        tipTable.defaults().space(9).expandX();
        Label skillNameLabel = new Label(GameUtil.getText("big_sword_skill1_name"), assets.getLabelStyle());
        tipTable.add(skillNameLabel).left().padLeft(10);
        skillNameLabel.setFontScale(0.9f);
        skillNameLabel.setColor(Color.valueOf("f4ac12"));

        tipTable.row();
        Label tipLabel = new Label(GameUtil.getText("big_sword_skill1_desc"), assets.getLabelStyle());
        tipTable.add(tipLabel).fillX().height(60).padLeft(10);
        tipTable.row();
        tipLabel.setFontScale(0.7f);
        tipLabel.setWrap(true);
        tipLabel.setAlignment(Align.top | Align.left);

        tipTable.add(new Image(Assets.getDrawable("line_white"))).fillX().height(1).pad(10, 0, 20, 0);
        tipTable.row();


        skillNameLabel = new Label(GameUtil.getText("big_sword_skill2_name"), assets.getLabelStyle());
        tipTable.add(skillNameLabel).left().padLeft(10);
        skillNameLabel.setFontScale(0.9f);
        skillNameLabel.setColor(Color.valueOf("f4ac12"));
        tipTable.row();
        tipLabel = new Label(GameUtil.getText("big_sword_skill2_desc"), assets.getLabelStyle());
        tipTable.add(tipLabel).fillX().height(60).padLeft(10);
        tipTable.row();
        tipLabel.setFontScale(0.7f);
        tipLabel.setWrap(true);
        tipLabel.setAlignment(Align.top | Align.left);

        // The two name/description blocks fill the attribute banner. The trailing empty expandY
        // cell takes leftover height so the blocks stay at the top.
        know.add(tipTable).expand().fill().pad(10, 20, 20, 20);
        know.row();
        know.add().expandY();


        content.add(preview).width(290);
        content.add(know).width(450);

        setContent(content, 110, 50, 20, 50);
        resetButtons();
        setMessage(GameUtil.getText("text_big_sword"));
    }

    PopupManager context;

    /**
     * Handles clicks on either the checkbox or its label. A checked box always means showSword is
     * false. Any click that reaches it ends in refreshPreview.
     */
    ClickListener toggleListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            Actor target = event.getListenerActor();


            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            if (target == hideCheckbox) {
                // The flag is the inverse of the checked state. For example, ticking the box
                // writes showSword = false.
                profile.playerData.swordsman.showSword = !hideCheckbox.isChecked();
                // Neither panel is guaranteed to exist yet, so each one is refreshed only when the
                // PopupManager holds a non-null reference.
                HeroStatPanel eventDialog = context.heroStatPanel;
                if (eventDialog != null) {
                    eventDialog.updateValues();
                }

                MainDialog pauseDialog = context.pauseDialog;
                if (pauseDialog != null) {
                    pauseDialog.refreshAll();
                }
            } else if (target == hideLabel) {
                // A label click does not change the checkbox by itself, so the box is toggled by
                // hand first and then read exactly as in the checkbox branch.
                hideCheckbox.toggle();
                profile.playerData.swordsman.showSword = !hideCheckbox.isChecked();

                HeroStatPanel eventDialog = context.heroStatPanel;
                if (eventDialog != null) {
                    eventDialog.updateValues();
                }

                MainDialog pauseDialog = context.pauseDialog;
                if (pauseDialog != null) {
                    pauseDialog.refreshAll();
                }
            }
            refreshPreview();
        }
    };

    /**
     * Re-reads the level, puts the checkbox back in line with the stored flag, and rebuilds the
     * skeleton only on a roleId change. For example, if wandIndex is 3 and the level now maps to
     * roleId 5, avatar 5's skeleton replaces the old one. If it still maps to 3, only the checkbox
     * and refreshSkeleton run.
     */
    public void refreshPreview() {

        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        int itemIndex = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel()).roleId;

        hideCheckbox.setChecked(!profile.playerData.swordsman.showSword);

        if (itemIndex != wandIndex) {
            wandIndex = itemIndex;

            AvatarTable.AvatarInfo info = profile.resources.getAvatar(wandIndex);
            HeroRepository repository = ServiceLocator.get().getInstance(HeroRepository.class);
            AnimationStateData skeleton = repository.getSkeleton(info.skeleton);
            wandPreview.setModel(new Skeleton(skeleton.getSkeletonData()));
            wandPreview.setScene(new AnimationState(skeleton));
            // A fresh AnimationState has no track, so the looping idle animation has to be set
            // again after the swap.
            wandPreview.getScene().setAnimation(0, "idle", true);
        }
        GameUtil.refreshSkeleton(wandPreview.getModel());
    }
}
