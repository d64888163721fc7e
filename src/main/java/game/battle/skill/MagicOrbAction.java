/*
 * Creates a spinning orb at startX, startY and moves it through four states. In state 1 it fades
 * in over 0.5 s. In state 2 it glides over 1 s to the screen's horizontal centre at y 580. In
 * state 3, lasting castDuration seconds, it lobs a missile every pulseInterval seconds. In state 4
 * it fades out over 0.5 s, and then the owning entity is destroyed. The orb is held in a field and
 * destroyed by start and by reset.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.HealthMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.skill.GameUtil;

public class MagicOrbAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();
    public float startX, startY;
    public float timeScale;
    public long launchDelay;
    public float castDuration;
    public float pulseInterval;
    public EntityArray<Entity> targets;
    public boolean useAutoTarget;

    /**
     * Worked out once, when the action is constructed, from the screen width at that moment.
     */
    private float centerX = ScreenSize.width / 2;
    private float targetY = 580;

    private float stateTime;
    private int state;
    private Entity orb;
    private float pulseTimer;

    public MagicOrbAction() {
        actionId = TYPE_ID;
    }

    private void launchMissile(Stage2 stage) {
        Entity missileTarget;
        // Without auto-targeting and with a card slot whose id isn't −1, a coin flip picks the
        // card. Otherwise a random entity from targets is chosen, and with no targets the card is
        // the fallback. If none of these apply, no missile is launched.
        if (!useAutoTarget && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1 && RandomUtil.randomBoolean()) {
            missileTarget = GameState.cardSlot1;
        } else if (targets.size() > 0) {
            missileTarget = GameUtil.pickRandomEntity(targets);
        } else {
            missileTarget = !useAutoTarget && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1 ? GameState.cardSlot1 : null;
        }

        if (missileTarget != null) {
            // A dead target launches nothing, but the pulse is still used up.
            if (HealthMapper.get(missileTarget).isAlive()) {
                // The delay is the final cost times timeScale under auto-targeting, and
                // launchDelay times timeScale otherwise. Example: launchDelay 2000 with timeScale
                // 0.5 gives 1000.
                long time = (long) ((useAutoTarget ?
                        ServiceLocator.shared().getInstance(BattleState.class).getFinalCost() :
                        launchDelay) * timeScale);
                // Missiles start from the orb's destination point. The orb approaches this point
                // in state 2 but is not snapped onto it.
                EntityFactory.createLobbedSprite(stage, centerX, targetY, "missile_m1", 110, 129, 0.7f, 0, time, missileTarget);
                ServiceLocator.shared().getInstance(SoundPlayer2.class).playSfx("launch_missile_stanley2.mp3");
            }
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime = 0;
        // Destroying any earlier orb first keeps a restarted action from leaving an old orb
        // behind.
        releaseOrb();
        state = 1;
        orb = EntityFactory.createSprite(stage, startX, startY, "magic_orb", 233, 221, 34);
        RenderConfigMapper.get(orb).tintA = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime += dt;
        RenderConfigComponent s = RenderConfigMapper.get(orb);
        // The orb spins 720 degrees per second in every state.
        s.rotation += 2 * 360 * dt;
        float ratio;
        switch (state) {
            case 1: // appear
                ratio = stateTime / 0.5f;
                if (ratio < 1) {
                    s.tintA = Interpolation.pow2Out.apply(ratio);
                } else {
                    stateTime = 0;
                    state = 2;
                }
                break;
            case 2: // move to middle
                ratio = stateTime / 1;
                OffsetComponent alpha = OffsetMapper.get(orb);
                if (ratio < 1) {
                    // Example: at 0.5 s the eased ratio is 0.75, so the orb has covered three
                    // quarters of the way.
                    ratio = Interpolation.pow2Out.apply(ratio);
                    alpha.offsetX = startX + (centerX - startX) * ratio;
                    alpha.offsetY = startY + (targetY - startY) * ratio;
                } else {
                    stateTime = 0;
                    state = 3;
                }
                break;
            case 3: // launch missiles
                ratio = stateTime / castDuration;
                pulseTimer += dt;
                if (ratio < 1) {
                    if (pulseTimer >= pulseInterval) {
                        // Subtracting the interval keeps the remainder, so pulses don't drift.
                        // Example: with an interval of 0.3 and a timer of 0.35, one missile fires
                        // and 0.05 is carried over. At most one missile fires per tick.
                        pulseTimer -= pulseInterval;
                        launchMissile(stage);
                    }
                } else {
                    stateTime = 0;
                    state = 4;
                }

                break;
            case 4: // disappear
                ratio = stateTime / 0.5f;
                if (ratio < 1) {
                    // Unlike the fade-in, this fade is linear.
                    s.tintA = Math.max(0, 1 - ratio);
                } else {
                    entity.destroy();
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseOrb();
    }

    private void releaseOrb() {
        if (orb != null) {
            orb.destroy();
            orb = null;
        }
    }

}
