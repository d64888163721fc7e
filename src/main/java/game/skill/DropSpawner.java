/*
 * Builds wave spawn queues. A timeline draws a random entry total, splits it into consecutive time
 * segments and spreads each share over random, sorted stage times, with one to three entries per
 * stage; its timed events add further spreads or special entries. A boss formation queues its pets
 * and then the boss. Each entry carries a monster spawn item whose hp and damage are either given
 * directly or computed from per-monster polynomials in the hero's levels. spawnSpread reuses the
 * shared scratch fields times and hitCounts, and event spawns reuse tempParams, so calls on one
 * instance must not overlap.
 */
package game.skill;

import app.assets.PlayerProfile;
import app.data.table.BossFormationTable.BossFormationInfo;
import app.data.table.EffectTable.EffectEntry;
import app.data.table.MonsterTable.MonsterInfo;
import app.data.table.MonsterTable.MonsterSpawnInfo;
import app.data.table.TimelineTable.TimelineInfo;
import app.data.table.UnitConfigs.UnitConfig;
import app.data.table.WaveTable;
import app.data.table.WaveTable.WaveInfo;
import app.util.RandomUtil;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;

public class DropSpawner {

	/**
	 * Scratch buffers for spawnSpread: the sorted stage times and the matching entry count (1 to
	 * 3) for each stage. Both are cleared at the start of each call.
	 */
	FloatArray times = new FloatArray();
	IntArray hitCounts = new IntArray();
	/**
	 * spawnParam1 values given to boss pets, chosen by each pet's index in petIds.
	 */
	int[] stepSizes = new int[] { 1, 2, 3 };

	/**
	 * Scratch copy of the hero config that event spawns alter with their level overrides, so the
	 * caller's hero is never changed.
	 */
	UnitConfig tempParams = new UnitConfig();
	PlayerProfile state;

	// long 数值步进阈值与权重（用于 computeValue）
	long[] thresholds = new long[] { 10000L, 100000000L, 1000000000000L };
	long[] divisors = new long[] { 1L, 10000L, 100000000L };
	int[] weights = new int[] { 100, 500, 20000 };

	public DropSpawner() {
		super();
		state = ServiceLocator.injector().getInstance(PlayerProfile.class);
	}

	/**
	 * Draws a total in [cur.min, cur.max] and splits it by cur.ratio. It then spreads each share
	 * over its own segment of cur.timeline, and afterwards handles each eventTime/eventIds pair at
	 * its own tick.
	 */
	public void spawnBullets(Array<WaveTable.WaveInfo> destQueue, UnitConfig hero, TimelineInfo cur, int wave) {
		float currentStart = 0;
		float end;

		int totalBullet = RandomUtil.randomIntRange(cur.min, cur.max);
		int length = cur.ratio.length;

		IntArray needSpawnCount = Pools.obtain(IntArray.class);
		needSpawnCount.clear();

		if (length == 1) {
			needSpawnCount.add(totalBullet);
		} else {
			// With several ratios, every share but the last is a truncated product, and the last
			// takes what is left. Example: total 10 with ratio {0.33, 0.33, 0.34} gives 3, 3, then
			// 4. If the truncated shares already reach the total, no last share is added.
			int totalSpawnCount = 0;
			for (int i = 0, n = length - 1; i < n; i++) {
				int count = (int) (totalBullet * cur.ratio[i]);
				totalSpawnCount += count;
				needSpawnCount.add(count);
			}

			if (totalBullet > totalSpawnCount) {
				needSpawnCount.add(totalBullet - totalSpawnCount);
			}
		}

		for (int i = 0; i < needSpawnCount.size; i++) {
			// timeline values are durations, and each segment starts where the previous one ended,
			// so {5, 5} gives 0–5 then 5–10. timeline needs at least as many entries as there are
			// shares.
			end = cur.timeline[i] + currentStart;
			spawnSpread(destQueue, hero, 0, currentStart, end, needSpawnCount.get(i), wave);
			currentStart = end;
		}

		for (int i = 0; i < cur.eventTime.length; i++) {
			float ti = cur.eventTime[i];
			int id = cur.eventIds[i];
			EffectEntry spellInfo = state.templateEvents.getEntry(id);
			if (spellInfo == null) {
				continue;
			}

			// The copy is reset from the hero for every event, so one event's level overrides do
			// not leak into the next. A float param of 0 keeps the hero's level.
			tempParams.copyFrom(hero);
			if (spellInfo.floatParam1 != 0) {
				tempParams.hpLevel = (int) spellInfo.floatParam1;
			}

			if (spellInfo.floatParam2 != 0) {
				tempParams.dmgLevel = (int) spellInfo.floatParam2;
			}

			// Type 1 spreads intParam2 entries of monster intParam1 all at instant ti, since start
			// equals end. Type 2 queues a single spawnType 7 entry carrying intParam1. Any other
			// type adds nothing.
			if (spellInfo.type == 1) {
				spawnSpread(destQueue, tempParams, spellInfo.intParam1, ti, ti, spellInfo.intParam2, wave);
			} else if (spellInfo.type == 2) {
				WaveInfo bulletEntity = new WaveInfo();
				bulletEntity.tick = ti;
				bulletEntity.wave = wave; 
				bulletEntity.spawnType = 7;
				bulletEntity.spawnParam1 = spellInfo.intParam1;
				destQueue.add(bulletEntity);
			}
		}

		Pools.free(needSpawnCount);
	}

