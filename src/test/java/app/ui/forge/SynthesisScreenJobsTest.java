/*
 * Drives the forge tab's gem synthesis through the real menu. Setup boots the game, creates two
 * gems and funds the player, then slots both gems by clicking each one's bag cell and its detail
 * panel's synthesize button. It keeps the panel whose button the tests click. One test expects the
 * click to remove only the gem that pickBetter did not return; the other raises the stored balance
 * behind PlayerData's back and expects nothing to be consumed.
 */
package app.ui.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.GemBag.GemInfo;
import app.artifact.PlayerData;
import app.assets.PlayerProfile;
import app.ui.dialog.MainDialog;
import app.util.SecureLong;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import game.skill.Synthesizer;
import java.lang.reflect.Field;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;

/** The synthesis of the forge tab: two slotted gems, paid in money and diamonds. */
class SynthesisScreenJobsTest {
    PlayerData data;
    GemSynthesisPanel synthesis;
    GemInfo a;
    GemInfo b;

    /**
     * Two gems of the forge tab's bag put in the synthesis slots with their detail's button. The
     * gems, coins and diamonds are long play's, through the calls a stage's drops make
     * (RewardAction); the stand-in server approves the hero's name the avatar asks for first.
     */
    @BeforeEach
    void twoGemsInTheSlots() {
        GameApp game = GameHarness.startGame();
        data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
        a = data.gemModel.createGem(1, 0);
        b = data.gemModel.createGem(1, 0);
        data.addMoney(1_000_000, 4);
        data.addDiamond(10_000, 4);
        MainDialog menu = Home.openMenuNamedOnline(game);
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_forge")));
        for (GemInfo gem : new GemInfo[] {a, b}) {
            // The bag cell is matched both by its simple class name and by holding this very gem
            // as its user object, so the other gem's cell is not clicked in this pass.
            Clicks.click(Clicks.find(menu, Table.class, t -> t.getClass().getSimpleName().equals("BagCell") && t.getUserObject() == gem));
            Clicks.click(Clicks.button(Clicks.find(menu, GemDetailPanel.class, d -> true), GameUtil.getText("text_add_synthesize")));
        }
        // find returns null when the menu holds no GemPanel, so setup would fail here with a
        // NullPointerException.
        synthesis = find(menu).attributePanel;
    }

    @Test
    void synthesisConsumesTheWeakerGem() {
        Synthesizer synthesizer = ServiceLocator.get().getInstance(Synthesizer.class);
        GemInfo best = synthesizer.pickBetter(a, b);
        GemInfo worst = best == a ? b : a;
        // The context is computed for the same pair before the click, and its fields give the
        // expected charge: getExp in money and getCount in diamonds.
        Synthesizer.SynthesizeContext ctx = synthesizer.synthesize(best, worst);
        long money = data.getMoney() - ctx.getExp();
        int diamonds = data.getDiamond() - ctx.getCount();
        Clicks.click(synthesis.synthesizeButton);
        assertEquals(money, data.getMoney());
        assertEquals(diamonds, data.getDiamond());
        assertTrue(ctx.getSuccessRate() >= 0 && ctx.getSuccessRate() <= 1);
        assertNull(data.gemModel.getGem(worst.id));
        assertNotNull(data.gemModel.getGem(best.id));
        assertTrue(data.consistAll());
    }

    @Test
    void aBalanceItsLedgerDoesNotExplainSynthesizesNothing() throws Exception {
        Field money = PlayerData.class.getDeclaredField("money");
        money.setAccessible(true);
        ((SecureLong) money.get(data)).add(5000);

        Clicks.click(synthesis.synthesizeButton);
        assertNotNull(data.gemModel.getGem(a.id));
        assertNotNull(data.gemModel.getGem(b.id));
    }

    /**
     * Depth-first search that returns the first GemPanel in child order, or null when there is
     * none.
     */
    static GemPanel find(Group root) {
        for (Actor child : root.getChildren()) {
            if (child instanceof GemPanel) return (GemPanel) child;
            if (child instanceof Group) {
                GemPanel found = find((Group) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
