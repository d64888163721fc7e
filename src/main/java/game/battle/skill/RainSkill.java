/*
 * Step action that places rain cloud effects over a horizontal band and, for its duration, damages
 * and lowers the tempRange of targets whose x offset lies strictly between minX and maxX. start()
 * picks the band, lays the clouds out right to left and stores their ids in rainDrops. tick()
 * fades the clouds in over the first second, plays a rain sound roughly once a second, and sends a
 * damage message to each banded target every dropInterval. Near the end it fades the clouds out,
 * then releases them and removes the owning entity.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.LongArray;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;
import game.state.HeroState;

/**
 * Rain clouds that periodically damage and slow the targets below them.
 */
public class RainSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	private float dropTimer;
	private float spawnTimer;
	private float soundTimer;

	/**
	 * Total duration.
	 */
	public float duration;

	public int maxDrops;

	public int dropCount;

	/**
	 * Interval between damage ticks.
	 */
	public float dropInterval;

	/**
	 * Amount taken from the speed of targets under the rain on every tick.
	 */
	public float dropSpeed;

	/**
	 * Damage dealt.
	 */
	public long damage;

	/**
	 * Scales the number of clouds and the covered range.
	 */
	public float rangeScale = 4.0f;

	/**
	 * The only valid drop range on the x-axis.
	 */
	public float minX, maxX;

	/**
	 * The targets.
	 */
	public EntityArray<Entity> targets;

	/**
	 * Whether to hit main target.
	 */
	public boolean hitsMainTarget;

	/**
	 * Holds cloud entity ids, not references. They are looked up and released through the soundSet
	 * binding.
	 */
	private LongArray rainDrops;

	public RainSkill() {
		actionId = ID;
		// Default band, which start() replaces from hitsMainTarget and rangeScale.
		minX = ScreenSize.width * 0.7f;
		maxX = ScreenSize.width + 100;
		rainDrops = new LongArray();
	}

	private void updateDrops() {
		int n = targets.size();
		for (int i = 0; i < n; i++) {
			Entity e1 = targets.get(i);
			float ox = Components.offsetMapper.get(e1).offsetX;
			if (ox > minX && ox < maxX) {
				final HeroState h1 = GameBindings.fxDefs.get(e1);
				// Subtracted once per tick and not scaled by delta.
				h1.tempRange -= dropSpeed;
			}
		}
	}

	private void clearDrops() {
		int n = rainDrops.size;
		for (int i = 0; i < n; i++) {
			GameBindings.soundSet.releaseEntity(rainDrops.get(i));
		}
		rainDrops.clear();
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		dropTimer += delta;
		spawnTimer += delta;

		// During the first second, cloud alpha follows dropTimer and fades in from 0 to 1. The
		// sound timer only starts counting after that second.
		if (dropTimer < 1) {
			for (int i = 0; i < rainDrops.size; i++) {
				Entity e2 = GameBindings.soundSet.getEntity(rainDrops.get(i));
				if (UiUtils.isValid(e2)) {
					RenderConfigComponent sc = Components.renderConfigMapper.tryGet(e2);
					if (sc != null) {
						sc.tintA = dropTimer;
					}
				}
			}
		} else {
			soundTimer += delta;
		}

		// Keeps the rain sound from restarting in the final second of the run.
		if (dropTimer + 1 < duration && soundTimer > 1) {
			soundTimer -= 1;
			SoundPlayer2 soundPlayer = ServiceLocator.instance().getInstance(SoundPlayer2.class);
			soundPlayer.playSfx("sfx_rain_drop.mp3");
		}

		if (spawnTimer > dropInterval) {
			// Keeps the leftover time. At most one damage round fires per tick, even after a long
			// frame.
			spawnTimer -= dropInterval;
			final EventDispatchSystem influence = stage.getSystem(EventDispatchSystem.class);

			for (int i = 0, n = targets.size(); i < n; i++) {
				final Entity t = targets.get(i);
				float ox = Components.offsetMapper.get(t).offsetX;
				if (ox > minX && ox < maxX) {
					// Reference comparison: the event is recorded only when targets is the alien
					// layer array itself.
					if (GameBindings.alienLayer == targets) {
						GameUtil.recordEvent(3, damage);
					}

					MessageEvent msg = MessageEvent.create(4);
					msg.set(entity, t, this.damage, 2);
					influence.dispatch(msg);
				}
			}

			if (hitsMainTarget) {
				// The main target comes from cardSlot1. It gets the same damage, but with 1
				// instead of 2 as the message's last argument.
				Entity mt = GameState.cardSlot1;
				if (mt != null) {
					float ox = Components.offsetMapper.get(mt).offsetX;
					if (ox > minX && ox < maxX) {
						MessageEvent msg = MessageEvent.create(4);
						msg.set(entity, mt, this.damage, 1);
						influence.dispatch(msg);
					}
				}
			}
		}

		updateDrops();

		// In the last half second, alpha is pow2Out of the time left. With 0.25 seconds left that
		// is 1 - 0.75² = 0.4375, reaching 0 at the end.
		if (dropTimer + 0.5f > duration) {
			// Fade out.
			for (int i = 0; i < rainDrops.size; i++) {
				Entity e2 = GameBindings.soundSet.getEntity(rainDrops.get(i));
				if (UiUtils.isValid(e2)) {
					RenderConfigComponent sc = Components.renderConfigMapper.tryGet(e2);
					if (sc != null) {
						sc.tintA = Math.max(0, Interpolation.pow2Out.apply(duration - dropTimer));
					}
				}
			}
		}

		// Clouds are released before the owning entity is removed, so their ids are not kept past
		// the run.
		if (dropTimer > this.duration) {
			clearDrops();
			entity.remove();
		}
	}

	@Override
	public void reset() {
		super.reset();
		clearDrops();
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		dropTimer = 0;
		spawnTimer = 0;
		soundTimer = 0;

		// Releases clouds left from an earlier run before laying out new ones.
		clearDrops();

		// With the default rangeScale 4, the width is 1600, giving 4 clouds placed 400 × 0.7 = 280
		// apart. A rangeScale of 0.5 rounds 0.5 up and still gives one cloud.
		float areaWidth = 400 * rangeScale;
		int cloudCount = Math.max(1, Math.round(areaWidth / 400));

		float dx = (areaWidth / cloudCount) * 0.7f, sx = ScreenSize.width - 200;
		float minPos = GameConfig2.playerLineX + 10;
		// When the main target is hit, the band is 30..300 at the left and clouds start at 230.
		// Otherwise the band runs from 390 × rangeScale left of the screen's right edge to 100
		// past it.
		if (hitsMainTarget) {
			this.minX = 30;
			this.maxX = 300;
			sx = this.minX + 200;
		} else {
			this.minX = ScreenSize.width - 390 * rangeScale;
			this.maxX = ScreenSize.width + 100;
		}

		for (int i = 0; i < cloudCount; i++) {
			// Clamp to the left bound and stop after this cloud.
			if (sx - 200 < minPos) {
				sx = minPos + 200;
				i = cloudCount;
			}

			Entity rainSfx = EntityFactory.createEffectEntity(stage, sx, 340, "cloud_rain", 622, 597, 34);
			RenderConfigComponent rRender = Components.renderConfigMapper.get(rainSfx);
			// Clouds start invisible and tick() fades them in.
			rRender.tintA = 0;

			sx -= dx;
			rainDrops.add(rainSfx.id);
		}

		SoundPlayer2 soundPlayer = ServiceLocator.instance().getInstance(SoundPlayer2.class);
		soundPlayer.playSfx("sfx_rain_drop.mp3");
	}
}
