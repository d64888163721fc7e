/*
 * Presents a newly earned skill: the card grows in over a rotating light, a first click reveals a
 * detail panel, and a later click dismisses. showReward resets all state and positions for each
 * new reward. The click listeners and act share three pieces of state: revealed, busy and the
 * elapsed timer. Once the panel is revealed, a click on the card or on the dim mask more than 3
 * seconds later runs dismiss. dismiss flies the card to the base point, then hides the dialog
 * through the owner and posts event 1033.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.OverlayManager;
import app.data.table.SkillTable;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import di.EventBus;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import app.ui.grid.GridGroup;
import ui.touch.TouchImage;
import ui.touch.TouchMarker;

public class RewardDialog extends WidgetGroup implements TouchMarker {
    OverlayManager owner;

    Image lightImage;
    TouchImage card;
    RewardDetail info;

    /**
     * revealed means the detail panel has been shown for the current reward; busy means the
     * dismiss animation has started, and every click is ignored until showReward runs again.
     */
    boolean revealed;
    boolean busy;

    /**
     * Point the card flies to when dismissed, supplied by showReward.
     */
    float baseX, baseY;
    /**
     * Seconds since the reward appeared or was revealed, advanced in act; a dismissal is only
     * accepted once it passes 3.
     */
    float elapsed;

    public RewardDialog (OverlayManager owner) {
        this.owner = owner;
        buildLayout();
    }

    /**
     * The first click on the card reveals the panel and restarts the timer, and a later click
     * needs more than 3 seconds on it. For example, after a reveal at t=0, a click at t=2 does
     * nothing and a click at t=3.5 dismisses.
     */
    ClickListener cardClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor listener = event.getListenerActor();
            if (busy)
                return;
            if (listener == card) {
                if (!revealed) {
                    elapsed = 0;
                    revealed = true;
                    info.setVisible(true);
                } else if (elapsed > 3) {
                    elapsed = 0;
                    info.setVisible(false);
                    dismiss();
                }
            }
        }
    };

    private void dismiss() {
        busy = true;
        // The offsets come from the card's current position because moveBy is relative, so after
        // 0.8 s the card ends exactly at (baseX, baseY).
        float dx = baseX - card.getX();
        float dy = baseY - card.getY();
        // Clearing cuts off any unfinished intro tween; the instant alpha and scale steps then
        // start the shrink from full size and full opacity.
        card.clearActions();

        card.addAction(Actions.sequence(
                Actions.alpha(1), Actions.scaleTo(1, 1),
                Actions.parallel(
                    Actions.scaleTo(0.1f, 0.1f, 0.8f, Interpolation.pow2Out),
                    Actions.alpha(0, 0.8f),
                    Actions.moveBy(dx, dy, 0.8f, Interpolation.pow2Out)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the 0.8 s flight: it hides the dialog through the owner,
                        // calls showPauseMenu(false) on the screen and posts event 1033 with no
                        // payload.
                        owner.hidePulse();
                        owner.getContext().getScreen().showPauseMenu(false);
                        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
                    }
                })
        ));
    }

    private void buildLayout() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        setSize(ScreenSize.width, ScreenSize.height);
        Image maskImage = new Image(assets.getBlackTexture());
        maskImage.getColor().a = 0.4f;
        maskImage.setFillParent(true);
        // A click on the dim background can only dismiss, and only after a reveal and past the
        // 3-second delay; it never reveals.
        maskImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (busy)
                    return;
                if (revealed && elapsed > 3) {
                    elapsed = 0;
                    info.setVisible(false);
                    dismiss();
                }
            }
        });
        addActor(maskImage);

        // The light is fixed at 200x200 with a centered origin, so its later spin turns in place;
        // its position is recomputed in showReward.
        lightImage = new Image(assets.loadTexture("textures/light_bg.png"));
        lightImage.setSize(200, 200);
        lightImage.setOrigin(lightImage.getWidth()/2, lightImage.getHeight()/2);
        lightImage.setPosition((getWidth() - lightImage.getWidth())/2, (getHeight() - lightImage.getHeight())/2);
        addActor(lightImage);

        card = new TouchImage();
        card.addListener(cardClickListener);
        addActor(card);

        // The panel keeps this 470x220 size, but showReward places it above the card and hides it
        // until the first click.
        info = new RewardDetail();
        info.setSize(470, 220);
        info.setPosition(100, 100);
        addActor(info);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advancing elapsed here ties the 3-second delay to stage time.
        elapsed += delta;
    }

    /**
     * Places the icon card horizontally centered with its bottom at srcY, the light centered on
     * the card and the panel above it. It then clears all flags so the reveal-then-dismiss cycle
     * starts over.
     */
    public void showReward(SkillTable.SkillEntry skillEntry, float srcY, float baseX, float baseY) {
        this.baseX = baseX;
        this.baseY = baseY;
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();

        card.setDrawable(skin.getDrawable(skillEntry.icon));
        // pack sizes the card to the new icon before its origin and centering are computed from
        // that size.
        card.pack();
        card.setOrigin(card.getWidth()/2, card.getHeight()/2);
        card.setPosition((getWidth() - card.getWidth())/2, srcY);

        // Centers the 200-pixel light vertically on the card: with a 100-pixel card, the light's
        // bottom sits 50 pixels below srcY.
        lightImage.setPosition((getWidth() - lightImage.getWidth())/2, srcY - (lightImage.getHeight() - card.getHeight())/2);

        lightImage.clearActions();
        // Grows from nothing to full size over 0.5 s with a swing overshoot, then turns 60 degrees
        // clockwise every second forever.
        lightImage.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.5f, Interpolation.swing), Actions.forever(Actions.rotateBy(-60, 1))));

        card.clearActions();
        // The card starts at a tenth of its size and fully transparent; the parallel tween brings
        // it to full size and opacity in 0.5 s.
        card.setScale(0.1f);
        card.getColor().a = 0;
        card.addAction(Actions.sequence(
                Actions.parallel(
                    Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.swingOut),
                    Actions.fadeIn(0.5f))
        ));

        info.setData(skillEntry);
        // Placed 10 pixels above the card's top edge, horizontally centered.
        info.setPosition((getWidth()-info.getWidth())/2, srcY + card.getHeight() + 10);
        info.setVisible(false);

        elapsed = 0;
        busy = false;
        revealed = false;
    }

    /**
     * Detail panel: the constructor builds the table layout once with placeholder content, and
     * setData fills the icon, texts, orb thumbnails and stars from a skill entry.
     */
    private class RewardDetail extends Table {
        Image icon;
        GridGroup thumbsGrid;
        GridGroup starsGrid;
        Label titleLabel;
        Label subtitleLabel;
        Label durationLabel;
        Label timeLabel;
        Label descriptionLabel;

        public RewardDetail() {
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = assets.getSkin();

            Table headRow = new Table();
            pad(10, 10, 8, 10);

            Drawable bg = skin.newDrawable("orb_new_skill_bg");
            bg.setMinWidth(418);
            setBackground(bg);
            headRow.add(icon = new Image(skin.getDrawable("orb_skill_bozang"))).size(89).pad(15, 10, 8, 10).align(Align.topLeft);

            Table body = new Table();
            body.defaults().space(6);

            // One row of three orb thumbnails; setData swaps their drawables in place, so the
            // child count must stay at three.
            thumbsGrid = new GridGroup(1, 3);
            thumbsGrid.setSpacing(5, 0);
            thumbsGrid.addActor(new Image(skin.getDrawable("orb_golden_thumb"), Scaling.fit));
            thumbsGrid.addActor(new Image(skin.getDrawable("orb_green_thumb"), Scaling.fit));
            thumbsGrid.addActor(new Image(skin.getDrawable("orb_fire_thumb"), Scaling.fit));

            // Ten star images, all created up front; setData only toggles their visibility.
            starsGrid = new GridGroup(1, 10);
            starsGrid.setSpacing(3, 0);
            for (int i = 0; i < 10; i++) {
                starsGrid.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
            }
            body.add(titleLabel = new Label("", assets.getLabelStyle())).left().padTop(5);
            titleLabel.setColor(Color.valueOf("63db52"));

            body.add(thumbsGrid).expandX().right().size(60, 20).padRight(10);
            body.row();

            Table row2 = new Table();
            row2.add(subtitleLabel = new Label("", assets.getLabelStyle())).left();
            subtitleLabel.setFontScale(0.7f);
            subtitleLabel.setColor(Color.valueOf("63db52"));

            row2.add(starsGrid).size(220, 20).padLeft(10);
            body.add(row2).left().colspan(2);

            body.row();

            Table row3 = new Table();
            Label label1 = new Label("", assets.getLabelStyle());
            row3.add(label1);
            label1.setFontScale(0.6f);

            row3.add(durationLabel = new Label("00'30", assets.getLabelStyle())).left().padLeft(5);
            durationLabel.setFontScale(0.6f);

            // Empty 60-pixel cell that separates the two time readouts.
            row3.add().width(60);
            Label label2 = new Label("", assets.getLabelStyle());
            row3.add(label2);
            label2.setFontScale(0.6f);

            row3.add(timeLabel = new Label("00'30", assets.getLabelStyle())).expandX().left().padLeft(5);
            timeLabel.setFontScale(0.6f);

            body.add(row3).padRight(50).colspan(2).expandX().left();

            headRow.add(body).expandX().fillX();
            add(headRow).expandX().fillX();

            row();
            // The description gets a fixed 440x80 box with wrapping and top-left alignment, so
            // long text wraps to the width instead of resizing the panel.
            add(descriptionLabel = new Label("", assets.getLabelStyle()))
                    .size(440, 80).center();
            descriptionLabel.setFontScale(0.6f);
            descriptionLabel.setWrap(true);
            descriptionLabel.setAlignment(Align.topLeft);

            UiUtils.applyDefaults(this);
        }

        public void setData(SkillTable.SkillEntry skillEntry) {
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            setUserObject(skillEntry);

            icon.setDrawable(skin.getDrawable(skillEntry.icon));
            titleLabel.setText(GameUtil.getLocalizedName(skillEntry.name));
            descriptionLabel.setText(DescriptionFormatter.getOrbSkillDesc(skillEntry));
            subtitleLabel.setText(DescriptionFormatter.getOrbCastTypeDesc(skillEntry));

            // The chant duration is cut to whole seconds after a fixed "00'" prefix, so 30.7
            // becomes 00'30.
            durationLabel.setText(String.format("00'%02d", (int)skillEntry.chantDuration));
            // The cooldown in seconds is split into minutes and seconds, so 125 gives 02'05.
            int cd = skillEntry.cooldown;
            int m = cd/60;
            int s = cd%60;
            timeLabel.setText(String.format("%02d'%02d", m, s));

            Array<Actor> thumbActors = thumbsGrid.getChildren();
            // Only thumbs that exist for both the orbs and the grid are updated; with two orbs,
            // the third thumb keeps its previous drawable. Each orb value is used as an index into
            // GameConfig2.orbThumbNames.
            for (int i = 0; i < skillEntry.orbs.length; i++) {
                if (i < thumbActors.size) {
                    Image orbCount = (Image)thumbActors.get(i);
                    orbCount.setDrawable(skin.getDrawable(GameConfig2.orbThumbNames[skillEntry.orbs[i]]));
                }
            }

            {
                Array<Actor> stars = starsGrid.getChildren();
                int level = skillEntry.currentLevel;
                // Stars with an index below the level are shown: level 4 shows the first four of
                // ten, levels above ten show all ten, and zero or less shows none.
                for (int i = 0; i < stars.size; i++) {
                    stars.get(i).setVisible(i < level);
                }
            }
        }
    }
}
