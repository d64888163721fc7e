/*
 * Shows the selected gem on the forge screen: its icon, name and special type, a scrolling list of
 * its primary and secondary attributes, and a row of synthesize, forge and put-on/take-off
 * buttons. GemPanel drives it through setGem, which checks the gem against the bag, stores it with
 * its slot and rebuilds the attribute list and header. One shared click listener serves the three
 * buttons and the trader avatar. After changing bag state it mostly calls panel.refreshAll, which
 * calls refresh here, which replays setGem with the stored gem and slot. The wearer icon is a free
 * actor that layout pins to the top-right corner.
 */
package app.ui.forge;

import app.artifact.GemBag;
import app.artifact.GemPowerManager;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.ArtifactTable3;
import app.data.table.AvatarTable;
import app.data.table.ForgeConfigs;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import app.ui.FixedSizeWidget;
import app.ui.dialog.MainDialog;
import ui.touch.TouchImage;
import ui.touch.TouchTextButton;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.Synthesizer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * 宝石详情面板 - 显示选中宝石的详细信息
 *
 * <p>包含宝石图标、名称、类型和属性列表，
 * 底部提供洗炼、锻造、穿戴/卸下等操作按钮。</p>
 */
public class GemDetailPanel extends Table {

    // ========== UI 组件 ==========

    Label titleLabel;                           // "宝石详情"标题
    Image gemIcon;                              // 宝石图标（大图）
    Image dragonIcon;                           // 右上角英雄图标
    /**
     * Clicking it opens the trader popup, but only while the shown gem is still in the bag.
     */
    Image traderAvatar;                         // 商人头像（可点击）
    Label nameLabel;                            // 宝石名称
    Label typeLabel;                            // 宝石特殊类型
    GemAttributeList attributeList;             // 属性列表
    TextButton synthesizeButton;                // 洗炼按钮
    TextButton forgeButton;                     // 锻造按钮
    TextButton takeoffButton;                   // 卸下/穿戴按钮
    Table actionBar;                            // 操作按钮行

    /**
     * Null when nothing is shown or when setGem found the gem missing from the bag; the click
     * listener does nothing while it is null.
     */
    GemBag.GemInfo gem;                         // 当前宝石
    /**
     * Kept only so refresh can replay setGem with the same arguments.
     */
    int slotIndex;                              // 槽位号

    /**
     * Used by GemAttributeRow.setLevel to tint the primary (level 2) and secondary (level 3)
     * header rows.
     */
    Color primaryColor = Color.valueOf("0cdfe1");     // 主属性颜色（青色）
    Color secondaryColor = Color.valueOf("e69f30");   // 副属性颜色（橙色）

    GemPanel panel;                             // 父面板引用

    /**
     * 构造宝石详情面板
     *
     * @param panel 父面板引用
     */
    public GemDetailPanel(GemPanel panel) {
        this.panel = panel;
        // clickListener is a field initializer, and those run before the constructor body, so it
        // is already non-null when buildUi attaches it.
        buildUi();
    }

