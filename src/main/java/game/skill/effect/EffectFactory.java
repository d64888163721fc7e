/*
 * Static factory for pooled effect actions. Each method takes an instance from a per-class libGDX
 * pool through obtain, copies its arguments into that instance's public fields, and returns it.
 * The effect classes read those fields while they run. Any field a method does not set keeps
 * whatever value the pooled instance already holds.
 */
package game.skill.effect;

import app.data.table.LevelUpTable.LevelUpEntry;
import app.scene.action.Action2;
import ecs.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import game.battle.skill.CountdownBadge;

public class EffectFactory {

	/**
	 * Pools.get returns the single shared pool for clazz, creating it on first use with a limit of
	 * 1000 free objects. pool.obtain reuses a freed instance or builds a new one through the
	 * no-arg constructor. setPool then gives the action the pool it came from, and every create
	 * method below goes through here.
	 */
	public static <T extends Action2> T obtain(Class<T> clazz) {
		Pool<T> pool = Pools.get(clazz, 1000);
		T obj = pool.obtain();
		obj.setPool(pool);
		return obj;
	}

	public static FireShooter createFireShooter(float duration, float fireInterval, long bulletTypeId) {
		FireShooter f = obtain(FireShooter.class);
		f.bulletTypeId = bulletTypeId;
		f.duration = duration;
		f.fireInterval = fireInterval;
		return f;
	}

	/**
	 * bubbleScale is capped at 0.9 but never raised: 1.2 becomes 0.9, while 0.5 or a negative
	 * value passes through unchanged.
	 */
	public static GoldenBubble createGoldenBubble(float duration, float bubbleScale) {
		GoldenBubble b = obtain(GoldenBubble.class);
		b.duration = duration;
		b.bubbleScale = Math.min(0.9f, bubbleScale);
		return b;
	}

	/**
	 * FaintEffect adds these offsets to the owner's own offset when it places its sprite.
	 */
	public static FaintEffect createFaint(float duration, float offsetX, float offsetY) {
		FaintEffect e = obtain(FaintEffect.class);
		e.duration = duration;
		e.offsetX = offsetX;
		e.offsetY = offsetY;
		return e;
	}

	public static GrabSkill createGrab(float duration, float offsetX, float offsetY) {
		GrabSkill g = obtain(GrabSkill.class);
		g.duration = duration;
		g.offsetX = offsetX;
		g.offsetY = offsetY;
		return g;
	}

	/**
	 * RageEffect adds speedX × delta to the owner's temporary speed on each update, and adds
	 * speedY whole to its temporary range.
	 */
	public static RageEffect createRage(float duration, float speedX, float speedY) {
		RageEffect r = obtain(RageEffect.class);
		r.duration = duration;
		r.speedX = speedX;
		r.speedY = speedY;
		return r;
	}

	/**
	 * duration also decides when BodyFireEffect starts fading, which is at 0.5 s before it ends.
	 */
	public static BodyFireEffect createBodyFire(float duration, float offsetX, float offsetY) {
		BodyFireEffect b = obtain(BodyFireEffect.class);
		b.duration = duration;
		b.offsetX = offsetX;
		b.offsetY = offsetY;
		return b;
	}

	/**
	 * healInterval is both the tick spacing and a factor in each tick, because CureEffect heals
	 * maxHp × healInterval × healAmount per tick. Changing the interval therefore keeps the
	 * healing per second the same.
	 */
	public static CureEffect createCure(float duration, float healAmount, float healInterval) {
		CureEffect c = obtain(CureEffect.class);
		c.duration = duration;
		c.healAmount = healAmount;
		c.healInterval = healInterval;
		return c;
	}

	public static TaijiSwordSkill createTaijiSword(float offsetX, float offsetY) {
		TaijiSwordSkill t = obtain(TaijiSwordSkill.class);
		t.offsetX = offsetX;
		t.offsetY = offsetY;
		return t;
	}

	/**
	 * The given entity reference itself is stored in sprite2; the entity is not copied.
	 */
	public static AnchoredSpellEffect createAnchoredSpell(Entity sprite) {
		AnchoredSpellEffect a = obtain(AnchoredSpellEffect.class);
		a.sprite2 = sprite;
		return a;
	}

	public static Meter createMeter(float duration, float value, float max) {
		Meter m = obtain(Meter.class);
		m.value = value;
		m.max = max;
		m.duration = duration;
		return m;
	}

	public static PadTrap createPadTrap(float duration, long padId) {
		PadTrap p = obtain(PadTrap.class);
		p.duration = duration;
		p.accumulated = padId;
		return p;
	}

	public static StealthEffect createStealth(float duration) {
		StealthEffect s = obtain(StealthEffect.class);
		s.duration = duration;
		return s;
	}

