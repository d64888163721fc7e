/*
 * Moves an entity vertically from its current y to the surface y of line targetType plus 66, over
 * jumpDuration. At takeoff it hits the targets in that line that lie under its footprint. On
 * landing it takes targetType as its group and render layer, dispatches event 61 and completes.
 * start caches the components that tick uses, so start must run first.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.components.OffsetComponent;
import game.state.RenderState;
import game.state.HeroState;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.battle.MessageEvent;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class JumpAttack extends StepAction {
	public static final int jumpAttackStateId = IdGenerator.generate();
	public JumpAttack() {actionId =jumpAttackStateId;}
	/**
	 * Line to jump to; start replaces 0 with 2.
	 */
	public int targetType;
	public float jumpDuration;
	private float elapsed;
	private HeroState motion;
	private OffsetComponent position;
	private RenderState sprite;
	private float startY;
	private float targetY;
	
	/**
	 * Hits each target whose left edge (x minus half its width) lies strictly between minX and
	 * maxX, passing that target's width and 0.2f to applyHit.
	 */
	private void hitEntitiesInRange(Stage2 stage,float minX, float maxX) {
		EntityArray<Entity> targets =GameUtil.getDenfederTargetsByLine(targetType);
		for (int i = 0, n = targets.size(); i < n; i++) {
			Entity alien = targets.get(i);
			OffsetComponent rect =Components.offsetMapper.get(alien);
			RenderState anim =GameBindings.shipDefs.get(alien);
			float alienRectX=rect.offsetX-anim.width/2;
			if (alienRectX > minX && alienRectX < maxX) {
				GameUtil.applyHit(stage, alien, anim.width, 0.2f);
			}
		}	
	}
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem drawOrderSystem,Entity entity, float delta) {
		motion = GameBindings.fxDefs.get(entity);
		position =  Components.offsetMapper.get(entity);
		sprite = GameBindings.shipDefs.get(entity);
		
		if (targetType ==0) targetType =2;
		elapsed = 0;
		startY =position.offsetY;
	    targetY = GameUtil.getSurfaceY(targetType)+66;
		motion.setScale(10);
		GameUtil.playAnimationOnce(entity, "jump", false,false,1.5f);
		// The hit uses the starting x and this entity's width, since only y changes during the
		// jump.
		hitEntitiesInRange(stage,position.offsetX-sprite.width/2, position.offsetX+sprite.width/2);
	}

	@Override
	public void tick(Stage2 taskManager, DepthSortSystem drawOrderSystem, Entity entity, float delta) {
		elapsed +=delta;
		float c =elapsed/jumpDuration;
		
		// pow3Out front-loads the move: at c 0.5 the entity has already covered 87.5% of the
		// distance.
		if (c<1) {
			float s = Interpolation.pow3Out.apply(c);
			position.offsetY=startY+(targetY-startY)*s;
			return;
		}else{
			position.offsetY=targetY;
		}
		// Reached only once c is at least 1, so the landing steps run on a single tick.
		motion.setScale(0);
		motion.group=targetType;
		sprite.layer=GameUtil.getLayerForGroup(targetType);
		MessageEvent message =MessageEvent.create(61);
		taskManager.getSystem(EventDispatchSystem.class).dispatch(message);

		
		
		complete(taskManager, drawOrderSystem, entity, delta);
	}

}
