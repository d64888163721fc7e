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
import b.game.client.app.behavior.Behaviors;
import b.game.client.app.behavior.BubbleBehavior;
import b.game.client.app.behavior.ButterflyDragonBehavior;
import b.game.client.app.behavior.MaryBehavior;
import b.game.client.app.behavior.SmallDragonBehavior;
import b.game.client.app.component.AutoRemoveComponent;
import b.game.client.app.component.DropItemComponent;
import b.game.client.app.component.HeroComponent;
import game.state.HeroState;
import game.state.MoveState;
import game.state.RenderState;
import b.game.client.app.component.TargetableComponent;
import game.state.ValueState;
import app.data.table.ArtifactTable3;
import app.data.table.BuffTable;
import app.data.table.BulletTable;
import b.game.client.app.data.DragonTable;
import app.data.table.DropPackageTable;
import app.data.table.EffectConfigs;
import app.data.table.ForgeConfigs;
import b.game.client.app.data.HeroTable;
import b.game.client.app.data.MarySpellTable;
import app.data.table.MonsterTable;
import app.data.table.PetTable2;
import app.data.table.ShopTable;
import b.game.client.app.data.SkeletonTable;
import app.data.table.SpriteTable;
import b.game.client.app.data.SwordmanTable;
import b.game.client.app.data.ThunderTable;
import app.data.table.UnitTable;
import b.game.client.app.effect.AwakenEffect;
import game.skill.effect.EffectFactory;
import app.game.state.GameSession;
import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.GemPowerManager;
import b.game.client.app.state.HeroStatsState;
import app.artifact.PetAbilityCalculator;
import app.artifact.PetTeamStats;
import app.artifact.SuperOrbResolver;
import game.skill.GameUtil;
import game.skill.SpellEffects2;
import b.inject.core.locator.ServiceLocator;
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
 * Builds game entities by adding components to a fresh entity from the given world and then
 * registering it with entity.a(). Several factories also write the new entity into a GameState
 * slot or a named group, so they replace whatever was stored there before.
 */
public class EntityFactory {
    /**
     * Half-scale skeleton data shared by every running clone. It is filled on first use and never
     * reset, so it stays tied to the skeleton name of the pet that was used first.
     */
    public static b.b.a.c_2 cloneSkeletonData;
    /**
     * Shared layout reused to measure text, so every call overwrites it. Calls must not overlap.
     */
    public static final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Builds a decoration sprite placed relative to a parent entity. Passing -1 for width or
     * height makes it take the sprite's own size.
     */
    public static b.a.f createDecoration(b.a.k world, SpriteAtlas.Sprite2 sprite, b.a.f parent, float x, float y, int width, int height) {
        b.a.f entity = world.a();
        entity.a(world.a(OffsetComponent.class));
        RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
        // If either dimension is -1, both are taken from the sprite together. This means one
        // explicit size is never mixed with one texture size.
        boolean useTextureSize = width == -1 || height == -1;
        if (!useTextureSize) {
            renderConfigComponent.width = width;
            renderConfigComponent.height = height;
        }
        else {
            renderConfigComponent.width = sprite.width;
            renderConfigComponent.height = sprite.height;
        }
        // The sprite may carry -1 itself. In that case the size is left to the region at render
        // time.
        if (renderConfigComponent.width == -1 || renderConfigComponent.height == -1) renderConfigComponent.useRegionSize = true;
        renderConfigComponent.regionName = sprite.regionName;
        renderConfigComponent.frameTime = sprite.frameTime;
        renderConfigComponent.layer = RenderConfigComponent.RenderLayer.DECORATOR;
        renderConfigComponent.blend = sprite.blend;
        // The origin is the centre. Integer division drops half a pixel on odd sizes; for example,
        // a width of 81 gives 40.
        renderConfigComponent.originX = renderConfigComponent.width / 2;
        renderConfigComponent.originY = renderConfigComponent.height / 2;

        entity.a(renderConfigComponent);
        entity.a(world.a(AnimationComponent.class));
        // A spin component is added only for sprites that actually spin. Entities that don't spin
        // never carry one.
        if (sprite.spin != 0.0F) {
            FloatTriple floatTriple = world.a(FloatTriple.class);
            floatTriple.spin = sprite.spin;
            entity.a(floatTriple);
        }
        PositionComponent positionComponent = world.a(PositionComponent.class);

        // These are offsets from the parent's position, not world coordinates.
        positionComponent.offsetX = x;
        positionComponent.offsetY = y;
        positionComponent.parent = parent;
        entity.a(positionComponent);
        if (sprite.bobbing) {
            AnimationConfig animationConfig = world.a(AnimationConfig.class);
            animationConfig.repeat = 4;
            animationConfig.speed = 2.0F;
            animationConfig.reverse = false;
            // A range this large means the bobbing has no practical limit.
            animationConfig.range = 1E5f;
            entity.a(animationConfig);
        }
        world.c(b.a.m.b_2.class)
             .a(entity, "gp_deco");
        // The entity is registered last, after every component has been attached.
        entity.a();
        return entity;
    }

    /**
     * Builds the oxhead companion that spawns together with monster 33. It always walks and always
     * uses the "oxhead" skeleton, whatever skeleton the monster itself has.
     */
    public static b.a.f createOxhead(b.a.k world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterStats stats, int line) {
        SkeletonTable.SkeletonInfo spriteInfo = ServiceLocator.instance().getInstance(PlayerProfile.class).skeletons.get(monster.skeletonId);

        // The line is normalised before use, so the layer and group switches below only see
        // normalised values.
        int lineI = GameUtil.normalizeLine(line);
        b.a.f entity = world.a();
        // The entity stands on its line, centred half a sprite-height above it.
        float y = GameUtil.lineY(lineI) + spriteInfo.height / 2.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) spriteInfo.width;
        renderState.height = (int) spriteInfo.height;
        renderState.skeletonName = "oxhead";
        renderState.programName = "move";
        renderState.loop = true;
        // Any normalised line other than 1 or 2 renders on the bottom monster layer.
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
        childrenComponent.topOffset = renderState.height / 2.0F + 30.0F;
        entity.a(childrenComponent);

        HealthComponent healthComponent = world.a(HealthComponent.class);
        // HP and max HP are both reduced by the artifact HP cut. For example, a cut of 0.2 on 1000
        // HP gives 800/800, so the bar starts full.
        healthComponent.hp = healthComponent.maxHp = stats.hp * (1.0F - ServiceLocator.instance()
                                                                   .getInstance(ArtifactStateResolver.class).monsterHpCut);
        entity.a(healthComponent);
        Blink blinkComponent = world.a(Blink.class);
        // The bar's value and max are both set to the reduced HP.
        blinkComponent.value = blinkComponent.max = healthComponent.hp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = renderState.height / 2.0F + 10.0F;
        blinkComponent.width = 80;
        blinkComponent.visible = true;
        blinkComponent.style = 1;
        blinkComponent.shift = 4f;
        entity.a(blinkComponent);
        HeroState heroState = world.a(HeroState.class);
        heroState.line = lineI;
        heroState.monsterType = stats.type;
        heroState.isEnemy = true;
        heroState.idleAnimation = monster.idleAnimation;

