package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.components.OffsetComponent;
import app.data.table.MonsterTable;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import game.skill.DropSpawner;
import game.skill.GameUtil;
import game.state.HeroState;

/**
 * A summoner stays where it appeared and, each time its skill charge time (HeroState.timer) has
 * passed, calls {@code count} monsters of table id {@code monsterId} onto its line, with its own hp
 * and damage, playing "attack_call" as the summon skill does. An id the monster table does not
 * hold summons nothing.
 */
public class SummonBehavior extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float count;
    public int monsterId;
    public int line;

    private float timer;

    public SummonBehavior() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        timer = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
        HeroState hero = GameBindings.StatsMapper.get(entity);
        timer += delta;
        // At least 1 second passes between summons, even when the charge time is shorter or zero.
        if (timer < Math.max(1f, hero.timer)) return;
        // The timer restarts even when nothing is summoned. A summoner without a target waits a
        // full charge before it checks again.
        timer = 0;
        MonsterTable.MonsterInfo monster = ServiceLocator.get().getInstance(PlayerProfile.class).monsters.getMonster(monsterId);
        // Only while fighting: a summoner without a target calls nobody.
        if (monster == null || hero.monsterStats == null || hero.target == null || hero.target.id == -1) return;
        DropSpawner spawner = ServiceLocator.get().getInstance(DropSpawner.class);
        OffsetComponent position = Components.EntityPositions.get(entity);
        GameUtil.playAnimation(entity, "attack_call", false, true, 2.0f);
        // count is rounded, and at least one monster is called. For example, 2.5 gives 3 and 0.2
        // gives 1.
        for (int i = 0, n = Math.max(1, Math.round(count)); i < n; i++) {
            // Every summon takes the summoner's current hp and damage values and appears at its x
            // on the given line.
            EntityFactory.createMonster(stage, position.offsetX, monster,
                    spawner.createItem(monsterId, hero.monsterStats.hpValue, hero.monsterStats.dmgValue), 0, line);
        }
    }
}
