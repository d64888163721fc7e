/*
 * Builds the game's battle entities: monsters, bosses, pets, the hero and its clones, bullets and
 * missiles, dropped items, labels and one-shot effects. Each factory takes pooled components from
 * the world, fills them from the profile tables and the stat resolvers it fetches through
 * ServiceLocator, and pushes one or more behaviors from ActionPools onto a NodeStack. It then tags
 * the entity with group keys such as gp_top or gp_bullet. Several factories also store their
 * entity in static GameState slots (cardSlot1 to cardSlot7, cardSlot11 to cardSlot13) or under
 * GameBindings.atlas keys, and later factories read them back. createHeroCursor and
 * createSmallDragon, for example, take whatever cardSlot1 holds when they are called. Many smaller
 * factories start from createSprite or createSkeletonDecoration and add components on top.
 */
package app.assets;

import app.data.sprite.SpriteAtlas;
import b.engine.core.behavior.HeroControlBehavior;
import app.components.AnimationComponent;
import app.components.AnimationConfig;
import app.components.ArmorComponent;
import app.components.Blink;
import app.components.BoundsComponent;
import app.components.ChildrenComponent;
import app.components.EffectComponent;
import app.components.EffectList;
import app.components.FloatTriple;
import app.components.HealthComponent;
import app.components.KeyedComponentMap;
import app.components.LabelComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.PairComponent;
import app.components.PositionComponent;
import app.components.RenderConfigComponent;
import app.components.TrackingComponent;
import app.components.Wander;
import app.util.RandomUtil;
import app.util.StringUtils;
import game.battle.skill.ArcMoveSkill;
import game.battle.skill.ActionPools;
import game.battle.skill.MagicBoxBehavior;
import game.battle.skill.BossBehavior;
import game.battle.skill.ApproachBehavior;
import game.battle.skill.BossMeleeAction;
import b.game.client.app.component.AutoRemoveComponent;
import game.state.ActionState;
import game.state.ActorFlags;
import game.state.BuffList;
import game.state.HeroState;
import game.state.MoveState;
import game.state.RenderState;
import b.game.client.app.component.TargetableComponent;
import game.state.ValueState;
import app.data.table.ArtifactTable3;
import app.data.table.BuffTable;
import app.data.table.BulletTable;
import app.data.table.HeroSkills;
import app.data.table.DropPackageTable;
import app.data.table.EffectConfigs;
import app.data.table.ForgeConfigs;
import app.data.table.PetTable;
import app.data.table.ArtifactTable2;
import app.data.table.MonsterTable;
import app.data.table.PetTable2;
import app.data.table.ShopTable;
import app.data.table.AvatarTable;
import app.data.table.SpriteTable;
import app.data.table.TowerConfigs;
import app.data.table.UnitTable;
import app.data.table.LevelUpTable;
import b.game.client.app.effect.AwakenEffect;
import game.skill.effect.EffectFactory;
import app.game.state.GameSession;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.EpicArtifactStateResolver;
import app.artifact.GemPowerManager;
import app.artifact.HeroStateResolver;
import app.artifact.PetAbilityCalculator;
import app.artifact.PetTeamStats;
import app.artifact.SuperOrbResolver;
import game.skill.GameUtil;
import game.skill.SpellEffects2;
import di.ServiceLocator;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Only static factories and two static fields, so the state shared between calls lives in these
 * fields, in GameState and in GameBindings.
 */
public class EntityFactory {
    /**
     * Half-scale skeleton data for the running clones. createRunningClone fills it on its first
     * call and reuses it for all later clones; being static, it outlives any single world.
     */
    public static com.esotericsoftware.spine.AnimationStateData cloneSkeletonData;
    /**
     * A single layout that createFloatingText reuses to measure text; each call overwrites the
     * previous measurement.
     */
    public static final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Builds a static decoration sprite. Its position is stored with parent as owner, and its size
     * comes from the arguments or, when either one is -1, from the sprite. It is tagged gp_deco
     * and returned.
     */
    public static ecs.Entity createDecoration(ecs.Stage2 world, SpriteAtlas.Sprite2 sprite, ecs.Entity parent, float x, float y, int width, int height) {
        ecs.Entity entity = world.a();
        entity.a(world.a(OffsetComponent.class));
        RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
        // A single -1 is enough to fall back: (80, -1) takes both width and height from the
        // sprite, discarding the given 80.
        boolean useTextureSize = width == -1 || height == -1;
        if (!useTextureSize) {
            renderConfigComponent.width = width;
            renderConfigComponent.height = height;
        }
        else {
            renderConfigComponent.width = sprite.width;
            renderConfigComponent.height = sprite.height;
        }
        // Checked after the fallback, so a sprite whose own width or height is -1 switches the
        // render to region size.
        if (renderConfigComponent.width == -1 || renderConfigComponent.height == -1) renderConfigComponent.useRegionSize = true;
        renderConfigComponent.name = sprite.spriteName;
        renderConfigComponent.scaleY = sprite.alpha;
        renderConfigComponent.layer = RenderConfigComponent.RenderLayer.DECORATOR;
        renderConfigComponent.additive = sprite.additive;
        // The origin is the centre of the chosen size, so rotation and scaling pivot around the
        // middle.
        renderConfigComponent.originX = renderConfigComponent.width / 2;
        renderConfigComponent.originY = renderConfigComponent.height / 2;

        entity.a(renderConfigComponent);
        entity.a(world.a(AnimationComponent.class));
        // The rotation component is added only for a non-zero sprite rotation, with the angle
        // stored in z.
        if (sprite.rotation != 0.0F) {
            FloatTriple floatTriple = world.a(FloatTriple.class);
            floatTriple.z = sprite.rotation;
            entity.a(floatTriple);
        }
        PositionComponent positionComponent = world.a(PositionComponent.class);

        positionComponent.x = x;
        positionComponent.y = y;
        positionComponent.owner = parent;
        entity.a(positionComponent);
        // Shining sprites get an extra animation config: 4 stacked copies at twice the scale,
        // started unpaused.
        if (sprite.shine) {
            AnimationConfig animationConfig = world.a(AnimationConfig.class);
            animationConfig.stackCount = 4;
            animationConfig.scale = 2.0F;
            animationConfig.paused = false;
            // A max speed this large leaves the shine animation uncapped.
            animationConfig.maxSpeed = 1E5f;
            entity.a(animationConfig);
        }
        world.c(ecs.managers.GroupSet.class)
             .a(entity, "gp_deco");
        entity.a();
        return entity;
    }

    /**
     * Spawns the oxhead companion that createMonster adds for monster id 33. It is placed on the
     * normalized lane at x and marches to x 180 with the "oxhead" skeleton. Its health, unlike
     * createMonster's, has both current and max hp cut by monsterHpDecrease.
     */
    public static ecs.Entity createOxhead(ecs.Stage2 world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterSpawnInfo stats, int line) {
        AvatarTable.AvatarInfo spriteInfo = ServiceLocator.instance().getInstance(PlayerProfile.class).resources.getAvatar(monster.resId);

        // The lane is normalized before use; every lane-based choice below works from lineI, not
        // from the raw line.
        int lineI = GameUtil.normalizeLine(line);
        ecs.Entity entity = world.a();
        // The entity's centre sits half an avatar height above the lane baseline, so its feet rest
        // on the line.
        float y = GameUtil.lineY(lineI) + spriteInfo.height / 2.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) spriteInfo.width;
        renderState.height = (int) spriteInfo.height;
        renderState.skeletonName = "oxhead";
        renderState.programName = "move";
        renderState.loop = true;
        // Any lane other than 1 or 2 draws on the bottom monster layer.
        if (lineI == 1)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_TOP_MONSTER;
        else if (lineI == 2)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_MIDDLE_MONSTER;
        else {
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_BOTTOM_MONSTER;
        }
        renderState.flipX = true;
        entity.a(renderState);

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        // The reach of attached children scales with size: a height of 120 gives 60 + 30 = 90.
        childrenComponent.range = renderState.height / 2.0F + 30.0F;
        entity.a(childrenComponent);

        HealthComponent healthComponent = world.a(HealthComponent.class);
        // Both current and max hp take the artifact reduction: hpValue 1000 with monsterHpDecrease
        // 0.2 gives 800 for each.
        healthComponent.currentHp = healthComponent.maxHp = stats.hpValue * (1.0F - ServiceLocator.instance()
                                                                   .getInstance(ArtifactStateResolver.class).monsterHpDecrease);
        entity.a(healthComponent);
        Blink blinkComponent = world.a(Blink.class);
        // The bar values start equal to the reduced hp, so the bar begins full.
        blinkComponent.elapsed = blinkComponent.duration = healthComponent.currentHp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = renderState.height / 2.0F + 10.0F;
        blinkComponent.interval = 80;
        blinkComponent.phase = -1;
        blinkComponent.count = 1;
        blinkComponent.offsetX = 4f;
        entity.a(blinkComponent);
        HeroState heroState = world.a(HeroState.class);
        heroState.group = lineI;
        heroState.spriteType = stats.level;
        heroState.isEnemy = true;
        heroState.idleAnimation = monster.idleAnim;

