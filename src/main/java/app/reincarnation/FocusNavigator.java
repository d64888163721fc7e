/*
 * Drives key navigation over a scene2d screen in two modes. In navigation mode (0), moveTo walks a
 * group's visible children and stores each Touchable2 actor's hit bounds in a pooled NavigateInfo.
 * The direction keys then move a pulsing cursor to the closest item by weighted centre distance,
 * scrolling the enclosing ScrollPane and rebuilding the list when the item lies outside its view.
 * Enter fires the item's ClickListeners, and back hides the topmost visible confirm dialog when
 * that dialog allows it. In command mode (1), entered with the menu key during an active battle,
 * the same keys post numbered MessageEvents to the game screen's bus or dispatch them through
 * EventDispatchSystem, and holding enter past moveDuration fires a one-shot timer task. The items
 * list, the selected entry and the mode are shared by every handler, and moveTo must have run with
 * a group before any item can be focused.
 */
package app.reincarnation;

import app.ui.dialog.BaseConfirmDialog;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.EntityFactory;
import app.assets.FontAssets;
import app.assets.OverlayManager;
import app.artifact.BattleState;
import app.battle.MessageEvent;
import app.core.looper.MessageTask;
import app.game.system.EventDispatchSystem;
import app.util.UiUtils;
import game.skill.GameUtil;
import ecs.Entity;
import ecs.Stage2;
import di.EventBus;
import di.ServiceLocator;
import game.state.ActorFlags;
import ui.touch.Touchable2;
import com.kusoman.game.core.ScreenSize;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;

/**
 * 焦点导航器。
 * <p>
 * 支持方向键在可点击控件之间移动焦点、触发点击，以及在滚动列表内自动滚动等功能。
 */
public class FocusNavigator extends WidgetGroup implements EventListener {

    /**
     * 导航项信息
     */
    public static class NavigateInfo {
        /** 控件边界 */
        public Rectangle bounds = new Rectangle();
        /** 关联的 Actor */
        public Actor actor;

        @Override
        public String toString() {
            return "NavigateInfo [rect=" + bounds + ", actor=" + actor.getClass().getCanonicalName() + "]";
        }
    }

    /** 导航项列表 */
    Array<NavigateInfo> items = new Array<>();
    /** 当前选中的导航项 */
    NavigateInfo selected;
    /** 光标 */
    Container<Image> cursor;
    /** 当前分组 */
    Group currentGroup;
    /** 模式：0=焦点导航，1=指令模式 */
    int mode = 0;
    /** 定时任务的延迟（秒） */
    float moveDuration = 0.5f;
    /** 下一次刷新导航项后要选中的 Actor */
    Actor targetActor;
    /** 定时任务是否已触发 */
    boolean highlightPending;
    /** 可视区域矩形 */
    Rectangle viewBounds = new Rectangle();

    /**
     * Sizes the navigator to the whole screen and registers itself as its own listener, so key
     * events that reach it go to handle. In scene2d that happens when it or a descendant holds
     * keyboard focus.
     */
    public FocusNavigator(OverlayManager uiManager) {
        setSize(ScreenSize.width, ScreenSize.height);
        addListener(this);
        buildCursor();
    }

