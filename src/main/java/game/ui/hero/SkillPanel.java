/*
 * Arranges the skill tab: a HeroCard across the top, two skill cards side by side below it, and a
 * SkillFooter at the bottom. Clicking a skill card plays a click sound and opens the matching
 * popup through the owner dialog; HeroCard reaches the same popups through getOwner. refresh
 * forwards to the hero card and then to the footer.
 */
package game.ui.hero;

import ui.touch.Touchable2;
import app.util.UiUtils;
import app.ui.dialog.MainDialog;
import app.assets.FontAssets;
import app.assets.SoundPlayer2;
import game.skill.GameUtil;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class SkillPanel extends Table {
    MainDialog owner;

    HeroCard heroCard;
    SkillCard twoPunchCard;
    SkillCard extendSkillCard;
    SkillFooter footer;

    public SkillPanel(MainDialog owner) {
        this.owner = owner;

        buildUi();
    }

    /**
     * Builds the UI components of the skill panel
     */
    private void buildUi() {
        FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        // Every cell gets 4 px spacing and fills horizontally; the hero card and the footer span
        // both columns of the two-card row.
        defaults().space(4).expandX().fillX();
        add(heroCard = new HeroCard(this)).height(220).pad(2, 0, 5, 0).colspan(2);

        row();
        Drawable punchIcon = skin.getDrawable("ic_twopunch");
        Drawable bgTwoPunch = skin.newDrawable("bg_twopunch");
        UiUtils.prepareDrawable(bgTwoPunch);

        String titleTwoPunch = GameUtil.getText("tip_twopunch_name");
        String descTwoPunch = GameUtil.getText("tip_twopunch_desc");

        add(twoPunchCard = new SkillCard(punchIcon, bgTwoPunch, titleTwoPunch, descTwoPunch)).size(563, 120);

        Drawable extSkillIcon = skin.getDrawable("ic_extend_skill");
        Drawable bgExtendSkill = skin.newDrawable("bg_extend_skill");
        UiUtils.prepareDrawable(bgExtendSkill);

        String titleExtSkill = GameUtil.getText("tip_extend_skill_name");
        String descExtSkill = GameUtil.getText("tip_extend_skill_desc");

        add(extendSkillCard = new SkillCard(extSkillIcon, bgExtendSkill, titleExtSkill, descExtSkill)).size(563, 120);
        row();

        // clickListener is set by a field initializer, so it already exists when the constructor
        // calls buildUi.
        twoPunchCard.addListener(clickListener);
        extendSkillCard.addListener(clickListener);

        add(footer = new SkillFooter(this)).padTop(5).colspan(2);
    }

    /**
     * Returns the owner dialog (MainDialog)
     */
    public MainDialog getOwner() {
        return owner;
    }

    /**
     * Refreshes the skill panel and its components
     */
    public void refresh() {
        heroCard.refresh();
        footer.refresh();
    }

    /**
     * Skill card with an icon on the left and a title above a wrapped description, drawn on the
     * given background. It registers itself as a Touchable2 with hit bounds from UiUtils; its
     * clicks arrive through the panel's clickListener.
     */
    class SkillCard extends Table implements Touchable2 {
        public SkillCard(Drawable icon, Drawable background, String title, String desc) {
            FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);

            pad(10);

            add(new Image(icon)).pad(8, 8, 8, 16);

            Table r2 = new Table();
            r2.left();
            r2.defaults().space(8);

            Label titleLabel = new Label(title, assets.getLabelStyle());
            r2.add(titleLabel).expandX().left();
            titleLabel.setColor(new Color(248f / 255, 186f / 255, 53f / 255, 1));
            titleLabel.setFontScale(0.8f);

            r2.row();
            Label descLabel = new Label(desc, assets.getLabelStyle());
            // A fixed 70 px height with top-left alignment keeps the wrapped description pinned to
            // the top of the card.
            r2.add(descLabel).expandX().fillX().left().height(70).top();
            descLabel.setFontScale(0.7f);
            descLabel.setWrap(true);
            descLabel.setAlignment(Align.topLeft);

            add(r2).expand().fill();

            setBackground(background);

            UiUtils.registerTouchable(this);
            GameUtil.markTouchable(this);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getHitBounds(this);
        }

        @Override
        public boolean onTouch(InputEvent event, int pointer) {
            // Returns false for every touch; clicks are handled by the panel's ClickListener.
            return false;
        }
    }

    private ClickListener clickListener = new ClickListener() {

        @Override
        public void clicked(InputEvent event, float x, float y) {

            Actor card = event.getListenerActor();
            // The click sound plays for any actor this listener is on, before the card is matched
            // by reference.
            ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playClick();

            if (card == twoPunchCard) {
                owner.getPopups().showSkillUpgradeDialog();
            } else if (card == extendSkillCard) {
                owner.getPopups().showSkillTreeScreen();
            }
        }

    };

}
