/*
 * Lets the player choose which owned orb goes into one orb slot, or clear that slot. A caller
 * first calls setSlot, which records the slot and fills a fixed pool of six OrbCell cards with the
 * owned orbs that are not already equipped. The caller then shows the dialog. Clicking a filled
 * card writes that orb's id into the slot. Confirming the dialog writes 0 into the slot instead.
 * Either path refreshes the pause dialog through the PopupManager. getOrbAnimation keeps one
 * looping animation per sprite name, so cards that are filled again reuse the same Animation
 * instance.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import di.EventBus;
import di.ServiceLocator;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.table.LevelUpTable;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.grid.GridGroup;
import app.util.SecureInt;
import app.util.UiUtils;
import game.skill.GameUtil;
import ui.touch.Touchable2;

public class OrbRemoveDialog extends BaseConfirmDialog {
    /**
     * The owning popup manager, kept so that both the confirm path and the card-click path can
     * refresh its pause dialog after usingOrbs changes.
     */
    private PopupManager screen;

    private GridGroup orbGrid;
    /**
     * Index into playerData.usingOrbs that the confirm and click handlers write to; it is only
     * meaningful after setSlot has run.
     */
    private int selectedSlot;
    /**
     * Keyed by sprite name and never cleared, so it grows by one entry for each distinct orb
     * sprite shown during the dialog's lifetime.
     */
    ObjectMap<String, Animation> animationCache = new ObjectMap<String, Animation>();

    public OrbRemoveDialog(PopupManager screen) {
        super(screen.getSkin());
        this.screen = screen;

        buildLayout();
    }

    private void buildLayout() {
        orbGrid = new GridGroup(3, 2, true);
        orbGrid.setSpacing( 10, 15);

        // Exactly six cards are created here, and setSlot only reuses them, so at most six
        // candidate orbs can appear at once.
        for (int i = 0; i < 6; i++) {
            OrbCell card = new OrbCell();
            card.addListener(orbClickListener);

            orbGrid.addActor( card);
        }

        setContent(orbGrid, 80, 40, 10, 40);

        okButton.setText( GameUtil.localize("text_remove"));
        // Runs after the OK text is set; which buttons are removed depends on the base class's
        // removeButtons flags.
        removeButtons(false, true);

        setMinSize( 690, 580);

        setMessage( GameUtil.localize("text_choose_orb"));
    }

    @Override
    protected void result(Object object) {
        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        PlayerData playerData = profile.playerData;

        // Confirming the dialog empties the slot by writing 0 into it, whatever card is currently
        // shown.
        playerData.usingOrbs.set( selectedSlot, 0);

        // Refreshing the pause dialog keeps it in step with the usingOrbs value that was just
        // written.
        screen.pauseDialog.refresh();
    }

    ClickListener orbClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            OrbCell orbCell = (OrbCell) event.getListenerActor();
            LevelUpTable.LevelUpEntry orb = orbCell.getOrb();

            ServiceLocator.getLocator().getInstance(SoundPlayer2.class).playClick();

            // Cards without an orb ignore the click apart from the click sound.
            if( orb != null) {
                PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
                PlayerData playerData = profile.playerData;

                // Replaces whatever orb the slot held; the old orb was excluded from the cards, so
                // the new id always differs from it.
                playerData.usingOrbs.set( selectedSlot, orb.id);

                hide();

                screen.pauseDialog.refresh();

                ServiceLocator.getLocator().getInstance(EventBus.class).post( 1007, null);
            }
        }
    };

    public Animation getOrbAnimation( LevelUpTable.LevelUpEntry orb) {
        Animation cachedAnimation = animationCache.get( orb.spriteName);
        if( cachedAnimation == null){
            SpriteAnimations spriteAnimations = ServiceLocator.getLocator().getInstance(SpriteAnimations.class);
            Animation sourceAnimation = spriteAnimations.getAnimationByName(orb.spriteName);

            // Builds a fresh Animation at 0.1 s per frame from the source key frames, so setting
            // LOOP here does not change the play mode of the shared animation in SpriteAnimations.
            cachedAnimation = new Animation( 0.1f, sourceAnimation.getKeyFrames());
            cachedAnimation.setPlayMode( Animation.PlayMode.LOOP);

            animationCache.put(orb.spriteName, cachedAnimation);
        }

        return cachedAnimation;
    }

    public void setSlot( int slot){
        selectedSlot = slot;

        PlayerProfile profile = ServiceLocator.getLocator().getInstance(PlayerProfile.class);
        PlayerData playerData = profile.playerData;
        IntMap<SecureInt> orbs = playerData.orbs;
        // The orb currently in this slot, looked up by the id stored in usingOrbs.
        LevelUpTable.LevelUpEntry boundOrb = profile.orbs.findById( playerData.usingOrbs.get( slot));

        int cellIndex = 0;
        Array<Actor> cells = orbGrid.getChildren();

        // Candidates are the owned orbs in playerData.orbs, taken in IntMap iteration order. Orbs
        // equipped in any slot are skipped, and so is the orb bound to this slot. For example,
        // with 8 eligible orbs only the first 6 found get a card, and the remaining 2 are dropped
        // without notice.
        for( IntMap.Entry<SecureInt> entry : orbs.entries()){
            if( playerData.usingOrbs.contains( entry.key)) continue;
            if( boundOrb != null && boundOrb.id == entry.key) continue;

            LevelUpTable.LevelUpEntry orb = profile.orbs.findById( entry.key);
            if( cellIndex < cells.size){
                OrbCell card = (OrbCell) cells.get( cellIndex);
                card.setOrb( orb);
                card.setVisible(true);
                cellIndex++;
            }
        }

        // Hides leftover cards. For example, with 2 eligible orbs, cards 2 through 5 become
        // invisible, so stale orbs from an earlier call cannot be clicked.
        for( ; cellIndex < cells.size; cellIndex++){
            cells.get( cellIndex).setVisible(false);
        }
    }

    /**
     * A 70-pixel animated orb image sits beside the orb's localized name. An uncoloured-text level
     * label is placed under the name by hand in layout.
     */
    private class OrbCell extends Table implements Touchable2{
        AnimatedImage orbImage;
        Label nameLabel;
        Label levelLabel;
        LevelUpTable.LevelUpEntry orb;

        public OrbCell() {
            FontAssets fontAssets = ServiceLocator.getLocator().getInstance(FontAssets.class);
            SpriteAnimations spriteAnimations = ServiceLocator.getLocator().getInstance(SpriteAnimations.class);
            // The thunder orb animation is only a placeholder frame until setOrb swaps in the real
            // orb's animation.
            Animation thunderAnimation = spriteAnimations.getAnimationByName("orb_thunder");
            Animation animation = new Animation( 0.1f, thunderAnimation.getKeyFrames());
            animation.setPlayMode( Animation.PlayMode.LOOP);

            Drawable drawable = Assets.newDrawable( "frame_bg1");
            UiUtils.fixDrawable( drawable);
            setBackground( drawable);
            add( orbImage = new AnimatedImage(new AnimationDrawable( animation),
                    Scaling.fit)).size( 70).pad( 10);

            add( nameLabel = new Label("", fontAssets.getLabelStyle())).expandX().center().padBottom(40).padRight( 30);
            nameLabel.setFontScale( 0.9f);

            levelLabel = new Label("", fontAssets.getLabelStyle());
            levelLabel.setColor( Color.valueOf( "ffcb21"));
            levelLabel.setFontScale( 0.6f);
            levelLabel.pack();
            addActor( levelLabel);

            UiUtils.setupTouchable( this);
        }

        public void setOrb( LevelUpTable.LevelUpEntry orb) {
            this.orb = orb;
            // A null orb clears the stored reference but leaves the previous image and name in
            // place; setSlot never passes null to a card it keeps visible.
            if( orb != null) {
                orbImage.getDrawable().setAnimation(getOrbAnimation(orb));
                nameLabel.setText(GameUtil.localize(orb.name));
            }
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds( this);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            return false;
        }

        public LevelUpTable.LevelUpEntry getOrb() {
            return orb;
        }

        @Override
        public void layout() {
            super.layout();

            // The label is added with addActor rather than as a table cell, so it must be
            // positioned after super.layout() has placed nameLabel; it sits 10 pixels below the
            // name.
            levelLabel.setPosition( nameLabel.getX(), nameLabel.getY() - levelLabel.getHeight() - 10);
        }
    }

}