    /**
     * 构建光标（带缩放动画）
     */
    private void buildCursor() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        // The container starts at size 0, so nothing shows until select gives it the bounds of an
        // item; fill makes the image stretch to the container.
        cursor = new Container<Image>();
        // Transform must be on for the container's scale actions to render. select later moves the
        // origin to the centre, so the pulse grows around the item rather than from its corner.
        cursor.setTransform(true);
        cursor.setActor(new Image(skin.getDrawable("cursor_rect")));
        cursor.fill();
        cursor.setSize(0, 0);
        // Pulses forever between scale 1.0 and 1.1, taking 0.2 s each way.
        cursor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .2f),
                Actions.scaleTo(1.0f, 1.0f, .2f))));
        addActor(cursor);
    }

    /**
     * Candidates are items whose top edge (y + height) is strictly below the selected item's top
     * edge, ranked by weightedDistance so items in the same column beat closer ones off to the
     * side. With nothing selected the reference edge is 0 and distances are measured from (0, 0).
     * Ties keep the earlier item in collection order. Returns true even when nothing moves, so the
     * key is always consumed.
     */
    public boolean focusBelow() {
        // 在导航列表中找到顶边低于当前项的最近项
        float selectY = 0;
        Rectangle r = selected == null ? null : selected.bounds;
        if (r != null) selectY = r.y + r.height;

        float nearest = Float.MAX_VALUE;
        NavigateInfo down = null;

        for (int i = 0; i < items.size; i++) {
            NavigateInfo info = items.get(i);
            r = info.bounds;
            if (r.y + r.height < selectY && info != selected) {
                float dist = weightedDistance(selected == null ? null : selected.bounds, r);
                if (dist < nearest) {
                    down = info;
                    nearest = dist;
                }
            }
        }

        if (down != null) select(down, true);
        return true;
    }

    /**
     * Same search as focusBelow, but candidates have a top edge strictly above the selected one's;
     * the weighting, tie and return rules are the same.
     */
    public boolean focusAbove() {
        // 在导航列表中找到顶边高于当前项的最近项
        float selectY = 0;
        Rectangle r = selected == null ? null : selected.bounds;
        if (r != null) selectY = r.y + r.height;

        float nearest = Float.MAX_VALUE;
        NavigateInfo up = null;

        for (int i = 0; i < items.size; i++) {
            NavigateInfo info = items.get(i);
            r = info.bounds;
            if (r.y + r.height > selectY && info != selected) {
                float dist = weightedDistance(selected == null ? null : selected.bounds, r);
                if (dist < nearest) {
                    up = info;
                    nearest = dist;
                }
            }
        }

        if (up != null) select(up, true);
        return true;
    }

    /**
     * Candidates are items whose left edge is strictly left of the selected item's left edge.
     * distance weights the vertical offset five times, so an item on the same row is preferred.
     * Example: from centre (300, 200), centre (200, 200) scores 100, while centre (260, 230)
     * scores 40 + 150 = 190.
     */
    public boolean focusLeft() {
        // 在导航列表中找到左侧最近的那一个
        float selectX = 0;
        Rectangle r = selected == null ? null : selected.bounds;
        if (r != null) selectX = r.x;

        float nearest = Float.MAX_VALUE;
        NavigateInfo left = null;

        for (int i = 0; i < items.size; i++) {
            NavigateInfo info = items.get(i);
            r = info.bounds;
            if (r.x < selectX && info != selected) {
                float dist = distance(selected == null ? null : selected.bounds, r);
                if (dist < nearest) {
                    left = info;
                    nearest = dist;
                }
            }
        }

        if (left != null) select(left, true);
        return true;
    }

    /**
     * Picks a starting item. Items with x < 0 or y > ScreenSize.height are skipped. Among the rest
     * it keeps the one with the smallest x and the one with the largest y (smallest
     * ScreenSize.height - y), the earliest item winning ties. Returns false only when no item
     * qualifies, leaving the selection as it was.
     */
    public boolean focusNearest() {
        float bottomDist = Float.MAX_VALUE, leftDist = Float.MAX_VALUE;
        NavigateInfo bottomInfo = null, leftInfo = null;
        Rectangle r;

        for (int i = 0; i < items.size; i++) {
            NavigateInfo info = items.get(i);
            r = info.bounds;
            // 左越界或者上越界
            if (r.x < 0 || r.y > ScreenSize.height) continue;

            float dist = r.x - 0;
            if (dist < leftDist) {
                leftDist = dist;
                leftInfo = info;
            }

            dist = ScreenSize.height - r.y;
            if (dist < bottomDist) {
                bottomDist = dist;
                bottomInfo = info;
            }
        }

        if (bottomInfo == null && leftInfo == null) return false;

        if (leftInfo == null) {
            select(bottomInfo, false);
        } else {
            // 计算左下的哪一个离目标点更近
            r = leftInfo.bounds;
            // Both candidates are scored by the Manhattan distance of their centre from the point
            // (0, ScreenSize.height). Example with a height of 720: centre (50, 400) scores 50 +
            // 320 = 370 and centre (300, 700) scores 300 + 20 = 320, so the second wins. On equal
            // scores the largest-y item is chosen.
            float leftDistance = (r.x + r.width / 2) + (ScreenSize.height - (r.y + r.height / 2));
            r = bottomInfo.bounds;
            float bottomDistance = (r.x + r.width / 2) + (ScreenSize.height - (r.y + r.height / 2));

            if (leftDistance < bottomDistance) {
                select(leftInfo, false);
            } else {
                select(bottomInfo, false);
            }
        }

        return true;
    }

    /**
     * Same search as focusLeft, but with left edges strictly to the right of the selected item's
     * left edge.
     */
    public boolean focusRight() {
        // 在导航列表中找到右侧最近的那一个
        float selectX = 0;
        Rectangle r = selected == null ? null : selected.bounds;
        if (r != null) selectX = r.x;

        float nearest = Float.MAX_VALUE;
        NavigateInfo right = null;

        for (int i = 0; i < items.size; i++) {
            NavigateInfo info = items.get(i);
            r = info.bounds;
            if (r.x > selectX && info != selected) {
                float dist = distance(selected == null ? null : selected.bounds, r);
                if (dist < nearest) {
                    right = info;
                    nearest = dist;
                }
            }
        }

        if (right != null) select(right, true);
        return true;
    }

    /**
     * Manhattan distance between rectangle centres with the vertical part counted five times; a
     * null first rectangle stands for the origin (0, 0). Used by the left and right searches.
     */
    private float distance(Rectangle r1, Rectangle r2) {
        float x1 = r1 == null ? 0 : r1.x + r1.width / 2;
        float y1 = r1 == null ? 0 : r1.y + r1.height / 2;
        float x2 = r2.x + r2.width / 2;
        float y2 = r2.y + r2.height / 2;

        return Math.abs(x2 - x1) + Math.abs(y1 - y2) * 5;
    }

    /**
     * Manhattan distance with the horizontal part counted five times, used by the up and down
     * searches. Example: from centre (100, 300), centre (100, 200) scores 100, while centre (140,
     * 280) scores 40 * 5 + 20 = 220, so the item straight below wins.
     */
    private float weightedDistance(Rectangle r1, Rectangle r2) {
        float x1 = r1 == null ? 0 : r1.x + r1.width / 2;
        float y1 = r1 == null ? 0 : r1.y + r1.height / 2;
        float x2 = r2.x + r2.width / 2;
        float y2 = r2.y + r2.height / 2;

        // 纵向查找时加重 X 轴距离
        float dy = Math.abs(y1 - y2);
        return Math.abs(x2 - x1) * 5 + dy;
    }

    /**
     * Runs moveDuration seconds after enter is pressed in command mode, unless the key-up handler
     * cancels it first. highlightPending lets it act at most once per press, since only
     * startHighlightTimer clears the flag.
     */
    private final Timer.Task highlightTask = new Timer.Task() {
        @Override
        public void run() {
            if (!highlightPending) {
                highlightPending = true;
                sendSelectCommand();
            }
        }
    };

    /**
     * Dispatches message 32 through the engine's EventDispatchSystem only when all of these hold:
     * the battle is active, flagV is false, slot 1 holds a card whose id is not -1, and
     * battleState reports active items. Otherwise it does nothing.
     */
    private void sendSelectCommand() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        if (!battleState.active || GameState.cardSlot1 == null || GameState.flagV) return;
        
        Entity card = GameState.cardSlot1;
        
        if (card != null && card.id != -1) {
            if (battleState.hasActiveItems()) {
                GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
                MessageEvent event = MessageEvent.obtain(32);
                gameScreen.engine.getSystem(EventDispatchSystem.class).dispatch(event);
            }
        }
    }

    /**
     * 按键抬起处理。
     */
    private boolean handleKeyUp(InputEvent event, int keyCode) {
        // 先交给当前选中的控件处理
        if (mode == 0 && selected != null) {
            // The cast holds because collectItems registers only Touchable2 actors. When the
            // selected control consumes the key, the navigation keys below are not processed.
            Touchable2 touchable = (Touchable2) selected.actor;
            if (touchable.onTouch(event, keyCode)) return true;
        }

        // In navigation mode an unmatched key falls through to the menu-key check below, and
        // anything else is consumed by the final return true.
        if (mode == 0) {
            if (keyCode == 111 || keyCode == 4) { // ESC or BACK
                return closeDialog(event);
            } else if (keyCode == 21  || keyCode == 29) { // left
                return focusLeft();
            } else if (keyCode == 22  || keyCode == 32) { // right
                return focusRight();
            } else if (keyCode == 20 || keyCode == 47) { // down
                return focusBelow();
            } else if (keyCode == 19 || keyCode == 51) { // up
                return focusAbove();
            } else if (keyCode == 66 || keyCode == 23) { // enter
                return clickSelected(); // 用点击代替
            }
        } else if (mode == 1) {
            // Leaving command mode shows the cursor again. It restores the previous selection only
            // if its actor is still registered, since the list may have been rebuilt meanwhile,
            // and otherwise picks focusNearest. Then 1036 is posted on the shared EventBus. The
            // same sequence appears in sendUpCommand and handleMenuKey.
            if (keyCode == 111 || keyCode == 4) { // ESC or BACK
                setMode(0);
                if (selected != null && findInfo(selected.actor) != null) {
                    // 上次选中的控件仍在导航列表中时重新选中它
                    select(selected, false);
                } else {
                    focusNearest();
                }
                ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
            } else if (keyCode == 21 || keyCode == 29 || keyCode == 99) { // left
                return sendLeftCommand();
            } else if (keyCode == 22 || keyCode == 32 || keyCode == 100) { // right
                return sendRightCommand();
            } else if (keyCode == 20 || keyCode == 47) { // down
                return sendDownCommand();
            } else if (keyCode == 19 || keyCode == 51) { // up
                return sendUpCommand();
            } else if (keyCode == 82) { // 菜单
                // closeDialogFromTouch returns false, so this key-up is reported as unhandled and
                // can reach other listeners.
                return closeDialogFromTouch();
            } else if (keyCode == 66 || keyCode == 23) { // enter
                // Releasing enter cancels the hold timer, so a press shorter than moveDuration
                // never reaches sendSelectCommand. Message 33 is dispatched only while the battle
                // is active and not paused and flagV is false, but the key is consumed either way.
                highlightTask.cancel();
                BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
                if (!GameState.flagV && battleState.active && !battleState.paused) {
                    GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
                    MessageEvent message = MessageEvent.obtain(33);
                    gameScreen.engine.getSystem(EventDispatchSystem.class).dispatch(message);
                }
                return true;
            }
        }

        if (keyCode == 82) {
            return handleMenuKey(event); // 菜单键
        }

        return true;
    }

    /**
     * 发出向上移动命令。
     */
    private boolean sendUpCommand() {
        // While the battle is frozen, every direction posts message 68 instead, after clearing
        // whatever the game screen's bus still has pending. Otherwise, with no card in slot 1 or
        // no flags for it, the key is swallowed. A card whose flags have type 1 leaves command
        // mode; any other type posts message 8 with arg1 = 1.
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        
        if (battleState.frozen) {
            GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
            if (gameScreen.eventBus.hasPending()) {
                gameScreen.eventBus.clear();
            }
            gameScreen.eventBus.post(MessageEvent.obtain(68));
            return true;
        }

        if (GameState.cardSlot1 == null) return true;
        ActorFlags actorFlags = GameBindings.cardDefs.getFlags(GameState.cardSlot1);
        if (actorFlags == null) return true;

        // 类型为 1 时退出指令模式
        if (actorFlags.type == 1) {
            setMode(0);
            if (selected != null && findInfo(selected.actor) != null) {
                // 上次选中的控件仍在导航列表中时重新选中它
                select(selected, false);
            } else {
                focusNearest();
            }
            ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
        } else {
            MessageEvent event = MessageEvent.obtain(8);
            event.arg1 = 1;
            ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(event);
        }

        return true;
    }

    /**
     * 发出向下移动命令。
     */
    private boolean sendDownCommand() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);

        if (battleState.frozen) {
            GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
            if (gameScreen.eventBus.hasPending()) {
                gameScreen.eventBus.clear();
            }
            gameScreen.eventBus.post(MessageEvent.obtain(68));
            return true;
        }

        // Same message as the up command with arg1 = -1. Unlike up, it does no card or flag check.
        MessageEvent event = MessageEvent.obtain(8);
        event.arg1 = -1;
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(event);
        return true;
    }

    /**
     * 发出向左移动命令。
     */
    private boolean sendLeftCommand() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        
        if (battleState.frozen) {
            GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
            if (gameScreen.eventBus.hasPending()) {
                gameScreen.eventBus.clear();
            }
            gameScreen.eventBus.post(MessageEvent.obtain(68));
            return true;
        }

        // Left and right post separate messages, 30 here and 31 in sendRightCommand, with no
        // argument set.
        MessageEvent event = MessageEvent.obtain(30);
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(event);
        return true;
    }

    /**
     * 发出向右移动命令。
     */
    private boolean sendRightCommand() {
        BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
        
        if (battleState.frozen) {
            GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
            if (gameScreen.eventBus.hasPending()) {
                gameScreen.eventBus.clear();
            }
            gameScreen.eventBus.post(MessageEvent.obtain(68));
            return true;
        }

        MessageEvent event = MessageEvent.obtain(31);
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(event);
        return true;
    }

    /**
     * 为当前卡牌发送切换任务，并显示提示文字。
     */
    private boolean closeDialogFromTouch() {
        // Requires a card in slot 1 that cardDefs reports as enabled. It dispatches a pooled
        // MessageTask carrying that card entity, then floats the tip text from just past the right
        // screen edge (width + 200) at a random height between 400 and 600. Every path returns
        // false.
        Stage2 stage = ServiceLocator.get().getInstance(GameScreen.class).engine;
        if (GameState.cardSlot1 == null || !GameBindings.cardDefs.isEnabled(GameState.cardSlot1)) return false;
        
        // 发送切换任务
        MessageTask task = stage.obtain(MessageTask.class);
        task.message = GameState.cardSlot1;
        stage.getSystem(EventDispatchSystem.class).dispatch(task);
        
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        EntityFactory.createFloatingText(stage, ScreenSize.width + 200, MathUtils.random(400, 600), -180, GameUtil.getString("tip_toggle_menu_auto_attack"),
                fonts.getMainFont(), Color.YELLOW);
        return false;
    }

    /**
     * 处理菜单键：导航模式下进入指令模式，指令模式下退回导航模式。
     */
    private boolean handleMenuKey(InputEvent event) {
        // Command mode is entered only while the battle is active; otherwise the menu key is
        // simply consumed.
        if (mode == 0) {
            if (ServiceLocator.get().getInstance(BattleState.class).active) {
                activate();
            }
        } else if (mode == 1) {
            setMode(0);
            if (selected != null && findInfo(selected.actor) != null) {
                select(selected, false);
            } else {
                focusNearest();
            }
            ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
        }
        return true;
    }

    /**
     * 触发当前选中项的点击事件。
     */
    public boolean clickSelected() {
        // Each ClickListener on the actor is called with a pooled event whose stage position is
        // the item's centre, while the local coordinates passed are the item's bottom-left corner.
        // The event goes back to the pool right after, so listeners must not keep it. Returns true
        // whenever something is selected, even when the actor has no ClickListener.
        if (selected != null) {
            // 调用控件上 ClickListener 的 clicked
            for (EventListener listener : selected.actor.getListeners()) {
                if (listener instanceof ClickListener) {
                    InputEvent event = Pools.obtain(InputEvent.class);
                    event.setListenerActor(selected.actor);
                    event.setStageX(selected.bounds.x + selected.bounds.width / 2);
                    event.setStageY(selected.bounds.y + selected.bounds.height / 2);
                    ((ClickListener) listener).clicked(event, selected.bounds.x, selected.bounds.y);
                    Pools.free(event);
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Linear search by reference identity over the current items. Returns null when the actor is
     * not registered, for example after a rebuild that no longer collects it.
     */
    public NavigateInfo findInfo(Actor child) {
        for (int i = 0, size = items.size; i < size; i++) {
            NavigateInfo info = items.get(i);
            if (info.actor == child) return info;
        }
        return null;
    }

    /**
     * Drops a navigation item, so its actor can no longer be focused. When it was the selected
     * item, the selection is cleared, and with reselect the nearest item is focused instead.
     */
    public void unregister(NavigateInfo info, boolean reselect) {
        // removeValue compares by identity; an entry that is not in the list is neither removed
        // nor freed.
        if (!items.removeValue(info, true)) {
            return;
        }
        if (selected == info) {
            selected = null;
            if (reselect) {
                focusNearest();
            }
        }
        // The entry goes back to the pool, so callers must drop their reference; a later
        // collectItems may hand it out again.
        Pools.free(info);
    }

    /**
     * 收集导航项。
     * @param root 根分组
     */
    private void collectItems(Group root) {
        // Depth-first walk in child order; that order fixes item order and so decides ties in the
        // focus searches. An invisible actor is skipped with its whole subtree, and an actor that
        // is both Touchable2 and Group is registered and also searched. Bounds are copied from
        // getHitBounds at this moment, so they go stale when the actor moves or scrolls, until the
        // list is rebuilt.
        Array<Actor> children = root.getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            // 非可见项不进行导航分组
            if (!actor.isVisible()) continue;

            // 记录可点击控件
            if (actor instanceof Touchable2) {
                NavigateInfo info = Pools.obtain(NavigateInfo.class);
                info.bounds.set(((Touchable2) actor).getHitBounds());
                info.actor = actor;
                items.add(info);
            }

            // 查找子控件（包括非可点击项，例如滚动区域）
            if (actor instanceof Group) {
                collectItems((Group)actor);
            }
        }
    }

    public boolean isActive() {
        return mode == 1;
    }

    /**
     * Any mode other than 0 hides the cursor, but select makes it visible again whatever the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        cursor.setVisible(mode == 0);
    }

    /**
     * Enters command mode and posts 1034; the exit paths post 1036.
     */
    public void activate() {
        setMode(1);
        ServiceLocator.get().getInstance(EventBus.class).post(1034, null);
    }

    @Override
    public boolean handle(Event e) {
        // Only key-down and key-up are handled. Touch and other events return false, so they still
        // reach other listeners.
        if (!(e instanceof InputEvent)) return false;

        InputEvent event = (InputEvent)e;
        switch (event.getType()) {
            case keyDown:
                return handleKeyDown(event, event.getKeyCode());
            case keyUp:
                return handleKeyUp(event, event.getKeyCode());
            default:
                return false;
        }
    }

    /**
     * In command mode enter starts the hold timer. Every key-down returns true, so key-downs never
     * propagate further.
     */
    private boolean handleKeyDown(InputEvent event, int keyCode) {
        if (mode == 1) {
            if (keyCode == 66 || keyCode == 23) { // enter
                return startHighlightTimer();
            }
        }

        return true;
    }

    /**
     * On each enter press this posts message 13 with arg1 = 1 and re-arms highlightPending. It
     * schedules the task for moveDuration unless the task is already scheduled, so auto-repeated
     * key-downs don't push the deadline back.
     */
    private boolean startHighlightTimer() {
        MessageEvent event = MessageEvent.obtain(13);
        event.arg1 = 1;
        ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(event);
        highlightPending = false;
        Gdx.input.getCurrentEventTime();

        // 定时任务未排期时启动它
        if (!highlightTask.isScheduled()) Timer.schedule(highlightTask, moveDuration);
        return true;
    }

    /**
     * 选中导航项并移动光标。
     */
    public void select(NavigateInfo info, boolean adjust) {
        // A null info clears the selection but leaves the cursor where it was. The cursor extends
        // 4 px past the item on each side: bounds (100, 200, 60, 40) give a cursor at (96, 196) of
        // size 68 x 48 with origin (34, 24).
        selected = info;
        if (selected != null) {
            cursor.setSize(info.bounds.width + 8, info.bounds.height + 8);
            cursor.setPosition(info.bounds.x - 4, info.bounds.y - 4);
            cursor.setOrigin(cursor.getWidth() / 2, cursor.getHeight() / 2);
            cursor.setVisible(true);

            // Only directional moves pass adjust = true. The rebuild after a scroll selects with
            // false, so scroll, rebuild and select don't loop.
            if (adjust) scrollToSelected();
        }
    }

    public void moveTo(Group group, Actor actor) {
        // Uses a 0.1 s delay, so the rebuild runs on a later frame.
        moveTo(group, actor, 0.1f);
    }

    /**
     * 重新收集分组内的导航项并选中指定的 Actor。
     * 延迟大于 0 时延后执行。
     * @param actor 目标 Actor；为 null 时选中最左下的控件
     */
    public void moveTo(Group group, Actor actor, float delay) {
        // Group and target are kept in fields and read only when moveRunnable actually runs, so
        // with a delay the last call's values win.
        currentGroup = group;
        this.targetActor = actor;

        // A null target hides the cursor until focusNearest selects something; if the group yields
        // no items, the cursor stays hidden.
        if (targetActor == null) cursor.setVisible(false);

        if (delay > 0) {
            // clearActions drops any earlier pending rebuild on this navigator, so repeated calls
            // within the delay collapse into one. The cursor's pulse belongs to the cursor and is
            // unaffected.
            DelayAction delayAction = Actions.delay(delay, Actions.run(moveRunnable));
            clearActions();
            addAction(delayAction);
        } else {
            moveRunnable.run();
        }
    }

    // 将操作代码变成任务。
    Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            // Items come from Pools, so they must be returned before clearing, otherwise each
            // rebuild leaks NavigateInfo objects. Any NavigateInfo held elsewhere may be reused
            // after this, so selected is mapped to the rebuilt entry for the same actor.
            Actor selectedActor = selected == null ? null : selected.actor;
            Pools.freeAll(items);
            items.clear();

            collectItems(currentGroup);
            selected = findInfo(selectedActor);

            // In command mode the list is only rebuilt; the cursor and targetActor are left for a
            // later rebuild in navigation mode.
            if (mode == 0) {
                // 如果指定了焦点 Actor，则移动到这一个
                if (targetActor != null) {
                    for (int i = 0; i < items.size; i++) {
                        NavigateInfo info = items.get(i);
                        if (info.actor == targetActor) {
                            select(info, false);
                            break;
                        }
                    }

                    // The target is consumed even when it is not among the new items. In that case
                    // the remapped previous selection stays and the cursor is not moved.
                    targetActor = null;
                    return;
                }

                // 否则寻找最左最下的控件，然后选择之。
                focusNearest();
            }
        }
    };

    /**
     * 将其滚动到选中项的可见位置。
     */
    public void scrollToSelected() {
        // Only the closest ScrollPane ancestor of the selected actor is scrolled.
        if (selected == null) return;

        ScrollPane scrollPane = null;
        Actor parent = selected.actor;
        while ((parent = parent.getParent()) != null) {
            if (parent instanceof ScrollPane) {
                scrollPane = (ScrollPane)parent;
                break;
            }
        }

        if (scrollPane != null) {
            // With smooth scrolling off, the new scroll value applies at once instead of
            // animating, so the delayed rebuild reads the final positions.
            scrollPane.setSmoothScrolling(false); // 直接滚动到位
            viewBounds.set(UiUtils.getStageBounds(scrollPane));
            if (viewBounds == null || viewBounds.contains(selected.bounds)) return;

            // An item already inside the view is left alone; otherwise it is brought in with a 50
            // px margin.
            float padding = 50;

            // Only one axis is adjusted, horizontal first when both are enabled. Example with a
            // view at x 100 and width 400: an item at x 80 gives dx = -20 - 50 = -70, and an item
            // at x 450 with width 100 gives dx = 600 - 500 = 100.
            if (scrollPane.isScrollX()) {
                float dx = 0;
                if (selected.bounds.x < viewBounds.x) {
                    dx = (selected.bounds.x - viewBounds.x) - padding;
                } else {
                    dx = (selected.bounds.x + selected.bounds.width + padding) - (viewBounds.x + viewBounds.width);
                }
                // The rebuild recollects the bounds from the scrolled positions and reselects the
                // same actor.
                scrollPane.setScrollX(scrollPane.getScrollX() + dx);
                // 重新修正光标位置
                moveTo(currentGroup, selected.actor);
            } else if (scrollPane.isScrollY()) {
                // Example with a view at y 100 and height 400 (top at 500): an item at y 60 gives
                // dy = 40 + 50 = 90, and an item at y 480 with height 60 (top at 540) gives dy =
                // 450 - 540 = -90.
                float dy = 0;
                if (selected.bounds.y < viewBounds.y) {
                    dy = (viewBounds.y - selected.bounds.y) + padding;
                } else {
                    dy = (viewBounds.y + viewBounds.height - padding) - (selected.bounds.y + selected.bounds.height);
                }
                scrollPane.setScrollY(scrollPane.getScrollY() + dy);
                // 重新修正光标位置，期间先隐藏光标
                cursor.setVisible(false);
                // The rebuild selects the target, and that select makes the cursor visible again
                // at the new bounds.
                moveTo(currentGroup, selected.actor);
            }
        }
    }

    /**
     * 关闭最上层处于激活状态的对话框。
     */
    public boolean closeDialog(InputEvent event) {
        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);

        // 寻找最上激活的对话框并关闭它。
        // 找到则退出
        boolean close = false;
        // Walks the stage's top-level actors from last to first, that is from the top of the draw
        // order. Invisible dialogs are skipped, and the first visible BaseConfirmDialog ends the
        // search whether or not back may close it.
        Array<Actor> actors = eventBus.getStage().getActors();
        for (int i = actors.size - 1; i >= 0; --i) {
            Actor actor = actors.get(i);
            if (actor != null && actor instanceof BaseConfirmDialog) {
                BaseConfirmDialog dialog = (BaseConfirmDialog)actor;
                // 如果处于 active 状态
                if (dialog.isVisible()) {
                    if (dialog.isBackClosable()) dialog.hide();

                    // 是否找到并处理了对话框
                    close = true;
                    break;
                }
            }
        }

        // 如果找到了对话框，则停止事件传递
        if (close) event.stop();

        // Returns true even when no dialog was found, so the key is consumed; event.stop runs only
        // when a dialog was found, and it also halts propagation to other listeners.
        return true;
    }
}