        heroState.setMonsterStats(stats);
        heroState.initMonster();

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.walk(180.0F));

        entity.a(nodeStack);
        // A line outside 1 to 3 joins no line group, but still joins the group below.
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
     * Rolls the drop package configured for this line at the given position. A line with no
     * package drops nothing.
     */
    public static void spawnDrops(b.a.k world, float x, float y, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        Array<DropPackageTable.DropPackageEntry> packageEntries = playerProfile.bombPackages.get(line);
        if (packageEntries == null) return;
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        for (int i = 0; i < packageEntries.size; ++i) {
            DropPackageTable.DropPackageEntry entry = packageEntries.get(i);
            SpriteTable.SpriteInfo spriteInfo = playerProfile.items.get(entry.itemId);
            // For item 1001, the count is scaled by the enemy bonus. For example, a count of 2
            // with a bonus of 0.5 gives 3.
            float maxNum = entry.count * (spriteInfo.id == 1001 ? battleState.enemyStats.bonus + 1f : 1f);

            // Item 1007 is boosted only while the drop stat is positive. For example, a count of 2
            // with a drop value of 0.5 and a combo bonus of 0.25 gives 2 × 1.75 = 3.5.
            if (spriteInfo.id == 1007 && battleState.dropStats.value > 0) {
                maxNum *= battleState.dropStats.value + 1.0F + battleState.comboStats.bonus;
            }

            // each remaining unit of the count is one chance to drop
            for (; maxNum > 0; maxNum -= 1.0F) {
                // The chance is passed the remaining count itself. Units of 1 or more count as
                // full chances, and a leftover fraction such as 0.5 counts as a partial one; this
                // assumes chance() treats values at or above 1 as certain.
                if (RandomUtil.chance(maxNum)) {

                    b.a.f entity = world.a();
                    OffsetComponent offsetComponent = world.a(OffsetComponent.class);
                    offsetComponent.x = x;
                    offsetComponent.y = y;
                    entity.a(offsetComponent);

                    RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
                    renderConfigComponent.regionName = spriteInfo.regionName;
                    renderConfigComponent.width = spriteInfo.width;
                    renderConfigComponent.height = spriteInfo.height;
                    // The same align value, 34, is used by every sprite built in this class.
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

                    DropItemComponent dropItemComponent = world.a(DropItemComponent.class);
                    dropItemComponent.item = spriteInfo;
                    entity.a(dropItemComponent);

                    NodeStack nodeStack = world.a(NodeStack.class);
                    nodeStack.push(Behaviors.dropItem(spriteInfo, false));
                    entity.a(nodeStack);

                    // Kind 3 items get a name label and may carry an extra forge attribute. Kind 4
                    // items get only a name label.
                    if (spriteInfo.kind == 3) {
                        PairComponent pairComponent = world.a(PairComponent.class);
                        entity.a(pairComponent);
                        String str = GameUtil.translate(spriteInfo.nameKey);
                        // A zero extraAttr means the attribute is rolled at random. Item 3025 is
                        // never given a random attribute.
                        if (spriteInfo.extraAttr == 0.0F) {
                            if (spriteInfo.id != 3025
                                    && RandomUtil.chance(playerProfile.gameConfig.extraAttrChance)) {
                                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.random();
                                str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
                                pairComponent.extraId = forgeConfig.id;
                            }
                            else {
                                pairComponent.extraId = 0;
                            }
                        }
                        else {
                            // A non-zero extraAttr is a fixed forge id. If no forge matches it,
                            // extraId keeps its pooled value and the name stays plain.
                            ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.get((int) spriteInfo.extraAttr);
                            if (forgeConfig != null) {
                                pairComponent.extraId = forgeConfig.id;
                                str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
                            }
                        }
                        // No label is attached when the translation is empty. A gem quality with
                        // no matching entry falls back to a white label.
                        if (!StringUtils.isEmpty(str)) {
                            ArtifactTable3.ArtifactEntry gemName = playerProfile.gemNames.get((int) spriteInfo.quality);
                            GameUtil.attachLabel(world, entity, str, gemName == null ? Color.WHITE : gemName.color);
                        }
                    }
                    else if (spriteInfo.kind == 4) {
                        String str = GameUtil.translate(spriteInfo.nameKey);
                        if (!StringUtils.isEmpty(str)) {
                            GameUtil.attachLabel(world, entity, str, Color.WHITE);
                        }
                    }

                    GameBindings.layerSet.a(entity, "gp_dropable");
                    entity.a();
                }
            }
        }
    }

    /**
     * Builds a pickup item at a fixed size of 100×100 that follows an arc move.
     */
    public static b.a.f createPickupItem(b.a.k world, float x, float y, int id)
    {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        SpriteTable.SpriteInfo spriteInfo = playerProfile.items.get(id);
        // This creates an extra entity that the method neither uses nor returns.
        world.a();
        b.a.f entity = createSprite(world, x, y, spriteInfo.regionName, 100, 100, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.create(ArcMoveSkill.class));
        entity.a(nodeStack);

        PairComponent pairComponent = world.a(PairComponent.class);
        // Kind 102 marks this pair as a pickup rather than a chest.
        pairComponent.kind = 102;
        pairComponent.item = spriteInfo;
        entity.a(pairComponent);
        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = 100f;
        boundsComponent.height = 100f;
        boundsComponent.shape = 2;
        entity.a(boundsComponent);
        if (spriteInfo.kind == 3)
        {
            String str = GameUtil.translate(spriteInfo.nameKey);
            if (spriteInfo.extraAttr == 0f) {
                // Unlike spawnDrops, this roll has no exclusion for item 3025, and the label is
                // always white rather than coloured by quality.
                if (MathUtils.randomBoolean(playerProfile.gameConfig.extraAttrChance)) {
                    ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.random();
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
                    pairComponent.extraId = forgeConfig.id;
                } else {
                    pairComponent.extraId = 0;
                }
            } else {
                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.get((int) spriteInfo.extraAttr);
                if (forgeConfig != null) {
                    pairComponent.extraId = forgeConfig.id;
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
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
     * A runner that charges along the given line from just behind the monster spawn point. It uses
     * skeleton 149, drawn flipped at 1.3× scale.
     */
    public static b.a.f createFastRunner(b.a.k world, float x, float y, int lineIndex)
    {
        SkeletonTable.SkeletonInfo skillSprite = ServiceLocator.instance().getInstance(PlayerProfile.class).skeletons.get(149);
        b.a.f entity = createSkeletonDecoration(world, x, y, skillSprite.name, "move", skillSprite.width, skillSprite.height);

        // The render state is read back from the entity created just above.
        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.flipX = true;
        renderState.scale = 1.3F;
        NodeStack nodeStack = world.a(NodeStack.class);
        // Charges at speed -850 with the last argument false. The slow runner uses -500 with true.
        nodeStack.push(Behaviors.charge(GameConfig2.monsterSpawnX + 60.0F, -850, lineIndex, false));
        entity.a(nodeStack);

        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Creates a drifting text label. It returns null for empty text, so callers must handle null.
     */
    public static final b.a.f createFloatingText(b.a.k world, float x, float y, float startY, String desc, BitmapFont font, Color color)
    {
        if(StringUtils.isEmpty(desc))
        {
            return null;
        }
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        // The text width is measured but not used by anything below.
        glyphLayout.setText(font, desc);
        float width = glyphLayout.width;

        FloatTriple speed = world.a(FloatTriple.class);
        // startY is used as the horizontal speed.
        speed.vx = startY;
        speed.vy = 0;
        entity.a(speed);
        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        // The lifetime is set long enough that the label stays until it is removed by something
        // else.
        armorComponent.duration = 100f;
        entity.a(armorComponent);
        LabelComponent labelComponent = world.a(LabelComponent.class);
        labelComponent.font = font;
        labelComponent.color.set(color);
        labelComponent.text = desc;
        // A duration of -1 on the label leaves the lifetime to the armor component.
        labelComponent.duration = -1f;

        entity.a(labelComponent);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_miss");
        return entity;
    }

    /**
     * Creates a bullet that drifts toward a random bubble. It returns null when no bubbles exist,
     * because there is nothing to pick a target from.
     */
    public static b.a.f createNanaBullet(b.a.k world, float x, float y) {

        if (GameBindings.bubbleLayer.size() == 0) return null;
        b.a.f cloud = GameUtil.randomOf(GameBindings.bubbleLayer);
        b.a.f entity = createSprite(world, x, y, "bullet_nana", 64, 64, 34);

        Wander wander = world.a(Wander.class);
        wander.moveTo(cloud, 1.5f);
        entity.a(wander);
        entity.a(world.a(FloatTriple.class));
        MoveState moveState = world.a(MoveState.class);
        // Move mode 5 with a small amplitude and frequency adds a gentle wobble to the path.
        moveState.mode = 5;
        moveState.amplitude = 0.2f;
        moveState.frequency = 0.1f;

        entity.a(moveState);
        entity.a(world.a(ValueState.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.homing(5));
        entity.a(nodeStack);

        GameBindings.layerSet.a(entity, "gp_miss");
        return entity;
    }

    /**
     * This is an ordinary monster of type 0 with a shadow effect added. Note that the type is
     * forced to 0 regardless of the stats.
     */
    public static b.a.f createShadowMonster(b.a.k world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterStats stats, int line) {
        b.a.f entity = EntityFactory.createMonster(world, x, monster, stats, 0, line);

        GameUtil.addEffect(world, entity, EffectFactory.shadow(0.8f));

        return entity;
    }

    /**
     * Builds a background skeleton that runs along a line. It starts in the idle program; the
     * behaviour receives programName to switch to later.
     */
    public static b.a.f createBackgroundRunner(b.a.k world, float x, float width, float height,
                           String shaderName, String programName, int line, float speedFactor,
                           long time, boolean left, int depth) {

        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        // Positioned on the line, raised by half its height.
        offsetComponent.y = GameUtil.lineY(line) + height / 2.0F;
        entity.a(offsetComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.backgroundRun(time,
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
        // Registered before joining the group, unlike most factories here.
        entity.a();
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Same as the fast runner, but with skeleton 132, 1.5× scale, speed -500 and the last charge
     * flag set to true.
     */
    public static b.a.f createSlowRunner(b.a.k world, float x, float y, int line)
    {
        SkeletonTable.SkeletonInfo skillSprite = ServiceLocator.instance().getInstance(PlayerProfile.class).skeletons.get(132);
        b.a.f entity = createSkeletonDecoration(world, x, y, skillSprite.name, "move", skillSprite.width, skillSprite.height);

        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.flipX = true;
        renderState.scale = 1.5F;
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.charge(GameConfig2.monsterSpawnX + 60.0F, -500, line, true));
        entity.a(nodeStack);

        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * A one-shot named effect animation. It returns nothing, so callers cannot track it.
     */
    public static void createAnimationEffect(b.a.k world, float x, float y, String shaderName, String p4, boolean left) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        EffectComponent effectComponent = world.a(EffectComponent.class);
        effectComponent.effectName = shaderName;
        effectComponent.animationName = p4;
        effectComponent.flipX = left;
        entity.a(effectComponent);


        entity.a();
    }

    /**
     * A big snowball thrown in an arc that ends 200 units left of and 150 units below its start.
     * It hits entities in the defender group.
     */
    public static b.a.f createBigSnowball(b.a.k world, float x, float y, long time) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);


        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = "snowball_big";
        renderComponent.width = 130;
        renderComponent.height = 125;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.throwSnowball(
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
     * A small pink skeleton that floats away on the background layer. It is in two groups, so both
     * see it.
     */
    public static b.a.f createPinkFloater(b.a.k world, float x, float y,
                           float w, long time, int layer) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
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
        nodeStack.push(Behaviors.floatAway(w, time, layer));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_miss");
        GameBindings.layerSet.a(entity, "gp_parkas");
        entity.a();
        return entity;
    }

    /**
     * A missile that steers toward the player, with its flight limited to the given time.
     */
    public static b.a.f createHomingMissile(b.a.k world, BulletTable.BulletInfo monsterEntity,
                          float x, float y, long time, b.a.f player, int line) {

        b.a.f entity = createSprite(world, x, y, monsterEntity.regionName,
                monsterEntity.width, monsterEntity.height, 34);
        FloatTriple speed = world.a(FloatTriple.class);
        speed.spin = monsterEntity.spin;
        entity.a(speed);

        Wander wander = world.a(Wander.class);
        wander.speed = monsterEntity.speed;
        // The steering factor 0.1 turns the missile slowly, giving it a wide curve.
        wander.moveTo(player, 0.1f);
        entity.a(wander);

        MissileMover missileMover = world.a(MissileMover.class);
        missileMover.bullet = monsterEntity;
        missileMover.duration = time;
        entity.a(missileMover);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.homing(line));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_missile");

        return entity;
    }

    /**
     * Builds a buff bubble carrying the given buff. Its visible box is a child decoration kept
     * under the sprite key.
     */
    public static b.a.f createBubble(b.a.k world, BuffTable.Buff buff) {
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = 0.0F;
        offsetComponent.y = BubbleBehavior.startY;
        entity.a(offsetComponent);

        RenderConfigComponent renderConfigComponent = world.a(RenderConfigComponent.class);
        renderConfigComponent.height = 80;
        renderConfigComponent.width = 80;
        renderConfigComponent.align = 34;
        renderConfigComponent.layer = RenderConfigComponent.RenderLayer.ACTORS_3;
        renderConfigComponent.regionName = "fx_charge5";
        entity.a(renderConfigComponent);

        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.shape = 2;
        // The round bounds use the render width for both dimensions.
        boundsComponent.width = boundsComponent.height = renderConfigComponent.width;
        entity.a(boundsComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        BubbleBehavior bubbleAttack = Behaviors.create(BubbleBehavior.class);
        bubbleAttack.config = buff;
        nodeStack.push(bubbleAttack);

        entity.a(nodeStack);

        KeyedComponentMap parentkeyed =
                world.a(KeyedComponentMap.class);
        SpriteAtlas.Sprite2 sprite = ServiceLocator.instance()
                                                   .getInstance(PlayerProfile.class).spriteAtlas.find(buff.premium ? "magic_box2_normal" : "magic_box_normal");
        b.a.f child = createDecoration(world, sprite, entity, 0.0F, 0.0F, renderConfigComponent.width, renderConfigComponent.height);
        // The box is drawn on a layer below the bubble's charge effect.
        Components.SpriteLookup.a(child).layer = RenderConfigComponent.RenderLayer.ACTORS_2;
        parentkeyed.put(sprite, child);

        entity.a(parentkeyed);
        GameBindings.layerSet.a(entity, "gp_bubble");
        GameBindings.layerSet.a(entity, "gp_miss");
        entity.a();
        return entity;
    }

    /**
     * Builds a defending pet on a line. cardLev is 1-based; values of 0 or less fall back to level
     * index 0 for the skeleton.
     */
    public static b.a.f createPet(b.a.k world, float x, PetTable2.PetInfo petInfo, int cardLev, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        int levelIndex = cardLev - 1;
        // The skeleton uses the clamped index. setPetLevel below uses the unclamped one, so a
        // cardLev below 1 gives index -1 there.
        PetTable2.PetLevel level = petInfo.levels.get(Math.max(0, levelIndex));
        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(level.skeletonId);

        PetAbilityCalculator petAbilityCalculator = ServiceLocator.instance()
                                                                  .getInstance(PetAbilityCalculator.class);
        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                      .getInstance(ArtifactStateResolver.class);

        GemPowerManager gemPowerManager = ServiceLocator.instance()
                                                   .getInstance(GemPowerManager.class);
        PetAbilityCalculator.PetAbilityPlus petAbility = petAbilityCalculator.get(petInfo.id);

        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        PetTeamStats.PetTeamGroup petTeamGroup = ServiceLocator.instance().getInstance(PetTeamStats.class).get(petInfo.id);
        SuperOrbResolver superOrbResolver = ServiceLocator.instance().getInstance(SuperOrbResolver.class);
        GemPowerManager.GemPowerState gemPower = gemPowerManager.forPet(petInfo.id);

        // Premium adds a flat +1 to the HP multiplier.
        float flag = playerProfile.playerData.hasPremium() ? 1.0F : 0f;

        b.a.f entity = world.a();

        float worldy = GameUtil.lineY(line) + spriteInfo.height / 2.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = worldy;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) spriteInfo.width;
        renderState.height = (int) spriteInfo.height;
        renderState.skeletonName = spriteInfo.name;
        renderState.programName = "move";
        renderState.loop = petInfo.loop;
        if (line == 1)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_TOP_DEFENDER;
        else if (line == 2)
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_MIDDLE_DEFENDER;
        else
            renderState.layer = RenderState.RenderLayer.FIGHTLINE_BOTTOM_DEFENDER;
        entity.a(renderState);
        entity.a(world.a(TargetableComponent.class));

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.topOffset = renderState.height / 2.0F + 10.0F;
        entity.a(childrenComponent);
        entity.a(world.a(KeyedComponentMap.class));
        NodeStack nodeStack = world.a(NodeStack.class);
        // Pet 5 stops at the middle of the field; every other pet walks to the monster spawn
        // point.
        nodeStack.push(Behaviors.walk(petInfo.id == 5 ? GameConfig2.middleX : GameConfig2.monsterSpawnX));
        entity.a(nodeStack);
        HeroState heroState = world.a(HeroState.class);
        heroState.setPetLevel(petInfo.levels.get(levelIndex));
        heroState.line = line;
        heroState.idleAnimation = "idle";
        heroState.initDefender();

        entity.a(heroState);
        HealthComponent health = world.a(HealthComponent.class);
        float defense = petTeamGroup == null ? 0 : petTeamGroup.bonusHp;
        // The HP multiplier is 1 plus all the bonuses, plus the team HP scaled by the gem bonus.
        // For example, level HP 100, total bonus 0.5, team HP 20 and gem 0.25 gives 100×1.5 +
        // 20×1.25 = 175.
        health.hp = health.maxHp = level.hp * (petAbility.hpBonus + 1.0F + superOrbResolver.petHpBonus + gemPower.hpBonus
                + flag + artifactStateResolver.petHpBonus + battleState.petHpBonus) + defense * (gemPower.hpBonus + 1.0F);

        entity.a(health);

        // Only lines 1 to 3 record a defender slot, and each new pet replaces the one recorded
        // before.
        switch (line) {
            case 1:
                GameState.topDefender = entity;
                break;
            case 2:
                GameState.middleDefender = entity;
                break;
            case 3:
                GameState.bottomDefender = entity;
                break;
        }
        GameBindings.layerSet.a(entity, "gp_defender");
        // The skeleton is attached after registration; the high-level look below depends on it.
        ServiceLocator.instance().getInstance(HeroRepository.class).attachSkeleton(world, entity);
        // Cards above level 120 show the high-level look.
        GameUtil.setHighLevel(renderState.skeleton, cardLev > 120);
        if (petInfo.id == 12) {
            GameUtil.addEffect(world, entity, EffectFactory.glow(0.8f, 0.5f));
        }
        entity.a();
        return entity;
    }

    /**
     * A half-size pet 9 clone that runs across the screen. The sign of lineOffset sets both its
     * direction and its facing.
     */
    public static b.a.f createRunningClone(b.a.k world, float x, int line, long time, int lineOffset, b.a.o.b_2<b.a.f> teammateEntities, boolean libe) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);
        PetTable2.PetInfo petInfo = playerProfile.pets.get(9);
        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(petInfo.levels.get(0).skeletonId);
        b.a.f entity = world.a();

        // Raised by a sixth of the height instead of a half, because the clone is drawn at half
        // scale.
        float y = GameUtil.lineY(line) + spriteInfo.height / 6.0F;

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = (int) (spriteInfo.width * 0.5f);
        renderState.height = (int) (spriteInfo.height * 0.5f);
        renderState.skeletonName = spriteInfo.name;
        renderState.programName = "move";
        renderState.layer = RenderState.RenderLayer.BACKGROUND;
        renderState.scale = 0.5f;
        renderState.flipX = lineOffset < 0;
        renderState.loop = false;
        entity.a(renderState);

        // the half-size skeleton data is loaded once and shared by all clones
        if (cloneSkeletonData == null) {
            cloneSkeletonData = ServiceLocator.instance()
                                      .getInstance(HeroRepository.class)
                                      .loadSkeletonData(spriteInfo.name, 0.5f);
        }
        // Each clone gets its own skeleton instance built from the shared data.
        renderState.skeleton = new b.b.a.n(cloneSkeletonData.a());
        renderState.animationState.setData(cloneSkeletonData);
        renderState.animationState.setOwner(entity);
        renderState.setAnimation(0, renderState.programName, true);

        FloatTriple speed = world.a(FloatTriple.class);
        speed.vx = lineOffset;
        speed.vy = 0;

        entity.a(speed);
        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        // The lifetime is the time needed to cover 1.5 screen widths. For example, 1280 wide at
        // speed 320 gives 6. A lineOffset of 0 divides by zero and gives an infinite lifetime.
        armorComponent.duration = ScreenSize.width * 1.5f / Math.abs(lineOffset);
        entity.a(armorComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.cloneRun(time, teammateEntities, line, libe));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");
        entity.a();
        return entity;
    }

    /**
     * An invisible entity that tracks targets between startX and endX every 0.15 time units.
     */
    public static b.a.f createTracker(b.a.k world, float x, float x1, long time, int line, b.a.o.b_2<b.a.f> teammateEntities) {
        b.a.f entity = world.a();
        TrackingComponent tracking = world.a(TrackingComponent.class);
        tracking.interval = 0.15f;
        tracking.duration = time;
        tracking.count = 0;
        tracking.line = line;
        tracking.startX = x;
        tracking.endX = x1;
        tracking.targets = teammateEntities;
        tracking.mode = 1;
        entity.a(tracking);
        entity.a();
        return entity;
    }

    /**
     * Uses the type from the stats.
     */
    public static b.a.f createMonster(b.a.k world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterStats stats, int line) {
        return createMonster(world, x, monster, stats, stats.type, line);
    }

    /**
     * Looks up the stats by type.
     */
    public static b.a.f createMonster(b.a.k world, float x, MonsterTable.MonsterInfo monster, int type, int line) {
        return createMonster(world, x, monster, null, type, line);
    }

    /**
     * Builds a regular monster. Line 0 marks a boss, which joins all three line groups and sits at
     * a fixed height of 200.
     */
    public static b.a.f createMonster(b.a.k world, float x, MonsterTable.MonsterInfo monster, MonsterTable.MonsterStats stats, int type, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        if (stats == null) {
            stats = monster.getStats(type);
        }


        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(monster.skeletonId);
        b.a.f entity = world.a();


        boolean boss = line == 0;
        RenderState renderState = world.a(RenderState.class);
        // An explicit size in the monster table takes precedence. Otherwise a boss is drawn at
        // twice the skeleton size.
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
        renderState.skeletonName = spriteInfo.name;
        renderState.programName = "move";
        renderState.loop = true;
        float y;
        switch (line) {
            case 1:
                GameBindings.layerSet.a(entity, "gp_top");
                renderState.layer = RenderState.RenderLayer.FIGHTLINE_TOP_MONSTER;
                // y is computed from the render height, so it must be set after the size above.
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
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.topOffset = renderState.height / 2.0F + 30.0F;
        entity.a(childrenComponent);

        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.shape = 2;
        boundsComponent.width = renderState.width;
        boundsComponent.height = renderState.height;
        entity.a(boundsComponent);

        HealthComponent healthComponent = world.a(HealthComponent.class);
        // Only current HP is reduced by the cut. For example, 1000 HP with a cut of 0.2 starts at
        // 800/1000. This differs from the oxhead, which cuts both.
        healthComponent.maxHp = stats.hp;
        healthComponent.hp = stats.hp * (1.0F - ServiceLocator.instance()
                                                                   .getInstance(ArtifactStateResolver.class).monsterHpCut);
        entity.a(healthComponent);
        Blink blinkComponent = world.a(Blink.class);
        blinkComponent.max = healthComponent.maxHp;
        blinkComponent.value = healthComponent.hp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = renderState.height / 2.0F + 10.0F;
        blinkComponent.width = 80;
        blinkComponent.visible = true;
        blinkComponent.style = monster.bossHpBar ? 1 : 0;
        blinkComponent.shift = -2f;
        entity.a(blinkComponent);


        HeroState heroState = world.a(HeroState.class);
        heroState.line = line;
        heroState.monsterType = type;
        heroState.isEnemy = true;
        heroState.idleAnimation = monster.idleAnimation;

        // Flag 32 is set on every monster built here.
        heroState.addFlag(32);
        heroState.setMonsterStats(stats);
        heroState.initMonster();

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        // The behaviour code selects the walk target and extra flags. Stacked pushes run in stack
        // order, so the last one pushed runs first. Unknown codes get no behaviour, and the
        // monster stands still.
        switch (monster.behavior) {
            case 1:
                nodeStack.push(Behaviors.walk(GameConfig2.monsterSpawnX));
                break;

            case 2:
                nodeStack.push(Behaviors.walk(180.0f));
                break;
            case 7:
                nodeStack.push(Behaviors.walk(180.0f));
                heroState.addFlag(8);
                heroState.attackRange = 150.0f;
                break;
            case 8:

                nodeStack.push(Behaviors.walk(180.0f));
                heroState.addFlag(2);
                break;
            case 9:
                nodeStack.push(Behaviors.walk(180.0f));
                nodeStack.push(Behaviors.stopAt(GameConfig2.meleeX));
                break;
            case 3:
                nodeStack.push(Behaviors.walk(GameConfig2.middleX));
                break;
            case 4:
            case 12:
                nodeStack.push(Behaviors.walk(GameConfig2.meleeX));
                break;
            case 10:
                nodeStack.push(Behaviors.walk(GameConfig2.farX));
                break;
            case 11:
                heroState.addFlag(16);
                nodeStack.push(Behaviors.walk(180.0f));
                break;
            case 5:
                // Reads teleport stats from the monster stats set just above, so this must come
                // after setMonsterStats.
                nodeStack.push(Behaviors.teleport(heroState.monsterStats.teleportSpeed));
                heroState.addFlag(1);
                heroState.attackRange = 300.0f;
                heroState.priority = 1E06F;
                heroState.canMove = false;
                break;
            case 6:
                nodeStack.push(Behaviors.summon((float) heroState.monsterStats.summonCount, heroState.monsterStats.summonId, line));
                heroState.addFlag(4);
                heroState.priority = 1E07F;
                break;
            case 13:
                nodeStack.push(Behaviors.walk(180.0f));
                nodeStack.push(Behaviors.hover(230.0f));
                break;
            default:
                break;
        }
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_alien");
        entity.a();

        // Monster 33 also spawns its oxhead with the same stats on the same line.
        if (monster.id == 33) {
            EntityFactory.createOxhead(world, x, monster, stats, line);
        }
        return entity;
    }

    /**
     * Builds the hero clone beside the hero. In swordman mode the swordman's hero entry is used.
     * The skin, when set, overrides both the skeleton and the clone type.
     */
    public static b.a.f createHeroClone(b.a.k world, int line, float decorNum, float speedFactor, float time) {

        b.a.f entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        // While bit flag 3 is current, hero 180 is used.
        int heroType = BitFlags.isCurrent(3) ? 180 : playerProfile.playerData.heroId();
        if (playerProfile.playerData.swordmanMode) {
            heroType = playerProfile.playerData.swordman.id();
        }
        HeroTable.HeroInfo heroInfo = playerProfile.heroes.get(heroType);
        SkeletonTable.SkeletonInfo spriteInfo;
        int lineOffset = heroInfo.cloneType;
        if (battleState.skinId == 0) {
            spriteInfo = playerProfile.skeletons.get(heroInfo.skeletonId);
        }
        else {

            ShopTable.ShopItem shopItem = playerProfile.shopItems.get(battleState.skinId);
            spriteInfo = playerProfile.skeletons.get(shopItem.skeletonId);
            lineOffset = shopItem.cloneType;
        }

        float y = GameUtil.lineY(line) + 66.0F;

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = GameConfig2.heroX + 80.0F;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = spriteInfo.name;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);
        entity.a(world.a(KeyedComponentMap.class));

        // The clone's duration is the base clone duration scaled by time.
        long duration = (long) (battleState.cloneDuration() * time);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.cloneAttack(decorNum,
                speedFactor, duration, lineOffset, line, false, GameUtil.lineTargets(line)));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");

        GameBindings.layerSet.a(entity, "gp_clone");
        entity.a();
        return entity;
    }

    /**
     * A mirror clone that enters from the enemy side, faces left and attacks the defender group.
     * heroId is used directly as the skeleton id.
     */
    public static b.a.f createMirrorClone(b.a.k world, int line, int heroId, int layer, float decorNum, float speedFactor, long time) {
        b.a.f entity = world.a();

        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(heroId);


        float y = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = GameConfig2.monsterSpawnX + 60.0F;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = spriteInfo.name;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DECORATOR;

        renderState.flipX = true;
        entity.a(renderState);
        entity.a(world.a(KeyedComponentMap.class));
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.cloneAttack(decorNum,
                speedFactor, time, layer, line, true, GameBindings.defenderLayer));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_spell");

        GameBindings.layerSet.a(entity, "gp_mir_clone");
        entity.a();
        return entity;
    }

    /**
     * Builds the boss from the unit table. It joins every line group and replaces the stored boss.
     */
    public static b.a.f createBoss(b.a.k world, UnitTable.UnitInfo unitInfo) {
        b.a.f entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                      .getInstance(ArtifactStateResolver.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = GameConfig2.bossX;
        offsetComponent.y = 200.0F;
        entity.a(offsetComponent);

        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(unitInfo.skeletonId);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = unitInfo.width;
        renderState.height = unitInfo.height;
        renderState.skeletonName = unitInfo.name;
        renderState.programName = "move";
        renderState.flipX = true;
        renderState.loop = true;
        // The scale fits the skeleton into the unit's box.
        renderState.scale = GameUtil.fitScale(renderState.width, renderState.height, spriteInfo.width, spriteInfo.height);
        renderState.layer = RenderState.RenderLayer.BOSS;
        entity.a(renderState);


        HealthComponent health = world.a(HealthComponent.class);
        health.maxHp = unitInfo.hp;
        // Only current HP is reduced, by the boss cut.
        health.hp = unitInfo.hp * (1.0F - artifactStateResolver.bossHpCut);
        entity.a(health);
        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.topOffset = renderState.height / 2.0F + 20.0F;
        entity.a(childrenComponent);
        BoundsComponent bounds = world.a(BoundsComponent.class);
        // The hit bounds are 1.5 times the drawn size.
        bounds.width = unitInfo.width * 1.5f;
        bounds.height = unitInfo.height * 1.5f;
        entity.a(bounds);


        HeroState heroState = world.a(HeroState.class);
        // In battle mode type 2, a player without premium gets the boss set up with false.
        if (battleState.battleMode.type == 2 && !playerProfile.playerData.hasPremium()) {

            heroState.setBoss(unitInfo, false);
        } else {
            heroState.setBoss(unitInfo, true);
        }
        heroState.line = 0;
        heroState.isEnemy = true;

        entity.a(heroState);
        NodeStack nodeStack = world.a(NodeStack.class);
        switch (unitInfo.behavior) {

            case 1:
                nodeStack.push(Behaviors.walk(GameConfig2.monsterSpawnX));
                break;

            case 2:
                nodeStack.push(Behaviors.walk(180.0f));
                break;

            case 3:
                nodeStack.push(Behaviors.walk(GameConfig2.middleX));
                break;
            case 4:
                // This behaviour moves the boss onto line 2.
                heroState.line = 2;
                nodeStack.push(Behaviors.walk(GameConfig2.meleeX));
                heroState.addFlag(1);
                break;
            case 5:
                // monsterStats is expected to be set by setBoss.
                nodeStack.push(Behaviors.teleport(heroState.monsterStats.teleportSpeed));
                heroState.addFlag(1);
                heroState.attackRange = 140.0f;
                heroState.priority = 1E06F;
                break;
            // An arena boss. It is not treated as an enemy, idles on line 2, and needs its
            // skeleton before flip and skin are applied.
            case 100:
                nodeStack.push(Behaviors.arenaBoss(playerProfile.arenas.get(unitInfo.id)));
                heroState.addFlag(1);
                heroState.attackRange = 140.0f;
                heroState.priority = 1E07F;

                heroState.isEnemy = false;
                heroState.line = 2;
                renderState.loop = false;
                renderState.programName = "idle";
                offsetComponent.x -= 60.0F;
                ServiceLocator.instance()
                              .getInstance(HeroRepository.class).attachSkeleton(world, entity);
                GameUtil.setFlipped(renderState.skeleton, true);
                GameUtil.applySkin(renderState.skeleton, false, false);
                break;

            case 7:

                nodeStack.push(Behaviors.walk(180.0f));
                heroState.addFlag(8);
                heroState.attackRange = 150.0f;
                break;

            case 8:

                nodeStack.push(Behaviors.walk(180.0f));
                heroState.addFlag(2);
                break;
            case 9:
                nodeStack.push(Behaviors.walk(180.0f));
                nodeStack.push(Behaviors.stopAt(GameConfig2.meleeX));
                break;
            case 10:
                nodeStack.push(Behaviors.walk(GameConfig2.farX));
                break;
            default:
                break;
        }

        // The snowman boss always gets flag 1, whatever its behaviour.
        if ("snowman_boss".equals(unitInfo.name)) {
            heroState.addFlag(1);
        }
        if (unitInfo.id == 10) {
            entity.a(world.a(TargetableComponent.class));
        }

        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_top");
        GameBindings.layerSet.a(entity, "gp_middle");
        GameBindings.layerSet.a(entity, "gp_bottom");
        GameBindings.layerSet.a(entity, "gp_alien");
        GameState.boss = entity;
        entity.a();
        return entity;
    }

    /**
     * The cursor follows the stored hero, so createHero must run first. It starts off screen at
     * -100, -100.
     */
    public static b.a.f createHeroCursor(b.a.k world) {
        b.a.f entity = EntityFactory.createSprite(world, -100.0F, -100.0F, "hero_cursor", 104, 50, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.follow(GameState.hero, 8.0F, -50.0F));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * Builds the hero and stores it as the current hero. The skin overrides the skeleton.
     */
    public static b.a.f createHero(b.a.k world, int line, int id) {
        b.a.f entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        BattleState battleState = ServiceLocator.instance()
                                                .getInstance(BattleState.class);

        HeroStatsState heroStatsState = ServiceLocator.instance()
                                                    .getInstance(HeroStatsState.class);

        ArtifactStateResolver artifactStateResolver = ServiceLocator.instance()
                                                                    .getInstance(ArtifactStateResolver.class);
        GemPowerManager gemPowerManager = ServiceLocator.instance()
                                                       .getInstance(GemPowerManager.class);
        SuperOrbResolver superOrbResolver = ServiceLocator.instance()
                                                          .getInstance(SuperOrbResolver.class);

        HeroTable.HeroInfo heroInfo = playerProfile.heroes.get(id);
        float flag = playerProfile.playerData.hasPremium() ? 1.0F : 0.0F;
        SkeletonTable.SkeletonInfo skeletonInfo;
        if (battleState.skinId == 0) {
            skeletonInfo = playerProfile.skeletons.get(heroInfo.skeletonId);
        } else {
            ShopTable.ShopItem shopItem = playerProfile.shopItems.get(battleState.skinId);
            skeletonInfo = playerProfile.skeletons.get(shopItem.skeletonId);
        }
        float worldy = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = GameConfig2.heroX;
        offsetComponent.y = worldy;
        entity.a(offsetComponent);
        Blink blinkComponent = world.a(Blink.class);
        // The bar works as a fraction, from 0 to 1.
        blinkComponent.max = 1.0f;
        blinkComponent.value = 1.0f;
        blinkComponent.offsetY = 86.0F;
        blinkComponent.width = 80;

        blinkComponent.shift = 0.0F;
        entity.a(blinkComponent);

        HeroComponent heroComponent = world.a(HeroComponent.class);
        heroComponent.line = line;
        heroComponent.hero = heroInfo;
        entity.a(heroComponent);


        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.width = 98.0F;
        boundsComponent.height = 133.0F;
        boundsComponent.shape = 2;


        entity.a(boundsComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 98.0F;
        renderState.height = 133.0F;
        renderState.skeletonName = skeletonInfo.name;
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.ACTORS_HERO;
        renderState.loop = false;
        entity.a(renderState);

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.topOffset = renderState.height / 2.0F + 50.0F;
        entity.a(childrenComponent);


        entity.a(world.a(TargetableComponent.class));

        entity.a(world.a(KeyedComponentMap.class));
        HealthComponent health = world.a(HealthComponent.class);
        if (playerProfile.playerData.swordmanMode) {
            // Swordman mode leaves out the artifact and gem bonuses.
            health.hp = health.maxHp = heroComponent.hero.hp * (heroStatsState.hpBonus + 1.0F + flag + superOrbResolver.heroHpBonus);
        } else {
            health.hp = health.maxHp = heroComponent.hero.hp * (heroStatsState.hpBonus + 1.0F + artifactStateResolver.heroHpBonus + gemPowerManager.forHero().hpBonus + flag + superOrbResolver.heroHpBonus);
        }
        entity.a(health);
        entity.a(world.a(EffectList.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.create(HeroControlBehavior.class));
        entity.a(nodeStack);
        GameState.hero = entity;
        entity.a();
        // Spell effects are applied after registration, and the skeleton is attached after that.
        // The skin call needs that skeleton.
        SpellEffects2.apply(world, entity, playerProfile);


        ServiceLocator.instance()
                      .getInstance(HeroRepository.class).attachSkeleton(world, entity);

        GameUtil.applySkin(renderState.skeleton, playerProfile.playerData.useAltSkin(), playerProfile.playerData.useAltColor());
        return entity;
    }

    /**
     * Builds Mary, which flies in with the given spell config. Skin 1 selects the black skeleton.
     * It is stored as the current Mary.
     */
    public static b.a.f createMary(b.a.k world, float x, float y, MarySpellTable.MarySpell spellConfig) {
        b.a.f entity = world.a();


        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        MaryBehavior flyInAttack = Behaviors.create(MaryBehavior.class);
        flyInAttack.config = spellConfig;
        nodeStack.push(flyInAttack);
        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);
        wander.speed = 130.0F;
        wander.turnRate = 60.0F;
        entity.a(wander);
        entity.a(world.a(FloatTriple.class));
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 215.0F;
        renderState.height = 158.0F;
        renderState.skeletonName = battleState.skinId == 1 ? "mary_black" : "mary_angel";
        renderState.programName = "move";
        renderState.flipX = true;
        renderState.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(renderState);
        entity.a();
        GameState.mary = entity;
        return entity;
    }

    /**
     * A burst bullet at double the size of a random bullet entry. Its initial speed is a random
     * value between -900 and -1200.
     */
    public static b.a.f createBurstBullet(b.a.k world, float targetX, float targetY, long time) {
        BulletTable.BulletInfo bulletEntity = ServiceLocator.instance()
                                                 .getInstance(PlayerProfile.class).bullets.get(GameConfig2.randomBulletIds.random());

        b.a.f entity = createSprite(world, targetX, targetY, bulletEntity.regionName,
                bulletEntity.width * 2, bulletEntity.height * 2, 34);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack
                .push(Behaviors.burst(time, -RandomUtil.between(900, 1200), 80.0F, 140.0F, -60.0F));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * Only one butterfly dragon exists at a time: the previous one is removed before the new one
     * is stored.
     */
    public static b.a.f createButterflyDragon(b.a.k world, float x, float y) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        RenderState renderState = world.a(RenderState.class);
        renderState.width = 120.0F;
        renderState.height = 106.0F;
        renderState.skeletonName = "Butterfly_dragon";
        renderState.programName = "idle";
        renderState.layer = RenderState.RenderLayer.DEFAULT;
        entity.a(renderState);
        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.shape = 2;
        boundsComponent.width = renderState.width;
        boundsComponent.height = renderState.height;
        // Bounds start disabled.
        boundsComponent.enabled = false;
        entity.a(boundsComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.create(ButterflyDragonBehavior.class));
        entity.a(nodeStack);
        b.a.f dragoo = GameState.butterflyDragon;
        if (dragoo != null) {
            dragoo.c();
        }

        GameState.butterflyDragon = entity;

        entity.a();
        return entity;
    }

    /**
     * A small dragon that steers toward the stored hero and replaces the stored small dragon.
     */
    public static b.a.f createSmallDragon(b.a.k world, float x, float y, DragonTable.DragonConfig dragooConfig2) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);


        NodeStack nodeStack = world.a(NodeStack.class);
        SmallDragonBehavior soldierAttack = Behaviors.create(SmallDragonBehavior.class);
        soldierAttack.config = dragooConfig2;
        nodeStack.push(soldierAttack);

        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);

        wander.moveTo(GameState.hero, 3f);

        wander.speed = dragooConfig2.speed;
        wander.turnRate = 60.0F;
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
        boundsComponent.shape = 2;
        entity.a(boundsComponent);
        entity.a();

        GameState.smallDragon = entity;
        return entity;

    }

    /**
     * A projectile that flies to a point just ahead of the hero on the given floor. Its size is
     * used for both width and height.
     */
    public static b.a.f createHeroProjectile(b.a.k world,
                           float screenX, float screenY, String shaderName,
                           int depth, int lineOffset,
                           long time,
                           int floor) {

        b.a.f entity = createSprite(world, screenX, screenY, shaderName, depth, depth, 34);
        entity.a(world.a(AutoRemoveComponent.class));
        float destX = GameConfig2.heroX + 80.0F;
        float destY = GameUtil.lineY(floor) + 40.0F;


        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.flyToHero(destX, destY, GameUtil.lineTargets(floor), time, lineOffset));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * Builds a single drop item. It has the same label and attribute rules as spawnDrops, except
     * that item 3025 is not excluded.
     */
    public static b.a.f createDropItem(b.a.k world, float x, float y, SpriteTable.SpriteInfo sprite, boolean left) {
        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = sprite.regionName;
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

        DropItemComponent dropItemComponent = world.a(DropItemComponent.class);
        dropItemComponent.item = sprite;
        entity.a(dropItemComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.dropItem(sprite, left));
        entity.a(nodeStack);

        if (sprite.kind == 3) {
            PairComponent pairComponent = world.a(PairComponent.class);
            entity.a(pairComponent);
            PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
            String str = GameUtil.translate(sprite.nameKey);
            if (sprite.extraAttr == 0f) {
                if (MathUtils.randomBoolean(playerProfile.gameConfig.extraAttrChance)) {
                    ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.random();
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
                    pairComponent.extraId = forgeConfig.id;
                } else {
                    pairComponent.extraId = 0;
                }
            } else {
                ForgeConfigs.ForgeConfig forgeConfig = playerProfile.forges.get((int) sprite.extraAttr);
                if (forgeConfig != null) {
                    pairComponent.extraId = forgeConfig.id;
                    str = GameUtil.format("tip_gem_extra_attr_name", str, GameUtil.translate(forgeConfig.nameKey));
                }
            }
            if (StringUtils.isEmpty(str) == false) {
                ArtifactTable3.ArtifactEntry gemName = playerProfile.gemNames.get((int) sprite.quality);
                GameUtil.attachLabel(world, entity, str, gemName == null ? Color.WHITE : gemName.color);
            }
        } else if (sprite.kind == 4) {
            String str = GameUtil.translate(sprite.nameKey);
            if (StringUtils.isEmpty(str) == false) {
                GameUtil.attachLabel(world, entity, str, Color.WHITE);
            }
        }

        GameBindings.layerSet.a(entity, "gp_dropable");
        entity.a();
        return entity;
    }

    /**
     * Builds the current swordman flying from one point to another, facing the direction it
     * travels.
     */
    public static b.a.f createFlyingSwordman(b.a.k world, float x, float y, float destX, float destY, float speedFactor, long time) {

        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        SwordmanTable.SwordmanInfo skillEntity = playerProfile.swordmans().get(playerProfile.playerData.swordman.id());

        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(skillEntity.skeletonId);

        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.name;
        sprite.programName = "move";
        sprite.loop = false;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        sprite.flipX = destX < x;
        entity.a(sprite);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.flyTo(x, y, destX, destY, 0.4f, speedFactor, time));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;

    }
    /**
     * A swordman clone dashing along a line. The session dash bonus is added to the base dash
     * speed.
     */
    public static b.a.f createSwordmanClone(b.a.k world, int line, float destX, long time, float destY, float width, float h) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        SwordmanTable.SwordmanInfo skillEntity = playerProfile.swordmans().get(playerProfile.playerData.swordman.id());

        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(skillEntity.skeletonId);
        GameSession gameSession = ServiceLocator.instance()
                                                    .getInstance(GameSession.class);

        float y = GameUtil.lineY(line) + 66.0F;
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = destX;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.name;
        sprite.programName = "move";
        sprite.loop = false;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(sprite);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.dash(destY, time, skillEntity.dashSpeed + gameSession.dashBonus, h, line));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_sw_clone");
        GameBindings.layerSet.a(entity, "gp_spell");
        return entity;
    }

    /**
     * Builds the swordman at mid-field, replacing any previous swordman. Pet team entry 3000 adds
     * HP.
     */
    public static b.a.f createSwordman(b.a.k world, SwordmanTable.SwordmanInfo attackHostEntity, int line) {
        PlayerProfile playerProfile = ServiceLocator.instance()
                                                    .getInstance(PlayerProfile.class);

        SkeletonTable.SkeletonInfo spriteInfo = playerProfile.skeletons.get(attackHostEntity.skeletonId);

        GameSession gameSession = ServiceLocator.instance()
                                                .getInstance(GameSession.class);
        BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
        GemPowerManager.GemPowerState gemPower = battleState.swordmanGems.current();
        PetTeamStats.PetTeamGroup petTeamGroup = ServiceLocator.instance().getInstance(PetTeamStats.class).get(3000);

        b.a.f entity = world.a();

        float worldX = GameConfig2.middleX;
        float worldy = GameUtil.lineY(line) + 66.0F;
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = worldX;
        offsetComponent.y = worldy;
        entity.a(offsetComponent);


        RenderState sprite = world.a(RenderState.class);
        sprite.width = spriteInfo.width;
        sprite.height = spriteInfo.height;
        sprite.skeletonName = spriteInfo.name;
        sprite.programName = "idle";
        sprite.loop = true;
        sprite.layer = RenderState.RenderLayer.DECORATOR;
        entity.a(sprite);

        ChildrenComponent childrenComponent = world.a(ChildrenComponent.class);
        childrenComponent.topOffset = sprite.height / 2.0F + 10.0F;
        entity.a(childrenComponent);
        EffectList parentEffectList = world.a(EffectList.class);

        float regen = gameSession.regen;
        // Regeneration is added only when the session regen is positive.
        if (regen > 0.0F) {
            parentEffectList.addEffect(EffectFactory.regeneration(regen));
        }

        entity.a(parentEffectList);

        entity.a(world.a(KeyedComponentMap.class));

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.swordman(attackHostEntity));
        entity.a(nodeStack);

        HeroState heroState = world.a(HeroState.class);
        heroState.setSwordman(attackHostEntity);
        heroState.line = line;
        heroState.idleAnimation = "idle";
        entity.a(heroState);


        BoundsComponent boundsComponent = world.a(BoundsComponent.class);
        boundsComponent.shape = 2;
        boundsComponent.width = sprite.width;
        boundsComponent.height = sprite.height;
        boundsComponent.priority = 1000;
        entity.a(boundsComponent);

        HealthComponent health = world.a(HealthComponent.class);
        float defense = petTeamGroup == null ? 0 : petTeamGroup.bonusHp;
        // HP is calculated the same way as for a pet. For example, base 200, bonus 0.5 and no team
        // HP gives 300.
        health.hp = health.maxHp = attackHostEntity.hp * (gameSession.hpBonus + 1.0F + battleState.petHpBonus + gemPower.hpBonus) + defense * (gemPower.hpBonus + 1.0F);
        entity.a(health);

        Blink blinkComponent = world.a(Blink.class);
        blinkComponent.max = health.maxHp;
        blinkComponent.value = health.hp;
        blinkComponent.color = Color.GREEN;
        blinkComponent.offsetY = sprite.height / 2.0F + 10.0F;
        blinkComponent.width = 80;
        // The bar starts hidden.
        blinkComponent.visible = false;
        blinkComponent.style = 2;
        blinkComponent.shift = -1.0f;
        entity.a(blinkComponent);

        if (playerProfile.playerData.swordman.isAwakened()) {
            GameUtil.addEffect(world, entity, EffectFactory.create(AwakenEffect.class));
        }


        entity.a();
        // only one swordman may exist; the previous one is removed
        b.a.f towers = GameBindings.atlas.a("tg_swordman");
        if (towers != null) {
            towers.c();
        }
        // The old entry is cleared before the new one is stored.
        GameBindings.atlas.b("tg_swordman");
        GameBindings.layerSet.a(entity, "gp_defender");
        GameBindings.atlas.a("tg_swordman", entity);
        ServiceLocator.instance()
                      .getInstance(HeroRepository.class).attachSkeleton(world, entity);
        // The animation is restarted at time zero; this relies on the skeleton attached just
        // above.
        GameBindings.shipDefs.a(entity).animationState.current().setTime(0.0F);

        GameUtil.applyDefault(sprite.skeleton);
        return entity;
    }

    /**
     * A skeleton mage that creates a slow zone in the given direction. It is added to the slow
     * group.
     */
    public static b.a.f createSkeletonMage(b.a.k world, float destX, float destY, float dir) {


        b.a.f entity = createSkeletonDecoration(world, destX, destY, "skeleton_mage", "idle", 89.0F, 101.0F);

        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.slowZone(dir));

        entity.a(nodeStack);
        GameBindings.atlas.a("tg_slow", entity);
        return entity;
    }


    /**
     * The sprite grows to size - 0.1 over 0.1, then mode 6 runs for the given time. Its lifetime
     * is size + 0.1.
     */
    public static b.a.f createGrowingSprite(b.a.k world, float screenX, float screenY, String shaderName, int w, int h, float time, float size, Interpolation interpolation) {
        b.a.f entity = createScaledSprite(world, screenX, screenY, shaderName, w, h, 34, size - 0.1f, 0.1f, interpolation);

        MoveState moveState = world.a(MoveState.class);
        moveState.mode = 6;
        moveState.duration = time;
        entity.a(moveState);

        ArmorComponent armorComponent = world.a(ArmorComponent.class);
        armorComponent.duration = size + 0.1f;
        entity.a(armorComponent);
        entity.a(world.a(AutoRemoveComponent.class));
        return entity;
    }

    /**
     * A bullet storm moving toward targetX that hits the given enemies, tinted with the given
     * colour.
     */
    public static b.a.f createBulletStorm(b.a.k world,
                           float targetX, float x, float y,
                           long time,
                           float speed, Color color, b.a.o.b_2<b.a.f> enemyEntities) {

        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);
        renderComponent.regionName = "bullet_storm";
        renderComponent.width = 220;
        renderComponent.height = 214;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        renderComponent.setColor(color);
        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.storm(targetX, speed, time, enemyEntities));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        entity.a();
        return entity;
    }

    /**
     * A small spinning snowball shot at the given targets, using a fixed hit effect and sound.
     */
    public static b.a.f createSnowShot(b.a.k world,
                           float x, float y, long time, float p3, float p4, float desx, float y2,
                           b.a.o.b_2<b.a.f> npcEntityArray, boolean leftDir) {


        b.a.f entity = world.a();

        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = "snow_small";
        renderComponent.width = 60;
        renderComponent.height = 60;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        FloatTriple spinComponent = world.a(FloatTriple.class);
        spinComponent.spin = 180.0F;
        entity.a(spinComponent);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.snowShot(y2, desx, time, p3, p4, npcEntityArray, leftDir, "hit_nose", "sfx_snow_ball.mp3"));
        entity.a(nodeStack);
        GameBindings.layerSet.a(entity, "gp_bullet");
        entity.a();
        return entity;
    }

    /**
     * A boss chest that idles and wobbles; the wobble, pushed first, runs after the idle. The id
     * is stored in extraId, and the chest replaces the stored boss chest.
     */
    public static b.a.f createBossChest(b.a.k world,
                           float x, float y, int id) {

        b.a.f entity = createSprite(world, x, y, "boss_chest_normal", 128, 142, 34);


        PairComponent chestData = world.a(PairComponent.class);
        chestData.extraId = id;
        entity.a(chestData);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.wobble(5.0F));
        nodeStack.push(Behaviors.chestIdle());
        entity.a(nodeStack);
        entity.a();

        GameState.bossChest = entity;
        return entity;
    }

    public static b.a.f createThunderOrb(b.a.k world,
                           float startX,
                           float startY,
                           ThunderTable.ThunderInfo skillEntity,
                           int type) {

        b.a.f entity = createSprite(world, startX, startY, skillEntity.regionName, 58, 58, 34);

        // The orbit radius grows with the thunder bonus. For example, a bonus of 0.25 gives 1000.
        float floatradius = (ServiceLocator.instance()
                                              .getInstance(ArtifactStateResolver.class).thunderBonus + 1.0F) * 800.0F;
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.thunderOrbit(skillEntity, type, startX, startY, floatradius));
        entity.a(nodeStack);
        return entity;
    }

    public static b.a.f createThunderStrike(b.a.k world,
                           float pos_x,
                           float pos_y,
                           ThunderTable.ThunderInfo skillEntity) {
        b.a.f entity = createSprite(world, pos_x, pos_y, skillEntity.regionName, 58, 58, 34);
        // The strike factor shrinks as the thunder bonus grows. For example, a bonus of 0.25 gives
        // 0.75.
        float floatradius = 1.0F - ServiceLocator.instance()
                                              .getInstance(ArtifactStateResolver.class).thunderBonus;
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.thunderStrike(skillEntity, pos_x, pos_y, floatradius));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * A straight bullet. flip and scale come from the table entry.
     */
    public static b.a.f createBullet(b.a.k world,
                           float x, float y, BulletTable.BulletInfo bulletEntity, long time, int line, boolean hit) {

        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = bulletEntity.regionName;
        renderComponent.width = bulletEntity.width;
        renderComponent.height = bulletEntity.height;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.flipX = bulletEntity.flip;
        renderComponent.scaleY = bulletEntity.scale;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;

        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.bullet(bulletEntity, time, line, hit));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * A bullet aimed at the given enemies. It is drawn with the table flip inverted.
     */
    public static b.a.f createAimedBullet(b.a.k world,
                           float bulletx, float bullety, int bulletId, long time,
                           b.a.o.b_2<b.a.f> enemyEntityArray, int line, boolean leftDir, boolean hit) {
        b.a.f entity = world.a();
        PlayerProfile playerProfile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        BulletTable.BulletInfo bulletEntity = playerProfile.bullets.get(bulletId);
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = bulletx;
        offsetComponent.y = bullety;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);


        int shaderId;
        // type 15 borrows the bullet look of a random pet
        if (bulletEntity.type == 15) {
            int[] ids = GameConfig2.petIds;
            // A random index over the full pet id array, assuming upTo includes its bound.
            shaderId = ids[RandomUtil.upTo(ids.length - 1)];
            renderComponent.regionName = playerProfile.pets.get(shaderId).bulletRegion;
        } else {
            renderComponent.regionName = bulletEntity.regionName;
            // 0 means no pet skin.
            shaderId = 0;
        }


        renderComponent.width = bulletEntity.width;
        renderComponent.height = bulletEntity.height;
        renderComponent.originX = renderComponent.width / 2;
        renderComponent.originY = renderComponent.height / 2;
        renderComponent.align = 34;
        renderComponent.flipX = !bulletEntity.flip;
        renderComponent.scaleY = bulletEntity.scale;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;


        entity.a(renderComponent);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.aimedBullet(bulletEntity, time, enemyEntityArray, line, leftDir, shaderId));
        entity.a(nodeStack);
        entity.a();
        GameBindings.layerSet.a(entity, "gp_bullet");
        return entity;
    }

    /**
     * A sprite that scales to size over time.
     */
    public static b.a.f createScaledSprite(b.a.k world,
                            float screenx,
                            float screeny,
                            String shaderName,
                            int w,
                            int h,
                            int layer,
                            float size, float time, Interpolation interpolation) {

        b.a.f entity = createSprite(world, screenx, screeny, shaderName, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.scaleTo(size, time, interpolation));
        entity.a(nodeStack);
        return entity;
    }

    /**
     * Note that size, x and y are passed in the fade's parameter order.
     */
    public static b.a.f createFadingSprite(b.a.k world, float screenx, float screeny, String shaderName, int w, int h, int layer, float size, float x, float y, Interpolation interpolation) {
        b.a.f entity = createSprite(world, screenx, screeny, shaderName, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.scaleFade(size, x, y, interpolation));
        entity.a(nodeStack);

        return entity;
    }

    /**
     * A skeleton decoration without looping.
     */
    public static b.a.f createSkeletonDecoration(b.a.k world, float x, float y, String skeletonName, String programName, float width, float height) {
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = x;
        offsetComponent.y = y;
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
     * Creates a plain sprite. A width or height of -1 means the region's own size is used and no
     * origin is set. Despite its name, layer is stored as the alignment.
     */
    public static b.a.f createSprite(b.a.k world,
                           float startX, float startY, String name,
                           int width, int height, int layer) {
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = startX;
        offsetComponent.y = startY;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = name;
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

    public static b.a.f createLobbedSprite(b.a.k world,
                           float x, float y, String name,
                           int width, int height, float speed, float desx, long time, b.a.f enemyEntity) {
        b.a.f entity = createSprite(world, x, y, name, width, height, 34);
        NodeStack nodeStack = world.a(NodeStack.class);

        nodeStack.push(Behaviors.lob(x, y, speed, time, desx));
        entity.a(nodeStack);
        Wander wander = world.a(Wander.class);
        wander.target = enemyEntity;
        entity.a(wander);
        return entity;
    }


    public static b.a.f createMissile(b.a.k world,
                           BulletTable.BulletInfo entry, float x, float y,
                           long time, b.a.f enemyEntity, int line) {

        b.a.f entity = createSprite(world, x, y,
                entry.regionName, entry.width, entry.height, 34);

        FloatTriple spinComponent = world.a(FloatTriple.class);
        spinComponent.spin = entry.spin;
        entity.a(spinComponent);

        Wander wander = world.a(Wander.class);
        wander.speed = entry.speed;
        wander.moveTo(enemyEntity, 0.1f);
        entity.a(wander);


        MissileMover missileComponent = world.a(MissileMover.class);
        missileComponent.bullet = entry;
        missileComponent.duration = time;
        entity.a(missileComponent);

        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.missile(line));
        entity.a(nodeStack);


        GameBindings.layerSet.a(entity, "gp_missile");

        return entity;
    }

    public static b.a.f createEffectByName(b.a.k world, float screenx, float screeny, String shaderName) {
        return createEffectByName(world, screenx, screeny, shaderName, 1.0f);
    }

    /**
     * Returns null when no effect config has that name.
     */
    public static b.a.f createEffectByName(b.a.k world, float screenx, float screeny, String config, float scale) {

        EffectConfigs.EffectConfig effectEntity =
                ServiceLocator.instance().getInstance(PlayerProfile.class).effects.get(config);
        if (effectEntity != null) {
            return createConfiguredEffect(world, screenx, screeny, effectEntity, scale);
        }

        return null;
    }

    public static b.a.f createConfiguredEffect(b.a.k world, float screenx, float screeny, EffectConfigs.EffectConfig config) {
        return createConfiguredEffect(world, screenx, screeny, config, 1.0f);
    }

    /**
     * An effect built from its config, lasting for the configured duration.
     */
    public static b.a.f createConfiguredEffect(b.a.k world, float screenx, float screeny, EffectConfigs.EffectConfig config, float scale) {

        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);

        offsetComponent.x = screenx;
        offsetComponent.y = screeny;
        entity.a(offsetComponent);

        RenderConfigComponent renderComponent = world.a(RenderConfigComponent.class);

        renderComponent.regionName = config.regionName;
        // Either size being -1 switches both to the region size.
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
        renderComponent.flipX = config.flip;
        renderComponent.blend = config.blend;
        renderComponent.layer = RenderConfigComponent.RenderLayer.PARTICLES;
        renderComponent.playMode = Animation.PlayMode.NORMAL;
        entity.a(renderComponent);
        ArmorComponent armor = world.a(ArmorComponent.class);
        armor.duration = config.duration;
        entity.a(armor);
        entity.a();
        return entity;
    }

    /**
     * This overload ignores size, and x, y, z feed the fade.
     */
    public static b.a.f createFadingSprite(b.a.k world,
                           float screenx, float screeny, String name, int w,
                           int h, int layer, float size, float x, float y, float z, Interpolation interpolation) {

        b.a.f entity = createSprite(world, screenx, screeny, name, w, h, layer);
        NodeStack nodeStack = world.a(NodeStack.class);
        nodeStack.push(Behaviors.scaleFade(x, y, z, interpolation));
        entity.a(nodeStack);

        return entity;
    }

    /**
     * A label rising at speed 30. ttl sets both its lifetime and the label's duration.
     */
    public static final b.a.f createLabel(b.a.k world, BitmapFont font, float x, float y, String desc, Color color, float ttl) {
        b.a.f entity = world.a();
        OffsetComponent offsetComponent = world.a(OffsetComponent.class);
        offsetComponent.x = x;
        offsetComponent.y = y;
        entity.a(offsetComponent);
        ArmorComponent armor = world.a(ArmorComponent.class);
        armor.duration = ttl;
        entity.a(armor);
        FloatTriple speed = world.a(FloatTriple.class);
        speed.vy = 30.0F;
        entity.a(speed);
        LabelComponent labelComponent = world.a(LabelComponent.class);
        labelComponent.text = desc;
        labelComponent.font = font;
        labelComponent.color.set(color);
        labelComponent.duration = ttl;
        entity.a(labelComponent);
        entity.a();
        return entity;
    }
}