	/**
	 * Queues one spawnType 1 entry at tick 0 for each pet whose monster exists, with the
	 * formation's fixed hp and damage. It then queues a spawnType 10 boss entry at tick 2, with
	 * level 1 and no spawn item.
	 */
	public void spawnBullets(Array<WaveTable.WaveInfo> destQueue, UnitConfig hero, BossFormationInfo boss, int wave) {
		int[] petIds = boss.petIds;
		for (int i = 0; i < petIds.length; i++) {
			MonsterInfo monster = state.monsters.getMonster(petIds[i]);
			if (null == monster) {
				continue;
			}

			long ptHp = boss.petHps[i];
			long ptDmg = boss.petDmgs[i];

			WaveInfo bulletEntity = new WaveInfo();
			bulletEntity.alienId = monster.id;
			bulletEntity.alienLevel = 0;
			bulletEntity.alien = createItem(monster.id, ptHp, ptDmg);
			bulletEntity.tick = 0;
			bulletEntity.wave = wave;
			bulletEntity.spawnType = 1;
			bulletEntity.spawnParam1 = stepSizes[i];
			destQueue.add(bulletEntity);
		}

		WaveInfo bossBall = new WaveInfo();
		bossBall.alienId = boss.bossId;
		bossBall.alienLevel = 1;
		bossBall.spawnType = 10;
		bossBall.tick = 2;
		bossBall.wave = wave;
		destQueue.add(bossBall);
	}

