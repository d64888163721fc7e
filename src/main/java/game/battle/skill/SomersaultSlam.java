/*
 * Drives a rescue leap: start scales the hero up, plays the somersault animation, pauses any
 * SwordmanAi and plays a sound. tick raises the hero to y 1000 over 0.4 s, moves it to the player
 * line, then drops it over 0.3 s onto the lane of the card in slot 1, or lane 2. On landing it
 * damages and knocks back each alien within blastRadius, shows an explosion, resets scale, resumes
 * the AI and completes.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class SomersaultSlam extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public SomersaultSlam() {
        actionId = TYPE_ID;
    }

    public long damage;
    public float blastRadius;
    public float knockbackForce;

    /**
     * Cached in start and moved directly by tick, so start must run before the first tick.
     */
    OffsetComponent position;

    private float duration;
    private float timer;
    private int phase;
    private float startY;
    private float targetY;
    private int lane;

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        GameBindings.StatsMapper.get(entity).setScale(5.0f);

        GameUtil.playAnimation(entity, "somersault", true, false, 1.5f);

        position = Components.rMapper.get(entity);

        phase = 1;
        startY = position.offsetY;
        duration = 0.4f;
        timer = 0;

        // A missing SwordmanAi is allowed; the leap then runs without pausing any AI.
        SwordmanAi skillData = (SwordmanAi) GameUtil.findBehaviour(entity, SwordmanAi.TYPE_ID);
        if (skillData != null) {
            skillData.setInactive(true);
        }

        SoundPlayer2 soundManager = di.ServiceLocator.a().getInstance(SoundPlayer2.class);
        soundManager.playSfx("sfx_swordman_rescue.mp3");
    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        timer += deltaTime;

        switch (phase) {
            case 1: {
                // pow2In starts slow and speeds up: from startY 200 at progress 0.5 the height is
                // 200 + 800 × 0.25 = 400.
                float flyProgress = timer / (duration);
                if (flyProgress < 1f) {
                    position.offsetY = startY + (1000 - startY) * Interpolation.pow2In.apply(flyProgress);
                } else {
                    // The rise goes straight to the fall phase with a 0.3 s duration.
                    phase = 3;

                    timer = 0;
                    duration = 0.3f;

                    RenderState anim2 = GameBindings.AnimationMapper.get(entity);
                    anim2.playAnimation(1, "downthrust", true);
                    com.esotericsoftware.spine.AnimationState.TrackEntry downthrustTrack = anim2.getTrack(1);
                    if (downthrustTrack != null)
                        downthrustTrack.setTrackEnd(duration + 0.1f);

                    if (GameState.cardSlot1 != null && GameState.cardSlot1.a != -1) {
                        // The card in slot 1 decides the landing lane only while it is non-null
                        // and its a field is not -1.
                        lane = GameBindings.TeamMapper.get(GameState.cardSlot1).lane;
                    } else {
                        lane = 2;
                    }

                    targetY = GameUtil.getLaneY(lane) + anim2.height / 2;
                    // Snapping x to the player line at the top makes the fall purely vertical.
                    position.offsetX = GameConfig2.playerLineX;

                    // startY is reset to 1000 so the fall begins where the rise ended.
                    startY = 1000;
                }
                break;
            }
            case 2: {
                if (timer >= duration) {
                    phase = 3;

                    timer = 0;
                    duration = 1.3f;

                    RenderState anim2 = GameBindings.AnimationMapper.get(entity);
                    anim2.playAnimation(1, "downthrust", true);
                    com.esotericsoftware.spine.AnimationState.TrackEntry downthrustTrack = anim2.getTrack(0);
                    if (downthrustTrack != null)
                        downthrustTrack.setTrackEnd(duration + 0.1f);

                    if (GameState.cardSlot1 != null && GameState.cardSlot1.a != -1) {
                        lane = GameBindings.TeamMapper.get(GameState.cardSlot1).lane;
                    } else {
                        lane = 2;
                    }

                    targetY = GameUtil.getLaneY(lane) + anim2.height / 2;
                    position.offsetX = GameConfig2.playerLineX;

                    startY = 1000;
                }
                break;
            }
            case 3: {
                float flyProgress = timer / (duration);
                if (flyProgress < 1f) {
                    position.offsetY = startY + (targetY - startY) * Interpolation.pow2In.apply(flyProgress);
                } else {
                    // Snapping to targetY removes any gap left by the last interpolated frame.
                    position.offsetY = targetY;

                    RenderState anim = GameBindings.AnimationMapper.get(entity);
                    anim.playAnimation(1, "idle", false);
                    anim.getTrack(1).setTrackEnd(0.1f);

                    ecs.utils.EntityArray<ecs.Entity> aliens = GameBindings.alienLayer;

                    // Comparing squared distances avoids a square root: with blastRadius 100, an
                    // alien 60 across and 70 up gives 3600 + 4900 = 8500, under 10000, so it is
                    // hit.
                    float r2 = blastRadius * blastRadius;
                    float cx = position.offsetX;
                    float cy = position.offsetY;

                    EventDispatchSystem eventDispatcher = stage.e(EventDispatchSystem.class);

                    for (int i = 0, s = aliens.size(); i < s; i++) {
                        ecs.Entity alien = aliens.get(i);
                        OffsetComponent ap = Components.rMapper.get(alien);
                        if (Vector2.dst2(cx, cy, ap.offsetX, ap.offsetY) < r2) {
                            RenderState aa = GameBindings.AnimationMapper.get(alien);
                            final MessageEvent msg = MessageEvent.create(4);
                            msg.set(entity, alien, damage, 1);
                            eventDispatcher.dispatch(msg);
                            GameUtil.applyKnockback(stage, alien, knockbackForce, 0f, aa.height / 2);

                        }
                    }

                    // The explosion sits 30 px right of the hero and half the hero's height below
                    // its position.
                    EntityFactory.createFadingSprite(stage, position.offsetX + 30, position.offsetY - anim.height * 0.5f, "fx_explode2", 269, 240, 34, 0.1f, 0.2f, null);

                    di.ServiceLocator.a().getInstance(SoundPlayer2.class).playSfx("sfx_explosion.mp3");

                    di.EventBus bus = di.ServiceLocator.a().getInstance(di.EventBus.class);
                    bus.post(1021, 0.5f);

                    HeroState heroComp = GameBindings.StatsMapper.get(entity);
                    // group takes the lane the hero landed on, and setScale(0) replaces the 5.0
                    // set in start.
                    heroComp.group = lane;
                    heroComp.setScale(0);
                    SwordmanAi skillData2 = (SwordmanAi) GameUtil.findBehaviour(entity, SwordmanAi.TYPE_ID);
                    if (skillData2 != null) {
                        // The AI paused in start is resumed and its flags cleared before the
                        // action completes.
                        skillData2.setInactive(false);
                        skillData2.clearFlags();
                    }

                    complete(stage, system, entity, deltaTime);
                }
                break;
            }
        }

    }
}
