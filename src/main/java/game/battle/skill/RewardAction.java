/*
 * Grants a reward once when started, then flies the reward entity toward a collection point while
 * shrinking it, and removes it when done. start chooses the reward by reward.id, or by
 * reward.itemType when the id matches no case. It updates the player profile and the battle
 * totals, and often shows a floating label, plays a sound and dispatches an EventRouter event.
 * tick only animates, reading the start position and the collected flag that start stored. It
 * moves toward card slot 1 or the bar centre, and at the end posts a message and removes the
 * entity.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.EventRouter;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.PairComponent;
import app.components.RenderConfigComponent;
import app.data.table.SpriteTable;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import di.ServiceLocator;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;

public class RewardAction extends StepAction {
    public static final int TYPE = IdGenerator.generate();

    /**
     * Seconds for the fly-out animation; the constructor defaults it to 1.
     */
    public float duration;

    public SpriteTable.SpriteInfo reward;

    private float elapsed;

    private float startX;

    private float startY;

    /**
     * Set only by the 1005 branch; when true, tick aims at card slot 1 instead of the bar centre.
     */
    private boolean collected;

    public RewardAction() {
        actionId = TYPE;
        duration = 1f;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sys,
                         Entity entity, float deltaTime) {
        OffsetComponent vec = Components.EntityPositions.positionOf(entity);
        BattleState battleState =
            ServiceLocator.get().getInstance(BattleState.class);
        PlayerProfile playerProfile =
            ServiceLocator.get().getInstance(PlayerProfile.class);
        // Captured before the switch, so the labels and the animation both start from where the
        // entity stood when the action began.
        startX = vec.offsetX;
        startY = vec.offsetY;
        elapsed = 0;
        collected = false;
        // Rewards are applied here once per run, so tick never touches the player profile or
        // battle totals.
        switch (reward.id) {
            case 1007: {
                // The coins are idle income times amount. This branch and the 1011 branch differ
                // only in amount (1 vs 2) and in label colour (white vs red).
                int amount = 1;
                long actual = GameUtil.calcIdleIncome() * amount;
                FontAssets assets =
                    ServiceLocator.get().getInstance(FontAssets.class);
                String str = "+" + GameUtil.formatShortCount(actual);
                playerProfile.playerData.addCoin(actual, 1);
                battleState.totalTimeD += actual;
                // When hideDmgLabel is set, only the label is skipped; the coins, sound and event
                // still happen.
                if (!playerProfile.playerData.hideDmgLabel) {
                    // glyphLayout is shared static state. It is measured right before createLabel
                    // so the label can be centred by subtracting half its width, and it is placed
                    // 50 above the entity.
                    EntityFactory.glyphLayout.setText(assets.getGoldenFont(), str);
                    EntityFactory.createLabel(stage, assets.getGoldenFont(),
                            vec.offsetX - EntityFactory.glyphLayout.width / 2f,
                            vec.offsetY + 50,
                                                     str,
                                                     Color.WHITE,
                                                     1.0f);
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class)
                    .playSfx("point_s.mp3");
                ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(23,
                                                              actual);
                break;
            }
            case 1011: {
                int amount = 2;
                long actual = GameUtil.calcIdleIncome() * amount;
                FontAssets assets =
                    ServiceLocator.get().getInstance(FontAssets.class);
                String str = "+" + GameUtil.formatShortCount(actual);
                playerProfile.playerData.addCoin(actual, 1);
                battleState.totalTimeD += actual;
                if (!playerProfile.playerData.hideDmgLabel) {
                    EntityFactory.glyphLayout.setText(assets.getGoldenFont(), str);
                    EntityFactory.createLabel(stage, assets.getGoldenFont(),
                            vec.offsetX - EntityFactory.glyphLayout.width / 2f,
                            vec.offsetY + 50,
                                                     str,
                                                     Color.RED,
                                                     1.0f);
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class)
                    .playSfx("point_s.mp3");
                ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(23,
                                                              actual);
                break;
            }
            case 1001:
            case 1003: {
                long scoreReward = GameUtil.computeWaveReward();
                // Ids 1001 and 1003 share this branch. For 1003 the wave reward is multiplied by 5
                // and the label is red, so a wave reward of 200 shows +1000 in red, against +200
                // in white for 1001.
                long actual = scoreReward * (reward.id == 1003 ? 5 : 1);
                FontAssets assets =
                    ServiceLocator.get().getInstance(FontAssets.class);
                String str = "+" + GameUtil.formatShortCount(actual);
                playerProfile.playerData.addMoney(actual, 4);
                battleState.totalTimeC += actual;
                if (!playerProfile.playerData.hideDmgLabel) {
                    EntityFactory.glyphLayout.setText(assets.getGoldenFont(), str);
                    EntityFactory.createLabel(stage, assets.getGoldenFont(),
                            vec.offsetX - EntityFactory.glyphLayout.width / 2f,
                            vec.offsetY + 50,
                                                     str,
                                                     reward.id == 1003 ? Color.RED : Color.WHITE,
                                                     1.0f);
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class)
                    .playSfx("point_s.mp3");
                ServiceLocator.get().getInstance(EventRouter.class).
                    dispatchEvent(6,
                                  actual);
                break;
            }
            case 1002: {
                // The diamond is added and counted only when canAddDiamond allows it. Otherwise
                // this branch grants nothing and shows no label, sound or event.
                if (playerProfile.playerData.canAddDiamond(1)) {
                    playerProfile.playerData.addDiamond(1, 4);
                    battleState.totalTimeA++;
                }
                break;
            }
            case 1009: {
                // Follows the same capacity check as the diamond branch, with its own counter in
                // battleState.
                if (playerProfile.playerData.canAddPinkDiamond(1)) {
                    playerProfile.playerData.addPinkDiamond(1, 1);
                    battleState.totalTimeB++;
                }
                break;
            }
            case 1004: {
                long actual = 1;
                playerProfile.playerData.addLongzhu(actual, 3);
                battleState.totalTimeE++;
                ServiceLocator.get().getInstance(EventRouter.class).
                    dispatchEvent(13,
                                  actual);
                break;
            }
            case 1010: {
                long actual = 1;
                playerProfile.playerData.addLongyu(actual, 3);
                ServiceLocator.get().getInstance(EventRouter.class).
                    dispatchEvent(27,
                                  actual);
                break;
            }
            case 1005: {
                int amount = playerProfile.playerData.getSpiritFlags();
                // Spirit flags act as a multiplier with a floor of 1. With 0 or a negative count
                // the power score is used as is; with 3 it is tripled.
                long actual = GameUtil.calcPowerScore() * (amount <= 0 ? 1 : amount);
                // The label shows the value that addForgeExp returns, while battleState adds the
                // requested amount, so the two figures can differ.
                long positiveActual = playerProfile.playerData.addForgeExp(actual);
                battleState.totalTimeF += actual;
                if (!playerProfile.playerData.hideDmgLabel) {
                    FontAssets assets =
                        ServiceLocator.get().getInstance(FontAssets.class);
                    String str = "+" + positiveActual;
                    EntityFactory.glyphLayout.setText(assets.getGoldenFont(), str);
                    EntityFactory.createLabel(stage, assets.getGoldenFont(),
                            vec.offsetX - EntityFactory.glyphLayout.width / 2f,
                            vec.offsetY + 50,
                                                     str,
                                                     Color.GREEN,
                                                     1.0f);
                }
                ServiceLocator.get().getInstance(SoundPlayer2.class)
                    .playSfx("sfx_collect_gem.mp3");
                // The only branch that sets collected, which sends this reward's animation toward
                // card slot 1.
                collected = true;
                break;
            }
            case 5001: {
                playerProfile.playerData.addItem(5001, 1);
                break;
            }
            case 5008: {
                // Adds one point first, then reads the new total so the tip can show both the
                // point gained and the running count.
                playerProfile.playerData.swordsman.addSkillPoints(1);
                int points = playerProfile.playerData.swordsman.getSkillPoints();
                GameUtil.showTip(GameUtil.formatText("tip_swordman_add_sk_point",
                                                     Integer.valueOf(1),
                                                     Integer.valueOf(points)));
                ServiceLocator.get().getInstance(EventRouter.class).
                    dispatchEvent(29,
                                  1L);
                break;
            }
            default: {
                // Rewards not matched by id are handled by item type; point1 holds the badge
                // or gem id for types 2 and 3.
                if (reward.itemType == 2) {
                    int artifactId = (int)reward.point1;
                    // The sound plays only when addBadge reports true; otherwise the badge branch
                    // has no feedback.
                    boolean b = playerProfile.playerData.addBadge(artifactId);
                    if (b) {
                        ServiceLocator.get().getInstance(SoundPlayer2.class)
                            .playSfx("decision8.mp3");
                    }
                }
                else if (reward.itemType == 3) {
                    // Any entity paired with the reward is removed before the gem is created. The
                    // gem count is read from the same PairComponent.
                    PairComponent pair = Components.PairMapper.getOrNull(entity);
                    if (pair != null && pair.payload instanceof Entity) {
                        Entity artifact = (Entity)pair.payload;
                        artifact.remove();
                    }
                    int artifactId = (int)reward.point1;
                    playerProfile.playerData.gemModel.createGem(
                                                            artifactId,
                                                            pair.count);
                    // Clears the sixth card slot once the gem is stored.
                    GameState.cardSlot6 = null;
                }
                else if (reward.itemType == 4) {
                    // As in the type 3 branch, any paired entity is removed first. The skill
                    // unlocked is keyed by reward.id rather than point1.
                    PairComponent pair = Components.PairMapper.getOrNull(entity);
                    if (pair != null && pair.payload instanceof Entity) {
                        Entity artifact = (Entity)pair.payload;
                        artifact.remove();
                    }
                    playerProfile.playerData.swordsman.unlockActSkill(reward.id);
                }
                else {
                    // a counted item, such as the chapter boss's item from its chest, goes to the bag
                    playerProfile.playerData.addItem(reward.id, 1);
                }
            }
        }
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sys, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        // Progress is linear in elapsed. pow3Out eases it to 1-(1-alpha)^3, so at alpha 0.5 the
        // entity has covered 0.875 of the way.
        float alpha = (elapsed / duration);
        float alpha2 = Interpolation.pow3Out.apply(alpha);
        // Play some animation!
        if (alpha < 1) {
            OffsetComponent vec = Components.EntityPositions.positionOf(entity);
            RenderConfigComponent sprite = Components.SpriteLookup.spriteOf(entity);
            // Move towards the collection target.
            float targetX;
            float targetY;
            // Card slot 1 is the target only when collected is set and the slot holds a live
            // entity that has a position. Every other case falls back to the bar centre.
            if (collected && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
                OffsetComponent v = Components.EntityPositions.positionOrNull(GameState.cardSlot1);
                if (v != null) {
                    targetX = v.offsetX;
                    targetY = v.offsetY;
                }
                else {
                    targetX = GameConfig2.barCenterX;
                    targetY = GameConfig2.barCenterY;
                }
            }
            else {
                targetX = GameConfig2.barCenterX;
                targetY = GameConfig2.barCenterY;
            }
            // Position uses the eased progress from the fixed start. The scale set after it uses
            // linear alpha, so at alpha 0.5 the scale is 0.5, and from alpha 0.8 on it holds at
            // the 0.2 floor.
            vec.offsetX = startX + (targetX - startX) * alpha2;
            vec.offsetY = startY + (targetY - startY) * alpha2;
            // Fade out
            sprite.scaleY = sprite.scaleX = Math.max(0.2f, 1f - alpha);
        }
        else {
            // No more! Die away!
            MessageEvent msg =
                MessageEvent.create(10);
            // The message is posted with the entity in obj1 before the entity is removed, in the
            // same tick that progress reaches 1.
            msg.obj1 = entity;
            stage.getSystem(EventDispatchSystem.class).post(msg);
            entity.remove();
        }
    }
}