	public static ReviveBuff createReviveBuff(float duration, float healAmount, float attackBonus, float speedBonus) {
		ReviveBuff r = obtain(ReviveBuff.class);
		r.duration = duration;
		r.attackBonus = attackBonus;
		r.defenseBonus = speedBonus;
		r.healPerSecond = healAmount;
		return r;
	}

	public static GoldenShield createGoldenShield(float shieldRegen, float shields) {
		GoldenShield g = obtain(GoldenShield.class);
		g.shieldThreshold = shields;
		g.shieldRegen = shieldRegen;
		return g;
	}

	public static OxBuff createOxBuff(float oxRate) {
		OxBuff r = obtain(OxBuff.class);
		r.oxRate = oxRate;
		return r;
	}

	public static BadgeRegistry createBadgeRegistry(float agility, float duration) {
		BadgeRegistry b = obtain(BadgeRegistry.class);
		b.value = agility;
		b.duration = duration;
		return b;
	}

	/**
	 * The first argument is stored in speedX. On each update NamedEffect multiplies speedX by the
	 * owner's damage value and subtracts the result from temporary damage.
	 */
	public static NamedEffect createNamed(float healAmount, float duration, String effectName) {
		NamedEffect n = obtain(NamedEffect.class);
		n.duration = duration;
		n.effectName = effectName;
		n.speedX = healAmount;
		return n;
	}

	public static LuckAuraEffect createLuckAura(float duration, float luckPerSecond, float luckScale, float value) {
		LuckAuraEffect r = obtain(LuckAuraEffect.class);
		r.duration = duration;
		r.luckBase = luckScale;
		r.luckScale = value;
		r.luckPerSecond = luckPerSecond;
		return r;
	}

	public static ReviveEffect createRevive(float duration2, float rate) {
		ReviveEffect r = obtain(ReviveEffect.class);
		r.duration2 = duration2;
		r.rate = rate;
		return r;
	}

	public static TimeSlowEffect createTimeSlow(float percent, float duration, String name) {
		TimeSlowEffect r = obtain(TimeSlowEffect.class);
		r.duration = percent;
		r.reductionPerSec = duration;
		r.spriteName = name;
		return r;
	}

	public static OxRageEffect createOxRage(float buff, float buffDuration, float percent, float radius) {
		OxRageEffect e = obtain(OxRageEffect.class);
		e.energyRegen = buff;
		e.manaBonus = buffDuration;
		e.hpRatio = percent;
		e.speedBonus = radius;
		return e;
	}

	public static CloneEffect createClone(float duration) {
		CloneEffect r = obtain(CloneEffect.class);
		r.duration = duration;
		return r;
	}
	
	/**
	 * delay is stored in spawnDelay, and attachToSelf and layer are stored for SpawnSkill to read.
	 */
	public static SpawnSkill createSpawn(
			String effectName, 
			int width, int height, 
			float offsetX, float offsetY, float duration, 
			int layer, boolean attachToSelf ,float delay) {
		SpawnSkill s = EffectFactory.obtain(SpawnSkill.class);
		s.effectName = effectName;
		s.offsetX = offsetX;
		s.offsetY = offsetY;
		s.duration = duration;
		s.spawnDelay = delay;
		s.width = width;
		s.height = height;
		s.attachToSelf = attachToSelf;
		s.layer = layer;
		return s;
	}

	public static PulseColorEffect createPulseColor(float duration, long targetMask) {
		PulseColorEffect p = obtain(PulseColorEffect.class);
		p.duration = duration;
		p.frameCount = targetMask;
		return p;
	}

	public static HeroHideEffect createHeroHide(float duration) {
		HeroHideEffect h = obtain(HeroHideEffect.class);
		h.duration = duration;
		return h;
	}

	public static ReviveBuffEffect createReviveBuffEffect(float duration, float regen, float heal, float value) {
		ReviveBuffEffect r = obtain(ReviveBuffEffect.class);
		r.duration = duration;
		r.defenseBonus = value;
		r.attackBonus = heal;
		r.speedBonus = regen;
		return r;
	}

	public static SpeedBuffSkill createSpeedBuff(float duration, float speedBonus) {
		SpeedBuffSkill s = obtain(SpeedBuffSkill.class);
		s.speedBonus = duration;
		s.duration3 = speedBonus;
		return s;
	}

	public static RageSpeedBuffSkill createRageSpeedBuff(float duration, float speedBonus) {
		RageSpeedBuffSkill s = obtain(RageSpeedBuffSkill.class);
		s.speedRate = duration;
		s.duration4 = speedBonus;
		return s;
	}

	public static LinkDamageBuffEffect createLinkDamageBuff(float duration, float damageBonus, float attackBonus, float speedBonus) {
		LinkDamageBuffEffect l = obtain(LinkDamageBuffEffect.class);
		l.duration = duration;
		l.damageBonus = damageBonus;
		return l;
	}