	private void spawnSpread(Array<WaveTable.WaveInfo> destQueue, UnitConfig unitCfg, int alienId, float startTime, float endTime, int needSpawnCount,
			int wave) {
		// Equal times are allowed and put every stage at the same instant.
		if (startTime > endTime)
			throw new IllegalArgumentException("startTime must be less than endTime. currentStart=" + startTime + " end=" + endTime);

		// The stage count starts as a random 1 to 6, capped at the count, and grows until three
		// per stage can hold everything, so each stage ends up with 1 to 3 entries. Example: count
		// 7 with a roll of 2 grows to 3 stages; 7 ≥ 6 gives 2 each with remainder 1, so one stage
		// ends with 3. A count of 0 gives no stages and queues nothing.
		int baseStages = Math.min(needSpawnCount, MathUtils.random(1, 6));
		while (baseStages * 3 < needSpawnCount) {
			baseStages++;
		}

		times.clear();
		for (int i = 0; i < baseStages; i++) {
			times.add(MathUtils.random(startTime, endTime));
		}
		times.sort();

		hitCounts.clear();

		int remainder;
		// Because of the loop above, stages × 3 ≥ count, so this first branch is taken only when
		// count equals stages × 3.
		if (needSpawnCount >= baseStages * 3) {
			for (int i = 0; i < baseStages; i++) {
				hitCounts.add(3);
			}
			remainder = 0;
		} else if (needSpawnCount >= baseStages * 2) {
			for (int i = 0; i < baseStages; i++) {
				hitCounts.add(2);
			}
			remainder = needSpawnCount - baseStages * 2;
		} else {
			for (int i = 0; i < baseStages; i++) {
				hitCounts.add(1);
			}
			remainder = needSpawnCount - baseStages;
		}

		// 随机分配余数到各阶段
		int remaining = remainder;
		// A random pick that lands on a full stage is spent without placing anything, and the
		// second pass hands out whatever is left in order. In the two lower branches the remainder
		// is below the stage count, so every unit finds room.
		for (int k = 0; k < remainder; k++) {
			int idx = MathUtils.random(hitCounts.size - 1);
			int value = hitCounts.get(idx);
			if (value >= 3) {
				continue;
			}
			hitCounts.set(idx, value + 1);
			remaining--;
		}
		for (int k = 0; k < hitCounts.size && remaining > 0; k++) {
			int value = hitCounts.get(k);
			if (value >= 3) {
				continue;
			}
			hitCounts.set(k, value + 1);
			remaining--;
		}

		boolean dontRemove = false;
		// Only monsters that createBullet picks itself (alienId 0) can become giants.
		if (alienId == 0) {
			dontRemove = true;
		}

		for (int i = 0; i < times.size; i++) {
			int hitCount = hitCounts.get(i);
			float time = times.get(i);
			// A stage of 3 emits spawnParam1 values 1, 2 and 3 at the same time. A stage of 2 uses
			// a random 1–3 plus the value getRefreshCost returns for it. A stage of 1 uses a
			// random 1–3.
			if (hitCount == 3) {
				WaveInfo ball0 = createBullet(unitCfg, alienId, time, 1, wave, dontRemove);
				destQueue.add(ball0);

				WaveInfo ball1 = createBullet(unitCfg, alienId, time, 2, wave, dontRemove);
				destQueue.add(ball1);

				WaveInfo ball2 = createBullet(unitCfg, alienId, time, 3, wave, dontRemove);
				destQueue.add(ball2);
				continue;
			}

			if (hitCount == 2) {
				int r = GameUtil.rollRandomOneToThree();
				int second = GameUtil.getRefreshCost(r);

				WaveInfo ball0 = createBullet(unitCfg, alienId, time, r, wave, dontRemove);
				destQueue.add(ball0);

				WaveInfo ball1 = createBullet(unitCfg, alienId, time, second, wave, dontRemove);
				destQueue.add(ball1);
				continue;
			}

			WaveInfo ball0 = createBullet(unitCfg, alienId, time, GameUtil.rollRandomOneToThree(), wave, dontRemove);
			destQueue.add(ball0);
		}
	}

	/**
	 * When alienId is 0, picks from hero.giantCan with chance giantChance if forceTowerPet is set,
	 * which marks the entry spawnType 6 instead of 1. Otherwise it picks from hero.canSummon.
	 * alien is null if the chosen id has no monster config.
	 */
	private WaveInfo createBullet(UnitConfig hero, int alienId, float ti, int parm1, int wave, boolean forceTowerPet) {
		WaveInfo bulletEntity = new WaveInfo();

		// 当外部未指定宠物ID时，自动选择
		boolean isGiantEx = false;
		if (alienId == 0) {
			if (forceTowerPet && hero.giantCan.size > 0 && RandomUtil.randomBooleanChance(hero.giantChance)) {
				alienId = hero.giantCan.random();
				isGiantEx = true;
			} else {
				alienId = hero.canSummon.pick();
			}
		}

		bulletEntity.alienId = alienId;
		bulletEntity.alienLevel = 0;
		bulletEntity.alien = createTemplateItem(hero, alienId, isGiantEx);
		bulletEntity.tick = ti;
		bulletEntity.wave = wave;
		bulletEntity.spawnType = isGiantEx ? 6 : 1;
		bulletEntity.spawnParam1 = parm1;
		return bulletEntity;
	}

	/**
	 * Builds a spawn item with the caller's hp and damage, or returns null for an unknown monster.
	 * c is drawn from ctCdRegion, and spawnCount is ctSpeed times a random 0.8–1.2, truncated.
	 */
	public MonsterSpawnInfo createItem(int monsterId, long hp, long dmg) {
		MonsterInfo monsterCfg = state.monsters.getMonster(monsterId);
		if (monsterCfg == null)
			return null;

		MonsterSpawnInfo ball = new MonsterSpawnInfo();
		ball.monsterId = monsterId;
		ball.level = 0;
		ball.c = MathUtils.random(monsterCfg.ctCdRegion[0], monsterCfg.ctCdRegion[1]);

		ball.hpValue = hp;
		ball.dmgValue = dmg;

		ball.spawnCount = (int) (monsterCfg.ctSpeed * RandomUtil.randomFloatRange(0.8F, 1.2F));

		ball.critRate = monsterCfg.ctCriChance;
		ball.bonus = monsterCfg.ctBombId;
		return ball;
	}

