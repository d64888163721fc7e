package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.ProgressCounter;
import app.assets.BitFlags;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.components.LabelComponent;
import app.data.table.TeamTable.TeamInfo;
import app.game.state.GameSession;
import app.reincarnation.SkillEffect;
import app.ui.widgets.TalentBar;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import di.ServiceLocator;
import ecs.Entity;
import ecs.utils.EntityArray;
import game.main.GameApp;
import game.skill.GameUtil;
import game.state.HeroState;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;

/**
 * The foreign land: the time travel takes the player there, and its stage is fought by the
 * hero and the swordsman for silver coins. (A class of its own: service-locator singletons such as
 * DropSpawner keep the PlayerProfile of the first game of the process, so a later game's land
 * would not be seen.)
 */
class ForeignLandBattleTest extends OnlineGame {
    /**
     * Home's travel entrance leads to the foreign land on the server's approval (act 18, its
     * day counts the day's travels), whose first stage the swordsman fights for silver coins.
     */
    @Test
    void timeTravelLeadsToTheForeignLandWhoseStageIsFoughtForSilverCoins() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.travelToTheForeignLand(game, server);
        assertTrue(data.foreignLand);
        assertEquals(61, data.travelDate, "the server's day in GMT+8");
        long silver = data.getCoin();
        // Stage 24 is the foreign land's first stage.
        Battles.tapStage(game, 24, 1);
        GameHarness.play(game, 0.2f);
        // Let the stage load before its level id is checked.
        assertEquals(24, Battles.battle().levelData.id);
        assertTrue(Battles.battle().isMultiplayer(), "the swordsman fights by the hero");
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        // Give the won battle time to pay out its drops.
        GameHarness.play(game, 3);
        assertTrue(data.getCoin() > silver, "the drops are paid in silver coins");
    }

    /**
     * The swordsman's two-punch skills, learned in their dialog (the hero tab's two-punch card)
     * for pink diamonds (short of them, the pink diamond offer opens and nothing is spent), fill
     * their talent slots in a foreign-land battle; a tap plays the skill's cut-scene between the hero
     * and the swordsman over the battle, whose end spends the slots and casts the skill on the field
     * (SkillEffects2): the lightning hops from monster to monster for the stage reward x damage%, the
     * shield shields the swordsman's team.
     */
    @Test
    void theTwoPunchSkillsLearnedByTapsStrikeAndShieldOnTheFieldAfterTheirCutScene() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.name(game);
        // what the swordsman's arrival in battle does (SwordmanSkill): the travel's entrance shows,
        // the foreign land's first stage opens
        BitFlags.addFlag(16384);
        data.startMission(24, 1, 0);
        game.getScreen().getBoard().refresh();
        Clicks.click(Home.entrance(game, "entrance_challenge"));
        Clicks.click(Clicks.button(game.getPopups().travelTimeDialog, GameUtil.getText("text_start_travel_time")));
        GameHarness.playUntil(game, () -> data.foreignLand);
        GameHarness.play(game, 8);

        // Team 0 of the two-punch table is the lightning and team 1 is the shield.
        TeamInfo lightning = game.getProfile().twoPunchSkills.getTeams().get(0);
        TeamInfo shield = game.getProfile().twoPunchSkills.getTeams().get(1);
        MainDialog menu = Home.openMenu(game);
        // The title label itself does not listen for taps, so the tap goes to the nearest parent
        // that does.
        tapListening(Clicks.find(menu, Label.class, l -> GameUtil.getText("tip_twopunch_name").contentEquals(l.getText())));
        SkillUpgradeDialog dialog = game.getPopups().skillUpgradeDialog;
        GameHarness.play(game, 0.5f);
        // the pink diamonds that foreign-land stages drop (RewardAction, item 1009), one at a time in play
        int price = lightning.levelupCosts[0].getValue();
        // One diamond short of the lightning's first level.
        data.addPinkDiamond(price - 1, 1);
        tapLearn(dialog);
        assertTrue(game.getPopups().pinkDiamondTipDialog.hasParent(), "one short, the pink diamond offer opens");
        assertFalse(data.swordsman.hasPassive(lightning.type));
        assertEquals(price - 1, data.getPinkDiamond(), "nothing is spent");
        game.getPopups().pinkDiamondTipDialog.hide();
        // Adding 1 brings the stock to exactly the lightning's price, plus the shield's price on
        // top. Learning both must then leave 0.
        data.addPinkDiamond(1 + shield.levelupCosts[0].getValue(), 1);
        // Each tap learns the next skill still to learn: first the lightning, then the shield.
        tapLearn(dialog);
        tapLearn(dialog);
        assertTrue(data.swordsman.hasPassive(lightning.type) && data.swordsman.hasPassive(shield.type));
        assertEquals(0, data.getPinkDiamond());
        dialog.hide();
        menu.hide();

        Battles.tapStage(game, 24, 1);
        GameHarness.play(game, 0.2f);
        TalentBar bar = game.getHud().getItemBar();
        castTwoPunch(game, bar, lightning);
        // each hop shows its damage over the monster it strikes, as BattleScene.onHit takes it from
        // the monster's health: the stage reward x the skill's damage %
        long damage = ServiceLocator.get().getInstance(GameSession.class).getReward()
                * game.getProfile().attackSkills.getInfo(lightning.skillIds[0]).damage / 100;
        String struck = "-" + GameUtil.formatNumberShort(damage);
        boolean shown = false;
        // 90 frames of 1/30 s is three seconds. Numbers come and go, so a hit counts if it shows
        // in any frame.
        for (int frame = 0; frame < 90; frame++) {
            GameHarness.play(game, 1 / 30f);
            EntityArray<Entity> numbers = GameBindings.layerSet.getEntities("gp_miss");
            for (int i = 0; i < numbers.size(); i++) {
                LabelComponent number = numbers.get(i).getComponent(LabelComponent.class);
                shown |= number != null && struck.equals(number.text);
            }
        }
        assertTrue(shown, "the lightning strikes the monsters for " + damage);

        castTwoPunch(game, bar, shield);
        HeroState swordsman = GameBindings.fxDefs.get(GameBindings.atlas.findEntity("tg_swordman"));
        assertTrue(swordsman.shieldAmount > 0, "the swordsman's team is shielded");
        // The swordsman's absorb ratio is the shield skill's paramFloat2.
        assertEquals(game.getProfile().attackSkills.getInfo(shield.skillIds[0]).paramFloat2, swordsman.absorbRatio);
        GameHarness.play(game, 0.5f);
        // Spent: no ready slot for the shield remains.
        assertNull(twoPunchSlot(bar, shield), "the skill's slot is spent");
        // The casts must not end the battle.
        assertFalse(Battles.battle().finished);
    }

    /**
     * The foreign land's summon stage (chapter 32, elder tab): a slot's summon button lists the
     * dragons owned at home, and a tap on one that has no level in the foreign land yet puts it on
     * the field at its first level.
     */
    @Test
    void aDragonSummonedInTheSummonStageTakesTheSlot() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        // in long play: dragon 3 hatched at home (its egg, HomeDialogJobsTest), the call hatching makes
        data.setDragonLevel(3, 1);
        Home.travelToTheForeignLand(game, server);
        // in long play: the stage opened by the land's chapters before it, and the coins its stages pay
        data.startMission(32, 1, 0);
        data.addMoneySrc(100000L, 3);
        data.addCoin(100000L, 1);
        game.getScreen().getBoard().refresh();
        ModeBattlesTest.tapChapterTab(game, "text_chapter_type_elder");
        Battles.tapStage(game, 32, 1);
        GameHarness.play(game, 0.5f);
        assertEquals(32, Battles.battle().levelData.id);
        // The summon list below offers only a dragon with no level here.
        assertEquals(0, data.getDragonLevel(3), "dragon 3 has no level in the foreign land");

        Clicks.click(Clicks.find(game.getHud(), Actor.class, a -> a.isVisible()
                && a.getClass().getSimpleName().equals("SummonButton")));
        GameHarness.play(game, 0.2f);
        Clicks.click(Clicks.find(game.getHud(), Table.class, t -> t.isVisible()
                && t.getClass().getSimpleName().equals("DragonSlot") && summonedPet(t) == 3));
        GameHarness.play(game, 0.5f);
        assertEquals(3, Battles.battle().slot1Id);
        // A slot with id -1 holds no unit.
        assertTrue(GameState.cardSlot11 != null && GameState.cardSlot11.id != -1, "dragon 3 stands in the slot");
    }

    /** The dragon a card of the summon panel offers (its private field unit). */
    private static int summonedPet(Table card) {
        // A missing or renamed field, or one of another type, fails the test through
        // IllegalStateException.
        try {
            java.lang.reflect.Field unit = card.getClass().getDeclaredField("unit");
            unit.setAccessible(true);
            return ((app.data.table.PetTable2.PetInfo) unit.get(card)).petId;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the learn button of the dialog's skill to learn. */
    private static void tapLearn(SkillUpgradeDialog dialog) {
        String learn = GameUtil.localize("text_learn");
        Clicks.tapInside(Clicks.find(dialog, UpgradeButton.class, b -> b.isVisible()
                && Clicks.find(b, Label.class, l -> learn.contentEquals(l.getText())) != null));
    }

    /** Taps the skill's talent slot once it fills, then plays its cut-scene to the end, which spends the slot. */
    private static void castTwoPunch(GameApp game, TalentBar bar, TeamInfo skill) {
        // The slot shows only once the skill's counter has filled.
        GameHarness.playUntil(game, () -> twoPunchSlot(bar, skill) != null);
        Clicks.click(twoPunchSlot(bar, skill));
        GameHarness.play(game, 0.1f);
        // The cut-scene is the first SkillEffect under the main screen's root.
        SkillEffect cutScene = Clicks.find(game.getMainScreen().getRoot(), SkillEffect.class, e -> true);
        assertNotNull(cutScene, "the cut-scene plays over the battle");
        GameHarness.playUntil(game, () -> !cutScene.hasParent());
        assertFalse(cutScene.hasParent());
        GameHarness.play(game, 0.1f); // the battle receives its end (message 70)
    }

    /** The talent bar's slot of the swordsman's skill (counter id 3000) that is ready to tap. */
    private static Actor twoPunchSlot(TalentBar bar, TeamInfo skill) {
        // A ready slot carries a ProgressCounter whose id is 3000 and whose level holds the skill
        // id, which tells the two skills apart.
        return Clicks.find(bar, Actor.class, a -> a.isVisible() && a.getUserObject() instanceof ProgressCounter
                && ((ProgressCounter) a.getUserObject()).id == 3000
                && ((ProgressCounter) a.getUserObject()).level == skill.skillIds[0]);
    }

    /** A tap on the actor, received by the nearest of it and its parents that listens for clicks. */
    private static void tapListening(Actor actor) {
        // If neither the actor nor any parent listens for clicks, the walk runs past the root and
        // fails on null.
        while (!actor.getListeners().select(l -> l instanceof ClickListener).iterator().hasNext()) {
            actor = actor.getParent();
        }
        Clicks.click(actor);
    }
}
