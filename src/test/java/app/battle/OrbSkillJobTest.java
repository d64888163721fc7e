package app.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.artifact.SuperOrbState;
import app.assets.GameBindings;
import app.assets.PlayerProfile;
import app.data.table.SkillTable.SkillEntry;
import app.ui.widgets.SkillCooldownIcon;
import di.ServiceLocator;
import game.main.GameApp;
import org.junit.jupiter.api.Test;
import testsupport.Battles;
import testsupport.Clicks;
import testsupport.GameHarness;

/** A3, T2: three owned orbs connected on the orb panel give the hero a skill; tapped in battle once ready, it is cast. */
class OrbSkillJobTest {

    @Test
    void aConnectedOrbTriangleGivesASkillThatIsCastInBattle() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        data.unlockOrb(2);
        data.unlockOrb(4);

        // OrbSkillPanel.tryForge on the triangle 1-2-4, then a tap on the learned skill equips it
        SuperOrbState orbSkills = data.orbSkModel;
        assertTrue(orbSkills.addTriangle(1, 2, 4));
        SkillEntry skill = profile.orbSkills.findByOrbs(new int[] {1, 2, 4});
        assertNotNull(skill);
        assertTrue(orbSkills.addSkill(skill.id));
        orbSkills.usingSkills.add(skill.id);

        Battles.tapStage(game, 1, 1);
        GameHarness.play(game, 0.2f);
        BattleState battle = Battles.battle();
        SkillCooldownIcon icon = Clicks.find(game.getHud(), SkillCooldownIcon.class, i -> i.isVisible());
        assertEquals(skill, icon.getItem());

        GameHarness.play(game, skill.cooldown + 1);
        assertEquals(0, battle.counters.get(skill.id).getValue());
        int spells = GameBindings.layerSet.getEntities("gp_spell").size();
        Clicks.click(icon);
        GameHarness.play(game, 0.2f);
        assertEquals(skill.cooldown, battle.counters.get(skill.id).getValue());
        assertTrue(GameBindings.layerSet.getEntities("gp_spell").size() > spells, "the curve blade flies");
    }
}
