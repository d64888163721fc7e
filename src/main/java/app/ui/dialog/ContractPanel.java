/*
 * Shows a pet's contract skill inside a confirm dialog. The layout has a fixed book icon on the
 * left, a row with the title and the contract name, a wrapped description below them, and an
 * animated icon placed over the pane at a fixed spot. The constructor builds the layout once.
 * After that, showSkill fills the labels and swaps the animated icon for each pet. Bullet icons
 * are cached by sprite name, and one looping fallback is made lazily, so repeated calls reuse
 * drawables instead of rebuilding them.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SpriteAnimations;
import app.data.sprite.AnimationLibrary;
import app.data.table.BulletTable;
import app.data.table.PetTable2;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

public class ContractPanel extends BaseConfirmDialog{
    Label valueLabel;
    Label titleLabel;
    Label descriptionLabel;
    AnimatedImage iconImage;

    AnimationDrawable defaultIcon;
    /**
     * Keyed by the bullet's sprite name. This class only adds entries, so the map holds one
     * drawable per distinct sprite that has been shown.
     */
    ObjectMap<String, AnimationDrawable> iconCache = new ObjectMap<>();


    public ContractPanel(PopupManager manager){
        super(manager.getSkin());

        buildUi();
    }


    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.getInjector().getInstance(FontAssets.class);

        Table pane = new Table();

        Drawable background = Assets.newDrawable("frame_bg3");
        UiUtils.prepareDrawable(background);

        pane.setBackground(background);

        Image icon = new Image(Assets.getDrawable("contract_book"));

        pane.add(icon) .pad(20, 30 ,0, 10);


        Table right = new Table();
        right.add(titleLabel = new Label("", fontAssets.getLabelStyle())).padRight(10).padLeft(10);
        right.add(valueLabel = new Label("22222", fontAssets.getLabelStyle())).left().expandX();
        // The description cell spans both columns of the row above and has a fixed 400x110 size,
        // so long text wraps inside that box instead of resizing the dialog.
        right.row().padTop(10); right.add(descriptionLabel = new Label("", fontAssets.getLabelStyle())).size(400, 110).left().colspan(2);

        descriptionLabel.setFontScale(0.8f);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.topLeft);

        // The icon is added with addActor rather than as a table cell, so the layout ignores it
        // and it stays at (30,110) in pane coordinates. It has no drawable until showSkill sets
        // one.
        iconImage = new AnimatedImage(null, Scaling.fit);
        iconImage.setSize(90, 60);
        iconImage.setPosition(30, 110);
        pane.addActor(iconImage);

        pane.add(right).expand().fill().padLeft(10);

        removeButtons(false, true);
        setContent(pane, 100, 40, 10, 40);
        setMinSize(700, 400);

        setMessage(GameUtil.getText("text_contract_skill"));
    }

    public void showSkill(PetTable2.PetInfo petInfo){
        PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        BulletTable.BulletInfo bulletInfo = playerProfile.bullets.getInfo(petInfo.heroBullet);

        valueLabel.setText(GameUtil.getText(petInfo.contractName));

        descriptionLabel.setText(DescriptionFormatter.getPetContractSkillDesc(petInfo));
        // A trailing colon is appended to the localized pet name, so a name text "Fox" becomes
        // "Fox:".
        titleLabel.setText(GameUtil.getText(petInfo.name) + ":");

        if(bulletInfo != null) {
            // animations are built once per sprite and then reused
            AnimationDrawable iconAnim = iconCache.get(bulletInfo.spriteName);
            if(iconAnim == null) {
                SpriteAnimations spriteAnimations = ServiceLocator.getInjector().getInstance(SpriteAnimations.class);
                AnimationLibrary.AnimationDefinition animationDef = playerProfile.spriteRes.findAnimation(bulletInfo.spriteName);
                iconAnim = new AnimationDrawable(spriteAnimations.buildAnimation(animationDef));
                // The cache key is the sprite name alone, so the flip chosen on the first build
                // stays for every later pet that uses the same sprite.
                iconAnim.setFlipped(!bulletInfo.headRight);
                iconCache.put(bulletInfo.spriteName, iconAnim);
            }
            iconImage.setDrawable(iconAnim);
        }else{
            // The fallback is a one-frame animation with frame duration 1 in LOOP mode, so a
            // static region can be shown through the same AnimationDrawable type as the bullet
            // icons.
            if(defaultIcon == null){
                TextureRegion region = Assets.getRegion("buff_extraction");
                Animation<TextureRegion> animation = new Animation<>(1, region);
                animation.setPlayMode(Animation.PlayMode.LOOP);
                defaultIcon = new AnimationDrawable(animation);
            }
            iconImage.setDrawable(defaultIcon);
        }
    }
}
