/*
 * Turns raw key and touch input into numbered MessageEvents sent through the engine's
 * EventDispatchSystem, and into sound cues sent through the EmptyHooks service. Each press and
 * release goes both to a GestureDetector, which reacts to flings and long presses, and to the
 * inner TapListener, whose clicks reach handleTap. handleTap hit-tests world entities and tells
 * single taps from double taps. The BattleState service read in the constructor gates most actions
 * on its paused and active flags. initialize, through initServices, must run before the first
 * touch, because the audio hooks and the hit-test entities are looked up there.
 */
package app.battle2;

import game.battle.skill.BossBehavior;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import ecs.utils.EntityArray;
import ecs.Entity;
import ecs.systems.EntitySystem;
import app.battle.MessageEvent;
import app.core.looper.MessageTask;
import app.assets.BitFlags;
import app.assets.EventRouter;
import app.assets.GameState;
import app.assets.GameBindings;
import app.game.system.EventDispatchSystem;
import app.game.system.ShapeRenderSystem;
import app.hooks.EmptyHooks;
import app.artifact.BattleState;
import game.main.GameApp;
import app.assets.SoundPlayer2;
import game.skill.GameUtil;
import app.artifact.ArtifactStateResolver;

public class InputController extends EntitySystem implements InputProcessor
{
    /**
     * Looks up BattleState once, so every handler reads the same paused and active flags. The
     * long-press threshold shrinks with the artifact bonus: bossDecrease 0.2 gives 0.5 × 0.8 = 0.4
     * s. Unlike setLongPressDuration, this value is not clamped.
     */
    public InputController(GameApp game)
    {
        gameApp = game;
        playerState = di.ServiceLocator.instance().getInstance(BattleState.class);
        gestures = new GestureDetector(new GestureDetector.GestureListener()
        {
            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY)
            {
                return false;
            }

            // Only a vertical fling faster than 600 pixels per second counts, and only while the
            // game runs and the cardSlot1 entity is alive and not inactive. Screen y grows
            // downward, so a downward fling (positive velocityY) sends arg1 -1 and an upward one
            // sends +1. Sound cue 2 gets the same direction.
            @Override
            public boolean fling(float velocityX, float velocityY, int button)
            {
                if(!playerState.paused && Math.abs(velocityY) > 600.0f)
                    if(GameState.cardSlot1 != null && GameState.cardSlot1.id != -1)
                        if(!GameBindings.cardDefs.get(GameState.cardSlot1).inactive)
                        {
                            {
                                MessageEvent event = MessageEvent.create(8);
                                event.arg1 = velocityY > 0 ? -1 : 1;
                                engine.getSystem(EventDispatchSystem.class).dispatch(event);
                            }

                            audioQueue.configure(2, velocityY > 0 ? -1 : 1, 0, 0);
                        }
                return false;
            }

            @Override
            public boolean longPress(float x, float y)
            {
                // Besides the orb check, the battle must be unpaused and active, cardSlot1 must be
                // alive and flagV must be unset.
                BattleState arty = playerState;
                // Dispatches only when orbs are in use (BattleState.hasActiveItems()).
                if(!arty.paused && arty.active && GameState.cardSlot1 != null && !GameState.flagV)
                    if(GameState.cardSlot1 != null && GameState.cardSlot1.id != -1)
                        if(arty.hasActiveItems())
                        {
                            {
                                MessageEvent event = MessageEvent.create(32);
                                engine.getSystem(EventDispatchSystem.class).dispatch(event);
                            }

                            audioQueue.configure(4, 0, 0, 0);
                        }
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button)
            {
                return false;
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
            {
                return false;
            }

            @Override
            public void pinchStop()
            {
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button)
            {
                return false;
            }

            @Override
            public boolean touchDown(float x, float y, int pointer, int button)
            {
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance)
            {
                return false;
            }
        });
        ArtifactStateResolver artycode = di.ServiceLocator.instance().getInstance(ArtifactStateResolver.class);
        gestures.setLongPressSeconds(0.5f * (1 - artycode.bossDecrease));
        // Blank event handed to ClickListener.touchUp, which reads the event's listener actor. The
        // overridden isOver ignores that actor.
        event = new InputEvent();
    }

    /** The stage initializes its systems once they are all added: the input looks its services up. */
    @Override
    protected void initialize()
    {
        initServices();
    }

    /**
     * audioQueue and entities stay null until this runs, and the dispatching handlers use them.
     * entities is the array ShapeRenderSystem returns, so taps hit-test the shapes it holds.
     */
    public void initServices()
    {
        entities = engine.getSystem(ShapeRenderSystem.class).getEntities();
        audioQueue = di.ServiceLocator.instance().getInstance(EmptyHooks.class);
    }