    /**
     * 构建 UI 布局
     */
    private void buildUi() {
        FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();

        // Skin.newDrawable returns a new instance, so whatever UiUtils.fitDrawable changes stays
        // on this copy rather than on the skin's named drawable.
        Drawable bg = skin.newDrawable("bg2");
        UiUtils.fitDrawable(bg);
        setBackground(bg);

        // 标题
        titleLabel = new Label(GameUtil.translate("text_gem_detail"), fa.getLabelStyle());
        titleLabel.setFontScale(0.8f);
        add(titleLabel).height(35).center();

        row();

        // 宝石图标、名称和商人头像区域
        {
            Table row = new Table();
            Drawable bg1 = skin.newDrawable("bg1");
            UiUtils.fitDrawable(bg1);
            row.setBackground(bg1);
            // The ruby drawable is only a placeholder; the icon is hidden until setGem swaps in
            // the gem's own icon.
            row.add(gemIcon = new Image(skin.getDrawable("ic_gem_ruby"), Scaling.fit)).size(60).pad(10, 4, 10, 5);
            {
                Table nameRow = new Table();
                nameRow.defaults().space(5).expandX().left();
                nameRow.left();
                nameRow.add(nameLabel = new Label("", fa.getLabelStyle()));
                nameLabel.setFontScale(0.7f);
                nameRow.row();
                nameRow.add(typeLabel = new Label("", fa.getLabelStyle()));
                typeLabel.setFontScale(0.6f);
                typeLabel.setColor(Color.valueOf("0edcef"));
                row.add(nameRow).expand().center().left().width(110);
            }
            // Unlike the other header widgets it is not hidden at build time; only setGem with no
            // valid gem hides it.
            row.add(traderAvatar = new TouchImage(skin.getDrawable("avatar_trader"), Scaling.fit)).padRight(5).size(50);
            traderAvatar.addListener(clickListener);
            add(row).expandX().fillX().height(70);
        }

        row();

        // 属性列表面板
        add(attributeList = new GemAttributeList()).expandX().fillX().height(260);

        row();

        // 操作按钮区域（默认隐藏，选中宝石后显示）
        {
            actionBar = new Table();
            // Every cell fills and expands with 8 spacing, so the three buttons split the bar's
            // width between them.
            actionBar.defaults().space(8).fill().expand();

            // One style object is shared by all three buttons.
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            Drawable bg1 = skin.newDrawable("btn_darkgray_bg");
            UiUtils.fitDrawable(bg1);
            style.up = bg1;
            style.font = fa.getMainFont();

            actionBar.add(synthesizeButton = new TouchTextButton(GameUtil.translate("text_synthesize"), style));
            synthesizeButton.getLabel().setFontScale(0.6f);

            actionBar.add(forgeButton = new TouchTextButton(GameUtil.translate("text_forge"), style));
            forgeButton.getLabel().setFontScale(0.6f);

            actionBar.add(takeoffButton = new TouchTextButton(GameUtil.translate("text_takeoff"), style));
            takeoffButton.getLabel().setFontScale(0.6f);

            // Stays hidden until setGem receives a gem that is still in the bag.
            actionBar.setVisible(false);
            synthesizeButton.addListener(clickListener);
            forgeButton.addListener(clickListener);
            takeoffButton.addListener(clickListener);

            add(actionBar).expand().fill().pad(8, 5, 8, 5);
        }

        // 右上角英雄图标
        dragonIcon = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit);
        dragonIcon.setSize(30, 30);
        addActor(dragonIcon);

