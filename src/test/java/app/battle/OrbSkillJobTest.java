package app.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.artifact.SuperOrbState;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.data.table.SkillTable.SkillEntry;
import app.ui.ScaleButton;
import app.ui.dialog.MainDialog;
import app.ui.widgets.OrbSkillPanel;
import app.ui.widgets.SkillCooldownIcon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.OnlineGame;
import testsupport.StandIn;

/**
 * On the orb tab of the avatar's menu the player drags across three owned orbs; the
 * triangle teaches the hero a skill, which the skill list equips; in battle, once ready, a tap on
 * its icon casts it. Online, for the hero's name the avatar asks for first.
 */
class OrbSkillJobTest extends OnlineGame {

    @Test
    void aConnectedOrbTriangleGivesASkillThatIsCastInBattle() {
        GameApp game = startOnline();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        // A new game owns orb 1; the thunder orb comes with the tenth dragon and the golden orb
        // with the seventh badge, which only long play brings: the calls the egg shop
        // (EggPurchaseDialog) and a battle's badge drop (RewardAction) make for them.
        for (int pet = 2; pet <= 10; pet++) data.setDragonLevel(pet, 0);
        for (int badge = 1; badge <= 7; badge++) data.addBadge(badge);
        // Orb 1 comes with a new game, so orbs 1, 5 and 6 are now owned.
        assertTrue(data.hasOrb(5) && data.hasOrb(6));

        MainDialog menu = openOrbTab(game, data);
        OrbSkillPanel panel = Clicks.find(menu, OrbSkillPanel.class, p -> true);
        // Matched by its simple name, so renaming that class breaks this lookup.
        Group wheel = Clicks.find(panel, Group.class, g -> g.getClass().getSimpleName().equals("OrbWheel"));
        SuperOrbState orbSkills = data.orbSkModel;

        drag(wheel, 1, 2, 5); // the water orb is not owned: nothing connects
        assertEquals(0, orbSkills.orbTris.size);
        // Drawn in another order than the sorted ids the skill table is searched with; the same
        // skill must come out.
        drag(wheel, 6, 1, 5);
        SkillEntry skill = profile.orbSkills.findByOrbs(new int[] {1, 5, 6});
        assertNotNull(skill);
        assertTrue(orbSkills.skills.contains(skill.id), "the triangle teaches its skill");
        assertFalse(orbSkills.usingSkills.contains(skill.id));

        // the skill list; the learned skill's card equips it in the first free slot
        Clicks.click(Clicks.button(panel, GameUtil.localize("text_skill_and_orb")));
        // The card is found by the identity of its user object, the skill entry itself.
        Clicks.click(Clicks.find(panel, Table.class, card -> card.getUserObject() == skill));
        assertTrue(orbSkills.usingSkills.contains(skill.id));
        Clicks.click(closeButton(menu));

        Battles.tapStage(game, 1, 1);
        GameHarness.play(game, 0.5f);
        BattleState battle = Battles.battle();
        SkillCooldownIcon icon = Clicks.find(game.getHud(), SkillCooldownIcon.class, i -> i.isVisible());
        assertEquals(skill, icon.getItem());

        // A second more than the cooldown, so the counter has run down to 0 and the skill is
        // ready.
        GameHarness.play(game, skill.cooldown + 1);
        assertEquals(0, battle.counters.get(skill.id).getValue());
        // Counted before the tap so the beam shows as one more spell.
        int spells = GameBindings.layerSet.getEntities("gp_spell").size();
        Clicks.click(icon);
        GameHarness.play(game, 0.2f);
        // 0.2 s after the cast the counter still reads the full cooldown.
        assertEquals(skill.cooldown, battle.counters.get(skill.id).getValue());
        assertTrue(GameBindings.layerSet.getEntities("gp_spell").size() > spells, "the beam is summoned");
    }

    /** Home with a hero the player named (the avatar asks for the name first), then the avatar's menu on the orb tab. */
    private static MainDialog openOrbTab(GameApp game, PlayerData data) {
        PopupManager popups = game.getPopups();
        Clicks.click(game.getScreen().getBoard().playerInfo);
        Clicks.find(popups.heroNameDialog, TextField.class, field -> true).setText("Aria");
        Clicks.click(Clicks.button(popups.heroNameDialog, GameUtil.getText("text_confirm")));
        // The menu opens only for a named hero, so the server's acceptance of the name is awaited.
        StandIn.await(() -> !data.isHeroNameEmpty());
        Clicks.click(closeButton(popups.heroNameDialog));
        Clicks.click(game.getScreen().getBoard().playerInfo);
        MainDialog menu = popups.pauseDialog;
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_tab_orb")));
        return menu;
    }

    private static Actor closeButton(Group dialog) {
        // Only a button placed directly in the dialog counts, not one nested in its contents.
        return Clicks.find(dialog, ScaleButton.class, button -> button.getParent() == dialog);
    }

    /** The player's finger put on the first orb of the wheel and drawn over the others, then lifted. */
    private static void drag(Group wheel, int... orbs) {
        // The loop runs once more than there are orbs. Drag 1, 2, 5 gives a press on 1, drags over
        // 2 and 5, then a lift on 5, with the index held at the last orb.
        for (int i = 0; i <= orbs.length; i++) {
            int orb = orbs[Math.min(i, orbs.length - 1)];
            Actor icon = Clicks.find(wheel, Actor.class,
                    a -> a.getUserObject() instanceof LevelUpEntry && ((LevelUpEntry) a.getUserObject()).id == orb);
            // The centre of the orb's icon in its parent's coordinates.
            float x = icon.getX() + icon.getWidth() / 2;
            float y = icon.getY() + icon.getHeight() / 2;
            InputEvent event = new InputEvent();
            event.setStage(wheel.getStage());
            event.setListenerActor(wheel);
            // The capture listeners are called directly over a copy of their list, so no stage hit
            // test decides which actor is touched.
            for (EventListener listener : wheel.getCaptureListeners().toArray(EventListener.class)) {
                // Every capture listener on the wheel must be an InputListener, or this cast
                // throws.
                InputListener input = (InputListener) listener;
                if (i == 0) {
                    input.touchDown(event, x, y, 0, 0);
                } else if (i < orbs.length) {
                    input.touchDragged(event, x, y, 0);
                } else {
                    input.touchUp(event, x, y, 0, 0);
                }
            }
        }
    }
}
