package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.artifact.ProgressCounter;
import app.assets.BitFlags;
import app.assets.PlayerProfile;
import app.data.table.TeamTable.TeamInfo;
import app.reincarnation.SkillEffect;
import app.ui.widgets.TalentBar;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;

/**
 * T9 and the foreign land: the time travel takes the player there, and its stage is fought by the
 * hero and the swordsman for silver coins. (A class of its own: service-locator singletons such as
 * DropSpawner keep the PlayerProfile of the first game of the process, so a later game's land
 * would not be seen.)
 */
class ForeignLandBattleTest extends OnlineGame {
    /**
     * T9: home's travel entrance leads to the foreign land on the server's approval (act 18, its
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
        Battles.tapStage(game, 24, 1);
        GameHarness.play(game, 0.2f);
        assertEquals(24, Battles.battle().levelData.id);
        assertTrue(Battles.battle().isMultiplayer(), "the swordsman fights by the hero");
        Battles.fight(game, 240);
        assertTrue(Battles.battle().locked, "won");
        GameHarness.play(game, 3);
        assertTrue(data.getCoin() > silver, "the drops are paid in silver coins");
    }

    /**
     * S5: the swordsman's two-punch skill, learned in its dialog (the hero tab's two-punch card) for
     * pink diamonds (short of them, the pink diamond offer), fills its talent slot in a foreign-land
     * battle; a tap plays its cut-scene between the hero and the swordsman over the battle, whose end
     * spends the slot and hands the skill to the swordsman's casting (SkillEffects2). No code casts
     * the two-punch types (3001-3004) on the field, so nothing more lands there.
     */
    @Test
    void theTwoPunchSkillsTapPlaysItsCutSceneThenItsSlotIsSpent() {
        GameApp game = startOnline();
        PlayerData data = game.getPlayerData();
        Home.name(game);
        // what the swordsman's arrival in battle does (SwordmanSkill): the travel's entrance shows,
        // the foreign land's first stage opens
        BitFlags.addFlag(16384);
        data.startMission(24, 1, 0);
        game.getScreen().getBoard().refresh();
        Clicks.click(Home.entrance(game, "entrance_challenge"));
        Clicks.click(Clicks.button(game.getPopups().sceneTransitionDialog, GameUtil.getText("text_start_travel_time")));
        GameHarness.playUntil(game, () -> data.foreignLand);
        GameHarness.play(game, 8);

        TeamInfo lightning = game.getProfile().twoPunchSkills.getTeams().first();
        MainDialog menu = Home.openMenu(game);
        tapListening(Clicks.find(menu, Label.class, l -> GameUtil.getText("tip_twopunch_name").contentEquals(l.getText())));
        SkillUpgradeDialog dialog = game.getPopups().passDialog;
        GameHarness.play(game, 0.5f);
        UpgradeButton learn = Clicks.find(dialog, UpgradeButton.class, Actor::isVisible);
        Clicks.tapInside(learn); // a new game has no pink diamonds
        assertTrue(game.getPopups().pinkDiamondDialog.hasParent());
        assertFalse(data.swordsman.hasPassive(lightning.type));
        game.getPopups().pinkDiamondDialog.hide();
        // the pink diamonds that foreign-land stages drop (RewardAction, item 1009), one at a time in play
        data.addPinkDiamond(lightning.levelupCosts[0].getValue(), 1);
        Clicks.tapInside(learn);
        assertTrue(data.swordsman.hasPassive(lightning.type));
        dialog.hide();
        menu.hide();

        Battles.tapStage(game, 24, 1);
        GameHarness.play(game, 0.2f);
        TalentBar bar = game.getHud().getItemBar();
        GameHarness.playUntil(game, () -> twoPunchSlot(bar) != null);
        Actor slot = twoPunchSlot(bar);
        assertEquals(lightning.skillIds[0], ((ProgressCounter) slot.getUserObject()).level);
        Clicks.click(slot);
        GameHarness.play(game, 0.1f);
        SkillEffect cutScene = Clicks.find(game.getMainScreen().getRoot(), SkillEffect.class, e -> true);
        assertNotNull(cutScene, "the cut-scene plays over the battle");
        GameHarness.playUntil(game, () -> !cutScene.hasParent());
        assertFalse(cutScene.hasParent());
        GameHarness.play(game, 0.6f);
        assertNull(twoPunchSlot(bar), "the skill's slot is spent");
        assertFalse(Battles.battle().finished);
    }

    /** The talent bar's slot of the swordsman's skill (counter id 3000) that is ready to tap. */
    private static Actor twoPunchSlot(TalentBar bar) {
        return Clicks.find(bar, Actor.class, a -> a.isVisible() && a.getUserObject() instanceof ProgressCounter
                && ((ProgressCounter) a.getUserObject()).id == 3000);
    }

    /** A tap on the actor, received by the nearest of it and its parents that listens for clicks. */
    private static void tapListening(Actor actor) {
        while (!actor.getListeners().select(l -> l instanceof ClickListener).iterator().hasNext()) {
            actor = actor.getParent();
        }
        Clicks.click(actor);
    }
}