	public static MulAttackBuffSkill createMulAttackBuff(float duration) {
		MulAttackBuffSkill s = obtain(MulAttackBuffSkill.class);
		s.duration = duration;
		return s;
	}

	/**
	 * The LevelUpEntry reference is stored, not copied, so the effect reads the same entry the
	 * caller holds. createExtraStat, createPeriodicHeal, createPercentHeal and createEnergyOrbit
	 * do the same.
	 */
	public static RegenBoostEffect createRegenBoost(LevelUpEntry levelEffectData) {
		RegenBoostEffect r = obtain(RegenBoostEffect.class);
		r.effectDef = levelEffectData;
		return r;
	}
	
	public static ExtraStatEffect createExtraStat(LevelUpEntry levelEffectData) {
		ExtraStatEffect r = obtain(ExtraStatEffect.class);
		r.effectDef = levelEffectData;
		return r;
	}

	public static PeriodicHealEffect createPeriodicHeal(LevelUpEntry levelEffectData) {
		PeriodicHealEffect r = obtain(PeriodicHealEffect.class);
		r.effectDef = levelEffectData;
		return r;
	}

	public static BozangBuffSkill createBozangBuff(float duration, float multiplyValue, float addValue) {
		BozangBuffSkill d = obtain(BozangBuffSkill.class);
		d.duration = duration;
		return d;
	}

	/**
	 * The sprite name goes into effectName, and the last two floats go into remaining and
	 * fadeDuration. createFollow fills the same fields of FollowEffect in the same order.
	 */
	public static TimedFollowEffect createTimedFollow(String teamItem, int width, int height, float offsetX, float offsetY, float remaining, float duration6) {
		TimedFollowEffect t = obtain(TimedFollowEffect.class);
		t.remaining = remaining;
		t.fadeDuration = duration6;
		t.height = height;
		t.width = width;
		t.offsetX = offsetX;
		t.offsetY = offsetY;
		t.effectName = teamItem;
		return t;
	}

	public static OrbSkill createOrb(float duration) {
		OrbSkill a = obtain(OrbSkill.class);
		a.duration = 1.5f;
		a.orbSpeed = duration;
		return a;
	}

	/**
	 * The long value is the damage the freeze deals when it ends (freezeDuration).
	 */
	public static FreezeSkill createFreeze(float duration, long value) {
		FreezeSkill d = obtain(FreezeSkill.class);
		d.duration = duration;
		d.freezeDuration = value;
		return d;
	}

	public static PercentHealEffect createPercentHeal(LevelUpEntry levelEffectData) {
		PercentHealEffect g = obtain(PercentHealEffect.class);
		g.effectDef = levelEffectData;
		return g;
	}

	/**
	 * FireEffect fires each time its timer reaches interval and stops once elapsed passes
	 * duration. With duration 3 and interval 1 it fires at most three times, and fewer if the
	 * owner stops being alive.
	 */
	public static FireEffect createFire(float duration, float interval, long target) {
		FireEffect f = obtain(FireEffect.class);
		f.target = target;
		f.duration = duration;
		f.interval = interval;
		return f;
	}

	public static DrainEffect createDrain(float duration, float drainRatio) {
		DrainEffect d = obtain(DrainEffect.class);
		d.duration = duration;
		d.drainRatio = drainRatio;
		return d;
	}

	/**
	 * Level-up visuals use fixed lengths: 2 s here and 0.6 s in createLevelUp.
	 */
	public static GemLevelUp createGemLevelUp() {
		GemLevelUp s = obtain(GemLevelUp.class);
		s.duration = 2f;
		return s;
	}

	public static StatusToggleEffect createStatusToggle(float duration) {
		StatusToggleEffect d = obtain(StatusToggleEffect.class);
		d.duration = duration;
		return d;
	}

	public static OxSpawner createOxSpawner(float duration, int seed) {
		OxSpawner s = obtain(OxSpawner.class);
		s.spawnRate = duration;
		s.spawnCount = seed;
		return s;
	}

	public static LevelUpEffect createLevelUp() {
		LevelUpEffect s = obtain(LevelUpEffect.class);
		s.duration = 0.6f;
		return s;
	}

	public static AddDamageBuffSkill createAddDamageBuffSkill(float duration, float hpBonus, float damageBonus) {
		AddDamageBuffSkill f = obtain(AddDamageBuffSkill.class);
		f.duration = duration;
		f.hpBonus = hpBonus;
		f.speedBonus = damageBonus;
		return f;
	}

	public static StatusPulseSkill createStatusPulse(float duration, float damageBonus, float speedBonus, boolean healing, float drain) {
		StatusPulseSkill f = obtain(StatusPulseSkill.class);
		f.drainsMana = healing;
		f.duration = duration;
		f.energyGain = damageBonus;
		f.hpPercent = speedBonus;
		f.glowStrength = drain;
		return f;
	}

