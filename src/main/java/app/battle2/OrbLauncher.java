/*
 * Runs a charge-then-release launch for the cardSlot1 entity. beginLaunch starts a plain orb
 * charge (orbType 0) and castSkill starts a chanted skill. Both reset the timers, play the prepare
 * animation, stop the music and enter stage 1, and processSystem then advances the charge each
 * frame while isActive. A plain charge that finds no target effects moves to stage 2, where an
 * indicator sprite cycles through the entity's own effects. finishLaunch fires the shown orb or
 * posts the charged event, cancelLaunch aborts, and both clear the indicator and the Blink phase.
 */
package app.battle2;

import app.data.table.LevelUpTable.LevelUpEntry;
import app.data.table.SkillTable.SkillEntry;
import ecs.Entity;
import ecs.systems.EntitySystem;
import app.battle.MessageEvent;
import app.battle.PayloadEvent;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.components.Blink;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.EventDispatchSystem;
import game.skill.GameUtil;
import game.state.ActorFlags;
import game.state.BuffList;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;

public class OrbLauncher extends EntitySystem
{
    /**
     * Set true by beginLaunch or castSkill, set false by finishLaunch or cancelLaunch.
     * processSystem does nothing while it is false.
     */
    public boolean isActive;

    private void releaseIndicator()
    {
        if(indicator != null)
        {
            indicator.clear();
            indicator = null;
        }
    }

    /**
     * Reuses the existing indicator and only swaps its texture, so repeated calls never make a
     * second sprite.
     */
    private void showIndicator(float x, float y, String texName)
    {
        if(indicator == null)
            indicator = EntityFactory.createSprite(engine, x, y, texName, 58, 58, 34);
        else
        {
            Components.sMapper.get(indicator).name = texName;
            di.ServiceLocator.instance().getInstance(SpriteAnimations.class).applySprite(engine, indicator);
        }
    }

    private void setIndicatorTexture(String texName)
    {
        if(indicator != null)
        {
            Components.sMapper.get(indicator).name = texName;
            di.ServiceLocator.instance().getInstance(SpriteAnimations.class).applySprite(engine, indicator);
        }
    }

    /**
     * Drops the indicator and sets the cardSlot1 entity's Blink phase back to 0 from the -1 set
     * when charging starts. The phase reset is skipped when that entity is gone.
     */
    private void clearCharge()
    {
        releaseIndicator();
        if(GameState.cardSlot1 == null || GameState.cardSlot1.id == -1)
            return;
        Components.vMapper.get(GameState.cardSlot1).phase = 0.0f;
    }

    /**
     * The missile starts at the indicator's position, not the card's, and aims with the cardSlot1
     * entity's targetType.
     */
    private void fireOrb(LevelUpEntry tableEntry)
    {
        if(indicator == null || GameState.cardSlot1 == null)
            return;
        ActorFlags behavior = GameBindings.cardDefs.get(GameState.cardSlot1);
        OffsetComponent tx = Components.rMapper.get(indicator);
        EntityFactory.createMissile(engine, tx.offsetX, tx.offsetY, tableEntry, behavior.targetType);
        di.ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_launch_orb.mp3");
    }

    @Override
    protected void processSystem()
    {
        if(!isActive)
            return;
        if(GameState.cardSlot1 == null || GameState.cardSlot1.id == -1)
            return;
        ActorFlags behavior = GameBindings.cardDefs.get(GameState.cardSlot1);
        // elapsed keeps growing in stage 0 too, since only isActive stops this method.
        elapsed += engine.deltaTime;
        switch(stage)
        {
            // charging
            case 1:
                // Example: duration 0.8 s and elapsed 0.4 give progress 0.5. The Blink never gets
                // more than 1.
                progress = elapsed / duration;
                Components.vMapper.get(GameState.cardSlot1).elapsed = Math.min(1, progress);

                if(progress >= 1)
                {
                    // A skill charge fires itself the moment it is full.
                    if(orbType != 0)
                    {
                        finishLaunch();
                        break;
                    }
                    else
                    {
                        // A plain charge moves on only when the default target is missing or has
                        // no effects. Otherwise it stays here and checks again each frame. Setting
                        // elapsed to 0 starts stage 2's first one-second cycle from zero.
                        Entity target = GameUtil.getDefaultTarget(behavior.targetType);
                        if(target == null || GameBindings.gearDefs.get(target).effects.size == 0)
                        {
                            elapsed = 0;
                            BuffList plrStats = GameBindings.gearDefs.get(GameState.cardSlot1);
                            if(plrStats.effects.size > 0)
                            {
                                OffsetComponent offset = Components.rMapper.get(GameState.cardSlot1);
                                index = 0;
                                currentOrb = plrStats.effects.get(index);
                                // The indicator sits 91 units right of and 4 units above the
                                // entity's offset, and first shows effect 0.
                                showIndicator(offset.offsetX + 91, offset.offsetY + 4,
                                    currentOrb.spriteName);
                                stage = 2;
                            }
                            else
                            {
                                // With no effects of its own there is nothing to choose. The stage
                                // idles while isActive stays true until finishLaunch or
                                // cancelLaunch.
                                releaseIndicator();
                                stage = 0;
                            }
                        }
                    }
                }
                break;
            // cycling through the available orbs
            case 2:
                BuffList plrStats = GameBindings.gearDefs.get(GameState.cardSlot1);
                // With a single effect the indicator stays still on it; only two or more effects
                // are cycled.
                if(plrStats.effects.size > 1)
                {
                    float PERIOD = 1.0f;
                    float time = elapsed / PERIOD;
                    if(indicator != null)
                    {
                        RenderConfigComponent renderConfig = Components.sMapper.getSafe(indicator);
                        if(renderConfig != null)
                            renderConfig.scaleX = renderConfig.scaleY =
                                    0.5f * MathUtils.sin(Interpolation.swingOut.apply(time) * MathUtils.PI) + 1.0f;
                    }
                    if(time >= 1.0f)
                    {
                        elapsed = 0.0f;
                        // Wraps around: with three effects the order is 0, 1, 2, 0.
                        index = (index + 1) % plrStats.effects.size;
                        currentOrb = plrStats.effects.get(index);
                        setIndicatorTexture(currentOrb.spriteName);
                    }
                }
                break;
        }
    }

