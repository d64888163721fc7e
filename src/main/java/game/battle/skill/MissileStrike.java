/*
 * Launches a missile sprite that waits 0.2 seconds, climbs off the top of the screen, jumps
 * sideways over its landing point, pauses 0.5 seconds, then dives until it passes groundY. On
 * landing, the host entity is destroyed and a ground hit sprite is spawned. Every entity in
 * hitTargets whose position lies in a 200 by 240 box centred on the impact takes damage and gets a
 * message event. The missile is held in a field and destroyed by the next start or by reset.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameConfig2;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.ArmorComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.MoveState;

/**
 * 导弹打击逻辑：
 * 1. 生成 pink_fly 导弹实体
 * 2. 执行 Launch (上升) -> Dive (下降)
 * 3. 落地时做范围伤害检测
 */
public class MissileStrike extends StepAction {

    public static final int typeId = IdGenerator.generate();

    // --- 配置参数 ---
    public float spawnX, spawnY;   // 发射位置
    /**
     * hitTargets has two roles: its first usable entry picks the landing point, and every entry is
     * tested against the blast.
     */
    public EntityArray<Entity> hitTargets;       // 攻击目标
    private Rectangle blastArea;   // 爆炸范围

    public long ownerId;           // 攻击者


    // --- 内部变量 ---
    private Entity missile;
    private float stateTime;
    private float targetX;         // 落点 X
    private float groundY;
    private int state;             // 1:等待, 2:上升, 3:下落

    public MissileStrike() {
        actionId = typeId;
        blastArea = new Rectangle(0,0,200,240);
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        stateTime = 0;
        state = 1;
        // A reused instance may still hold the previous missile, which is destroyed before a new
        // one is created.
        destroyMissile();
        // 1. 创建导弹实体 (Entity)
        missile = EntityFactory.createSprite(world,spawnX, spawnY,"pink_fly",80,130,18);
        // 发射音效
        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("launch_missile_stanley2.mp3");
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        stateTime += dt;
        switch (state) {
            case 1: //后摇
                if(stateTime>0.2f) {
                    stateTime = 0;
                    state = 2;
                }
                break;
            case 2: // 上升阶段
                // Without a live missile, the climb does not move and the state does not advance.
                if (missile == null || missile.id == -1) break;
                OffsetComponent dc = Components.rMapper.get(missile);
                dc.offsetY += dt * 1000;

                // 高度够了，准备俯冲
                if (dc.offsetY > ScreenSize.height+400) {
                    stateTime = 0;
                    state = 3; // 切换到下落

                    RenderConfigComponent sc = Components.sMapper.get(missile);
                    if (sc != null) sc.flipX = true; // 翻转导弹朝向

                    // 获取第一个可用目标
                    Entity firstTarget = GameUtil.findFirstTarget(hitTargets);

                    if (firstTarget != null && firstTarget.id != -1) {
                        // --- 情况 A: 找到了有效目标 ---
                        // 直接读取目标当前位置 (Dynamic Targeting)
                        var targetTC = Components.rMapper.get(firstTarget);
                        targetX = targetTC.offsetX;
                        // groundY is the target's Y when the dive begins. The landing point is not
                        // updated if the target moves later.
                        groundY = targetTC.offsetY; // 同时记录 Y，用于落地判定
                    } else {
                        // --- 情况 B: 没有可用目标 (Fallback Targeting) ---
                        // 随机找个位置 (homeX+100 到 fieldMaxX)
                        targetX = RandomUtil.randomFloatRange(GameConfig2.homeX + 100, GameConfig2.fieldMaxX);
                        // 随机地面 Y
                        groundY = RandomUtil.randomIntRange(50, 269);
                    }

                    // 立即瞬移到该位置准备下坠
                    dc.offsetX = targetX;
                }
                break;

            case 3: // 下落阶段 (俯冲)
                // stateTime counts from the switch to the dive, so the missile hangs above the
                // screen for 0.5 seconds before falling at 1500 units per second.
                if (stateTime > 0.5f) {
                    if (missile == null || missile.id ==-1){
                        break;
                    }
                    dc = Components.rMapper.get(missile);
                    dc.offsetY -= dt * 1500;
                    if (dc.offsetY < groundY) {
                        // e is destroyed first, yet on this same tick it is still passed as the
                        // source of the hit events below.
                        e.destroy();
                        // --- 落地爆炸 ---
                        float bombX = dc.offsetX;
                        float bombY = dc.offsetY;
                        Entity entTmp = EntityFactory.createFadingSprite(world,bombX, bombY,"sprite_hit_ground",128,44,34,0.3f,0.1f,null);
                        MoveState ms = world.addComponent(MoveState.class);
                        ms.phase=6;
                        ms.distance = 6;
                        entTmp.attach(ms);

                        ArmorComponent armor = world.addComponent(ArmorComponent.class);
                        armor.armor = 0.6f;
                        entTmp.attach(armor);
                        // 伤害检测
                        blastArea.setCenter(bombX,bombY);
                        var losList = hitTargets;
                        EventDispatchSystem events = world.getSystem(EventDispatchSystem.class);
                        for(int i=0, len=losList.size(); i<len; i++) {
                            Entity entity = losList.get(i);
                            OffsetComponent dcTmp = Components.rMapper.get(entity);
                            if(blastArea.contains(dcTmp.offsetX, dcTmp.offsetY)){
                                GameUtil.applyDamage(11, ownerId);
                                MessageEvent evt = MessageEvent.create(4);
                                evt.set(e, entity, ownerId, 2);
                                events.post(evt);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        destroyMissile();
    }

    private void destroyMissile() {
        if (missile != null) {
            missile.destroy();
            missile = null;
        }
    }
}