	public static EnergyOrbitSkill createEnergyOrbit(LevelUpEntry levelEffectData) {
		EnergyOrbitSkill e = obtain(EnergyOrbitSkill.class);
		e.effectDef = levelEffectData;
		return e;
	}

	public static SealSpellEffect createSealSpell(float duration, float offsetX, float offsetY, float energyPerSecond, float maxPerSecond, int tier) {
		SealSpellEffect s = obtain(SealSpellEffect.class);
		s.duration = duration;
		s.offsetX = offsetX;
		s.offsetY = offsetY;
		s.hpPerSecond = energyPerSecond;
		s.manaPerSecond = maxPerSecond;
		s.tier = tier;
		return s;
	}

	public static PetReviver createPetReviver(int damage, int skillId) {
		PetReviver p = obtain(PetReviver.class);
		p.targetSkillId = skillId;
		p.damage = damage;
		return p;
	}

	public static CountdownBadge createCountdownBadge(int duration) {
		CountdownBadge c = obtain(CountdownBadge.class);
		c.count = duration;
		return c;
	}

	public static FollowEffect createFollow(String sprite, int width, int height, float offsetX, float offsetY, float remaining, float duration5) {
		FollowEffect t = obtain(FollowEffect.class);
		t.remaining = remaining;
		t.fadeDuration = duration5;
		t.height = height;
		t.width = width;
		t.offsetX = offsetX;
		t.offsetY = offsetY;
		t.effectName = sprite;
		return t;
	}

	public static TextEffect createText(float duration, String text,float offsetX, float offsetY) {
		TextEffect t = obtain(TextEffect.class);
		t.duration = duration;
		t.effectName = text;
		return t;
	}

	public static DamageOverTimeEffect createDamageOverTime(float duration, String buffSprite, float damagePerSecond, float offsetX, float offsetY) {
		DamageOverTimeEffect r = obtain(DamageOverTimeEffect.class);
		r.duration = duration;
		r.buffSprite = buffSprite;
		r.drainRatio = offsetY;
		return r;
	}

	public static RegenEffect createRegen(float regenPerSec, float duration, String sprite) {
		RegenEffect r = obtain(RegenEffect.class);
		r.duration = duration;
		r.spriteName = sprite;
		r.regenPerSec = regenPerSec;
		return r;
	}

	/**
	 * loop only makes SpriteEffect add a NoOpState to its sprite. The fade and the end time still
	 * follow duration.
	 */
	public static SpriteEffect createSpriteEffect(float duration, String textureName, int frameWidth, int frameHeight, float offsetX, float offsetY, boolean loop) {
		SpriteEffect e = obtain(SpriteEffect.class);
		e.duration = duration;
		e.textureName = textureName;
		e.frameWidth = frameWidth;
		e.frameHeight = frameHeight;
		e.offsetX = offsetX;
		e.offsetY = offsetY;
		e.loop = loop;
		return e;
	}

	public static ConfigurableEffectSkill createConfigurable(float duration, String effectName) {
		ConfigurableEffectSkill a = obtain(ConfigurableEffectSkill.class);
		a.duration = duration;
		a.effectName = effectName;
		return a;
	}

	public static AddDamageBuffEffect createAddDamageBuff(float duration, float damagePerSecond, float drained) {
		AddDamageBuffEffect a = obtain(AddDamageBuffEffect.class);
		a.spPerSecond = duration;
		a.damagePercent = damagePerSecond;
		a.duration = drained;
		return a;
	}

	public static WaveFlashSkill createWaveFlash(float speed) {
		WaveFlashSkill a = obtain(WaveFlashSkill.class);
		a.duration = speed;
		return a;
	}

	/**
	 * tint.set copies the color's components into the instance's own Color, so later changes to
	 * the caller's Color do not reach the effect.
	 */
	public static BladeStormEffect createBladeStorm(int angle, int radius, Color tint) {
		BladeStormEffect a = obtain(BladeStormEffect.class);
		a.width = angle;
		a.height = radius;
		a.tint.set(tint);
		return a;
	}

	public static RageBuffSkill createRageBuff(float duration, float hpBonus, float speedBonus, float rageRate) {
		RageBuffSkill r = obtain(RageBuffSkill.class);
		r.duration = duration;
		r.hpBonus = hpBonus;
		r.speedBonus = speedBonus;
		r.rageRate = rageRate;
		return r;
	}

	/**
	 * Like createRegenBoost, this stores the LevelUpEntry reference itself.
	 */
	public static StaticOrbitSkill createStaticOrbit(LevelUpEntry levelEffectData) {
		StaticOrbitSkill s = obtain(StaticOrbitSkill.class);
		s.effectDef = levelEffectData;
		return s;
	}

}
