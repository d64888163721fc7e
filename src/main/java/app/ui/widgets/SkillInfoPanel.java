/*
 * Table row that shows a skill's icon, name and wrapped description, with an overlay that marks
 * the skill as locked. The overlay is a dimming mask, a lock icon and a level label. These are
 * added as free actors outside the table cells, start hidden and are shown or hidden together by
 * setRequiredLevel. layout positions them after the table has placed its cells. Touches are not
 * consumed, and hit bounds come from UiUtils.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import di.ServiceLocator;
import game.skill.GameUtil;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import ui.touch.Touchable2;

/**
 * 技能详情面板，包含图标、名称、描述与锁定信息。
 */
public class SkillInfoPanel extends Table implements Touchable2 {
    Image icon;
    Label nameLabel;
    Label descLabel;
    Image maskImage;
    Image lockIcon;
    Label learnLabel;

    public SkillInfoPanel() {
        FontAssets fa = ServiceLocator.instance().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();
        Drawable bg = skin.newDrawable("skill_info_bg");
        UiUtils.prepare(bg);
        this.setBackground(bg);
        // The icon cell is fixed at 80 square, and fit scaling keeps any drawable's aspect ratio
        // inside it.
        this.add(this.icon = new Image(skin.getDrawable("sk_icon1"), Scaling.fit)).size(80.0F).center().padLeft(20.0F);
        Table table = new Table();
        table.left();
        table.add(this.nameLabel = new Label("Strong", fa.getLabelStyle())).left();
        table.row();
        // The fixed 400 by 90 cell gives wrapping a definite width to break lines against.
        table.add(this.descLabel = new Label("", new Label.LabelStyle(fa.getMainFont(), Color.WHITE))).size(400.0F, 90.0F).padTop(5.0F);
        // 10 is libGDX Align.top plus Align.left, so the text starts at the top-left corner of the
        // box.
        this.descLabel.setAlignment(10);
        this.descLabel.setFontScale(0.6F);
        this.descLabel.setWrap(true);
        this.add(table).expand().fill().padLeft(20.0F).padTop(8.0F);
        this.maskImage = new Image(skin.getDrawable("skill_info_mask"));
        // At 70 percent opacity the mask dims the row while the skill still shows through.
        this.maskImage.getColor().a = 0.7F;
        this.lockIcon = new Image(skin.getDrawable("icon_lock"));
        this.lockIcon.pack();
        this.learnLabel = new Label("Lv.30 Learn!", fa.getLabelStyle());
        this.learnLabel.setFontScale(0.8F);
        this.maskImage.setVisible(false);
        this.lockIcon.setVisible(false);
        this.learnLabel.setVisible(false);
        // addActor puts these three outside any cell so layout can place them by hand. Being added
        // last, they draw above the cell contents.
        this.addActor(this.maskImage);
        this.addActor(this.lockIcon);
        this.addActor(this.learnLabel);
    }

    public void setIcon(Drawable icon) {
        this.icon.setDrawable(icon);
    }

    public void setRequiredLevel(int level) {
        // A level of zero or below means no requirement, so the whole overlay hides. Level 30
        // instead shows all three parts, with the level formatted into the tip text.
        if (level <= 0) {
            this.maskImage.setVisible(false);
            this.lockIcon.setVisible(false);
            this.learnLabel.setVisible(false);
        } else {
            this.maskImage.setVisible(true);
            this.lockIcon.setVisible(true);
            this.learnLabel.setVisible(true);
            this.learnLabel.setText(GameUtil.formatText("tip_learn_at_level", level));
            // pack sizes the label to the new text, so layout can right-align it by its real
            // width.
            this.learnLabel.pack();
        }
    }

    @Override
    public void layout() {
        // The cells are laid out first, so the icon's final position and size are known before the
        // lock icon is centered on it.
        super.layout();
        this.maskImage.setBounds(0.0F, 0.0F, this.getWidth(), this.getHeight());
        float x = this.icon.getX();
        float y = this.icon.getY();
        // For example, an icon at (20, 10) of size 80 with a 32-wide lock gives the lock the
        // position (44, 34).
        this.lockIcon.setPosition(x + (this.icon.getWidth() - this.lockIcon.getWidth()) / 2.0F, y + (this.icon.getHeight() - this.lockIcon.getHeight()) / 2.0F);
        // Keeps the label 20 units from the right edge and 10 from the top of the panel.
        this.learnLabel.setPosition(this.getWidth() - this.learnLabel.getWidth() - 20.0F, this.getHeight() - this.learnLabel.getHeight() - 10.0F);
    }

    public void setDescription(String desc) {
        this.descLabel.setText(desc);
    }

    public void setNameColor(Color color) {
        this.nameLabel.setColor(color);
    }

    public void setTitle(String title) {
        this.nameLabel.setText(title);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds((Actor) this);
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }
}