    /**
     * When active, fires the orb chosen in stage 2 if there is one. Otherwise a full charge posts
     * PayloadEvent 2 with the skill id in time, or MessageEvent 36 for a plain charge, and a
     * release before full charge posts nothing. The charge is cleared even when inactive. stage is
     * left as it is, but the next start sets it to 1.
     */
    public void finishLaunch()
    {
        if(isActive)
        {
            di.ServiceLocator.instance().getInstance(BattleState.class).deactivateSpecial();
            if(currentOrb != null)
                fireOrb(currentOrb);
            else if(progress >= 1)
            {
                if(orbType != 0)
                {
                    PayloadEvent event = PayloadEvent.create(2);
                    event.time = orbType;
                    engine.getSystem(EventDispatchSystem.class).post(event);
                }
                else
                {
                    MessageEvent event = MessageEvent.create(36);
                    engine.getSystem(EventDispatchSystem.class).post(event);
                }
            }
            di.ServiceLocator.instance().getInstance(SoundPlayer2.class).resumeMusic();
            GameUtil.clearSkillTarget();
            isActive = false;
        }
        clearCharge();
    }

    public void castSkill(SkillEntry item)
    {
        if(GameState.cardSlot1 == null || GameState.cardSlot1.id == -1)
            return;
        // A skill with no chant posts its event at once and leaves isActive and any current charge
        // untouched.
        if(item.chantDuration == 0)
        {
            PayloadEvent event = PayloadEvent.create(2);
            event.time = item.id;
            engine.getSystem(EventDispatchSystem.class).post(event);
            return;
        }
        ArtifactStateResolver artycode = di.ServiceLocator.instance()
                .getInstance(ArtifactStateResolver.class);
        // There is no isActive guard here, so a cast during a charge restarts it as this skill.
        this.isActive = true;
        this.progress = 0.0f;
        this.orbType = item.id;
        // Example: chantDuration 2 and bossBonus 0.25 give 2 × 0.75 = 1.5 s.
        this.duration = item.chantDuration * (1.0f - artycode.bossBonus);
        Blink textY = Components.vMapper.get(GameState.cardSlot1);
        textY.elapsed = 0.0f;
        textY.duration = 1.0f;
        textY.phase = -1.0f;
        elapsed = 0.0f;
        index = 0;
        currentOrb = null;
        this.stage = 1;
        GameUtil.playAnimation(GameState.cardSlot1, "prepare", 0, true, 1.0f);
        di.ServiceLocator.instance().getInstance(SoundPlayer2.class).stopMusic();
        di.ServiceLocator.instance().getInstance(BattleState.class).resetSubsystems();
    }

    /**
     * Aborts without firing or posting anything. Unlike finishLaunch, it resets stage and leaves
     * the skill target as it is.
     */
    public void cancelLaunch()
    {
        isActive = false;
        clearCharge();
        stage = 0;
        di.ServiceLocator.instance().getInstance(BattleState.class).deactivateSpecial();
        di.ServiceLocator.instance().getInstance(SoundPlayer2.class).resumeMusic();
    }

    public void beginLaunch()
    {
        if(isActive)
            return;
        if(GameState.cardSlot1 == null || GameState.cardSlot1.id == -1)
            return;
        this.isActive = true;
        this.progress = 0.0f;
        this.orbType = 0;
        Blink textY = Components.vMapper.get(GameState.cardSlot1);
        ArtifactStateResolver artycode = di.ServiceLocator.instance().getInstance(
                ArtifactStateResolver.class);
        textY.elapsed = 0.0f;
        textY.duration = 1.0f;
        textY.phase = -1.0f;
        elapsed = 0.0f;
        index = 0;
        currentOrb = null;
        // Example: bossDecrease 0.2 gives a 0.8 s charge.
        this.duration = 1.0f * (1.0f - artycode.bossDecrease);
        this.stage = 1;
        GameUtil.playAnimation(GameState.cardSlot1, "prepare", 0, true, 1.0f);
        di.ServiceLocator.instance().getInstance(SoundPlayer2.class).stopMusic();
        di.ServiceLocator.instance().getInstance(BattleState.class).resetSubsystems();
    }

    private int index;

    private int stage;

    /**
     * 0 for a plain orb charge, otherwise the id of the skill being chanted.
     */
    private int orbType;

    private Entity indicator;

    /**
     * Set only in stage 2; finishLaunch fires it when it is non-null.
     */
    private LevelUpEntry currentOrb;

    private float elapsed;

    /**
     * finishLaunch reads this to tell a full charge from an early release.
     */
    private float progress;

    private float duration;
}