    /**
     * Any key sends event 13 with arg1 3 while the battle is unpaused, active and has a positive
     * interval. Each key handler restarts the GameUtil start mark and returns false, so the key is
     * not consumed.
     */
    @Override
    public boolean keyDown(int keycode)
    {
        BattleState arty = playerState;
        if(!arty.paused && arty.active && arty.interval > 0.0f)
        {
            MessageEvent event = MessageEvent.create(13);
            event.arg1 = 3;
            engine.getSystem(EventDispatchSystem.class).dispatch(event);
        }
        GameUtil.markStartTime();
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        GameUtil.markStartTime();
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        GameUtil.markStartTime();
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        return false;
    }

    /**
     * Feeds the press to both recognisers first, so they time and measure from this point. Unlike
     * keyDown, the event 13 sent here does not need arty.active.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        gestures.touchDown(screenX, screenY, pointer, button);
        // ClickListener.touchDown does not read the event, so null is passed. It records the press
        // only when no earlier press is still held.
        this.tapListener.touchDown(null, screenX, screenY, pointer, button);
        // Raw screen coordinates, stored to be compared with the raw drag position.
        touchX = screenX;
        touchY = screenY;
        BattleState arty = playerState;
        if(!arty.paused && arty.interval > 0.0f)
        {
            {
                MessageEvent event = MessageEvent.create(13);
                event.arg1 = 3;
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
            }

            audioQueue.configure(1, 3, 0, 0);
        }
        // Popup bounds are in camera space, so the press is unprojected first. A press outside
        // them closes the popup.
        if(!playerState.paused && gameApp.getMainScreen().getHud().isPopupVisible())
        {
            Rectangle alert = gameApp.getMainScreen().getHud().getPopupBounds();
            tmpVector.set(screenX, screenY, 0);
            gameApp.getCamera().unproject(tmpVector);
            if(!alert.contains(tmpVector.x, tmpVector.y))
                gameApp.getMainScreen().getHud().hidePopup();
        }
        GameUtil.markStartTime();
        return false;
    }

    /**
     * While paused, drags are fed to neither the gesture detector nor the tap listener.
     */
    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer)
    {
        if(playerState.paused)
            return false;
        gestures.touchDragged(screenX, screenY, pointer);
        this.tapListener.touchDragged(null, screenX, screenY, pointer);
        tmpVector.set(screenX, screenY, 0.0f);
        gameApp.getCamera().unproject(tmpVector);
        float dragX = tmpVector.x;
        float dragY = tmpVector.y;
        if(!gameApp.getGameScreen().isPaused())
        {
            // Event 2 carries the drag point in world units, truncated to int, plus the pointer,
            // so fingers can be told apart.
            MessageEvent cmd = MessageEvent.create(2);
            cmd.arg1 = (int) dragX;
            cmd.arg2 = (int) dragY;
            cmd.arg3 = pointer;
            engine.getSystem(EventDispatchSystem.class).dispatch(cmd);
        }
        // Compares the screen-space start point with the screen-space drag point; going past 100
        // pauses the game and shows the gamepad tip.
        if(BitFlags.hasFlag(4) && Vector2.dst(touchX, touchY, screenX, screenY) > 100.0f)
        {
            gameApp.getGameScreen().pause();
            // Once countG is 2 or more, every flag is replaced by 8192 alone. That clears flag 4,
            // so this branch stops until flag 4 is set again.
            if(GameState.countG >= 2)
            {
                BitFlags.setMask(0);
                BitFlags.addFlag(8192);
            }
            gameApp.getUiManager().hideFrame();
            gameApp.getUiManager().showFlash();
        }
        GameUtil.markStartTime();
        return false;
    }

    /**
     * The tap listener may call clicked, and so handleTap, from inside this call, before the
     * left-button work below.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        gestures.touchUp(screenX, screenY, pointer, button);
        tapListener.touchUp(event, screenX, screenY, pointer, button);
        // Only a left release sends event 33 and cue 5 (when flagV is unset) and resumes the
        // music.
        if(button == Input.Buttons.LEFT)
        {
            if(!GameState.flagV)
            {
                MessageEvent event = MessageEvent.create(33);
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
                audioQueue.configure(5, 0, 0, 0);
            }

            di.ServiceLocator.instance().getInstance(SoundPlayer2.class).resumeMusic();
        }
        GameUtil.markStartTime();
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button)
    {
        // A cancelled touch only ends the gesture in progress; it is no release.
        return gestures.touchCancelled(screenX, screenY, pointer, button);
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    /**
     * Clamps to 0.1–0.5 s, so 0.8 becomes 0.5 and 0.05 becomes 0.1.
     */
    public void setLongPressDuration(float duration)
    {
        gestures.setLongPressSeconds(MathUtils.clamp(duration, 0.1f, 0.5f));
    }

    /**
     * Gets raw screen coordinates from the tap listener and unprojects them before hit-testing. A
     * second hit on the same entity within 500 ms sends event 44. Any other hit sends a
     * MessageTask naming the entity, with cue 12 when that entity is cardSlot1. Example: taps on A
     * at 1000, 1400 and 1800 ms give one single tap, then two double taps, because the time is
     * stored again on every tap.
     */
    private void handleTap(float x, float y)
    {
        tmpVector.set(x, y, 0);
        gameApp.getCamera().unproject(tmpVector);
        float tapX = tmpVector.x;
        float tapY = tmpVector.y;
        Entity tapped = GameUtil.getSpriteAt(entities, tapX, tapY);
        long timeNow = TimeUtils.millis();
        if(tapped != null)
        {
            // a second tap on the same entity within 500 ms counts as a double tap
            if(timeNow - lastTapTime < 500 && lastTapped == tapped)
            {
                MessageEvent event = MessageEvent.create(44);
                event.obj1 = tapped;
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
            }
            else
            {
                MessageTask event = engine.create(MessageTask.class);
                event.message = tapped;
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
                if(GameState.cardSlot1 == tapped)
                    audioQueue.configure(12, 0, 0, 0);
            }

            {
                MessageEvent event = MessageEvent.create(13);
                event.arg1 = 1;
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
            }
            audioQueue.configure(1, 1, 0, 0);
        }
        else
        {
            {
                MessageEvent event = MessageEvent.create(13);
                event.arg1 = 1;
                engine.getSystem(EventDispatchSystem.class).dispatch(event);
            }
            // If flagB was set, a miss clears it and returns the cardSlot7 entity's BossBehavior,
            // if it has one, to idle, unless flagV is set.
            if(GameState.flagB)
            {
                GameState.flagB = false;
                Entity stageAct = GameState.cardSlot7;
                if(stageAct != null && stageAct.id != -1)
                {
                    BossBehavior controller = (BossBehavior) GameUtil
                            .getComponent(stageAct, BossBehavior.bossStateId);
                    if(controller != null && !GameState.flagV)
                        controller.resetToIdle();
                }
            }
            audioQueue.configure(1, 1, 0, 0);
        }
        // Every tap on the field is one of the player's taps (achievement 3, the ending's total).
        di.ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(3, 1L);
        lastTapTime = timeNow;
        // A miss stores null, so the first hit after a miss is never a double tap.
        lastTapped = tapped;
    }

    /**
     * Nothing runs per frame; all work happens in the input callbacks.
     */
    @Override
    protected void processSystem()
    {
    }

    Entity lastTapped;

    long lastTapTime;

    EntityArray<Entity> entities;

    /**
     * Scratch vector for unprojection in touchDown, touchDragged and handleTap. Its value is not
     * kept between calls.
     */
    Vector3 tmpVector = new Vector3();

    EmptyHooks audioQueue;

    BattleState playerState;

    TapListener tapListener = new TapListener();

    GameApp gameApp;

    /**
     * Raw screen position of the last touchDown, in pixels rather than world units.
     */
    float touchX;

    float touchY;

    GestureDetector gestures;

    InputEvent event;

    /**
     * Click recogniser driven by hand with raw screen coordinates rather than through a stage. A
     * click counts when the release lands within 10 pixels of the press.
     */
    private class TapListener extends ClickListener
    {
        private Vector2 lastPoint = new Vector2();

        @Override
        public void clicked(InputEvent event, float x, float y)
        {
            if(!BitFlags.hasFlag(256) && !playerState.paused)
                InputController.this.handleTap(x, y);
        }

        @Override
        public boolean isOver(Actor actor, float x, float y)
        {
            // Ignores the actor, which is not used here. sub changes lastPoint in place, and
            // touchDown sets it again on the next press.
            return lastPoint.sub(x, y).len() < 10.0f;
        }

        /**
         * Left empty, so dragging never cancels a click; only the release distance checked in
         * isOver decides.
         */
        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer)
        {
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
        {
            lastPoint.set(x, y);
            return super.touchDown(event, x, y, pointer, button);
        }
    }
}
