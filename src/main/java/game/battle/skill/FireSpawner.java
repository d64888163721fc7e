/*
 * Drops fire in three lanes, column by column, each column spacing further left than the previous
 * one. Once a column lands left of limitX, the host entity is destroyed. Each fire sprite falls
 * from above the screen and carries a delayed event timed to its fall.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.FloatTriple;
import app.components.NodeStack;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;

public class FireSpawner extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float baseX;  // 第一轮的位置
    public float limitX; // 低于此位置时结束
    public float spacing;
    public long seed;

    public float interval; // 每隔多久出来一列

    private float timer;
    private int wave; // 当前是第几个浪

    public FireSpawner() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        timer = 0;
        wave = 0;
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        timer += dt;

        // 每 interval 秒产生一次陨石雨
        if (timer > interval) {
            // The timer is set to 0 instead of being reduced by interval, so any overshoot past
            // interval is dropped.
            timer = 0;
            // 计算当前波次的 X 坐标
            float spawnX = baseX - (spacing * wave);

            // 在这一列的 3 个 Lane 都生成火
            spawnFire(world,spawnX, 1);
            spawnFire(world,spawnX, 2);
            spawnFire(world,spawnX, 3);
            // 下一波
            wave++;

            // The column left of limitX is still spawned. With baseX 1000, spacing 200 and limitX
            // 500, columns appear at 1000, 800, 600 and 400, and then the spawner ends.
            if(spawnX<limitX)
                e.destroy();
        }
    }

    private void spawnFire(Stage2 world,float x, int lane) {
        // 起始 Y 轴：屏幕上方外面
        float startY = ScreenSize.height + GameUtil.laneY(lane);
        // 飞到地面 Y (Lane对应的Y)
        float targetY = GameUtil.laneY(lane);

        Entity fire = EntityFactory.createSprite(world,x, startY, "fx_vestige_park_fire",178,235,18);
        FloatTriple vc = world.addComponent(FloatTriple.class);
        vc.y = -1300; // 向下砸
        fire.attach(vc);

        NodeStack as = world.addComponent(NodeStack.class);
        // Start and target differ by exactly ScreenSize.height. Dividing by the same 1300 used for
        // vc.y times event 58 to the length of the fall.
        float dist = Math.abs((targetY - startY));
        float duration = dist / 1300; // 动态时长
        as.push(ActionPools.createDelayedEvent(duration, 58, seed, null));
        fire.attach(as);

        GameBindings.layerSet.addToLayer(fire, "gp_spell");
    }
}
