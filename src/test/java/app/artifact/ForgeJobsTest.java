package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.GemBag.GemInfo;
import app.assets.PopupManager;
import app.ui.dialog.GemTrader;
import app.ui.dialog.MainDialog;
import app.ui.forge.GemDetailPanel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.Synthesizer;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.Tips;
import ui.touch.TouchImage;
import ui.touch.TouchWidget;

/** The forge of the main menu: gems put on and forged, slots, attribute removal at the gem trader, sale (synthesis: SynthesisScreenJobsTest). */
class ForgeJobsTest {

    PlayerData data;
    GemBag bag;

    /**
     * A gem of the forge tab's bag is put on the hero in the wearer picker, forged in a forge
     * slot, then taken off and out of the forge with the detail panel's buttons.
     */
    @Test
    void aGemIsPutOnTheHeroForgedAndTakenOff() {
        GameApp game = startGame();
        bag = game.getPlayerData().gemModel;
        GemInfo gem = bag.createGem(1, 0); // a gem a stage drops (RewardAction makes it), in long play
        MainDialog menu = forgeTab(game);
        // -1: the gem is not worn.
        assertEquals(-1, bag.getEquipPosition(gem));

        // The panel is looked up again after each action, and its buttons follow the gem's state.
        GemDetailPanel detail = select(menu, gem);
        Clicks.click(Clicks.button(detail, GameUtil.getText("text_puton")));
        Clicks.click(Clicks.find(game.getPopups().petPickDialog, Table.class,
                card -> card.getUserObject() instanceof app.data.table.PetTable.PetLevel)); // the hero's card
        // Position 0 is the hero's.
        assertEquals(0, bag.getEquipPosition(gem));
        detail = select(menu, gem);
        Clicks.click(Clicks.button(detail, GameUtil.getText("text_forge")));
        assertTrue(bag.isForging(gem));

        detail = select(menu, gem);
        Clicks.click(Clicks.button(detail, GameUtil.getText("text_takeoff")));
        assertEquals(-1, bag.getEquipPosition(gem));
        detail = select(menu, gem);
        Clicks.click(Clicks.button(detail, GameUtil.getText("text_takeoff_forge")));
        assertFalse(bag.isForging(gem));
        // Its only gem has left, so the forge is empty.
        assertTrue(bag.isForgingEmpty());
    }

    /**
     * The forge's locked slots are bought with diamonds, each at its own price, until the
     * forge's slots are all open; then each holds a gem, and one more gem finds no slot.
     */
    @Test
    void forgeSlotsAreBoughtWithDiamondsUpToTheSlotsThereAre() {
        GameApp game = startGame();
        data = game.getPlayerData();
        bag = data.gemModel;
        int[] prices = game.getProfile().gameConfig.unlockForgeSlotCost;
        int diamonds = data.getDiamond();
        // the diamonds that stages drop (RewardAction pays them one at a time) and their gems
        // (RewardAction makes them), in long play
        data.addDiamond(10_000, 4);
        Array<GemInfo> gems = new Array<>();
        // One gem more than there are forge slots, since the bound is <=: with 4 slots, 5 gems.
        for (int i = 0; i <= bag.forging.length; i++) gems.add(bag.createGem(1, 0));
        MainDialog menu = forgeTab(game);
        int paid = 0;
        // ForgeView: the price of the next slot is indexed by the slots already open
        while (bag.maxForge < prices.length) {
            // The price is taken before the click, because buying the slot raises maxForge.
            paid += prices[bag.maxForge];
            java.util.List<Actor> slots = new java.util.ArrayList<>();
            collect(menu, "SlotCell", slots);
            Clicks.click(slots.get(bag.maxForge)); // the first locked slot
            // The alert confirms the diamond payment.
            Clicks.click(game.getPopups().alertDialog.getOkButton());
        }
        // Every slot is open once maxForge reaches the number of slots.
        assertEquals(bag.forging.length, bag.maxForge);
        // The start balance, plus the top-up, minus every slot's price.
        assertEquals(diamonds + 10_000 - paid, data.getDiamond());
        for (int i = 0; i < bag.maxForge; i++) {
            GemInfo gem = gems.get(i);
            Clicks.click(Clicks.button(select(menu, gem), GameUtil.getText("text_forge")));
            assertTrue(bag.isForging(gem));
        }
        // The extra gem, the one created last.
        GemInfo more = gems.peek();
        Clicks.click(Clicks.button(select(menu, more), GameUtil.getText("text_forge")));
        assertFalse(bag.isForging(more));
    }