        // refreshMonsterDamage is called after setMonster, so it runs with these spawn stats
        // already in place.
        heroState.setMonster(stats);
        heroState.refreshMonsterDamage();

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createMarchSystem(180.0F));

        entity.a(nodeStack);
        // Only lanes 1 to 3 get a lane group; any other lineI gets only gp_alien below.
        switch (lineI) {
            case 1:
                GameBindings.layerSet.a(entity, "gp_top");
                break;
            case 2:
                GameBindings.layerSet.a(entity, "gp_middle");
                break;
            case 3:
                GameBindings.layerSet.a(entity, "gp_bottom");
                break;
            default:
                break;
        }

        GameBindings.layerSet.a(entity, "gp_alien");
        entity.a();
        return entity;
    }


    /**
     * Rolls the drop packages for the given line and spawns every dropped item at (x, y). When the
     * profile has no package list for that line, nothing is spawned. The item entity built here
     * matches createDropItem with left false, except that gem attributes are rolled with
     * RandomUtil and item 3025 never gets a random attribute.
     */
    public static void spawnDrops(ecs.Stage2 world, float x, float y, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        // Entries are looked up per line; null means this line drops nothing at all.
        Array<DropPackageTable.DropPackageEntry> packageEntries = playerProfile.bombPackages.getEntries(line);
        if (packageEntries == null) return;
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        for (int i = 0; i < packageEntries.size; ++i) {
            DropPackageTable.DropPackageEntry entry = packageEntries.get(i);
            SpriteTable.SpriteInfo spriteInfo = playerProfile.items.getById(entry.itemId);
            // prob is an expected count, not a single chance. For item 1001 it grows with the
            // enemy money bonus: prob 1.5 with moneyBonus 0.2 gives 1.8.
            float maxNum = entry.prob * (spriteInfo.id == 1001 ? battleState.enemyStats.moneyBonus + 1f : 1f);

            // Item 1007 is scaled further only when coinBombRate is positive: prob 1 with
            // coinBombRate 0.5 and a combo money bonus of 0.1 gives 1.6.
            if (spriteInfo.id == 1007 && battleState.dropStats.coinBombRate > 0) {
                maxNum *= battleState.dropStats.coinBombRate + 1.0F + battleState.comboStats.moneyBonus;
            }

            // each remaining unit of the count is one chance to drop
            for (; maxNum > 0; maxNum -= 1.0F) {
                // Each pass rolls the current remainder as its chance. A count of 2.3 makes three
                // rolls, at 2.3, 1.3 and 0.3, and the loop stops once the remainder is zero or
                // below.
                if (RandomUtil.randomBooleanChance(maxNum)) {

                    ecs.Entity entity = world.a();
                    OffsetComponent offsetComponent = world.a(OffsetComponent.class);
                    offsetComponent.offsetX = x;
                    offsetComponent.offsetY = y;
                    entity.a(offsetComponent);

                    RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
                    renderConfigComponent.name = spriteInfo.spriteName;
                    renderConfigComponent.width = spriteInfo.width;
                    renderConfigComponent.height = spriteInfo.height;
                    renderConfigComponent.align = 34;
                    renderConfigComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
                    renderConfigComponent.originX = renderConfigComponent.width / 2;
                    renderConfigComponent.originY = renderConfigComponent.height / 2;
                    entity.a(renderConfigComponent);

                    BoundsComponent boundsComponent = world.a(BoundsComponent.class);
                    boundsComponent.width = renderConfigComponent.width;
                    boundsComponent.height = renderConfigComponent.height;
                    entity.a(boundsComponent);

                    entity.a(world.a(AnimationComponent.class));
                    entity.a(world.a(FloatTriple.class));

                    // The drop remembers which item it is through the action state's target.
                    ActionState dropItemComponent = world.a(ActionState.class);
                    dropItemComponent.target = spriteInfo;
                    entity.a(dropItemComponent);

                    NodeStack nodeStack = world.a(NodeStack.class);
                    // The drop bounces without the left flag; createDropItem lets the caller
                    // choose the direction.
                    nodeStack.push(ActionPools.createBouncer(spriteInfo, false));
                    entity.a(nodeStack);

                    // Items of type 3 carry a pair component whose count holds the id of an extra
                    // forge attribute, or 0 when none was rolled.
                    if (spriteInfo.itemType == 3) {
                        PairComponent pairComponent = world.a(PairComponent.class);
                        entity.a(pairComponent);
                        String str = GameUtil.translate(spriteInfo.name);
                        // A point2 of 0 means the attribute is rolled: with chance
                        // extraGemAttrProb a random forge config is picked and its name is
                        // appended through the tip_gem_extra_attr_name format. Item 3025 skips the
                        // roll and keeps count 0.
                        if (spriteInfo.point2 == 0.0F) {
                            if (spriteInfo.id != 3025
                                    && RandomUtil.randomBooleanChance(playerProfile.gameConfig.extraGemAttrProb)) {
                                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.pickRandom();
                                str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                                pairComponent.count = forgeConfig.id;
                            }
                            else {
                                pairComponent.count = 0;
                            }
                        }
                        else {
                            // A non-zero point2 names a fixed attribute id. If no config has that
                            // id, the name stays plain and count is not set here.
                            ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.getById((int) spriteInfo.point2);
                            if (forgeConfig != null) {
                                pairComponent.count = forgeConfig.id;
                                str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                            }
                        }
                        // The label colour comes from the gemNames entry for point1, or white when
                        // there is none; an empty translated name gets no label.
                        if (!StringUtils.isEmpty(str)) {
                            ArtifactTable3.ArtifactEntry gemName = playerProfile.gemNames.getEntry((int) spriteInfo.point1);
                            GameUtil.attachLabel(world, entity, str, gemName == null ? Color.WHITE : gemName.color);
                        }
                    }
                    else if (spriteInfo.itemType == 4) {
                        String str = GameUtil.translate(spriteInfo.name);
                        if (!StringUtils.isEmpty(str)) {
                            GameUtil.attachLabel(world, entity, str, Color.WHITE);
                        }
                    }

                    // Tagged gp_dropable and finalised only inside the successful roll, so a
                    // failed roll leaves no entity behind.
                    GameBindings.layerSet.a(entity, "gp_dropable");
                    entity.a();
                }
            }
        }
    }

    /**
     * Creates a 100 by 100 collectible for item id at (x, y) that follows an ArcMoveSkill. Its
     * pair component records 102 as index and the item info as secondary, and its bounds are type
     * 2 at the same size. Gems roll or look up an extra attribute as in createDropItem, but here
     * the label is white whatever the gem's point1.
     */
    public static ecs.Entity createPickupItem(ecs.Stage2 world, float x, float y, int id)
    {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        SpriteTable.SpriteInfo spriteInfo = playerProfile.items.getById(id);
        world.a();
        // Align 34 matches the value the other sprite factories in this class pass.
        ecs.Entity entity = createSprite(world, x, y, spriteInfo.spriteName, 100, 100, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.obtain(ArcMoveSkill.class));
        entity.a(nodeStack);

        PairComponent pairComponent = world.a(PairComponent.class);
        pairComponent.index = 102;
        pairComponent.secondary = spriteInfo;
        entity.a(pairComponent);
        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = 100f;
        boundsComponent.height = 100f;
        boundsComponent.type = 2;
        entity.a(boundsComponent);
        if (spriteInfo.itemType == 3)
        {
            String str = GameUtil.translate(spriteInfo.name);
            // Unlike spawnDrops, there is no exception for item 3025, and the roll uses
            // MathUtils.randomBoolean, which passes when a random float in [0, 1) is below the
            // probability.
            if (spriteInfo.point2 == 0f) {
                if (MathUtils.randomBoolean(playerProfile.gameConfig.extraGemAttrProb)) {
                    ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.pickRandom();
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                    pairComponent.count = forgeConfig.id;
                } else {
                    pairComponent.count = 0;
                }
            } else {
                // With an unknown attribute id, count keeps whatever the pooled component holds
                // and the label has no attribute text.
                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.getById((int) spriteInfo.point2);
                if (forgeConfig != null) {
                    pairComponent.count = forgeConfig.id;
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                }
            }

            if (StringUtils.isEmpty(str) == false) {
                GameUtil.attachLabel(world, entity, str, Color.WHITE);
            }
        }

        entity.a();
        return entity;
    }

    /**
     * A runner that charges in at y to just past the defenders' front line and casts attack skill
     * lineIndex there (DashSkill.targetIndex). It uses
     * skeleton 149, drawn flipped at 1.3× scale.
     */
    public static ecs.Entity createFastRunner(ecs.Stage2 world, float x, float y, int lineIndex)
    {
        AvatarTable.AvatarInfo skillSprite = ServiceLocator.instance().getInstance(PlayerProfile.class).resources.getAvatar(149);
        // The runner starts as a plain skeleton decoration playing "move", sized from avatar 149,
        // before its dash behavior is added.
        ecs.Entity entity = createSkeletonDecoration(world, x, y, skillSprite.skeleton, "move", skillSprite.width, skillSprite.height);

        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.flipX = true;
        renderState.scale = 1.3F;
        NodeStack nodeStack = world.a(NodeStack.class);
        // Dashes in and pushes the hit defenders by -850, without needing a target (false). The
        // slow runner pushes by -500 and needs a target (true).
        nodeStack.push(ActionPools.createDashSkill(GameConfig2.frontLineX + 60.0F, -850, lineIndex, false));
        entity.a(nodeStack);

        // Unlike most factories, no finalising call follows here; createSkeletonDecoration has
        // already made it.
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Shows desc in font and colour at (x, y) as a moving text entity tagged gp_miss. An empty
     * desc yields null with no entity created, so callers have to handle a null result.
     */
    public static final ecs.Entity createFloatingText(ecs.Stage2 world, float x, float y, float startY, String desc, BitmapFont font, Color color)
    {
        if(StringUtils.isEmpty(desc))
        {
            return null;
        }
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        // Measures the text with the shared layout; the result is overwritten by the next call.
        glyphLayout.setText(font, desc);
        float width = glyphLayout.width;

        // startY goes into the first speed slot and the second is zeroed, so the text moves only
        // along that first axis.
        FloatTriple speed = world.a(FloatTriple.class);
        speed.x = startY;
        speed.y = 0;
        entity.a(speed);
        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        // The armor slot is set to 100 here, the same slot that createConfiguredEffect and
        // createLabel fill with a duration.
        armorComponent.armor = 100f;
        entity.a(armorComponent);
        LabelComponent labelComponent = world.a(LabelComponent.class);
        labelComponent.font = font;
        labelComponent.tint.set(color);
        labelComponent.text = desc;
        // A fade time (outlineWidth) of -1 leaves the lifetime to the armor component.
        labelComponent.outlineWidth = -1f;

        entity.a(labelComponent);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_miss");
        return entity;
    }

    /**
     * Fires a "bullet_nana" sprite toward a random entity from the bubble layer. With no bubbles
     * there is no target, so it returns null before anything is created.
     */
    public static ecs.Entity createNanaBullet(ecs.Stage2 world, float x, float y) {

        if (GameBindings.bubbleLayer.size() == 0) return null;
        ecs.Entity cloud = GameUtil.randomOf(GameBindings.bubbleLayer);
        ecs.Entity entity = createSprite(world, x, y, "bullet_nana", 64, 64, 34);

        Wander wander = world.a(Wander.class);
        // Picks the bubble as the wander goal with the value 1.5, the same call shape that
        // createSmallDragon and the missiles use.
        wander.moveTo(cloud, 1.5f);
        entity.a(wander);
        entity.a(world.a(FloatTriple.class));
        MoveState moveState = world.a(MoveState.class);
        // The move state starts in phase 5 at 0.1 of a 0.2 total, so it begins halfway through its
        // timing.
        moveState.phase = 5;
        moveState.totalTime = 0.2f;
        moveState.elapsed = 0.1f;

        entity.a(moveState);
        entity.a(world.a(ValueState.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        // The seek action gets the fixed line value 5, not a lane from the caller.
        nodeStack.push(ActionPools.createSeekTargetAction(5));
        entity.a(nodeStack);

        GameBindings.layerSet.a(entity, "gp_miss");
        return entity;
    }

    /**
     * A normal monster spawned with type 0 and wrapped in a stealth effect of 0.8. Because stats
     * is passed in, createMonster uses it as given, while spriteType is 0 rather than stats.level.
     */
    public static ecs.Entity createShadowMonster(ecs.Stage2 world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterSpawnInfo stats, int line) {
        ecs.Entity entity = EntityFactory.createMonster(world, x, monster, stats, 0, line);

        GameUtil.addEffect(world, entity, EffectFactory.createStealth(0.8f));

        return entity;
    }

    /**
     * A background skeleton that periodically strikes along a lane. The skeleton shaderName is
     * drawn idle and non-looping on the BACKGROUND layer, and programName goes only to the strike
     * action, with the fixed values 0.3 and 200 beside the caller's speed, direction and depth.
     */
    public static ecs.Entity createBackgroundRunner(ecs.Stage2 world, float x, float width, float height,
                           String shaderName, String programName, int line, float speedFactor,
                           long time, boolean left, int depth) {

        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        // Centred half its height above the lane line, as the monsters are.
        offsetComponent.offsetY = GameUtil.lineY(line) + height / 2.0F;
        entity.a(offsetComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createPeriodicStrike(time,
                programName, 0.3f, 200.0f,
                line, speedFactor, left, depth));
        entity.a(nodeStack);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = width;
        renderState.height = height;
        renderState.skeletonName = shaderName;
        renderState.programName = "idle";
        renderState.loop = false;
        renderState.layer = RenderState.RenderLayer.BACKGROUND;
        entity.a(renderState);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Same as the fast runner, but with skeleton 132, 1.5× scale, push -500 and the last charge
     * flag set to true.
     */
    public static ecs.Entity createSlowRunner(ecs.Stage2 world, float x, float y, int line)
    {
        AvatarTable.AvatarInfo skillSprite = ServiceLocator.instance().getInstance(PlayerProfile.class).resources.getAvatar(132);
        ecs.Entity entity = createSkeletonDecoration(world, x, y, skillSprite.skeleton, "move", skillSprite.width, skillSprite.height);

        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.flipX = true;
        renderState.scale = 1.5F;
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createDashSkill(GameConfig2.frontLineX + 60.0F, -500, line, true));
        entity.a(nodeStack);

        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * A particle effect (effect file, image folder p4), looping when left is set. It returns nothing.
     */
    public static void createAnimationEffect(ecs.Stage2 world, float x, float y, String shaderName, String p4, boolean left) {
        // No reference to the entity is kept or returned, so the effect cannot be reached again
        // through this call.
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        EffectComponent effectComponent = world.a(EffectComponent.class);
        effectComponent.effectName = shaderName;
        effectComponent.effectPath = p4;
        effectComponent.looping = left;
        entity.a(effectComponent);


        entity.a();
    }

    /**
     * A big snowball that strikes from (x, y) down and to the left against the defender layer. For
     * example, from (500, 300) it ends at (300, 150) after 0.4 seconds, carrying the damage value
     * time.
     */
    public static ecs.Entity createBigSnowball(ecs.Stage2 world, float x, float y, long time) {
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);


        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = "snowball_big";
        renderComponent.width = 130;
        renderComponent.height = 125;
        // The origin is the centre of the 130 by 125 image, so any rotation turns it around its
        // middle.
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createStrikeSkill(
                x, y,
                x - 200.0f, y - 150.0f,
                0.4f, time,
                GameBindings.defenderLayer));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        entity.a();
        return entity;
    }


    /**
     * A small pink skeleton that explodes through createExplodeSkill with the caller's w, time and
     * layer. It is drawn idle on the BACKGROUND layer and tagged both gp_miss and gp_parkas.
     */
    public static ecs.Entity createPinkFloater(ecs.Stage2 world, float x, float y,
                           float w, long time, int layer) {
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 54.0F;
        renderState.height = 51.0F;
        renderState.skeletonName = "pink_small";
        renderState.programName = "idle";
        renderState.loop = false;
        renderState.layer = RenderState.RenderLayer.BACKGROUND;
        entity.a(renderState);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createExplodeSkill(w, time, layer));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_miss");
        GameBindings.layerSet.a(entity, "gp_parkas");
        entity.a();
        return entity;
    }

    /**
     * A homing missile drawn from the bullet info's sprite and size. It spins at rotVelocity,
     * wanders toward player at the bullet's velocity, and records the bullet and start time so its
     * seek action on the given line can use them.
     */
    public static ecs.Entity createHomingMissile(ecs.Stage2 world, BulletTable.BulletInfo monsterEntity,
                          float x, float y, long time, ecs.Entity player, int line) {

        ecs.Entity entity = createSprite(world, x, y, monsterEntity.spriteName,
                monsterEntity.width, monsterEntity.height, 34);
        FloatTriple speed = world.a(FloatTriple.class);
        // Only the z slot is set, so the spin has no linear speed of its own.
        speed.z = monsterEntity.rotVelocity;
        entity.a(speed);

        // The speed is set before moveTo, which is given the short value 0.1 here.
        Wander wander = world.a(Wander.class);
        wander.speed = monsterEntity.velocity;
        wander.moveTo(player, 0.1f);
        entity.a(wander);

        StateRecord missileMover = world.a(StateRecord.class);
        missileMover.asset = monsterEntity;
        missileMover.startTime = time;
        entity.a(missileMover);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createSeekTargetAction(line));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_missile");

        return entity;
    }

    /**
     * Spawns a falling magic box carrying buff at x 0 and MagicBoxBehavior.startY. The charge glow
     * is drawn on ACTORS_3, and a box decoration child is drawn on ACTORS_2. The child is stored
     * in the entity's keyed map under its sprite, and the entity is tagged gp_bubble and gp_miss.
     */
    public static ecs.Entity createBubble(ecs.Stage2 world, BuffTable.Buff buff) {
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = 0.0F;
        offsetComponent.offsetY = MagicBoxBehavior.startY;
        entity.a(offsetComponent);
        // The fall speed MagicBoxBehavior raises and clears when the box lands.
        entity.a(world.a(FloatTriple.class));

        RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
        renderConfigComponent.height = 80;
        renderConfigComponent.width = 80;
        renderConfigComponent.align = 34;
        renderConfigComponent.layer = RenderConfigComponent.RenderLayer.ACTORS_3;
        renderConfigComponent.name = "fx_charge5";
        entity.a(renderConfigComponent);

        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.type = 2;
        // Square bounds taken from the render width: 80 by 80.
        boundsComponent.width = boundsComponent.height = renderConfigComponent.width;
        entity.a(boundsComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        MagicBoxBehavior bubbleAttack = ActionPools.obtain(MagicBoxBehavior.class);
        // The behavior gets the buff before it is pushed, so it runs with its payload in place.
        bubbleAttack.bubble = buff;
        nodeStack.push(bubbleAttack);

        entity.a(nodeStack);

        KeyedComponentMap parentkeyed =
                world.a(KeyedComponentMap.class);
        SpriteAtlas.Sprite2 sprite = ServiceLocator.instance()
                                                   .getInstance(PlayerProfile.class).decorators.findFrame(buff.ad ?  "magic_box2_normal" : "magic_box_normal");
        // The child takes the parent's 80 by 80 size at offset (0, 0), with the bubble as its
        // position owner.
        ecs.Entity child = createDecoration(world, sprite, entity, 0.0F, 0.0F, renderConfigComponent.width, renderConfigComponent.height);
        Components.SpriteLookup.a(child).layer = RenderConfigComponent.RenderLayer.ACTORS_2;
        parentkeyed.put(sprite, child);

        entity.a(parentkeyed);
        GameBindings.layerSet.a(entity, "gp_bubble");
        GameBindings.layerSet.a(entity, "gp_miss");
        entity.a();
        return entity;
    }

    /**
     * Spawns a defender pet at x on a lane at the card level cardLev. Its hp combines the level's
     * base hp with pet ability, dragon orb, gem, purchase, artifact and hit-timer bonuses, plus
     * the team's hp scaled by the gem bonus. Lanes 1 to 3 store the pet in cardSlot11 to
     * cardSlot13, and the skeleton is set up after the components are in place.
     */
    public static ecs.Entity createPet(ecs.Stage2 world, float x, PetTable2.PetInfo petInfo, int cardLev, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        int levelIndex = cardLev - 1;
        // The skeleton and setPet below both use the clamped index.
        PetTable2.PetLevel level = petInfo.levels.get(Math.max(0, levelIndex));
        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(level.resId);

        PetAbilityCalculator petAbilityCalculator = ServiceLocator.instance()
                                                                  .getInstance(PetAbilityCalculator.class);
        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                      .getInstance(ArtifactStateResolver.class);

        GemPowerManager gemPowerManager = ServiceLocator.instance()
                                                   .getInstance(GemPowerManager.class);
        // The ability, team group and gem state are all keyed by petId, so pets sharing an id
        // share these bonuses.
        PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.getAbilityPlus(petInfo.petId);

        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        PetTeamStats.PetTeamGroup petTeamGroup = ServiceLocator.instance().getInstance(PetTeamStats.class).getGroup(petInfo.petId);
        SuperOrbResolver superOrbResolver = ServiceLocator.instance().getInstance(SuperOrbResolver.class);
        GemPowerManager.GemPowerState gemPower = gemPowerManager.getState(petInfo.petId);

        // The purchase bonus adds a flat 1.0 to the hp multiplier, or nothing.
        float flag = playerProfile.playerData.iapBonus ? 1.0F : 0f;

        ecs.Entity entity = world.a();

        float worldy = GameUtil.lineY(line) + spriteInfo.height / 2.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = worldy;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) spriteInfo.width;
        renderState.height = (int) spriteInfo.height;
        renderState.skeletonName = spriteInfo.skeleton;
        renderState.programName = "move";
        // The move animation loops only for pets flagged postAttack.
        renderState.loop = petInfo.postAttack;
        if (line == 1)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_TOP_DEFENDER;
        else if (line == 2)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_MIDDLE_DEFENDER;
        else
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_BOTTOM_DEFENDER;
        entity.a(renderState);
        entity.a(world.a(TargetableComponent.class));

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.range = renderState.height / 2.0F + 10.0F;
        entity.a(childrenComponent);
        entity.a(world.a(KeyedComponentMap.class));
        NodeStack nodeStack = world.a(NodeStack.class);
        // Pet 5 stops at the middle of the field; every other pet walks up to the front
        // line.
        nodeStack.push(ActionPools.createMarchSystem(petInfo.petId == 5 ? GameConfig2.middleX : GameConfig2.frontLineX));
        entity.a(nodeStack);
        HeroState heroState = world.a(HeroState.class);
        heroState.setPet(level);
        heroState.group = line;
        heroState.idleAnimation = "idle";
        // refreshPetStats runs after setPet, so it works from the chosen level.
        heroState.refreshPetStats();

        entity.a(heroState);
        HealthComponent health = world.a(HealthComponent.class);
        // A missing team group adds no team hp rather than failing.
        float defense = petTeamGroup == null ? 0 : petTeamGroup.hpTotal;
        // For example, baseHp 100, ability hp 0.2, purchase flag 1, all other bonuses 0 and team
        // hp 50 give 100 × 2.2 + 50 × 1 = 270.
        health.currentHp = health.maxHp = level.baseHp * (petAbility.hp + 1.0F + superOrbResolver.dragonHp + gemPower.hp
                + flag + artifactStateResolver.petHpAdded + battleState.hitTimer) + defense * (gemPower.hp + 1.0F);

        entity.a(health);

        // Lanes outside 1 to 3 leave every pet slot untouched.
        switch (line) {
            case 1:
                GameState.cardSlot11 = entity;
                break;
            case 2:
                GameState.cardSlot12 = entity;
                break;
            case 3:
                GameState.cardSlot13 = entity;
                break;
        }
        GameBindings.layerSet.a(entity, "gp_defender");
        ServiceLocator.instance().getInstance(HeroRepository.class).setupSkeleton(world, entity);
        // Above card level 120 the high-level look is turned on. This reads renderState.animation,
        // so it stays after setupSkeleton, which gets the entity carrying this render state.
        GameUtil.setHighLevel(renderState.animation, cardLev > 120);
        // Pet 12 starts with a golden shield effect.
        if (petInfo.petId == 12) {
            GameUtil.addEffect(world, entity, EffectFactory.createGoldenShield(0.8f, 0.5f));
        }
        entity.a();
        return entity;
    }

    /**
     * A half-size running copy of pet 9 at its first level that crosses the lane at speed
     * lineOffset and explodes near teammateEntities. All clones share cloneSkeletonData, and each
     * gets its own Skeleton and animation state.
     */
    public static ecs.Entity createRunningClone(ecs.Stage2 world, float x, int line, long time, int lineOffset, ecs.utils.EntityArray<ecs.Entity> teammateEntities, boolean libe) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);
        PetTable2.PetInfo petInfo = playerProfile.pets.getPet(9);
        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(petInfo.levels.get(0).resId);
        ecs.Entity entity = world.a();

        // The copy sits only a sixth of the avatar height above the line, since it is drawn at
        // half size.
        float y = GameUtil.lineY(line) + spriteInfo.height / 6.0F;

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) (spriteInfo.width * 0.5f);
        renderState.height = (int) (spriteInfo.height * 0.5f);
        renderState.skeletonName = spriteInfo.skeleton;
        renderState.programName = "move";
        renderState.layer = RenderState.RenderLayer.BACKGROUND;
        renderState.scale = 0.5f;
        // A negative offset means it moves the other way, so the sprite is mirrored.
        renderState.flipX = lineOffset < 0;
        renderState.loop = false;
        entity.a(renderState);

        // the half-size skeleton data is loaded once and shared by all clones
        if (cloneSkeletonData == null) {
            cloneSkeletonData = ServiceLocator.instance()
                                      .getInstance(HeroRepository.class)
                                      .loadSkeleton(spriteInfo.skeleton, 0.5f);
        }
        // A fresh Skeleton per clone, since a skeleton's pose is per instance, while the
        // SkeletonData behind it is shared.
        renderState.animation = new com.esotericsoftware.spine.Skeleton(cloneSkeletonData.getSkeletonData());
        renderState.animationState.setData(cloneSkeletonData);
        renderState.animationState.setEntity(entity);
        // Starts the "move" animation on track 0 straight away, without waiting for setupSkeleton.
        renderState.playAnimation(0, renderState.programName, true);

        FloatTriple speed = world.a(FloatTriple.class);
        speed.x = lineOffset;
        speed.y = 0;

        entity.a(speed);
        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        // The armor slot gets the time needed to cross 1.5 screens: a width of 1280 with offset
        // -400 gives 1920 / 400 = 4.8. An offset of 0 makes this float division yield Infinity.
        armorComponent.armor = ScreenSize.width * 1.5f / Math.abs(lineOffset);
        entity.a(armorComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createProximityExplosion(time, teammateEntities, line, libe));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");
        entity.a();
        return entity;
    }

    /**
     * An invisible chain tracker: starting from (x, x1) it steps every 0.15 seconds
     * (ProgressSystem, message 39), hitting the given targets for time damage.
     */
    public static ecs.Entity createTracker(ecs.Stage2 world, float x, float x1, long time, int line, ecs.utils.EntityArray<ecs.Entity> teammateEntities) {
        ecs.Entity entity = world.a();
        TrackingComponent tracking = world.a(TrackingComponent.class);
        tracking.lifetime = 0.15f;
        tracking.startTime = time;
        tracking.count = 0;
        tracking.slotIndex = line;
        tracking.interval = x;
        tracking.radius = x1;
        tracking.filter = teammateEntities;
        tracking.groupIndex = 1;
        entity.a(tracking);
        entity.a();
        return entity;
    }

    /**
     * Uses the spawn stats' level as the monster type.
     */
    public static ecs.Entity createMonster(ecs.Stage2 world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterSpawnInfo stats, int line) {
        return createMonster(world, x, monster, stats, stats.level, line);
    }

    /**
     * Passes null stats, so the full version looks the spawn up by type.
     */
    public static ecs.Entity createMonster(ecs.Stage2 world, float x, MonsterTable.MonsterInfo monster, int type, int line) {
        return createMonster(world, x, monster, null, type, line);
    }

    public static ecs.Entity createMonster(ecs.Stage2 world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterSpawnInfo stats, int type, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        if (stats == null) {
            stats = monster.findSpawn(type);
        }


        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(monster.resId);
        ecs.Entity entity = world.a();


        boolean boss = line == 0;
        RenderState renderState = world.a(RenderState.class);
        // Table sizes win when both are positive, with a scale that fits the avatar into them.
        // Otherwise a boss is twice the avatar and a normal monster is the avatar's own size.
        if (monster.width > 0 && monster.height > 0) {
            renderState.width = monster.width;
            renderState.height = monster.height;
            renderState.scale = GameUtil.fitScale(monster.width, monster.height, spriteInfo.width, spriteInfo.height);
        } else
        if (boss) {
            renderState.width = spriteInfo.width * 2.0F;
            renderState.height = spriteInfo.height * 2.0F;
            renderState.scale = 2f;
        } else {
            renderState.width = (int) spriteInfo.width;
            renderState.height = (int) spriteInfo.height;
            renderState.scale = 1.0f;
        }
        renderState.skeletonName = spriteInfo.skeleton;
        renderState.programName = "move";
        renderState.loop = true;
        float y;
        switch (line) {
            case 1:
                GameBindings.layerSet.a(entity, "gp_top");
                renderState.layer = RenderState.RenderLayer.FIGHTLINE_TOP_MONSTER;
                y = GameUtil.lineY(line) + renderState.height / 2.0F;
                break;
            case 2:
                GameBindings.layerSet.a(entity, "gp_middle");
                renderState.layer = RenderState.RenderLayer.FIGHTLINE_MIDDLE_MONSTER;
                y = GameUtil.lineY(line) + renderState.height / 2.0F;
                break;
            case 3:
                GameBindings.layerSet.a(entity, "gp_bottom");
                renderState.layer = RenderState.RenderLayer.FIGHTLINE_BOTTOM_MONSTER;
                y = GameUtil.lineY(line) + renderState.height / 2.0F;
                break;
            default:
                GameBindings.layerSet.a(entity, "gp_top");
                GameBindings.layerSet.a(entity, "gp_middle");
                GameBindings.layerSet.a(entity, "gp_bottom");
                renderState.layer = RenderState.RenderLayer.BOSS;
                y = 200.0F;
                break;
        }
        renderState.flipX = true;
        entity.a(renderState);


        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        // A monster 120 high gives its children a range of 60 + 30 = 90.
        childrenComponent.range = renderState.height / 2.0F + 30.0F;
        entity.a(childrenComponent);

        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.type = 2;
        boundsComponent.width = renderState.width;
        boundsComponent.height = renderState.height;
        entity.a(boundsComponent);

        HealthComponent healthComponent = world.a(HealthComponent.class);
        // Unlike createOxhead, max hp stays at the full value and only current hp is reduced:
        // hpValue 1000 with a decrease of 0.25 gives 1000 and 750.
        healthComponent.maxHp = stats.hpValue;
        healthComponent.currentHp = stats.hpValue * (1.0F - ServiceLocator.instance()
                                                                   .getInstance(ArtifactStateResolver.class).monsterHpDecrease);
        entity.a(healthComponent);
        Blink blinkComponent = world.a(Blink.class);
        // The bar runs from current hp against max hp, so a reduced monster starts with a partly
        // empty bar. Elite monsters get count 1, others 0.
        blinkComponent.duration = healthComponent.maxHp;
        blinkComponent.elapsed = healthComponent.currentHp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = renderState.height / 2.0F + 10.0F;
        blinkComponent.interval = 80;
        blinkComponent.phase = -1;
        blinkComponent.count = monster.elite ? 1 : 0;
        blinkComponent.offsetX = -2f;
        entity.a(blinkComponent);


        HeroState heroState = world.a(HeroState.class);
        heroState.group = line;
        heroState.spriteType = type;
        heroState.isEnemy = true;
        heroState.idleAnimation = monster.idleAnim;

        // Flag 32 is added to every monster built here, before any flag that depends on its
        // behavior.
        heroState.addFlag(32);
        // The stats go in before the behavior switch, because cases 5 and 6 read
        // heroState.monsterStats.
        heroState.setMonster(stats);
        heroState.refreshMonsterDamage();

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        // The behavior code picks the march target and extra flags. An unknown code leaves the
        // node stack empty.
        switch (monster.behavior) {
            case 1:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.frontLineX));
                break;

            case 2:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                break;
            case 7:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                heroState.addFlag(8);
                heroState.attackRange = 150.0f;
                break;
            case 8:

                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                heroState.addFlag(2);
                break;
            case 9:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                // Pushed after the march, so the charge attack is on top of the stack above it;
                // case 13's hover sits on top in the same way.
                nodeStack.push(ActionPools.createChargeAttack(GameConfig2.meleeX));
                break;
            case 3:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.middleX));
                break;
            case 4:
            case 12:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.meleeX));
                break;
            case 10:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.farX));
                break;
            case 11:
                heroState.addFlag(16);
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                break;
            case 5:
                // Teleporting monsters use the spawn count from the stats, an attack range of 300
                // and priority 1E06.
                nodeStack.push(ActionPools.teleport(heroState.monsterStats.spawnCount));
                heroState.addFlag(1);
                heroState.attackRange = 300.0f;
                heroState.priority = 1E06F;
                break;
            case 6:
                // Summoners use the monster's summon weight and the spawn bonus on their own lane,
                // with priority 1E07, above the teleporters.
                nodeStack.push(ActionPools.summon((float) monster.summonWeight, heroState.monsterStats.bonus, line));
                heroState.addFlag(4);
                heroState.priority = 1E07F;
                break;
            case 13:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                nodeStack.push(ActionPools.hover(230.0f));
                break;
            default:
                break;
        }
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_alien");
        entity.a();

        // Monster 33 also spawns an oxhead at the same x and lane; only the main monster is
        // returned.
        if (monster.id == 33) {
            EntityFactory.createOxhead(world, x, monster, stats, line);
        }
        return entity;
    }

    /**
     * A copy of the hero that fires a timed beam along a lane from heroX + 80. Its skeleton and
     * bullet come from the hero's level or, when battleState.mode is non-zero, from the shop dress
     * of that mode.
     */
    public static ecs.Entity createHeroClone(ecs.Stage2 world, int line, float decorNum, float speedFactor, float time) {

        ecs.Entity entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        // Hero level 180 is used while BitFlags.isCurrent(3) holds; in foreignLand the swordsman's
        // level replaces either value.
        int heroType = BitFlags.isCurrent(3) ? 180 : playerProfile.playerData.getHeroLevel();
        if (playerProfile.playerData.foreignLand) {
            heroType = playerProfile.playerData.swordsman.getLevel();
        }
        PetTable.PetLevel heroInfo = playerProfile.heroes.getLevel(heroType);
        AvatarTable.AvatarInfo spriteInfo;
        // The beam uses the hero level's bullet unless the dress provides its own bulletId.
        int lineOffset = heroInfo.bullet;
        if (battleState.mode == 0) {
            spriteInfo = playerProfile.resources.getAvatar(heroInfo.resId);
        }
        else {

            ShopTable.ShopItem shopItem = playerProfile.dresses.getItem(battleState.mode);
            spriteInfo = playerProfile.resources.getAvatar(shopItem.resId);
            lineOffset = shopItem.bulletId;
        }

        float y = GameUtil.lineY(line) + 66.0F;

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = GameConfig2.heroX + 80.0F;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = spriteInfo.skeleton;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);
        entity.a(world.a(KeyedComponentMap.class));

        // The clone's hit is the hero's base damage scaled by time.
        long duration = (long) (battleState.getBaseCost() * time);
        NodeStack nodeStack = world.a(NodeStack.class);
        // The beam targets only the enemies of this lane, and the false flag is set here where
        // createMirrorClone sets true.
        nodeStack.push(ActionPools.createTimedBeam(decorNum,
                speedFactor, duration, lineOffset, line, false, GameUtil.lineTargets(line)));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");

        GameBindings.layerSet.a(entity, "gp_clone");
        entity.a();
        return entity;
    }

    /**
     * A mirrored clone placed at frontLineX + 60 that beams toward the defenders with the avatar
     * heroId. layer is passed to the beam in the slot where createHeroClone passes a bullet id,
     * and time is used as given, with no scaling.
     */
    public static ecs.Entity createMirrorClone(ecs.Stage2 world, int line, int heroId, int layer, float decorNum, float speedFactor, long time) {
        ecs.Entity entity = world.a();

        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(heroId);


        float y = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = GameConfig2.frontLineX + 60.0F;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = spriteInfo.skeleton;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DECORATOR;

        renderState.flipX = true;
        entity.a(renderState);
        entity.a(world.a(KeyedComponentMap.class));
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createTimedBeam(decorNum,
                speedFactor, time, layer, line, true, GameBindings.defenderLayer));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");

        GameBindings.layerSet.a(entity, "gp_mir_clone");
        entity.a();
        return entity;
    }

    /**
     * Spawns the boss from unitInfo at bossX and y 200. Its size and hp come from the unit table,
     * with max hp full and current hp reduced. It joins all three lane groups plus gp_alien and
     * replaces whatever cardSlot2 held. Behavior code 100 turns it into a mirror hero on the
     * player's side instead of an enemy.
     */
    public static ecs.Entity createBoss(ecs.Stage2 world, UnitTable.UnitInfo unitInfo) {
        ecs.Entity entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                      .getInstance(ArtifactStateResolver.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = GameConfig2.bossX;
        offsetComponent.offsetY = 200.0F;
        entity.a(offsetComponent);

        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(unitInfo.resId);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = unitInfo.width;
        renderState.height = unitInfo.height;
        renderState.skeletonName = unitInfo.skelName;
        renderState.programName = "move";
        renderState.flipX = true;
        renderState.loop = true;
        renderState.scale = GameUtil.fitScale(renderState.width, renderState.height, spriteInfo.width, spriteInfo.height);
        renderState.layer = RenderState.RenderLayer.BOSS;
        entity.a(renderState);


        HealthComponent health = world.a(HealthComponent.class);
        health.maxHp = unitInfo.hp;
        health.currentHp = unitInfo.hp * (1.0F - artifactStateResolver.monsterHpDecrease);
        entity.a(health);
        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.range = renderState.height / 2.0F + 20.0F;
        entity.a(childrenComponent);
        BoundsComponent bounds = world.a(BoundsComponent.class);
        // Hit bounds are 1.5 times the drawn size: a 200 by 160 unit collides as 300 by 240.
        bounds.width = unitInfo.width * 1.5f;
        bounds.height = unitInfo.height * 1.5f;
        entity.a(bounds);


        HeroState heroState = world.a(HeroState.class);
        // Only level type 2 without the purchase bonus passes false to setCompanion; any other
        // case passes true.
        if (battleState.levelData.type == 2 && !playerProfile.playerData.iapBonus) {

            heroState.setCompanion(unitInfo, false);
        } else {
            heroState.setCompanion(unitInfo, true);
        }
        heroState.group = 0;
        heroState.isEnemy = true;

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        switch (unitInfo.behavior) {

            case 1:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.frontLineX));
                break;

            case 2:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                break;

            case 3:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.middleX));
                break;
            case 4:
                // Behavior 4 moves the boss into group 2 before it marches to melee range.
                heroState.group = 2;
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.meleeX));
                heroState.addFlag(1);
                break;
            case 5:
                // This reads monsterStats after setCompanion has run, since the switch follows it.
                nodeStack.push(ActionPools.teleport(heroState.monsterStats.spawnCount));
                heroState.addFlag(1);
                heroState.attackRange = 140.0f;
                heroState.priority = 1E06F;
                break;
            // Behavior 100 builds a mirror hero: it is not an enemy, sits in group 2, idles
            // without looping 60 units left of bossX, and gets its skeleton, flip and skin right
            // away.
            case 100:
                nodeStack.push(ActionPools.createCloneHeroSkill(playerProfile.mirrorHeroes.findByBossId(unitInfo.id)));
                heroState.addFlag(1);
                heroState.attackRange = 140.0f;
                heroState.priority = 1E07F;

                heroState.isEnemy = false;
                heroState.group = 2;
                renderState.loop = false;
                renderState.programName = "idle";
                offsetComponent.offsetX -= 60.0F;
                ServiceLocator.instance()
                              .getInstance(HeroRepository.class).setupSkeleton(world, entity);
                // Flipping and skinning use renderState.animation, so they come after
                // setupSkeleton.
                GameUtil.setFlipped(renderState.animation, true);
                GameUtil.applySkin(renderState.animation, false, false);
                break;

            case 7:

                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                heroState.addFlag(8);
                heroState.attackRange = 150.0f;
                break;

            case 8:

                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                heroState.addFlag(2);
                break;
            case 9:
                nodeStack.push(ActionPools.createMarchSystem(180.0f));
                nodeStack.push(ActionPools.createChargeAttack(GameConfig2.meleeX));
                break;
            case 10:
                nodeStack.push(ActionPools.createMarchSystem(GameConfig2.farX));
                break;
            default:
                break;
        }

        // The snowman boss also gets flag 1, whatever its behavior.
        if ("snowman_boss".equals(unitInfo.name)) {
            heroState.addFlag(1);
        }
        // Only unit 10 can be targeted as a TargetableComponent holder.
        if (unitInfo.id == 10) {
            entity.a(world.a(TargetableComponent.class));
        }

        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_top");
        GameBindings.layerSet.a(entity, "gp_middle");
        GameBindings.layerSet.a(entity, "gp_bottom");
        GameBindings.layerSet.a(entity, "gp_alien");
        GameState.cardSlot2 = entity;
        entity.a();
        return entity;
    }

    /**
     * A cursor that starts off screen at (-100, -100) and follows cardSlot1 with offsets 8 and
     * -50. The target is read once, when this is called.
     */
    public static ecs.Entity createHeroCursor(ecs.Stage2 world) {
        ecs.Entity entity = EntityFactory.createSprite(world, -100.0F, -100.0F, "hero_cursor", 104, 50, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createFollowTargetEffect(GameState.cardSlot1, 8.0F, -50.0F));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * Builds the player's hero on lane line from hero level id and stores it in cardSlot1. Its
     * skeleton comes from the hero level or from the dress of battleState.mode. After the entity
     * is finalised, the skills are applied, then the skeleton is set up and skinned.
     */
    public static ecs.Entity createHero(ecs.Stage2 world, int line, int id) {
        ecs.Entity entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        BattleState battleState = ServiceLocator.instance()
                                                .getInstance(BattleState.class);

        HeroStateResolver heroStatsState = ServiceLocator.instance()
                                                    .getInstance(HeroStateResolver.class);

        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                    .getInstance(ArtifactStateResolver.class);
        GemPowerManager gemPowerManager = ServiceLocator.instance()
                                                       .getInstance(GemPowerManager.class);
        SuperOrbResolver superOrbResolver = ServiceLocator.instance()
                                                          .getInstance(SuperOrbResolver.class);

        PetTable.PetLevel heroInfo = playerProfile.heroes.getLevel(id);
        float flag = playerProfile.playerData.iapBonus ? 1.0F : 0.0F;
        AvatarTable.AvatarInfo skeletonInfo;
        if (battleState.mode == 0) {
            skeletonInfo = playerProfile.resources.getAvatar(heroInfo.resId);
        } else {
            ShopTable.ShopItem shopItem = playerProfile.dresses.getItem(battleState.mode);
            skeletonInfo = playerProfile.resources.getAvatar(shopItem.resId);
        }
        float worldy = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = GameConfig2.heroX;
        offsetComponent.offsetY = worldy;
        entity.a(offsetComponent);
        Blink blinkComponent = world.a(Blink.class);
        blinkComponent.duration = 1.0f;
        blinkComponent.elapsed = 1.0f;
        blinkComponent.offsetY = 86.0F;
        blinkComponent.interval = 80;

        blinkComponent.offsetX = 0.0F;
        entity.a(blinkComponent);

        ActorFlags heroComponent = world.a(ActorFlags.class);
        // The lane and level data live on ActorFlags; the health below reads base.hp from here.
        heroComponent.lane = line;
        heroComponent.base = heroInfo;
        entity.a(heroComponent);


        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = 98.0F;
        boundsComponent.height = 133.0F;
        boundsComponent.type = 2;


        entity.a(boundsComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = skeletonInfo.skeleton;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.ACTORS_HERO;
        renderState.loop = false;
        entity.a(renderState);

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.range = renderState.height / 2.0F + 50.0F;
        entity.a(childrenComponent);


        entity.a(world.a(TargetableComponent.class));

        entity.a(world.a(KeyedComponentMap.class));
        HealthComponent health = world.a(HealthComponent.class);
        // In foreignLand the artifact and gem bonuses are left out. For example, hp 500 with
        // hpAdded 0.5, no purchase and heroHp 0.1 gives 500 × 1.6 = 800. Outside foreignLand,
        // artifact 0.2 and gem 0.1 on top give 500 × 1.9 = 950.
        if (playerProfile.playerData.foreignLand) {
            health.currentHp = health.maxHp = heroComponent.base.hp * (heroStatsState.hpAdded + 1.0F + flag + superOrbResolver.heroHp);
        } else {
            health.currentHp = health.maxHp = heroComponent.base.hp * (heroStatsState.hpAdded + 1.0F + artifactStateResolver.heroHpAdded + gemPowerManager.getHeroState().hp + flag + superOrbResolver.heroHp);
        }
        entity.a(health);
        entity.a(world.a(EffectList.class));
        // The orbs the hero carries (SpellEffects2.applySkills below fills it, OrbLauncher throws them).
        entity.a(world.a(BuffList.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.obtain(HeroControlBehavior.class));
        entity.a(nodeStack);
        // The slot is set before applySkills runs.
        GameState.cardSlot1 = entity;
        entity.a();
        SpellEffects2.applySkills(world, entity, playerProfile);


        ServiceLocator.instance()
                      .getInstance(HeroRepository.class).setupSkeleton(world, entity);

        // Skinning reads renderState.animation and so follows setupSkeleton; the two player flags
        // control the courage wand look.
        GameUtil.applySkin(renderState.animation, playerProfile.playerData.isCourageWandVisible(), playerProfile.playerData.isCourageActive());
        return entity;
    }

    /**
     * A flying helper that runs ApproachBehavior with spellConfig as its pattern while wandering
     * at speed 130 within radius 60. It uses the "mary_black" skeleton when battleState.mode is 1
     * and "mary_angel" otherwise, and it replaces cardSlot4.
     */
    public static ecs.Entity createMary(ecs.Stage2 world, float x, float y, ArtifactTable2.ArtifactInfo spellConfig) {
        ecs.Entity entity = world.a();


        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        ApproachBehavior flyInAttack = ActionPools.obtain(ApproachBehavior.class);
        flyInAttack.pattern = spellConfig;
        nodeStack.push(flyInAttack);
        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);
        wander.speed = 130.0F;
        wander.radius = 60.0F;
        entity.a(wander);
        entity.a(world.a(FloatTriple.class));
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 215.0F;
        renderState.height = 158.0F;
        renderState.skeletonName = battleState.mode == 1 ? "mary_black" : "mary_angel";
        renderState.programName = "move";
        renderState.flipX = true;
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);
        entity.a();
        GameState.cardSlot4 = entity;
        return entity;
    }

    /**
     * A double-size bullet sprite from a random id in GameConfig2.attackIds, launched at (targetX,
     * targetY) by a projectile skill. The first speed is a random 900 to 1200 negated, followed by
     * the fixed values 80, 140 and -60.
     */
    public static ecs.Entity createBurstBullet(ecs.Stage2 world, float targetX, float targetY, long time) {
        BulletTable.BulletInfo bulletEntity = ServiceLocator.instance()
                                                 .getInstance(PlayerProfile.class).bullets.getInfo(GameConfig2.attackIds.random());

        ecs.Entity entity = createSprite(world, targetX, targetY, bulletEntity.spriteName,
                bulletEntity.width * 2, bulletEntity.height * 2, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack
                .push(ActionPools.createProjectileSkill(time, -RandomUtil.randomIntRange(900, 1200), 80.0F, 140.0F, -60.0F));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * A butterfly dragon with disabled bounds that runs BossBehavior. Any entity already in
     * cardSlot7 gets its c() call before the slot takes the new dragon, so the slot holds one
     * dragon reference at a time.
     */
    public static ecs.Entity createButterflyDragon(ecs.Stage2 world, float x, float y) {
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 120.0F;
        renderState.height = 106.0F;
        renderState.skeletonName = "Butterfly_dragon";
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DEFAULT;
        entity.a(renderState);
        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.type = 2;
        boundsComponent.width = renderState.width;
        boundsComponent.height = renderState.height;
        boundsComponent.disabled = true;
        entity.a(boundsComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.obtain(BossBehavior.class));
        entity.a(nodeStack);
        ecs.Entity dragoo = GameState.cardSlot7;
        if (dragoo != null) {
            dragoo.c();
        }

        GameState.cardSlot7 = entity;

        entity.a();
        return entity;
    }

    /**
     * A small dragon that runs BossMeleeAction with dragooConfig2 and wanders toward cardSlot1 at
     * the configured speed. It replaces cardSlot3; if cardSlot1 is empty at this moment, that
     * empty value is what moveTo gets.
     */
    public static ecs.Entity createSmallDragon(ecs.Stage2 world, float x, float y, HeroSkills.HeroSkillLevel dragooConfig2) {
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);


        NodeStack nodeStack = world.a(NodeStack.class);
        BossMeleeAction soldierAttack = ActionPools.obtain(BossMeleeAction.class);
        soldierAttack.stats = dragooConfig2;
        nodeStack.push(soldierAttack);

        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);

        wander.moveTo(GameState.cardSlot1, 3f);

        // The speed is set after moveTo, unlike the missiles, which set it before.
        wander.speed = dragooConfig2.speed;
        wander.radius = 60.0F;
        entity.a(wander);
        entity.a(world.a(FloatTriple.class));
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 64.0F;
        renderState.height = 54.0F;
        renderState.skeletonName = "small_dragon";
        renderState.programName = "move";
        renderState.loop = true;
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);

        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = renderState.width;
        boundsComponent.height = renderState.height;
        boundsComponent.type = 2;
        entity.a(boundsComponent);
        entity.a();

        GameState.cardSlot3 = entity;
        return entity;

    }

    /**
     * A depth by depth sprite that charges from the screen point toward just in front of the hero,
     * at heroX + 80 and 40 above the lane line of floor. It hits that lane's targets with the
     * value time and lineOffset, and AutoRemoveComponent is attached.
     */
    public static ecs.Entity createHeroProjectile(ecs.Stage2 world,
                           float screenX, float screenY, String shaderName,
                           int depth, int lineOffset,
                           long time,
                           int floor) {

        ecs.Entity entity = createSprite(world, screenX, screenY, shaderName, depth, depth, 34);
        entity.a(world.a(AutoRemoveComponent.class));
        float destX = GameConfig2.heroX + 80.0F;
        float destY = GameUtil.lineY(floor) + 40.0F;


        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createBarrageCharge(destX, destY, GameUtil.lineTargets(floor), time, lineOffset));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * Creates a single dropped item at (x, y) that bounces in the direction given by left. Gems
     * and type-4 items get labels as in spawnDrops, and the entity is tagged gp_dropable.
     */
    public static ecs.Entity createDropItem(ecs.Stage2 world, float x, float y, SpriteTable.SpriteInfo sprite, boolean left) {
        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = sprite.spriteName;
        renderComponent.width = sprite.width;
        renderComponent.height = sprite.height;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;

        entity.a(renderComponent);
        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = renderComponent.width;
        boundsComponent.height = renderComponent.height;
        entity.a(boundsComponent);

        entity.a(world.a(AnimationComponent.class));
        entity.a(world.a(FloatTriple.class));

        ActionState dropItemComponent = world.a(ActionState.class);
        dropItemComponent.target = sprite;
        entity.a(dropItemComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createBouncer(sprite, left));
        entity.a(nodeStack);

        if (sprite.itemType == 3) {
            PairComponent pairComponent = world.a(PairComponent.class);
            entity.a(pairComponent);
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            String str = GameUtil.translate(sprite.name);
            // A point2 of 0 rolls a random extra attribute with MathUtils, a non-zero value looks
            // one up by id, and a failed lookup leaves count unset and the name plain.
            if (sprite.point2 == 0f) {
                if (MathUtils.randomBoolean(playerProfile.gameConfig.extraGemAttrProb)) {
                    ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.pickRandom();
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                    pairComponent.count = forgeConfig.id;
                } else {
                    pairComponent.count = 0;
                }
            } else {
                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.gemAttributes.getById((int) sprite.point2);
                if (forgeConfig != null) {
                    pairComponent.count = forgeConfig.id;
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.name));
                }
            }
            if (StringUtils.isEmpty(str) == false) {
                // The gem's point1 picks the label colour, falling back to white.
                ArtifactTable3.ArtifactEntry gemName = playerProfile.gemNames.getEntry((int) sprite.point1);
                GameUtil.attachLabel(world, entity, str, gemName == null ? Color.WHITE : gemName.color);
            }
        } else if (sprite.itemType == 4) {
            String str = GameUtil.translate(sprite.name);
            if (StringUtils.isEmpty(str) == false) {
                GameUtil.attachLabel(world, entity, str, Color.WHITE);
            }
        }

        GameBindings.layerSet.a(entity, "gp_dropable");
        entity.a();
        return entity;
    }

    /**
     * A flying swordsman at the current swordsman level that strikes from (x, y) to (destX, destY)
     * over 0.4, with speedFactor and damage time. It faces left when the destination is to the
     * left.
     */
    public static ecs.Entity createFlyingSwordman(ecs.Stage2 world, float x, float y, float destX, float destY, float speedFactor, long time) {

        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        TowerConfigs.TowerLevel skillEntity = playerProfile.getSwordman().getByLevel(playerProfile.playerData.swordsman.getLevel());

        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(skillEntity.roleId);

        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.skeleton;
        sprite.programName = "move";
        sprite.loop = false;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        sprite.flipX = destX < x;
        entity.a(sprite);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createTargetedStrike(x, y, destX, destY, 0.4f, speedFactor, time));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;

    }
    /**
     * A swordsman copy placed at destX on a lane that runs the clone action. Its speed is the
     * level's speed plus the session dash bonus, and it is tagged gp_sw_clone and gp_spell.
     */
    public static ecs.Entity createSwordmanClone(ecs.Stage2 world, int line, float destX, long time, float destY, float width, float h) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        TowerConfigs.TowerLevel skillEntity = playerProfile.getSwordman().getByLevel(playerProfile.playerData.swordsman.getLevel());

        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(skillEntity.roleId);
        GameSession gameSession = ServiceLocator.instance()
                                                    .getInstance(GameSession.class);

        float y = GameUtil.lineY(line) + 66.0F;
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = destX;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.skeleton;
        sprite.programName = "move";
        sprite.loop = false;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(sprite);
        NodeStack nodeStack = world.a(NodeStack.class);
        // destY, time, h and line are passed through as given.
        nodeStack.push(ActionPools.createCloneHeroAction(destY, time, skillEntity.speed + gameSession.dashBonus, h, line));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_sw_clone");
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Spawns the swordsman at level attackHostEntity in the middle of a lane. It replaces the
     * entity held under atlas key tg_swordman and starts its idle animation from time zero. Its hp
     * formula follows the pet pattern, with luck, hit-timer and gem bonuses plus team hp, where
     * 3000 is the key for both the gem state and the team group.
     */
    public static ecs.Entity createSwordman(ecs.Stage2 world, TowerConfigs.TowerLevel attackHostEntity, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        AvatarTable.AvatarInfo spriteInfo = playerProfile.resources.getAvatar(attackHostEntity.roleId);

        GameSession gameSession = ServiceLocator.instance()
                                                .getInstance(GameSession.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        GemPowerManager.GemPowerState gemPower = battleState.skillStats.getState(3000);
        PetTeamStats.PetTeamGroup petTeamGroup = ServiceLocator.instance().getInstance(PetTeamStats.class).getGroup(3000);

        ecs.Entity entity = world.a();

        float worldX = GameConfig2.middleX;
        float worldy = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = worldX;
        offsetComponent.offsetY = worldy;
        entity.a(offsetComponent);


        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.skeleton;
        sprite.programName = "idle";
        sprite.loop = true;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(sprite);

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.range = sprite.height / 2.0F + 10.0F;
        entity.a(childrenComponent);
        EffectList parentEffectList = world.a(EffectList.class);

        // A positive session regen starts the swordsman with an orb effect of that strength; zero
        // or less adds none.
        float regen = gameSession.regen;
        if (regen > 0.0F) {
            parentEffectList.addEffect(EffectFactory.createOrb(regen));
        }

        entity.a(parentEffectList);

        entity.a(world.a(KeyedComponentMap.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createSwordmanAi(attackHostEntity));
        entity.a(nodeStack);

        HeroState heroState = world.a(HeroState.class);
        heroState.setWeapon(attackHostEntity);
        heroState.group = line;
        heroState.idleAnimation = "idle";
        entity.a(heroState);


        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.type = 2;
        boundsComponent.width = sprite.width;
        boundsComponent.height = sprite.height;
        boundsComponent.zIndex = 1000;
        entity.a(boundsComponent);

        HealthComponent health = world.a(HealthComponent.class);
        float defense = petTeamGroup == null ? 0 : petTeamGroup.hpTotal;
        // For example, hp 400 with luck 0.1, hit timer 0, gem hp 0.5 and team hp 100 gives 400 ×
        // 1.6 + 100 × 1.5 = 790.
        health.currentHp = health.maxHp = attackHostEntity.hp * (gameSession.luckBonus + 1.0F + battleState.hitTimer + gemPower.hp) + defense * (gemPower.hp + 1.0F);
        entity.a(health);

        Blink blinkComponent = world.a(Blink.class);
        blinkComponent.duration = health.maxHp;
        blinkComponent.elapsed = health.currentHp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = sprite.height / 2.0F + 10.0F;
        blinkComponent.interval = 80;
        // Phase 0 and count 2 set this bar apart from the monsters' bars, which use phase -1 and
        // count 0 or 1.
        blinkComponent.phase = 0;
        blinkComponent.count = 2;
        blinkComponent.offsetX = -1.0f;
        entity.a(blinkComponent);

        // The awaken effect shows only when the big sword is owned and set to show.
        if (playerProfile.playerData.swordsman.bigSword && playerProfile.playerData.swordsman.showSword) {
            GameUtil.addEffect(world, entity, EffectFactory.obtain(AwakenEffect.class));
        }


        entity.a();
        // only one swordman may exist; the previous one is removed
        ecs.Entity towers = GameBindings.atlas.a("tg_swordman");
        if (towers != null) {
            towers.c();
        }
        GameBindings.atlas.b("tg_swordman");
        GameBindings.layerSet.a(entity, "gp_defender");
        GameBindings.atlas.a("tg_swordman", entity);
        ServiceLocator.instance()
                      .getInstance(HeroRepository.class).setupSkeleton(world, entity);
        // The animation is set up by the line above, and here track 0 is rewound to time 0 so the
        // idle starts from its first frame.
        GameBindings.shipDefs.a(entity).animationState.getCurrent(0).setTrackTime(0.0F);

        GameUtil.applyDefault(sprite.animation);
        return entity;
    }

    /**
     * A skeleton mage decoration at (destX, destY) that creates a slow zone with dir. Unlike
     * createSwordman, no earlier tg_slow entity is looked up or cleared here before the new one is
     * stored.
     */
    public static ecs.Entity createSkeletonMage(ecs.Stage2 world, float destX, float destY, float dir) {


        ecs.Entity entity = createSkeletonDecoration(world, destX, destY, "skeleton_mage", "idle", 89.0F, 101.0F);

        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.slowZone(dir));

        entity.a(nodeStack);
        GameBindings.atlas.a("tg_slow", entity);
        return entity;
    }


    /**
     * The sprite grows to size - 0.1 over 0.1, then mode 6 keeps growing it at the rate time. Its lifetime
     * is size + 0.1.
     */
    public static ecs.Entity createGrowingSprite(ecs.Stage2 world, float screenX, float screenY, String shaderName, int w, int h, float time, float size, Interpolation interpolation) {
        ecs.Entity entity = createScaledSprite(world, screenX, screenY, shaderName, w, h, 34, size - 0.1f, 0.1f, interpolation);

        MoveState moveState = world.a(MoveState.class);
        moveState.phase = 6;
        moveState.distance = time;
        entity.a(moveState);

        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        armorComponent.armor = size + 0.1f;
        entity.a(armorComponent);
        entity.a(world.a(AutoRemoveComponent.class));
        return entity;
    }

    /**
     * A tinted 220 by 214 "bullet_storm" sprite at (x, y) that runs a shockwave hit toward targetX
     * against enemyEntities, tagged gp_bullet.
     */
    public static ecs.Entity createBulletStorm(ecs.Stage2 world,
                           float targetX, float x, float y,
                           long time,
                           float speed, Color color, ecs.utils.EntityArray<ecs.Entity> enemyEntities) {

        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);
        renderComponent.name = "bullet_storm";
        renderComponent.width = 220;
        renderComponent.height = 214;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        renderComponent.setTint(color);
        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        // The wave moves at speed (BulletStormCannon passes -1000, leftward) after staying hidden
        // for the first argument's 0.3 seconds; time is its damage.
        nodeStack.push(ActionPools.createShockwaveHit(speed, targetX, time, enemyEntities));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        entity.a();
        return entity;
    }

    /**
     * A 60 by 60 snowball spinning at 180 in z that runs an explode behavior toward desx and y2.
     * The damage is time, with p3, p4 and the direction passed on, along with the "hit_nose"
     * effect name and the snowball sound.
     */
    public static ecs.Entity createSnowShot(ecs.Stage2 world,
                           float x, float y, long time, float p3, float p4, float desx, float y2,
                           ecs.utils.EntityArray<ecs.Entity> npcEntityArray, boolean leftDir) {


        ecs.Entity entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = "snow_small";
        renderComponent.width = 60;
        renderComponent.height = 60;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        FloatTriple spinComponent = world.a(FloatTriple.class);
        spinComponent.z = 180.0F;
        entity.a(spinComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createExplodeBehavior(y2, desx, time, p3, p4, npcEntityArray, leftDir, "hit_nose", "sfx_snow_ball.mp3"));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        entity.a();
        return entity;
    }

    /**
     * A 128 by 142 boss chest whose pair count stores id, and which replaces cardSlot5.
     */
    public static ecs.Entity createBossChest(ecs.Stage2 world,
                           float x, float y, int id) {

        ecs.Entity entity = createSprite(world, x, y, "boss_chest_normal", 128, 142, 34);


        PairComponent chestData = world.a(PairComponent.class);
        chestData.count = id;
        entity.a(chestData);
        NodeStack nodeStack = world.a(NodeStack.class);

        // The hit trigger is pushed first, so the Bézier flight pushed after it sits on top of the
        // stack.
        nodeStack.push(ActionPools.createTargetHitTrigger(5.0F));
        nodeStack.push(ActionPools.createBezierFlight());
        entity.a(nodeStack);
        entity.a();

        GameState.cardSlot5 = entity;
        return entity;
    }

    /**
     * A 58 by 58 thunder orb that orbits from its start point with a radius of 800 times one plus
     * the epic artifact's duration bonus: a bonus of 0.25 gives 1000.
     */
    public static ecs.Entity createThunderOrb(ecs.Stage2 world,
                           float startX,
                           float startY,
                           SpriteTable.SpriteInfo skillEntity,
                           int type) {

        ecs.Entity entity = createSprite(world, startX, startY, skillEntity.spriteName, 58, 58, 34);

        float floatradius = (ServiceLocator.instance()
                                              .getInstance(EpicArtifactStateResolver.class).thunderDurationAdded + 1.0F) * 800.0F;
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.thunderOrbit(skillEntity, type, startX, startY, floatradius));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * A 58 by 58 thunder strike whose last value shrinks as the same duration bonus grows: a bonus
     * of 0.25 gives 0.75, and a bonus of 1 gives 0.
     */
    public static ecs.Entity createThunderStrike(ecs.Stage2 world,
                           float pos_x,
                           float pos_y,
                           SpriteTable.SpriteInfo skillEntity) {
        ecs.Entity entity = createSprite(world, pos_x, pos_y, skillEntity.spriteName, 58, 58, 34);
        float floatradius = 1.0F - ServiceLocator.instance()
                                              .getInstance(EpicArtifactStateResolver.class).thunderDurationAdded;
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.thunderStrike(skillEntity, pos_x, pos_y, floatradius));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * A bullet sprite from the table info at (x, y) that runs a hazard action on the given line,
     * with damage time and the hit flag.
     */
    public static ecs.Entity createBullet(ecs.Stage2 world,
                           float x, float y, BulletTable.BulletInfo bulletEntity, long time, int line, boolean hit) {

        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = bulletEntity.spriteName;
        renderComponent.width = bulletEntity.width;
        renderComponent.height = bulletEntity.height;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        // Here flipX follows headRight directly; createAimedBullet uses the inverse.
        renderComponent.flipX = bulletEntity.headRight;
        // The vertical scale starts at the table's fromScale.
        renderComponent.scaleY = bulletEntity.fromScale;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createHazard(bulletEntity, time, line, hit));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * A bullet with id bulletId that runs a spell effect against enemyEntityArray on a lane.
     * Bullets of type 15 borrow the look of a random pet's hero bullet, and that pet id is passed
     * on as shaderId, which is 0 for every other type.
     */
    public static ecs.Entity createAimedBullet(ecs.Stage2 world,
                           float bulletx, float bullety, int bulletId, long time,
                           ecs.utils.EntityArray<ecs.Entity> enemyEntityArray, int line, boolean leftDir, boolean hit) {
        ecs.Entity entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        BulletTable.BulletInfo bulletEntity = playerProfile.bullets.getInfo(bulletId);
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = bulletx;
        offsetComponent.offsetY = bullety;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);


        int shaderId;
        // type 15 borrows the bullet look of a random pet
        if (bulletEntity.type == 15) {
            int[] ids = GameConfig2.skillIds;
            // A random index over the full pet id array, randomInt includes its bound.
            shaderId = ids[RandomUtil.randomInt(ids.length - 1)];
            // The sprite name comes from the chosen pet's heroBullet, while width, height and
            // flips below still come from this bullet.
            renderComponent.name = playerProfile.bullets.getInfo(playerProfile.pets.getPet(shaderId).heroBullet).spriteName;
        } else {
            renderComponent.name = bulletEntity.spriteName;
            shaderId = 0;
        }


        renderComponent.width = bulletEntity.width;
        renderComponent.height = bulletEntity.height;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.flipX = !bulletEntity.headRight;
        renderComponent.scaleY = bulletEntity.fromScale;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;


        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createSpellEffect(bulletEntity, time, enemyEntityArray, line, leftDir, shaderId));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * A sprite that scales to size over time along the given interpolation.
     */
    public static ecs.Entity createScaledSprite(ecs.Stage2 world,
                            float screenx,
                            float screeny,
                            String shaderName,
                            int w,
                            int h,
                            int layer,
                            float size, float time, Interpolation interpolation) {

        ecs.Entity entity = createSprite(world, screenx, screeny, shaderName, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.scaleTo(size, time, interpolation));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * A sprite that waits delay seconds, fades out over fadeDuration and is then removed.
     */
    public static ecs.Entity createFadingSprite(ecs.Stage2 world, float screenx, float screeny, String shaderName, int w, int h, int layer, float fadeDuration, float delay, Interpolation interpolation) {
        ecs.Entity entity = createSprite(world, screenx, screeny, shaderName, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createTimedFade(fadeDuration, delay, interpolation));
        entity.a(nodeStack);

        return entity;
    }

    /**
     * Same sprite setup, with a fade sequence that takes size, x and y as its three values.
     */
    public static ecs.Entity createFadingSprite(ecs.Stage2 world, float screenx, float screeny, String shaderName, int w, int h, int layer, float size, float x, float y, Interpolation interpolation) {
        ecs.Entity entity = createSprite(world, screenx, screeny, shaderName, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createFadeSequence(size, x, y, interpolation));
        entity.a(nodeStack);

        return entity;
    }

    /**
     * A bare skeleton entity: position and a non-looping render state on the DECORATOR layer,
     * already finalised. Callers such as the runners and the mage then add their behaviors.
     */
    public static ecs.Entity createSkeletonDecoration(ecs.Stage2 world, float x, float y, String skeletonName, String programName, float width, float height) {
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);

        RenderState renderState = world.a(RenderState.class);
        renderState.width = width;
        renderState.height = height;
        renderState.skeletonName = skeletonName;
        renderState.programName = programName;
        renderState.loop = false;
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);
        entity.a();
        return entity;
    }

    /**
     * The base sprite factory: a named region at (startX, startY) on the PARTICLES layer. The
     * layer parameter is stored as the render align, which is why most callers pass 34 there, and
     * the drawing layer itself is fixed. A width or height of -1 switches to region size and skips
     * the explicit size and origin.
     */
    public static ecs.Entity createSprite(ecs.Stage2 world,
                           float startX, float startY, String name,
                           int width, int height, int layer) {
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = startX;
        offsetComponent.offsetY = startY;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = name;
        if (width == -1 || height == -1) {
            renderComponent.useRegionSize = true;
        } else {
            renderComponent.width = width;
            renderComponent.height = height;
            renderComponent.originX = width / 2;
            renderComponent.originY = height / 2;

        }
        renderComponent.align = layer;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        entity.a(renderComponent);
        entity.a();
        return entity;
    }

    /**
     * A sprite lobbed from (x, y) along an arc toward desx at speed, carrying damage time, with
     * enemyEntity stored as its wander target without a moveTo call.
     */
    public static ecs.Entity createLobbedSprite(ecs.Stage2 world,
                           float x, float y, String name,
                           int width, int height, float speed, float desx, long time, ecs.Entity enemyEntity) {
        ecs.Entity entity = createSprite(world, x, y, name, width, height, 34);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(ActionPools.createArcFlightSystem(x, y, speed, time, desx));
        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);
        wander.target = enemyEntity;
        entity.a(wander);
        return entity;
    }


    /**
     * Same build as createHomingMissile, but its stack holds createSeekSystem rather than
     * createSeekTargetAction.
     */
    public static ecs.Entity createMissile(ecs.Stage2 world,
                           BulletTable.BulletInfo entry, float x, float y,
                           long time, ecs.Entity enemyEntity, int line) {

        ecs.Entity entity = createSprite(world, x, y,
                entry.spriteName, entry.width, entry.height, 34);

        FloatTriple spinComponent = world.a(FloatTriple.class);
        spinComponent.z = entry.rotVelocity;
        entity.a(spinComponent);

        Wander wander = world.a(Wander.class);
        wander.speed = entry.velocity;
        wander.moveTo(enemyEntity, 0.1f);
        entity.a(wander);


        StateRecord missileComponent = world.a(StateRecord.class);
        missileComponent.asset = entry;
        missileComponent.startTime = time;
        entity.a(missileComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createSeekSystem(line));
        entity.a(nodeStack);


        GameBindings.layerSet.a(entity, "gp_missile");

        return entity;
    }

    /**
     * An orb launched from (x, y): it flies right along a wave and is collected by the slot that
     * targetType picks (WaveProjectileSkill).
     */
    public static ecs.Entity createMissile(ecs.Stage2 world, float x, float y, LevelUpTable.LevelUpEntry orb, int targetType) {
        ecs.Entity entity = createSprite(world, x, y, orb.spriteName, 58, 58, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createWaveProjectileSkill(orb, targetType, x, y, 1000.0F));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Effect lookup by name at scale 1.
     */
    public static ecs.Entity createEffectByName(ecs.Stage2 world, float screenx, float screeny, String shaderName) {
        return createEffectByName(world, screenx, screeny, shaderName, 1.0f);
    }

    /**
     * Looks the effect up in the profile's frame animations; an unknown name returns null and
     * creates nothing.
     */
    public static ecs.Entity createEffectByName(ecs.Stage2 world, float screenx, float screeny, String config, float scale) {

        EffectConfigs.EffectConfig effectEntity =
                ServiceLocator.instance().getInstance(PlayerProfile.class).frameAnimations.get(config);
        if (effectEntity != null) {
            return createConfiguredEffect(world, screenx, screeny, effectEntity, scale);
        }

        return null;
    }

    /**
     * Configured effect at scale 1.
     */
    public static ecs.Entity createConfiguredEffect(ecs.Stage2 world, float screenx, float screeny, EffectConfigs.EffectConfig config) {
        return createConfiguredEffect(world, screenx, screeny, config, 1.0f);
    }

    /**
     * Builds a one-shot frame animation from the effect config at (screenx, screeny) and scale. It
     * stores config.duration in the armor slot and plays in NORMAL mode, which in libGDX runs the
     * frames once without looping.
     */
    public static ecs.Entity createConfiguredEffect(ecs.Stage2 world, float screenx, float screeny, EffectConfigs.EffectConfig config, float scale) {

        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.offsetX = screenx;
        offsetComponent.offsetY = screeny;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.name = config.resName;
        // A -1 in either size stores -1 in both and uses the region size, leaving the origin
        // unset.
        if (config.width == -1 || config.height == -1) {
            renderComponent.width = -1;
            renderComponent.height = -1;
            renderComponent.useRegionSize = true;
        } else {
            renderComponent.width = config.width;
            renderComponent.height = config.height;
            renderComponent.originX = renderComponent.width / 2;
            renderComponent.originY = renderComponent.height / 2;
        }
        renderComponent.scaleX = scale;
        renderComponent.scaleY = scale;
        renderComponent.align = config.align;
        renderComponent.flipX = config.flipX;
        renderComponent.additive = config.additive;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        renderComponent.playMode = Animation.PlayMode.NORMAL;
        entity.a(renderComponent);
        ArmorComponent armor = world.a(ArmorComponent.class);
        armor.armor = config.duration;
        entity.a(armor);
        entity.a();
        return entity;
    }

    /**
     * The size argument is not passed on; the fade sequence gets x, y and z.
     */
    public static ecs.Entity createFadingSprite(ecs.Stage2 world,
                           float screenx, float screeny, String name, int w,
                           int h, int layer, float size, float x, float y, float z, Interpolation interpolation) {

        ecs.Entity entity = createSprite(world, screenx, screeny, name, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(ActionPools.createFadeSequence(x, y, z, interpolation));
        entity.a(nodeStack);

        return entity;
    }

    /**
     * A text label that rises at 30 along the second speed slot. ttl fills both the armor slot and
     * outlineWidth; createFloatingText instead stores -1 there and 100 in the armor.
     */
    public static final ecs.Entity createLabel(ecs.Stage2 world, BitmapFont font, float x, float y, String desc, Color color, float ttl) {
        ecs.Entity entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.offsetX = x;
        offsetComponent.offsetY = y;
        entity.a(offsetComponent);
        ArmorComponent armor = world.a(ArmorComponent.class);
        armor.armor = ttl;
        entity.a(armor);
        FloatTriple speed = world.a(FloatTriple.class);
        speed.y = 30.0F;
        entity.a(speed);
        LabelComponent labelComponent = world.a(LabelComponent.class);
        labelComponent.text = desc;
        labelComponent.font = font;
        labelComponent.tint.set(color);
        labelComponent.outlineWidth = ttl;
        entity.a(labelComponent);
        entity.a();
        return entity;
    }

    // Names many callers use for the factories above.

    public static ecs.Entity createSpriteEntity(ecs.Stage2 world, float screenx, float screeny, String shaderName) {
        // Same as createEffectByName at scale 1, including the null result for an unknown name.
        return createEffectByName(world, screenx, screeny, shaderName);
    }

    public static ecs.Entity spawnEffect(ecs.Stage2 world, float screenx, float screeny, EffectConfigs.EffectConfig config) {
        // Same as createConfiguredEffect at scale 1.
        return createConfiguredEffect(world, screenx, screeny, config);
    }

    public static ecs.Entity createBulletEntity(ecs.Stage2 world, float x, float y, BulletTable.BulletInfo bulletEntity, long time, int line, boolean hit) {
        // Same as createBullet with the same arguments.
        return createBullet(world, x, y, bulletEntity, time, line, hit);
    }

    public static ecs.Entity createPickupEntity(ecs.Stage2 world, float x, float y, SpriteTable.SpriteInfo sprite, boolean left) {
        // Same as createDropItem with the same arguments.
        return createDropItem(world, x, y, sprite, left);
    }

    public static ecs.Entity createSizedSprite(ecs.Stage2 world, float startX, float startY, String name, int width, int height, int layer) {
        // Same as createSprite: the layer argument ends up as align.
        return createSprite(world, startX, startY, name, width, height, layer);
    }

    public static ecs.Entity createSizedSpriteEntity(ecs.Stage2 world, float startX, float startY, String name, int width, int height, int layer) {
        // Same as createSprite: the layer argument ends up as align.
        return createSprite(world, startX, startY, name, width, height, layer);
    }

    public static ecs.Entity createEffectEntity(ecs.Stage2 world, float startX, float startY, String name, int width, int height, int layer) {
        // Same as createSprite: the layer argument ends up as align.
        return createSprite(world, startX, startY, name, width, height, layer);
    }

    public static ecs.Entity createEffectSprite(ecs.Stage2 world, float startX, float startY, String name, int width, int height, int layer) {
        // Same as createSprite: the layer argument ends up as align.
        return createSprite(world, startX, startY, name, width, height, layer);
    }
}