        // 初始隐藏内容
        gemIcon.setVisible(false);
        nameLabel.setVisible(false);
        typeLabel.setVisible(false);
        dragonIcon.setVisible(false);
    }

    /** 通用按钮监听器 */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is whichever of the four widgets carries this shared listener,
            // and it selects the branch below.
            Actor actor = event.getListenerActor();
            // With no gem shown a click plays no sound and changes nothing.
            if (gem == null) {
                return;
            }
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            if (actor == forgeButton) {
                // 切换锻造状态
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                // Forging toggles off here. Otherwise the gem is offered to the slot view through
                // panel.isEquipped, which calls ForgeView.insertGem, and a false result shows the
                // slot-full toast.
                if (profile.playerData.gemModel.isForging(gem)) {
                    profile.playerData.gemModel.removeForging(gem);
                    panel.refreshAll();
                } else if (!panel.isEquipped(gem)) {
                    MainDialog mainDialog = panel.getContext();
                    mainDialog.getPopups().getApp().getToaster()
                            .showMessage(GameUtil.translate("text_fore_slot_full"), Color.RED);
                }
            } else if (actor == takeoffButton) {
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                // -1 means the gem is worn by nobody, so it opens the wearer picker; any other
                // value means it is worn and gets unequipped.
                int pos = profile.playerData.gemModel.getEquipPosition(gem);
                if (pos == -1) {
                    // 未装备
                    MainDialog mainDialog = panel.getContext();
                    // Putting a gem on is handed to the wearer picker (PetPickDialog); this panel changes no bag
                    // state itself.
                    mainDialog.getPopups().showPetPickDialog(gem);
                } else {
                    // 已装备，执行卸下
                    if (profile.playerData.gemModel.unequipGem(gem)) {
                        // 卸下成功
                        panel.refreshAll();
                    }
                    // Power states are recomputed after every unequip attempt, whether or not
                    // unequipGem succeeded.
                    ServiceLocator.get().getInstance(GemPowerManager.class).refreshStates();
                }
            } else if (actor == synthesizeButton) {
                // 洗炼或取消洗炼
                if (panel.canTakeOff(gem)) {
                    // canTakeOff reports whether the gem already sits in the synthesis panel, so
                    // the button toggles it out or in. refreshAll then reaches setGem, which flips
                    // the button text.
                    panel.canRemove(gem); // 撤回洗炼
                } else {
                    panel.canSynthesize(gem); // 添加到洗炼
                }
                panel.refreshAll();
            } else if (actor == traderAvatar) {
                // 点击商人头像，打开宝石详情
                if (gem != null) {
                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    if (profile.playerData.gemModel.containsGem(gem)) {
                        MainDialog mainDialog = panel.getContext();
                        mainDialog.getPopups().showGemTrader(gem);
                    }
                }
            }
        }
    };

    /**
     * 设置当前宝石及槽位信息
     *
     * @param gemInfo    要显示的宝石
     * @param slotIndex  槽位编号
     */
    public void setGem(GemBag.GemInfo gemInfo, int slotIndex) {
        // Stored before the bag check, so refresh replays the same slot even if the gem is
        // dropped.
        this.slotIndex = slotIndex;

        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();

        // 校验宝石是否存在于背包
        if (gemInfo != null && !profile.playerData.gemModel.containsGem(gemInfo)) {
            gemInfo = null;
        }

        this.gem = gemInfo;

        // 更新属性列表
        attributeList.updateAttributes(profile, gemInfo, slotIndex);

        if (gemInfo == null) {
            gemIcon.setVisible(false);
            nameLabel.setVisible(false);
            typeLabel.setVisible(false);
            actionBar.setVisible(false);
            dragonIcon.setVisible(false);
            traderAvatar.setVisible(false);
        } else {
            // The name table entry, found by nameId, supplies the icon, the translated name and
            // the name colour.
            ArtifactTable3.ArtifactEntry entry = profile.gemNames.getEntry(gemInfo.nameId);
            // 显示详情
            gemIcon.setVisible(true);
            gemIcon.setDrawable(skin.getDrawable(entry.icon));
            traderAvatar.setVisible(true);
            nameLabel.setVisible(true);
            nameLabel.setText(GameUtil.translate(entry.name));
            nameLabel.setColor(entry.color);

            // 设置特殊类型文本
            if (gemInfo.extraAttrId == 0) {
                typeLabel.setText(GameUtil.translate("gem_special_normal"));
            } else {
                ForgeConfigs.ForgeConfig config = profile.gemAttributes.getById(gemInfo.extraAttrId);
                typeLabel.setText(GameUtil.translate(config.name));
            }
            typeLabel.setVisible(true);
            actionBar.setVisible(true);

            // 根据锻造/洗炼状态更新按钮文本
            forgeButton.setText(GameUtil.translate(
                    profile.playerData.gemModel.isForging(gemInfo) ? "text_takeoff_forge" : "text_forge"));
            synthesizeButton.setText(GameUtil.translate(
                    panel.canTakeOff(gemInfo) ? "text_takeoff_synthesize" : "text_add_synthesize"));

            // Position codes as handled here: -1 not worn, 0 the hero, 3000 the swordsman, and any
            // other value is passed to profile.pets.getPet.
            int equipPos = profile.playerData.gemModel.getEquipPosition(gemInfo);
            if (equipPos != -1) {
                dragonIcon.setVisible(true);
                // 已装备
                takeoffButton.setText(GameUtil.translate("text_takeoff"));
                // 设置英雄图标
                if (equipPos == 0) {
                    // The hero avatar comes from the resource id of the hero's current level.
                    PetTable.PetLevel heroLevel = profile.heroes.getLevel(profile.playerData.getHeroLevel());
                    AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(heroLevel.resId);
                    dragonIcon.setDrawable(skin.getDrawable(avatar.avatar));
                } else if (equipPos == 3000) {
                    TowerConfigs.TowerLevel level = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());
                    AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(level.roleId);
                    dragonIcon.setDrawable(skin.getDrawable(avatar.avatar));
                } else {
                    PetTable2.PetInfo pet = profile.pets.getPet(equipPos);
                    // When getPet returns null the icon stays visible with whatever drawable it
                    // showed before.
                    if (pet != null) {
                        PetTable2.PetLevel level = pet.getCurrentLevel();
                        // A pet with no current level falls back to its first level entry for the
                        // avatar.
                        if (level == null) {
                            level = pet.levels.get(0);
                        }
                        AvatarTable.AvatarInfo avatar = profile.resources.getAvatar(level.resId);
                        dragonIcon.setDrawable(skin.getDrawable(avatar.avatar));
                    }
                }
            } else {
                dragonIcon.setVisible(false);
                // 未装备
                takeoffButton.setText(GameUtil.translate("text_puton"));
            }
        }
    }

    /** 刷新当前宝石详情 */
    public void refresh() {
        // Replaying setGem rechecks bag membership, equip position and forging/synthesis state
        // after any change made elsewhere.
        setGem(gem, slotIndex);
    }

    /** 布局调整，将英雄图标放置到右上角 */
    @Override
    public void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();
        // Pins the icon 5 px from the right edge and 2 px from the top. For example, a 270×500
        // panel with a 30×30 icon places it at (235, 468).
        dragonIcon.setPosition(width - dragonIcon.getWidth() - 5f, height - dragonIcon.getHeight() - 2f);
    }

    /**
     * 宝石属性行 - 显示单个属性值或属性标题
     *
     * <p>根据 level 显示不同的样式：
     * level 1 = 属性值行（带经验条）；level 2 = 主属性标题；level 3 = 副属性标题</p>
     */
    private class GemAttributeRow extends Stack {
        /**
         * As a Stack it layers the progress bar underneath and the indent-plus-label row on top,
         * so the bar acts as the row's backdrop.
         */
        FixedSizeWidget expBar;         // 左侧占位
        Label valueLabel;               // 属性值标签
        /**
         * 1 is a value row, 2 the primary header, 3 the secondary header; setDimmed reads it to
         * leave headers undimmed.
         */
        int level = 1;                  // 行类型
        ProgressBar progressBar;        // 进度条（属性值行的经验条）

        /** 构造属性行 - 初始化组件 */
        public GemAttributeRow() {
            FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
            HorizontalGroup secondrow = new HorizontalGroup();
            secondrow.fill();
            secondrow.left();
            // Left indent: setLevel makes it 30 wide for value rows and 10 for headers.
            secondrow.addActor(expBar = new FixedSizeWidget(30, 5));
            secondrow.addActor(valueLabel = new Label("", fa.getLabelStyle()));
            progressBar = GameUtil.createProgressBar("gem_attr_exp_out", "gem_attr_exp_in");
            // The 50 is overwritten by setProgress whenever the row shows an attribute.
            progressBar.setValue(50);
            // A 22 px bar fits inside the 25 px row height that updateAttributes assigns.
            progressBar.getStyle().background.setMinHeight(22);
            progressBar.getStyle().knobBefore.setMinHeight(22);
            progressBar.getStyle().background.setLeftWidth(0);
            progressBar.getStyle().background.setRightWidth(1);
            add(progressBar);
            add(secondrow);
        }

        /**
         * 设置变暗状态（用于已装备时区分效果）
         *
         * @param dimmed true=变暗，false=正常
         */
        public void setDimmed(boolean dimmed) {
            // Only value rows dim, to alpha 0.2. Header rows and undimmed rows are reset to full
            // alpha, so a row reused for a header never stays faded.
            if (this.level == 1 && dimmed) {
                valueLabel.getColor().a = 0.2f;
            } else {
                valueLabel.getColor().a = 1f;
            }
        }

        /**
         * 设置行类型（决定显示样式）
         *
         * <p>1=属性值行(带经验条), 2=主属性标题, 3=副属性标题</p>
         *
         * @param level 1=属性值行, 2=主属性标题, 3=副属性标题
         */
        public void setLevel(int level) {
            this.level = level;
            // Levels other than 1 to 3 change no styling but are still stored.
            switch (level) {
                case 1:
                    // 设置属性值行样式
                    expBar.setPrefWidth(30);
                    valueLabel.setColor(Color.WHITE);
                    valueLabel.setFontScale(0.6f);
                    progressBar.setVisible(true);
                    break;
                case 2:
                    // 设置主属性标题样式
                    expBar.setPrefWidth(10);
                    valueLabel.setColor(primaryColor);
                    valueLabel.setText(GameUtil.translate("text_gem_primary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;
                case 3:
                    // 设置副属性标题样式
                    expBar.setPrefWidth(10);
                    valueLabel.setColor(secondaryColor);
                    valueLabel.setText(GameUtil.translate("text_gem_secondary_attr"));
                    valueLabel.setFontScale(0.7f);
                    progressBar.setVisible(false);
                    break;
            }
            // Indent width and font scale both change the row's preferred size, so the parent
            // tables must lay out again.
            invalidateHierarchy();
        }

        /**
         * 设置经验条进度（百分比）
         *
         * @param percent 进度百分比值
         */
        public void setProgress(float percent) {
            // Callers pass a percentage: an attribute progress of 0.35 arrives here as 35.
            progressBar.setValue(percent);
        }
    }

    /**
     * 属性列表 - 显示宝石的所有属性（主属性 + 副属性）
     *
     * <p>使用滚动面板容纳 12 行（含主属性、副属性标题行）。</p>
     */
    class GemAttributeList extends Table {
        Table cellTable;        // 内部单元格容器表
        ScrollPane scrollPane;  // 滚动面板

        /** 构造属性列表 - 初始化滚动面板和背景 */
        public GemAttributeList() {
            FontAssets fa = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fa.getSkin();

            defaults().center().space(3f);
            Drawable bg = skin.newDrawable("bg_cover_brown");
            UiUtils.fitDrawable(bg);
            setBackground(bg);

            cellTable = new Table();
            cellTable.pad(10f).left().top();
            cellTable.defaults().space(4f);
            cellTable.defaults().fillX().expandX();

            // The table given to the scroll pane is the one that receives the twelve rows, and it
            // is what updateAttributes reads through getCells.
            scrollPane = new ScrollPane(cellTable = new Table());

            // 创建 12 行
            for (int i = 0; i < 12; i++) {
                // 初始化为属性值行
                GemAttributeRow row = new GemAttributeRow();
                // 第0行为主属性标题
                if (i == 0) {
                    row.setLevel(2);
                }
                // 第3行为副属性标题
                if (i == 3) {
                    row.setLevel(3);
                }
                row.setVisible(false);
                // Only the last row expands vertically, so leftover space collects below the rows
                // and they stay packed at the top.
                if (i == 11) {
                    cellTable.add(row).expandX().fillX().height(0).expandY();
                } else {
                cellTable.add(row).expandX().fillX().height(0);
                }
                cellTable.row();
            }
            // A fixed 224×240 viewport inside the list's 260 px cell; rows beyond it scroll.
            add(scrollPane).size(224, 240).pad(5);
        }

        /**
         * 根据宝石数据更新属性行显示
         *
         * <p>将宝石的主属性、副属性填充到各属性行中。</p>
         *
         * @param profile  玩家数据
         * @param gemInfo  宝石数据
         * @param slotIndex 槽位编号
         */
        public void updateAttributes(PlayerProfile profile, GemBag.GemInfo gemInfo, int slotIndex) {
            // One pass over all twelve rows, with attrPointer indexing the gem's attributes. Row 0
            // is the primary header, the next nameEntry.attr rows are primary attributes, one row
            // becomes the secondary header, and the remaining attributes follow; leftover rows
            // collapse. Example: attr = 2 and 5 attributes gives header, two primaries, header at
            // row 3, three secondaries in rows 4–6, and rows 7–11 hidden. At most ten attributes
            // fit.
            Array<Cell> cells = cellTable.getCells();
            if (gemInfo == null) {
                // 空宝石，隐藏所有属性行
                for (int i = 0, len = cells.size; i < len; i++) {
                    Cell cell = cells.get(i);
                    cell.height(0);
                    cell.getActor().setVisible(false);
                }
                return;
            }
            // 获取宝石穿戴位置
            int gemOwner = profile.playerData.gemModel.getEquipPosition(gemInfo);
            // 获取当前宝石名称信息
            ArtifactTable3.ArtifactEntry nameEntry = profile.gemNames.getEntry(gemInfo.nameId);
            // 获取当前宝石属性列表
            Array<GemBag.GemAttr> attrs = gemInfo.getAttrs();
            Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);

            // 遍历所有行，更新属性显示
            int attrPointer = 0;
            boolean levelRowMark = false;
            for (int rowIndex = 0, len = cells.size; rowIndex < len; rowIndex++) {
                Cell cell = cells.get(rowIndex);
                GemAttributeRow row = (GemAttributeRow) cell.getActor();
                row.setVisible(true);
                // Each pass resets height and padding, because an earlier call may have collapsed
                // this row to 0 or given it header padding.
                cell.height(25).padTop(0).padBottom(0);

                if (rowIndex == 0) {
                    // 第0行显示主属性标题
                    row.setLevel(2);
                    cell.padBottom(2);
                } else if (attrPointer < nameEntry.attr) {
                    // 主属性区域
                    GemBag.GemAttr attr = attrs.get(attrPointer);
                    ForgeConfigs.ForgeConfig forge = profile.gemAttributes.getById(attr.id);
                    row.setLevel(1);
                    row.valueLabel.setColor(forge.color);
                    // calcPower gives the shown value; type-4 attributes display one more, so 0.25
                    // is shown as 1.25 through the desc format.
                    float attrValue = synthesizer.calcPower(attr);
                    if (forge.type == 4) {
                        // 类型 4 的属性值加 1
                        attrValue += 1;
                    }
                    row.valueLabel.setText(GameUtil.format(forge.desc, attrValue));
                    attrPointer++;
                    // 设置是否变暗(当前宝石属性是否在穿戴者身上起效果)
                    row.setDimmed(gemOwner != -1 && !forge.effectPlayers.contains(gemOwner));
                    row.setProgress(attr.getProgress() * 100);
                } else if (attrPointer < attrs.size) {
                    // 副属性区域
                    // 先显示副属性标题
                    if (!levelRowMark) {
                        // The header takes a row without advancing attrPointer, so the next row
                        // shows the first secondary attribute. When the gem has no attributes
                        // beyond nameEntry.attr, no secondary header appears.
                        row.setLevel(3);
                        cell.padTop(10).padBottom(2);
                        levelRowMark = true;
                    } else {
                        // 副属性值
                        row.setLevel(1);
                        GemBag.GemAttr attr = attrs.get(attrPointer);
                        ForgeConfigs.ForgeConfig forge = profile.gemAttributes.getById(attr.id);
                        float attrValue = synthesizer.calcPower(attr);
                        if (forge.type == 4) {
                            // 类型 4 的属性值加 1
                            attrValue += 1;
                        }
                        row.valueLabel.setText(GameUtil.format(forge.desc, attrValue));
                        row.valueLabel.setColor(forge.color);
                        attrPointer++;
                        row.setDimmed(gemOwner != -1 && !forge.effectPlayers.contains(gemOwner));
                        row.setProgress(attr.getProgress() * 100);
                    }
                } else {
                    // 超出属性范围，隐藏多余行
                    row.setVisible(false);
                    cell.height(0);
                }
            }
        }
    }
}