	/**
	 * Like createItem, but derives hp and damage from the monster's coefficient tables and the
	 * hero's levels. bonus switches to ctBombId2 when playerData.foreignLand is set.
	 */
	private MonsterSpawnInfo createTemplateItem(UnitConfig hero, int monsterId, boolean isGiantEx) {
		MonsterInfo monsterCfg = state.monsters.getMonster(monsterId);
		if (monsterCfg == null)
			return null;

		MonsterSpawnInfo ball = new MonsterSpawnInfo();
		ball.monsterId = monsterId;
		ball.level = 0;
		ball.c = MathUtils.random(monsterCfg.ctCdRegion[0], monsterCfg.ctCdRegion[1]);

		float hp0 = monsterCfg.ctHp[0];
		float hp1 = monsterCfg.ctHp[1];
		float hp2 = monsterCfg.ctHp[2];
		float hp3 = monsterCfg.ctHp[3];
		float hp4 = monsterCfg.ctHp[4];
		float hp5 = monsterCfg.ctHp[5];

		float dmg0 = monsterCfg.ctDmg[0];
		float dmg1 = monsterCfg.ctDmg[1];
		float dmg2 = monsterCfg.ctDmg[2];
		float dmg3 = monsterCfg.ctDmg[3];
		float dmg4 = monsterCfg.ctDmg[4];
		float dmg5 = monsterCfg.ctDmg[5];

		int lv = hero.hpLevel;
		int lv2 = hero.dmgLevel;

		// hp = ctHp[0] + ctHp[1]·lv + … + ctHp[5]·lv⁵, so ctHp needs six entries. It is then
		// scaled by hpScale, and by 4 for giants. Example: ctHp {10, 2, 0, 0, 0, 0}, hpLevel 5 and
		// hpScale 1 give 20.
		double fcalHp = (hp0 + (hp1 * lv) + (hp2 * Math.pow(lv, 2)) + (hp3 * Math.pow(lv, 3)) + (hp4 * Math.pow(lv, 4)) + (hp5 * Math.pow(lv, 5)));
		fcalHp *= monsterCfg.hpScale;
		if (isGiantEx) {
			fcalHp *= 4;
		}

		// Damage uses the same polynomial in dmgLevel, then is scaled by the rolled c and by
		// dmgScale, and by 3 for giants.
		double fcalDmg = (dmg0 + (dmg1 * lv2) + (dmg2 * Math.pow(lv2, 2)) + (dmg3 * Math.pow(lv2, 3)) + (dmg4 * Math.pow(lv2, 4)) + (dmg5 * Math.pow(lv2, 5)));
		fcalDmg *= ball.c;
		fcalDmg *= monsterCfg.dmgScale;
		if (isGiantEx) {
			fcalDmg *= 3;
		}

		// The casts drop fractions, and by Java's narrowing rules a value beyond long range clamps
		// to Long.MAX_VALUE.
		ball.hpValue = (long) fcalHp;
		ball.dmgValue = (long) fcalDmg;

		ball.spawnCount = (int) (monsterCfg.ctSpeed * RandomUtil.randomFloatRange(0.8F, 1.2F));

		ball.critRate = monsterCfg.ctCriChance;
		ball.bonus = state.playerData.foreignLand ? monsterCfg.ctBombId2 : monsterCfg.ctBombId;
		return ball;
	}

	/**
	 * Scores hp + 2·dmg band by band. For each band, the value modulo the threshold is
	 * integer-divided by the divisor, then divided by 9999, capped at 3 and multiplied by the
	 * weight. Each += truncates to int, and so does the final *= mul. Example: hp 5000 and dmg
	 * 2500 give 10000. Band 0 gives 0, band 1 gives 10000/10000/9999 ≈ 1.0001 × 500 → 500, and
	 * band 2 gives 0, so mul 1 returns 500.
	 */
	public int computeValue(long hp, long dmg, float mul) {
		long va = hp + dmg * 2;
		int total = 0;
		for (int i = 0; i < weights.length; i++) {
			float value = Math.min(3, (va % thresholds[i]) / divisors[i] / 9999.0f);
			total += value * weights[i];
		}

		total *= mul;
		return total;
	}
}
