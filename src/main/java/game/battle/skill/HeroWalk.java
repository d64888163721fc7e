/*
 * Runs four stages: a linear 1.5-second walk to middleX, a 0.1-second hold, a 1.5-second walk back
 * to homeX, and a 0.5-second wait before completing. Each stage change resets stateTime. On the
 * way back, the main screen scrolls in step with the walk, and each tick's movement feeds the
 * Meter action on the card slot 3 entity. Messages 12, 64, 66 and 11 mark the start, the return,
 * the arrival home and the end. Message 12 is also sent on every tick while the drop layer holds
 * anything.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import com.badlogic.gdx.utils.TimeUtils;
import game.skill.DropGenerator;

/**
 * Hero advance-and-return sequence: walk to middleX, pause, walk back to homeX while driving the
 * meter and camera, wait, then finish.
 */
public class HeroWalk extends StepAction {
    public static final int typeId = IdGenerator.generate();

    private int state;
    private float stateTime;
    private float startX;
    private float moveTimer;
    private float lastX;

    public HeroWalk() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        stateTime = 0;
        moveTimer=0;
        OffsetComponent dc = Components.rMapper.get(e);
        startX = dc.offsetX;
        state = 1;
        // The move animation speeds up with distance. A dist of 600 gives a time scale of 3, and
        // any dist under 200 keeps the normal speed of 1.
        float dist = GameConfig2.middleX - startX;
        // 1. 获取骨骼动画
        var heroSkelData = GameBindings.shipDefs.get(e);
        // 2. 播放移动动画（循环）
        heroSkelData.playAnimation(0,"move", true,Math.max(1, dist/200));
        // 3. 发送消息 12
        MessageEvent evt = MessageEvent.create(12);
        world.getSystem(EventDispatchSystem.class).dispatch(evt);
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        stateTime += dt;

        // stateTime still grows for a destroyed entity, but nothing else runs.
        if(e.id==-1)return;
        moveTimer +=dt;
        // 每秒一次：关卡 102 时同步玩家数据
        if(moveTimer>1f){
            // Subtracting 1 keeps the leftover, so the level 102 save runs about once per second
            // of the walk.
            moveTimer-=1f;
            if(ServiceLocator.current().getInstance(BattleState.class).levelData.id == 102){
                PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
                playerProfile.playerData.setLastLocalTime(TimeUtils.millis());
                playerProfile.saveProfile();
            }
        }

        // 有掉落物时再次发送消息 12
        if(GameBindings.dropableLayer.size()>0){
            MessageEvent evt = MessageEvent.create(12);
            world.getSystem(EventDispatchSystem.class).dispatch(evt);
        }

        switch (state) {
            case 1: // 第一阶段：Lerp 移动到 middleX
                float p1 = stateTime / 1.5f;
                OffsetComponent dc = Components.rMapper.get(e);
                if (p1 < 1.0f) {
                    dc.offsetX = startX + (GameConfig2.middleX - startX) * p1;
                } else {
                    dc.offsetX = GameConfig2.middleX;
                    state = 2;
                    stateTime = 0;
                    // --- 阶段切换：播放待机动画 ---
                    // 第三个参数 true 代表循环播放
                    GameBindings.shipDefs.get(e).playAnimation(0, "idle", true);
                }
                break;

            case 2: // 第二阶段：处于 middleX，停顿展示
                if(stateTime<0.1f)
                    return;
                stateTime = 0;
                state = 3;
                GameBindings.shipDefs.get(e).playAnimation(0, "idle", true);
                // 重置 startX 与 lastX 为当前位置，lastX 用于计算每帧位移差
                lastX = startX = Components.rMapper.get(e).offsetX;
                // 发送消息 64
                MessageEvent evt = MessageEvent.create(64);
                world.getSystem(EventDispatchSystem.class).post(evt);
                break;


            case 3: // 第三阶段：Lerp 移动到 homeX
                float p3 = stateTime / 1.5f;
                dc = Components.rMapper.get(e);

                var screen = ServiceLocator.current().getInstance(GameScreen.class);
                var battleState = ServiceLocator.current().getInstance(BattleState.class);
                var generator = ServiceLocator.current().getInstance(DropGenerator.class);
                // shakeDistance is the length of one walk; every scroll target below is a negated
                // multiple of it.
                float shakeDistance = GameConfig2.middleX - GameConfig2.homeX;
                int rate = battleState.progress;
                int bonus = 0;
                if (battleState.finished) bonus = 10;

                if (p3 < 1.0f) {
                    dc.offsetX = startX + (GameConfig2.homeX - startX) * p3;
                    // drivingRate rises from progress-1+bonus to progress+bonus. With progress 3,
                    // no bonus and p3 0.5, the screen is scrolled to -2.5*shakeDistance. A
                    // finished battle adds 10 steps.
                    float drivingRate = rate - 1 + p3 + bonus;
                    screen.owner.getMainScreen().scrollTo(-shakeDistance * drivingRate, p3);
                } else {
                    dc.offsetX = GameConfig2.homeX;
                    state = 4;
                    stateTime = 0;
                    // The final scroll uses the end value of the same formula, so the screen lands
                    // exactly on progress+bonus steps.
                    screen.owner.getMainScreen().scrollTo(-shakeDistance * (rate + bonus), 1f);
                    evt = MessageEvent.create(66);
                    world.getSystem(EventDispatchSystem.class).post(evt);
                }
                // --- 核心逻辑：通过 Lerp 的增量更新仪表盘 ---
                // 这里的 dc.offsetX 已经是新坐标了
                float currentX = dc.offsetX;

                // 计算本帧的位移差
                float delta = currentX - lastX;
                lastX = currentX;

                // 驱动 Meter
                Entity entity = GameState.cardSlot3;
                if(entity!=null && entity.id!=-1) {
                    // The Meter is found by its ID among the slot entity's actions; a missing slot
                    // or meter skips the update.
                    Meter meter = (Meter) Components.actionMapper.get(entity).find(Meter.ID);
                    if (meter != null) {
                        meter.addDelta(delta);
                    }
                }
                break;

            case 4: // 第四阶段：等待 0.5 秒后结束
                // Message 11 is posted after complete, on the first tick that stateTime reaches
                // 0.5.
                if(stateTime>=0.5f){
                    complete(world, depthSort, e,dt);
                    evt = MessageEvent.create(11);
                    world.getSystem(EventDispatchSystem.class).post(evt);
                }
                break;
        }
    }
}