    /** Home of a new game, offline. */
    private static GameApp startGame() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        return game;
    }

    /** The avatar's menu on its forge tab (the stand-in server approves the hero's name the avatar asks for first). */
    private static MainDialog forgeTab(GameApp game) {
        MainDialog menu = Home.openMenuNamedOnline(game);
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_forge")));
        // Half a second for the tab's content to build before it is searched.
        GameHarness.play(game, 0.5f);
        return menu;
    }

    /** The gem's cell in the forge's bag, tapped: the detail panel shows the gem. */
    private static GemDetailPanel select(MainDialog menu, GemInfo gem) {
        Clicks.click(Clicks.find(menu, Table.class, t -> t.getClass().getSimpleName().equals("BagCell") && t.getUserObject() == gem));
        return Clicks.find(menu, GemDetailPanel.class, d -> true);
    }

    /**
     * The gems an elder stage drops carry a second attribute; in the gem trader (the forge's
     * trader avatar) it comes off, once the trader is unlocked for 2000 diamonds, for 100 diamonds,
     * 50 golden fragments, 40 of item 5002 and 30 of item 5003 each time.
     */
    @Test
    void aGemsSecondAttributeIsRemovedAtTheGemTrader() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        data = game.getPlayerData();
        bag = data.gemModel;
        PopupManager popups = game.getPopups();
        data.startMission(9, 1, 0); // what a won chapter 8 does: the first elder chapter opens
        // The label's parent is the tappable elder chapter entry.
        Clicks.click(Clicks.find(game.getScreen().getBoard(), Label.class,
                l -> GameUtil.getString("text_chapter_type_elder").contentEquals(l.getText())).getParent());
        Battles.tapStage(game, 9, 1);
        GameHarness.play(game, 0.2f);
        Battles.fight(game, 240);
        GameHarness.play(game, 3);
        Array<GemInfo> gems = new Array<>();
        // an elder monster drops its gem half the time: the player plays the stage again from the result
        for (int run = 0; run < 6; run++) {
            // Recounted from the whole bag each run.
            gems.clear();
            for (GemInfo gem : bag.getGems().values()) {
                if (gem.getAttrs().size == 2) gems.add(gem);
            }
            // Three are needed: two removals that succeed and a third that is refused.
            if (gems.size >= 3) break;
            Clicks.click(Clicks.button(popups.stageClearDialog2, GameUtil.getText("text_restart")));
            GameHarness.play(game, 0.5f);
            Battles.fight(game, 240);
            GameHarness.play(game, 3);
        }
        assertTrue(gems.size >= 3, "the elder monsters dropped gems of two attributes: " + gems.size);

        // the result's restart; in the battle the HUD's avatar opens the main menu, its forge tab the bag
        Clicks.click(Clicks.button(popups.stageClearDialog2, GameUtil.getText("text_restart")));
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.find(game.getHud(), Actor.class,
                a -> a.getClass().getSimpleName().equals("PlayerAvatar") && !(a.getParent() instanceof Stack)));
        GameHarness.play(game, 0.5f);
        Clicks.click(Clicks.button(popups.pauseDialog, GameUtil.getText("text_tab_forge")));
        GameHarness.play(game, 0.5f);

        GemTrader trader = openTrader(game, gems.get(0));
        Clicks.click(Clicks.find(trader, TouchWidget.class, w -> true)); // unlock: 2000 diamonds, short
        Clicks.click(popups.alertDialog.getOkButton());
        // Still locked: the 2000 diamonds were short.
        assertFalse(data.clearGem);
        // long play's rewards, through the calls the game's rewards make
        data.addDiamond(2000 + 2 * 100, 4);
        data.addFragment(2 * 50);
        data.addItem(5002, 2 * 40);
        data.addItem(5003, 2 * 30);
        Clicks.click(Clicks.find(trader, TouchWidget.class, w -> true));
        Clicks.click(popups.alertDialog.getOkButton());
        // Unlocked once the diamonds suffice.
        assertTrue(data.clearGem);

        for (int i = 0; i < 3; i++) {
            GemInfo gem = gems.get(i);
            trader = openTrader(game, gem);
            clickSecondAttribute(game, trader);
            Clicks.click(Clicks.button(popups.removeGemDialog, GameUtil.getText("tip_remove_gem_attr")));
            if (i < 2) {
                Clicks.click(popups.alertDialog.getOkButton());
                GameHarness.play(game, 1); // the removal dialog closes
                assertEquals(1, gem.getAttrs().size, "the second attribute is off");
            } else {
                // the materials of two removals are spent: the third is refused with a tip
                assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_levelup_no_available")));
                assertEquals(2, gem.getAttrs().size);
            }
        }
        // Both removals used everything: 100 - 2 × 50 fragments and 80 - 2 × 40 of item 5002 leave
        // 0.
        assertEquals(0, data.getFragment());
        assertEquals(0, data.getItemCount(5002));
        // Every spend still matches its ledger.
        assertTrue(data.consistAll());
    }

    /** The gem's cell in the forge's bag, then the trader avatar of its detail panel. */
    private static GemTrader openTrader(GameApp game, GemInfo gem) {
        MainDialog menu = game.getPopups().pauseDialog;
        Clicks.click(Clicks.find(menu, Table.class, t -> t.getClass().getSimpleName().equals("BagCell") && t.getUserObject() == gem));
        GemDetailPanel detail = Clicks.find(menu, GemDetailPanel.class, d -> true);
        // The detail panel's first touch image is the trader's avatar.
        Clicks.click(Clicks.find(detail, TouchImage.class, t -> true));
        GameHarness.play(game, 0.2f);
        GemTrader trader = game.getPopups().gemTrader;
        assertTrue(trader.hasParent());
        return trader;
    }

    /** Taps the trader's attribute rows until the removal dialog opens (only second attributes open it). */
    private static void clickSecondAttribute(GameApp game, GemTrader trader) {
        java.util.List<Actor> rows = new java.util.ArrayList<>();
        collect(trader, "GemSlot", rows);
        for (Actor row : rows) {
            // The player cannot tap a hidden row.
            if (!row.isVisible()) continue;
            Clicks.click(row);
            if (game.getPopups().removeGemDialog != null && game.getPopups().removeGemDialog.hasParent()) return;
        }
        // No visible row opened the removal dialog.
        throw new AssertionError("no second attribute to remove");
    }

    /**
     * Depth-first, each parent before its children, so the list keeps the tree's order, which the
     * slot index relies on.
     */
    private static void collect(Group root, String simpleName, java.util.List<Actor> out) {
        for (Actor child : root.getChildren()) {
            if (child.getClass().getSimpleName().equals(simpleName)) out.add(child);
            if (child instanceof Group) collect((Group) child, simpleName, out);
        }
    }

    /** The gem trader of a gem's detail appraises it; once its value shows, the sale pays it in diamonds. */
    @Test
    void anAppraisedGemSellsForItsValueInDiamonds() {
        GameApp game = startGame();
        data = game.getPlayerData();
        bag = data.gemModel;
        GemInfo gem = bag.createGem(1, 0); // a gem a stage drops (RewardAction makes it), in long play
        MainDialog menu = forgeTab(game);
        Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
        int value = synthesizer.calcValue(gem);
        int diamonds = data.getDiamond();

        // A positive value that fits the balance, so the sale raises it by the full value.
        assertTrue(value > 0 && data.canAddDiamond(value));
        GemTrader trader = openTrader(game, gem);
        TextButton sell = Clicks.button(trader, GameUtil.getText("text_sell_immediately"));
        // The sell button stays disabled until the appraisal ends.
        GameHarness.playUntil(game, () -> !sell.isDisabled()); // the appraisal
        Clicks.click(sell);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(diamonds + value, data.getDiamond());
        // The sold gem leaves the bag.
        assertNull(bag.getGem(gem.id));
        assertTrue(data.consistAll());
    }
}
