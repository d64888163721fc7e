/*
 * Shows one wearer slot: the wearer's avatar, their equipped gem's icon overlaid on the avatar's
 * lower-left corner, and the gem name beneath. The owner fills it with updateEquipped for the
 * hero, updateCandidate for the swordsman or setEntry for a pet. Each reads the avatar and the
 * worn gem from PlayerProfile and hides the icon and name when nothing is worn. The widget
 * registers itself for touch and reports hit bounds, but onTouch handles no event.
 */
package app.ui.forge;

import app.artifact.GemBag;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.ArtifactTable3;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import ui.touch.Touchable2;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * 宝石槽位 Widget - 单个宝石槽位的可视化展示
 *
 * <p>显示一个背景头像图标 + 宝石图标 + 宝石名称文本。
 * 可显示英雄、剑客或宠物所装备的宝石。</p>
 *
 * <p>实现 {@link Touchable2} 接口，自身不处理触摸事件。</p>
 */
public class GemSlotWidget extends Table implements Touchable2 {

    /**
     * Set by setEntry and cleared by updateCandidate; updateEquipped leaves it unchanged.
     */
    PetTable2.PetInfo selectedEntry; // 当前关联的宠物
    Image gemIcon;                   // 宝石图标
    Image background;                // 背景头像图标
    /**
     * Added with addActor, not as a cell, so it is drawn after the avatar, on top of it, and
     * placed by layout().
     */
    Container<Image> iconContainer;  // 宝石图标容器（叠加在背景图上）
    Label levelLabel;                // 宝石名称标签

    /**
     * 构造宝石槽位 Widget - 初始化背景图标和宝石图标容器
     */
    public GemSlotWidget() {
        FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();

        gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit);
        iconContainer = new Container<>(gemIcon);
        iconContainer.center();
        iconContainer.setSize(30, 30);
        // The container keeps this background even when the gem icon inside is hidden.
        iconContainer.setBackground(skin.newDrawable("gem_equipped"));

        background = new Image(skin.getDrawable("avatar_red_big"), Scaling.fit);
        add(background).size(63).pad(4);
        row();
        add(levelLabel = new Label("", fa.getLabelStyle())).center().pad(3);
        levelLabel.setFontScale(0.6f);
        addActor(iconContainer);
        // Registers the widget with the touch system, which takes its hit area from getHitBounds.
        UiUtils.setupTouch(this);
    }

    /**
     * 设置背景图标
     *
     * @param icon 背景图标 Drawable
     */
    public void setIcon(Drawable icon) {
        background.setDrawable(icon);
    }

    /** 获取触摸碰撞矩形 - 返回 Widget 的碰撞区域 */
    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds(this);
    }

    /** 刷新英雄槽位 - 更新背景英雄头像、宝石图标和名称 */
    public void updateEquipped() {
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        // The hero avatar comes from the resource id of the hero's current level.
        PetTable.PetLevel highLevel = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(highLevel.resId);
        background.setDrawable(skin.getDrawable(avatar.avatar));

        GemBag.GemInfo gem = profile.playerData.gemModel.getHeroGem();
        // With no worn gem only the icon and name hide; the container and its background stay.
        if (gem == null) {
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
        } else {
            ArtifactTable3.ArtifactEntry gemEntry = profile.gemNames.getEntry(gem.nameId);
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(gemEntry.icon));
            levelLabel.setVisible(true);
            levelLabel.setText(GameUtil.translate(gemEntry.name));
        }
    }

    /** 刷新剑客槽位 - 显示剑客头像及其宝石 */
    public void updateCandidate() {
        this.selectedEntry = null;
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        // The swordsman avatar is resolved through the role id of the swordsman's current level.
        TowerConfigs.TowerLevel highLevel = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());
        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(highLevel.roleId);
        background.setDrawable(skin.getDrawable(avatar.avatar));

        GemBag.GemInfo gem = profile.playerData.gemModel.getSwordmanGem();
        if (gem == null) {
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
        } else {
            ArtifactTable3.ArtifactEntry gemEntry = profile.gemNames.getEntry(gem.nameId);
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(gemEntry.icon));
            levelLabel.setVisible(true);
            levelLabel.setText(GameUtil.translate(gemEntry.name));
        }
    }

    /** 获取当前关联的宠物条目 */
    public PetTable2.PetInfo getSelectedEntry() {
        return selectedEntry;
    }

    /** 布局重写 - 将宝石图标容器定位到背景图标左下角 */
    @Override
    public void layout() {
        super.layout();
        // The avatar's position is only valid after super.layout(). The container is placed at its
        // x and 4 px below its y, so it overhangs the lower-left corner.
        float dx = background.getX();
        float dy = background.getY();

        iconContainer.setPosition(dx, dy - 4);
    }

    /** 设置宠物 - 根据宠物的关联宝石显示图标和名称 */
    public void setEntry(PetTable2.PetInfo entry) {
        Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        this.selectedEntry = entry;

        PetTable2.PetLevel highLevel = entry.getCurrentLevel();
        // A pet with no current level falls back to its first level entry.
        if (highLevel == null) {
            highLevel = entry.levels.get(0);
        }
        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(highLevel.resId);
        background.setDrawable(skin.getDrawable(avatar.avatar));

        // The worn gem is looked up by the pet's id.
        GemBag.GemInfo gem = profile.playerData.gemModel.getPetGem(entry.petId);
        if (gem == null) {
            gemIcon.setVisible(false);
            levelLabel.setVisible(false);
        } else {
            ArtifactTable3.ArtifactEntry gemEntry = profile.gemNames.getEntry(gem.nameId);
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(gemEntry.icon));
            levelLabel.setVisible(true);
            levelLabel.setText(GameUtil.translate(gemEntry.name));
        }
    }

    /** 处理触摸事件 - 宝石槽位本身不处理触摸事件 */
    @Override
    public boolean onTouch(InputEvent event, int id) {
        // Returns false for every event.
        return false;
    }
}
