/*
 * Builds the spawn schedule for a level as WaveInfo entries sorted by tick. generateDrops picks a
 * total between the stage's min and max and splits it across the 0–5 and 5–10 second windows. For
 * each window, spawnDrops groups its share into time points of one to three entries. Each entry
 * rolls boss, elite or normal, with stats from a fourth-degree polynomial in level, and every
 * tenth level adds a bonus boss at tick 10. The level argument picks the stage config in
 * generateDrops, while entry creation reads the level field set by setLevel.
 */
package game.skill;

import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.data.table.MonsterTable.MonsterInfo;
import app.data.table.MonsterTable.MonsterSpawnInfo;
import app.data.table.SpawnRule;
import app.data.table.UnitTable.UnitInfo;
import app.data.table.WaveTable.WaveInfo;
import app.util.RandomUtil;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;
import java.util.Comparator;

public class DropGenerator {
	private int level;
	/**
	 * Scratch buffers shared by every spawnDrops call and cleared at its start, so their contents
	 * hold only within one call.
	 */
	private FloatArray times = new FloatArray();
	private IntArray types = new IntArray();
	Comparator<WaveInfo> timeComparator = new Comparator<WaveInfo>() {
		@Override
		public int compare(WaveInfo o1, WaveInfo o2) {
			return o1.tick > o2.tick ? 1 : o1.tick < o2.tick ? -1 : 0;
		}
	};
	private PlayerProfile gameData;
	private ChallengeConfigs stageTable;

