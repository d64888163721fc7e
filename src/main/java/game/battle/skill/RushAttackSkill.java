/*
 * Dashes the entity from its current position to a fixed end point and moves it to a new row.
 * start records the start point, faces the sprite toward the end, plays the rush animation and
 * sets the hero scale. tick waits 0.3 s, posts a global event and plays a sound, then eases the
 * entity to the end over duration, leaving shadow sprites from level 3 and particles from level 4.
 * On arrival it may send damage, pushes units on the old row that overlap the path past the end
 * point, restores the scale, switches group and layer, sends an event and completes.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.skill.SkillEffects3;
import game.state.HeroState;
import game.state.NoOpState;
import game.state.RenderState;

public class RushAttackSkill extends StepAction {
	
	public static final int typeId = IdGenerator.generate();
	
	public float duration;
	public float endX;
	public float endY;
	public long damage;
	public int targetSlot;
	public int level;
	
	private float timer;
	private float startX;
	private float startY;
	private int phase;
	private float shadowTimer;
	private RenderState rusher;
	
	public RushAttackSkill() {
		this.actionId = typeId;
	}
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		OffsetComponent offset = Components.offsetMapper.get(entity);
		rusher = GameBindings.shipDefs.get(entity);
		phase = 1;
		timer = 0;
		shadowTimer = 0;
		startX = offset.offsetX;
		startY = offset.offsetY;
		rusher.flipX = startX > endX;
		GameUtil.playAnimation(entity, "attack_rush", false, false, 1f);
		TrackEntry track = rusher.getTrack(1);
		if(track != null) {
			// Ends the animation track at duration plus the 0.3 s wind-up, so the animation lasts
			// as long as the whole dash.
			track.setTrackEnd(duration + 0.3f);
		}
		HeroState heroState = GameBindings.fxDefs.get(entity);
		heroState.setScale(20);
	}
	
	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		timer += delta;
		switch (phase) {
		case 1:
			if(timer > 0.3f) {
				timer = 0;
				phase = 2;
				EventBus globalBus = ServiceLocator.instance().getInstance(EventBus.class);
				globalBus.post(1021, 0.5f);
				SoundPlayer2 player2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
				player2.playSfx("sfx_swordman_spurt.mp3");
			}
			break;
		case 2:
			float d = timer / duration;
			OffsetComponent offset = Components.offsetMapper.get(entity);
			if(level >= 3) {
				shadowTimer += delta;
				// Leaves one shadow per 0.03 s of dash, but at most one per tick.
				if(shadowTimer > 0.03f) {
					shadowTimer -= 0.03f;
					Entity shadow = EntityFactory.createFadingSprite(stage, offset.offsetX, offset.offsetY, "sprite_swordman_shadow_blue",
							160, 137, 34, 0.1f, 0.1f, Interpolation.pow3Out);
					shadow.add(stage.createComponent(NoOpState.class));
					Components.renderConfigMapper.get(shadow).loop = rusher.flipX;
					Components.renderConfigMapper.get(shadow).tintA = 0.7f;
					GameBindings.layerSet.addToLayer(shadow, "gp_spell");
					if(level >= 4) {
						EntityFactory.createAnimationEffect(stage, offset.offsetX, offset.offsetY, 
								"particles/papaw/tail1.p", "particles/papaw/", true);
					}
				}
			}
			if(d < 1) {
				// pow3Out eases the move: at d 0.5 the entity has already covered 87.5% of the
				// path.
				d = Interpolation.pow3Out.apply(d);
				offset.offsetX = startX + (endX - startX) * d;
				offset.offsetY = startY + (endY - startY) * d;
			}
			else {
				offset.offsetX = endX;
				offset.offsetY = endY;
				
				// Damage goes to the hero state's current target only when it is positive and
				// SkillEffects3.isInRange allows it.
				if(damage > 0 && SkillEffects3.isInRange(entity)) {
					MessageEvent event = MessageEvent.create(4);
					HeroState entityState = GameBindings.fxDefs.get(entity);
					event.set(entity, entityState.target, damage, 4);
					stage.getSystem(EventDispatchSystem.class).send(event);
				}
				
				HeroState heroState = GameBindings.fxDefs.get(entity);
				// Uses the row of the group the entity is leaving, because group is reassigned
				// only further down.
				EntityArray<Entity> groupLayer = GameUtil.getRowTargets(heroState.group);
				float min = Math.min(startX, endX);
				float max = Math.max(startX, endX);
				for (int i = 0, size = groupLayer.size(); i < size; ++i) {
					Entity target = groupLayer.get(i);
					OffsetComponent targetOffset = Components.offsetMapper.get(target);
					RenderState targetRender = GameBindings.shipDefs.get(target);
					float left = targetOffset.offsetX - targetRender.width / 2;
					float right = targetOffset.offsetX + targetRender.width / 2;
					// push units overlapping the rush path out of the way
					if((left >= min && left <= max) 
						|| (right >= min && right <= max)) {
						if (rusher.flipX) {
							// Overlapping units go beyond the end point, past both half-widths
							// plus a gap of 20 when dashing left or 50 when dashing right, but
							// never left of x 180.
							targetOffset.offsetX = Math.max(endX - rusher.width / 2 - targetRender.width / 2 - 20, 180);
						} else {
							targetOffset.offsetX = Math.max(endX + rusher.width / 2 + targetRender.width / 2 + 50, 180);
						}
					}
				}
				
				heroState.setScale(0);
				// The entity joins targetSlot, and its draw layer follows that slot.
				heroState.group = targetSlot;
				rusher.layer = GameUtil.getSlotLayer(heroState.group);
				
				MessageEvent event = MessageEvent.create(61);
				stage.getSystem(EventDispatchSystem.class).send(event);
				
				this.complete(stage, system, entity, delta);
			}
			break;
		}
	}
}
