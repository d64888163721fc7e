package app.ui.forge;

import app.artifact.GemBag;
import app.ui.dialog.MainDialog;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 宝石主面板 - 宝石界面的根容器
 *
 * <p>继承 LibGDX Table，负责布局槽位视图、信息面板、洗练面板、
 * 背包面板和详情面板，并提供宝石装备 / 洗练 / 撤回等操作的委托接口。</p>
 *
 * <p>布局结构：
 * <ul>
 *   <li>上排：槽位视图 (ForgeView) + 信息面板 (HotbarPanel)</li>
 *   <li>下排：洗练面板 (GemSynthesisPanel) + 背包面板 (BagPanel) + 详情面板 (GemDetailPanel)</li>
 * </ul>
 * </p>
 */
public class GemPanel extends Table {

    // ========== UI 组件 ==========

    ForgeView gemSlots;              // 宝石槽位视图
    HotbarPanel infoPanel;           // 信息面板
    GemSynthesisPanel attributePanel; // 宝石洗练面板

    BagPanel statsPanel;             // 背包面板
    GemDetailPanel detailPanel;      // 宝石详情面板（宝石图标、属性列表、操作按钮）
    MainDialog context;              // 主对话框引用

    /** 构造宝石主面板 - 持有 MainDialog 上下文引用，初始化全部子组件并构建布局 */
    public GemPanel(MainDialog context) {
        this.context = context;
        this.buildLayout();
    }

    /** 构建 UI 布局，将五个子面板组合为完整界面 */
    private void buildLayout() {
        padTop(2);
        defaults().space(6);

        // 槽位视图面板 (左上)
        add(gemSlots = new ForgeView(this)).size(310, 110);
        // 信息面板 (右上)
        add(infoPanel = new HotbarPanel(this)).height(110).expandX().fillX().colspan(2);
        row();
        // 宝石洗练面板 (左下)
        add(attributePanel = new GemSynthesisPanel(this)).expandY().fillY().width(310);
        // 背包面板 (中下)
        add(statsPanel = new BagPanel(this)).expand().fill();
        // 宝石详情面板 (右下)
        add(detailPanel = new GemDetailPanel(this)).width(270).expandY().fillY();
    }

    /**
     * 更新宝石显示 - 同时刷新详情面板和背包中的物品选中状态
     *
     * @param gem 要操作的宝石（可为 null）
     * @param slotIndex 槽位索引
     */
    public void updateGem(GemBag.GemInfo gem, int slotIndex) {
        // The detail panel may replace a gem that is missing from the bag with null, but the bag
        // selection still receives the original gem.
        detailPanel.setGem(gem, slotIndex);
        statsPanel.selectItem(gem);
    }

    /**
     * 将宝石添加到洗练面板
     *
     * @param gem 要洗练的宝石
     * @return 是否插入成功
     */
    public boolean canSynthesize(GemBag.GemInfo gem) {
        // Despite the name, this adds the gem to the synthesis panel rather than only checking it.
        return attributePanel.addGem(gem);
    }

    /** 清除槽位视图中的所有高亮状态 */
    public void refresh() {
        gemSlots.clearHighlights();
    }

    /**
     * 高亮显示槽位视图中指定宝石的槽位
     *
     * @param gem 要高亮的宝石
     */
    public void equipGem(GemBag.GemInfo gem) {
        gemSlots.highlightSlots(gem);
    }

    /**
     * 检查宝石是否在洗练面板中
     *
     * @param gem 要检查的宝石
     * @return 是否在洗练面板中
     */
    public boolean canTakeOff(GemBag.GemInfo gem) {
        // Returns whether the gem is already in the synthesis panel; the detail buttons use this
        // to choose between add and withdraw.
        return attributePanel.isInSlot(gem);
    }

    /**
     * 选中背包中的指定宝石
     *
     * @param stats 要选中的宝石
     */
    public void updateStats(GemBag.GemInfo stats) {
        statsPanel.selectItem(stats);
    }

    /**
     * 获取主对话框引用
     *
     * @return MainDialog 实例
     */
    public MainDialog getContext() {
        return context;
    }

    /** 刷新所有子面板状态 */
    public void refreshAll() {
        // The detail panel refreshes after the bag, so its validity check sees the current bag
        // contents.
        gemSlots.refreshSlots();

        statsPanel.refresh();
        detailPanel.refresh();

        attributePanel.refresh();
        infoPanel.refresh();
    }

    /**
     * 尝试将宝石装入槽位视图
     *
     * @param gem 要装入的宝石（可为 null）
     * @return 是否装入成功
     */
    public boolean isEquipped(GemBag.GemInfo gem) {
        // Despite the name, this tries to insert the gem into a slot; false means the insert
        // failed.
        return gemSlots.insertGem(gem);
    }

    /**
     * 在面板顶层显示提示消息
     *
     * @param message 文本内容
     * @param color   消息颜色
     */
    public void showMessage(String message, Color color) {
        context.getPopups().getApp().getToaster().showMessage(message, color);
    }

    /**
     * 尝试将宝石从洗练面板中移除
     *
     * @param gem 要移除的宝石
     * @return 是否移除成功
     */
    public boolean canRemove(GemBag.GemInfo gem) {
        // Despite the name, this removes the gem from the synthesis panel.
        return attributePanel.removeGem(gem);
    }

    /** 首次布局标记 */
    boolean layoutDone;

    /** 执行布局 - 首次布局完成后向事件总线发送事件 1033 */
    @Override
    public void layout() {
        super.layout();
        // The event is posted only after the first layout, once all children have their sizes;
        // later layouts do not post it again.
        if (!layoutDone) {
            layoutDone = true;
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }
}