	public DropGenerator() {
		gameData = ServiceLocator.get().getInstance(PlayerProfile.class);
		stageTable = ServiceLocator.get().getInstance(ChallengeConfigs.class);
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void generateDrops(Array<WaveInfo> drops,int level) {
		drops.clear();
		// 生成掉落
		SpawnRule stage = stageTable.getConfig(level);
		int total = MathUtils.random(stage.min, stage.max);
		// Truncates toward zero: total 10 with factor 0.45 gives 4 in the first window and 6 in
		// the second, since count2 takes the remainder.
		int count1 = (int) (total * MathUtils.random(0.3f, 0.7f));
		int count2 = total - count1;

		spawnDrops(drops, 0, 5.0f, count1);
		spawnDrops(drops, 5.0f, 10.0f, count2);
		// Its tick of 10 is the window end, so after sorting the bonus boss comes at or after
		// every timed drop.
		if (level % 10 == 0) {
			WaveInfo bossDrop = createBonusDrop(stage);
			drops.add(bossDrop);
		}
		drops.sort(timeComparator);
	}

	private WaveInfo createBonusDrop(SpawnRule stage) {
		WaveInfo spawn = new WaveInfo();
		spawn.alienId = stage.boss;
		spawn.alienLevel = 0;
		spawn.missionInfo = createBoss(stage,spawn.alienId);
		spawn.mission = this.level / 10;
		spawn.tick = 10.0f;
		spawn.wave = this.level;
		spawn.spawnType = 10;
		spawn.spawnParam1 = 0;
		return spawn;
	}

	private void spawnDrops(Array<WaveInfo> drops, float startTime, float endTime, int count) {
		if (startTime > endTime) {
			throw new IllegalArgumentException(
					"startTime must be less than endTime. currentStart=" + startTime + " end=" + endTime);
		}
		// Grows timeCount until three entries per point can hold count: count 10 starting at 2
		// becomes 4, since 4×3=12≥10. The min caps it at count, so count 0 yields no points.
		int timeCount = MathUtils.random(1, 6);
		while (timeCount * 3 < count) {
			timeCount += 1;
		}
		timeCount = Math.min(timeCount, count);
		times.clear();
		types.clear();
		int remaining = 0;
		for (int i = 0; i < timeCount; i++) {
			times.add(MathUtils.random(startTime, endTime));
		}
		times.sort();

		// Gives every point the same base size with base×timeCount ≤ count and the rest under
		// timeCount; count 10 over 4 points gives base 2 and remaining 2.
		if (count >= timeCount * 3) {
			for (int i = 0; i < timeCount; i++) {
				types.add(3);
			}
		} else if (count >= timeCount * 2) {
			for (int i = 0; i < timeCount; i++) {
				types.add(2);
			}
			remaining = count - timeCount * 2;
		} else {
			for (int i = 0; i < timeCount; i++) {
				types.add(1);
			}
			remaining = count - timeCount;
		}

		// 随机分配剩余掉落，未分配成功的再按顺序补足
		int left = remaining;
		for (int i = 0; i < remaining; i++) {
			// A pick can land on a point already at 3 and be wasted. Because timeCount×3 ≥ count,
			// the sequential pass below always finds room for what is left.
			int idx = MathUtils.random(types.size - 1);
			int type = types.get(idx);
			if (type < 3) {
				type++;
				types.set(idx, type);
				left--;
			}
		}
		for (int i = 0; i < types.size && left > 0; i++) {
			int type = types.get(i);
			if (type < 3) {
				type++;
				types.set(i, type);
				left--;
			}
		}

		// A point of size 3 gets params 1, 2 and 3; size 2 gets a random param plus
		// GameUtil.getRefreshCost of it; size 1 gets one random param.
		for (int i = 0; i < times.size; i++) {
			int type = types.get(i);
			float time = times.get(i);
			if (type == 3) {
				drops.add(createTimedDrop(time, 1));
				drops.add(createTimedDrop(time, 2));
				drops.add(createTimedDrop(time, 3));
			} else if (type == 2) {
				int param1 = GameUtil.rollRandomOneToThree();
				int param2 = GameUtil.getRefreshCost(param1);
				drops.add(createTimedDrop(time, param1));
				drops.add(createTimedDrop(time, param2));
			} else {
				drops.add(createTimedDrop(time, GameUtil.rollRandomOneToThree()));
			}
		}
	}

	private WaveInfo createTimedDrop(float time, int param1) {
		return createRandomDrop(time, param1, true, true);
	}

	private WaveInfo createRandomDrop(float time, int param1, boolean allowBoss, boolean allowElite) {
		SpawnRule stage = stageTable.getConfig(this.level);
		// Boss is rolled first from chanceFirst, then elite from chanceSecond, otherwise a uniform
		// pick from stage.can. The boss result also sets spawnType 6 instead of 1.
		boolean isBoss = allowBoss && RandomUtil.randomBooleanChance(stage.chanceFirst);
		if (stage != null) {
			WaveInfo spawn = new WaveInfo();
			int id;
			if (isBoss) {
				// boss
				id = stage.giantCan.pick();
			} else if (allowElite && RandomUtil.randomBooleanChance(stage.chanceSecond)) {
				id = stage.elderCan.pick();
				// An elite pick of 0 falls back to a random id from GameConfig2.activeIds.
				if (id == 0) {
					id = GameConfig2.activeIds.random();
				}
			} else {
				int index = MathUtils.random(stage.can.length - 1);
				id = stage.can[index];
			}

			spawn.alienId = id;
			spawn.alienLevel = 0;
			spawn.alien = createMonster(stage, id, isBoss);
			spawn.mission = this.level / 10;
			spawn.tick = time;
			spawn.wave = this.level;
			spawn.spawnType = isBoss ? 6 : 1;
			spawn.spawnParam1 = param1;
			return spawn;
		}
		return null;
	}

	private MonsterSpawnInfo createMonster(SpawnRule stage, int id, boolean isBoss) {
		MonsterInfo info = gameData.monsters.getMonster(id);
		MonsterSpawnInfo ex = new MonsterSpawnInfo();
		ex.monsterId = id;
		ex.level = 0;
		ex.c = MathUtils.random(info.ctCdRegion[0], info.ctCdRegion[1]);
		// Health is (a·L + b·L² + c·L³ + d·L⁴)·hpScale, with L the level field, times 5 for a
		// boss; coefficients [1,0,0,0], L 2 and hpScale 1 give 2, or 10 as boss. Damage uses the
		// same form, scaled also by the rolled c and by 3 for a boss.
		ex.hpValue = (long) ((info.ct2Hp[0] * level + info.ct2Hp[1] * Math.pow(level, 2) + info.ct2Hp[2] * Math.pow(level, 3) + info.ct2Hp[3] * Math.pow(level, 4)) * info.hpScale
				* (isBoss ? 5 : 1));
		ex.dmgValue = (long) ((info.ct2Dmg[0] * level + info.ct2Dmg[1] * Math.pow(level, 2)
				+ info.ct2Dmg[2] * Math.pow(level, 3) + info.ct2Dmg[3] * Math.pow(level, 4)) * ex.c * info.dmgScale * (isBoss ? 3 : 1));
		ex.spawnCount = (int) (info.ctSpeed * RandomUtil.randomFloatRange(0.8f, 1.2f));
		ex.bonus = stage.bombId;
		ex.critRate = info.ctCriChance;
		return ex;
	}

	private UnitInfo createBoss(SpawnRule stage,int id) {
		UnitInfo info = gameData.bosses.findUnit(id, 1);
		if (info != null) {
			UnitInfo ex = new UnitInfo();
			// Works on a copy of the level-1 boss unit so the table entry is not modified; dmg
			// uses the cd that copyFrom carried over.
			ex.copyFrom(info);
			ex.bomb = 100;
			ex.ragePkg = stage.ragePkg;
			ex.hp = (long) ((info.ctHp[0] * level + info.ctHp[1] * Math.pow(level, 2)
					+ info.ctHp[2] * Math.pow(level, 3) + info.ctHp[3] * Math.pow(level, 4)) * info.hpScale);
			ex.dmg = (long) ((info.ctDmg[0] * level + info.ctDmg[1] * Math.pow(level, 2)
					+ info.ctDmg[2] * Math.pow(level, 3) + info.ctDmg[3] * Math.pow(level, 4)) * ex.cd * info.dmgScale);
			ex.spd = info.spd;
			ex.criChance = info.criChance;
			System.out.println("createBoss factor="+Arrays.toString(info.ctDmg));
			System.out.println("dmg="+ex.dmg+" bl.cd="+ex.cd+" dmgScale="+info.dmgScale);
			return ex;
		}
		return null;
	}
}
