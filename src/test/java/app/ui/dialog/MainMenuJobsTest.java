package app.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.PlayerData;
import app.assets.EventRouter;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.data.table.PetTable2;
import app.ui.widgets.AvatarFrame;
import app.ui.widgets.EpicArtifactView;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.SuperOrbButton;
import app.ui.widgets.SkillInfoPanel2;
import app.ui.widgets.TapMasterPanel;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.main.GameApp;
import game.ui.hero.HeroCard;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/**
 * The main menu on a new game: its tabs, the hero's skill screens, artifacts, orbs, the swordsman,
 * the team and Nana's info. Online, for the hero's name the avatar asks for first.
 */
class MainMenuJobsTest extends OnlineGame {
    GameApp game;
    PlayerProfile profile;
    PlayerData data;

    /**
     * Each test starts its own online game, so no currency or unlock carries over between tests.
     */
    @BeforeEach
    void start() {
        game = startOnline();
        profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        data = profile.playerData;
    }

    @Test
    void everyTabOfTheMainMenuOpens() {
        MainDialog menu = Home.openMenu(game);
        // Tabs are visited in index order, and each gets a moment to act before the next.
        for (int tab = 0; tab < MainDialog.TAB_KEYS.length; tab++) {
            Home.tab(menu, tab);
            assertEquals(tab, menu.currentTab());
            menu.act(0.1f);
        }
    }

    /**
     * The swordsman's card of the hero tab in the foreign land: each tap on its level-up pays the
     * level in silver coins, and every two levels grant a skill point.
     */
    @Test
    void swordsmanLevelsArePaidInSilverCoinsAndEveryTwoGrantASkillPoint() {
        Home.travelToTheForeignLand(game, server);
        int points = data.swordsman.getSkillPoints();
        // the silver coins that foreign-land stages drop (RewardAction pays them), in long play
        data.addCoin(1_000_000, 1);
        long coins = data.getCoin();
        // The swordsman starts at level 1, so two taps pay the costs of levels 1 and 2 and reach
        // level 3.
        long cost = profile.getSwordman().getByLevel(1).levelupCost + profile.getSwordman().getByLevel(2).levelupCost;

        HeroCard swordsman = Clicks.find(Home.openMenu(game), HeroCard.class, card -> true);
        Actor levelUp = Clicks.find(swordsman, Label.class,
                label -> GameUtil.getText("text_levelup").contentEquals(label.getText())).getParent();
        Clicks.click(levelUp);
        Clicks.click(levelUp);
        assertEquals(3, data.swordsman.getLevel());
        assertEquals(coins - cost, data.getCoin());
        // Two levels gained grant exactly one skill point.
        assertEquals(points + 1, data.swordsman.getSkillPoints());
    }

    /** The hero tab's combo skill card opens the combo skill, its tree skill card the skill tree. */
    @Test
    void heroSkillScreensOpen() {
        MainDialog menu = Home.openMenu(game);
        Clicks.click(skillCard(menu, "tip_extend_skill_name"));
        assertTrue(game.getPopups().skillTreeScreen.hasParent());
        Clicks.click(skillCard(menu, "tip_twopunch_name"));
        assertTrue(game.getPopups().skillUpgradeDialog.hasParent());
    }

    /** The card of the hero tab's skill panel whose title shows the text of the key. */
    static Actor skillCard(MainDialog menu, String titleKey) {
        // The title label's grandparent is the card that takes the tap.
        return Clicks.find(menu, Label.class, label -> GameUtil.getText(titleKey).contentEquals(label.getText()))
                .getParent().getParent();
    }

    /**
     * An orb of the orb tab opens its level-up, paid in dragon essence up to its last level (an
     * orb not owned opens only its info); the skill list's locked slot and the super orb are
     * bought with diamonds, the super orb once they suffice.
     */
    @Test
    void orbsLevelUpWithDragonEssenceAndSkillSlotsAndTheSuperOrbAreBoughtWithDiamonds() {
        MainDialog menu = openTab("text_tab_orb");
        app.data.table.LevelUpTable.LevelUpEntry orb = profile.orbs.findById(1); // a new game owns orb 1
        // the dragon essence that stages drop (RewardAction pays it), in long play
        data.addLongzhu(100_000, 3);
        int level = data.getOrbLevel(1);
        Clicks.click(Clicks.find(menu, Actor.class, icon -> icon.getUserObject() == orb));
        OrbUpgradeDialog upgrade = game.getPopups().orbUpgradeDialog;
        UpgradeButton pay = Clicks.find(upgrade, UpgradeButton.class, button -> true);
        // Stops at the last level or as soon as the button disables, whichever comes first.
        while (!orb.isMaxLevel() && !pay.isDisabled()) {
            Clicks.click(pay);
        }
        // An orb has as many levels as levelScores has entries.
        assertEquals(orb.levelScores.length, data.getOrbLevel(1));
        assertTrue(data.getOrbLevel(1) > level);
        assertTrue(pay.isDisabled());
        upgrade.hide();
        Clicks.click(Clicks.find(menu, Actor.class, icon -> icon.getUserObject() == profile.orbs.findById(5)));
        assertTrue(game.getPopups().orbInfoDialog.hasParent(), "an orb not owned shows its info");
        assertEquals(0, data.getOrbLevel(5));
        game.getPopups().orbInfoDialog.hide();

        // the skill list's locked slot: one more orb skill slot for its diamonds, the slot table's last
        app.artifact.SuperOrbState orbSkills = data.orbSkModel;
        // The locked slot costs the highest slot's diamondUnlock.
        int price = profile.orbSkillSlots.findHighestSlot().diamondUnlock;
        // the diamonds that stages drop (RewardAction pays them one at a time), in long play
        data.addDiamond(price, 4);
        assertFalse(orbSkills.isSkillSlotsMaxed());
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_skill_and_orb")));
        // The locked slot's cell is the visible one whose label reads " x " and the price.
        Clicks.click(Clicks.find(menu, Table.class, cell -> cell.getClass().getSimpleName().equals("OrbSlotCell")
                && cell.isVisible() && Clicks.find(cell, Label.class,
                        label -> label.getText().toString().equals(String.format(" x %d", price))) != null));
        Clicks.click(game.getPopups().spendDiamondDialog.getOkButton());
        assertTrue(orbSkills.isSkillSlotsMaxed());
        Clicks.click(Clicks.button(menu, GameUtil.getText("text_skill_and_orb")));

        // SuperOrbButton: locked until bought for 500 diamonds; short of them, the shortage offer
        assertTrue(data.isLocalTimeZero());
        SuperOrbButton superOrb = Clicks.find(menu, SuperOrbButton.class, button -> true);
        // With fewer than 500 diamonds the confirmed tap leads to the shortage offer, and the orb
        // stays locked.
        tap(superOrb);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(data.isLocalTimeZero());
        data.addDiamond(500, 4);
        tap(superOrb);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertFalse(data.isLocalTimeZero());
        assertTrue(data.consistAll());
    }

    /** A tap as the widget's gesture listener receives it. */
    static void tap(Actor actor) {
        // The gesture listener is called directly at the actor's centre with count 1 and button 0,
        // with no stage or touch-down needed.
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchUp);
        event.setListenerActor(actor);
        // The listeners are copied to a new array, so a listener that changes the list during its
        // tap does not upset the loop.
        for (com.badlogic.gdx.scenes.scene2d.EventListener listener : actor.getListeners().toArray(
                com.badlogic.gdx.scenes.scene2d.EventListener.class)) {
            if (listener instanceof ActorGestureListener) {
                ((ActorGestureListener) listener).tap(event, actor.getWidth() / 2, actor.getHeight() / 2, 1, 0);
            }
        }
    }

    /**
     * An epic artifact's effect list opens its legend; fragments bought with diamonds unlock it,
     * diamonds level it up to its max level; the next one's fragments run short of diamonds.
     */
    @Test
    void anArtifactShowsItsLegendAndIsUnlockedAndLevelledUntilTheDiamondsRunShort() {
        earnAchievementDiamonds(1_000); // 5 + 10 + 20 + 30, with the new game's 10: 75 diamonds
        // Claiming steps of type 1 up to 1000 felled gives 65 diamonds, plus the new game's 10,
        // makes 75.
        assertEquals(75, data.getDiamond());
        MainDialog menu = openTab("text_tab_artifact");
        EpicArtifactView artifact = artifactView(menu, 6);

        Clicks.click(effectList(artifact));
        ArtifactPanel legend = game.getPopups().artifactPanel;
        assertTrue(legend.hasParent());
        assertEquals(1, legendRows(legend)); // level 0: the first level to learn
        Clicks.click(closeButton(legend));

        // no golden fragment yet: the missing 10 are offered at 4 diamonds each, then they unlock it
        Clicks.click(costButton(artifact, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(10, data.getFragment());
        Clicks.click(costButton(artifact, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(1, data.getEpicArtifactLevel(6));
        Clicks.click(costButton(artifact, "text_levelup"));
        assertEquals(2, data.getEpicArtifactLevel(6));
        // For example, if the first level-up costs 20, then 75 - 40 - 20 leaves 15.
        assertEquals(75 - 40 - profile.epicArtifacts.getArtifact(6).levelupCost[0], data.getDiamond());

        Clicks.click(effectList(artifact));
        assertEquals(3, legendRows(legend)); // two learned, the next to learn
        Clicks.click(closeButton(legend));
        // the last level: the button goes, the artifact stays at its max level
        Clicks.click(costButton(artifact, "text_levelup"));
        app.data.table.ArtifactTable2.ArtifactInfo info = profile.epicArtifacts.getArtifact(6);
        assertEquals(info.maxLevel, data.getEpicArtifactLevel(6));
        assertFalse(costButton(artifact, "text_levelup").isVisible());
        // A tap on the hidden button must not raise the level past its max.
        Clicks.click(costButton(artifact, "text_levelup"));
        assertEquals(info.maxLevel, data.getEpicArtifactLevel(6));
        // each card's "Lv" is written out, its level beside it
        assertNull(Clicks.find(menu, Label.class, l -> l.getText().indexOf("{0}") >= 0));

        // the next artifact's fragments cost more diamonds than are left: the shortage tip
        int diamonds = data.getDiamond();
        EpicArtifactView next = artifactView(menu, 7);
        Clicks.click(costButton(next, "text_unlock"));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(game.getPopups().purchaseTipDialog.hasParent());
        assertEquals(diamonds, data.getDiamond());
        assertEquals(0, data.getFragment());
        assertEquals(0, data.getEpicArtifactLevel(7));
    }

    /**
     * The artifact tab sells the next artifact for dragon essence, artifact 1 first, then a
     * random one; each card's "Lv+1" levels its artifact up (the shortage tip while short), and
     * the artifact's effect follows its level.
     */
    @Test
    void artifactsAreBoughtWithDragonEssenceAndLevelledOnTheirCards() {
        MainDialog menu = openTab("text_tab_artifact");
        Clicks.click(buyButton(menu)); // a new game has no dragon essence
        assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        assertEquals(0, data.artifacts.size);

        // the dragon essence that stages drop (RewardAction, item 1004), one at a time in play:
        // the two artifacts (100 and 200) and one level (100)
        data.addLongzhu(400, 3);
        Clicks.click(buyButton(menu));
        Clicks.click(buyButton(menu));
        assertEquals(2, data.artifacts.size);
        assertEquals(1, data.getArtifactLevel(1));
        // The second artifact is chosen at random, so its id is read back rather than assumed.
        int second = data.artTime.get(1);
        app.artifact.ArtifactStateResolver effects = ServiceLocator.get().getInstance(app.artifact.ArtifactStateResolver.class);
        assertEquals(0.01f, effects.heroHpAdded, 1e-6f); // artifact 1: hero HP + param1 %

        Clicks.click(levelBadge(menu, 1));
        assertEquals(2, data.getArtifactLevel(1));
        // Level 2 of artifact 1 doubles the bonus to 2 %.
        assertEquals(0.02f, effects.heroHpAdded, 1e-6f);
        // 100 + 200 for the two artifacts and 100 for the level use up all 400.
        assertEquals(0, data.getLongzhu());

        GameHarness.play(game, 5); // the first tips fade
        assertFalse(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        // With no essence left the level stays at 1 and the shortage tip shows.
        Clicks.click(levelBadge(menu, second));
        assertEquals(1, data.getArtifactLevel(second));
        assertTrue(Tips.shown(game).contains(GameUtil.getText("tip_notenough_longzhu")));
        data.addLongzhu(100, 3);
        Clicks.click(levelBadge(menu, second));
        assertEquals(2, data.getArtifactLevel(second));
        // The level on the artifact table follows the player's data.
        assertEquals(2, profile.artifacts.getById(second).level);
        assertTrue(data.consistAll());
    }

    /**
     * A dragon's row opens its level-up screen; Nana's frame opens her info: her skills for
     * diamonds or golden fragments (the shortage tip when short), the contract, in battle.
     */
    @Test
    void nanasInfoUnlocksASkillCopiesAContractAndGoesIntoBattle() {
        earnAchievementDiamonds(10_000); // 5 + 10 + 20 + 30 + 40 twice, with the new game's 10: 220 diamonds
        MainDialog menu = openTab("text_tab_dragon");
        PetTable2.PetInfo dragon = profile.pets.getPet(1); // a new game owns dragon 1
        Clicks.click(Clicks.find(menu, SkillInfoPanel2.class, row -> row.getUserObject() == dragon));
        assertTrue(game.getPopups().heroCollectDialog.hasParent());
        Clicks.click(closeButton(game.getPopups().heroCollectDialog));

        Clicks.click(Clicks.find(menu, AvatarFrame.class, frame -> true));
        DragonInfoPanel nana = game.getPopups().dragonInfoPanel;
        assertTrue(nana.hasParent());

        // skill 1 wants golden fragments; without them the player pays its diamonds
        int price = profile.nanaSkills.getInfo(1).unlockDiamond;
        Clicks.click(unlockButton(nana, 1));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(data.hasNanSk(1));
        // Only skill 1's price has been spent from the 220.
        assertEquals(220 - price, data.getDiamond());
        assertFalse(unlockButton(nana, 1).isVisible());
        // skill 3 is paid in diamonds only, more than are left: the shortage tip
        Clicks.click(unlockButton(nana, 3));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertFalse(data.hasNanSk(3));
        assertEquals(220 - price, data.getDiamond());
        assertTrue(game.getPopups().purchaseTipDialog.hasParent());
        Clicks.click(closeButton(game.getPopups().purchaseTipDialog));
        // skill 2 for its golden fragments: the operator's reply to a feedback gives them
        // (golden_fragment); then skill 3 once the stages' diamonds (RewardAction) suffice
        server.queueFeedbackCommand(PlayerProfile.getDeviceId(), "golden_fragment", profile.nanaSkills.getInfo(2).unlockFragment);
        AccountServerJobsTest.sendFeedback(game, "My golden fragments are gone");
        StandIn.await(() -> data.getFragment() == profile.nanaSkills.getInfo(2).unlockFragment);
        Clicks.click(unlockButton(nana, 2));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(data.hasNanSk(2));
        assertEquals(0, data.getFragment());
        // Skill 3 cost more than was left, as checked above, so this adds the positive difference
        // and leaves exactly its price.
        data.addDiamond(profile.nanaSkills.getInfo(3).unlockDiamond - data.getDiamond(), 4);
        Clicks.click(unlockButton(nana, 3));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertTrue(data.hasNanSk(3));
        assertFalse(data.hasNanSk(4));

        // the contract copies a dragon the player has
        Clicks.click(Clicks.button(nana, GameUtil.getText("text_copy")));
        PetSelectDialog3 picker = game.getPopups().petSelectDialog3;
        Clicks.click(Clicks.find(picker, Table.class, card -> card.getUserObject() == dragon));
        // The contract now holds dragon 1, the only one owned.
        assertEquals(1, data.assistant);
        assertNotNull(Clicks.find(nana, Label.class, label -> GameUtil.getText(dragon.contractName).contentEquals(label.getText())));

        Clicks.click(Clicks.button(nana, GameUtil.getText("text_out_battle")));
        assertTrue(data.assistantBattle);
        assertNotNull(Clicks.button(nana, GameUtil.getText("text_in_battle")));
    }

    /** A team slot opens the dragon picker: a dragon leaves the middle slot and goes to the top one. */
    @Test
    void aDragonMovesFromOneTeamSlotToAnother() {
        MainDialog menu = openTab("text_tab_dragon");
        assertEquals(1, data.middle); // a new game's dragon 1 flies in the middle

        // the middle slot's picker leaves out the dragon already in the team; the player removes it
        Clicks.click(teamSlot(menu, 1));
        PetSelectDialog3 picker = game.getPopups().petSelectDialog3;
        assertTrue(picker.hasParent());
        // The only dragon owned is already in the team, so the picker lists none.
        assertNull(picker.firstCard());
        // OK with no pick empties the slot.
        Clicks.click(picker.getOkButton());
        assertEquals(0, data.middle);
        assertNull(teamSlot(menu, 1).getPet());

        Clicks.click(teamSlot(menu, 0));
        Clicks.click(picker.firstCard());
        assertEquals(1, data.top);
        menu = openTab("text_tab_dragon"); // the first pick closes the menu (the guide's step)
        assertEquals(1, teamSlot(menu, 0).getPet().petId);
    }

    /** Home with a hero the player named (the avatar asks for the name first), then the avatar's menu on the tab. */
    private MainDialog openTab(String tabKey) {
        PopupManager popups = game.getPopups();
        // The avatar asks for a name first only while there is none, so naming happens at most
        // once per game.
        if (data.isHeroNameEmpty()) {
            Clicks.click(game.getScreen().getBoard().playerInfo);
            popups.heroNameDialog.nameField.setText("Aria");
            Clicks.click(popups.heroNameDialog.confirmButton);
            StandIn.await(() -> !data.isHeroNameEmpty());
            Clicks.click(closeButton(popups.heroNameDialog));
        }
        // With a name set, the same avatar tap opens the menu.
        Clicks.click(game.getScreen().getBoard().playerInfo);
        MainDialog menu = popups.pauseDialog;
        // the menu opens titled with the page it shows
        assertEquals(GameUtil.getText(MainDialog.TAB_KEYS[menu.currentTab()]), menu.messageLabel.getText().toString());
        Clicks.click(Clicks.button(menu, GameUtil.getText(tabKey)));
        return menu;
    }

    /**
     * Diamonds of the achievement steps the player claims in the achievement tab. The monsters
     * felled in long play come in through the game's own count of them (EventRouter event 1);
     * above 1000, as many skills cast (event 9) too.
     */
    private void earnAchievementDiamonds(long felled) {
        EventRouter router = ServiceLocator.get().getInstance(EventRouter.class);
        router.dispatchEvent(1, felled);
        // Event 9 is sent only above 1000, so 1000 felled fills row 1 alone. 10000 fills both
        // rows: 105 each, plus 10, makes 220.
        if (felled > 1_000) router.dispatchEvent(9, felled);
        MainDialog menu = openTab("text_tab_achievement");
        for (int type : new int[] {1, 9}) {
            TapMasterPanel row = Clicks.find(menu, TapMasterPanel.class,
                    panel -> ((app.data.table.RewardTable.RewardInfo) panel.getUserObject()).type == type);
            // Five taps a row claim every step the counts have reached. Each row has five steps.
            for (int step = 0; step < 5; step++) Clicks.click(row);
        }
        Clicks.click(closeButton(menu));
    }

    static EpicArtifactView artifactView(Group root, int id) {
        return Clicks.find(root, EpicArtifactView.class, view -> view.getArtifactId() == id);
    }

    /** The purchase of the next artifact: the button titled "Buy" on the artifact tab. */
    static UpgradeButton buyButton(Group root) {
        return Clicks.find(root, UpgradeButton.class,
                button -> Clicks.find(button, Label.class, l -> GameUtil.getText("text_purchase").contentEquals(l.getText())) != null);
    }

    /** The "Lv+1" badge of the artifact's card. */
    static UpgradeButton levelBadge(Group root, int artifactId) {
        Object artifact = ServiceLocator.get().getInstance(PlayerProfile.class).artifacts.getById(artifactId);
        // Matched by identity with the profile's own artifact object.
        return Clicks.find(root, UpgradeButton.class, button -> button.getUserObject() == artifact);
    }

    static Actor effectList(EpicArtifactView view) {
        return Clicks.find(view, Label.class, label -> GameUtil.getText("tip_epic_artifact_effect").contentEquals(label.getText())).getParent();
    }

    static Actor costButton(EpicArtifactView view, String captionKey) {
        return Clicks.find(view, Label.class, label -> GameUtil.getText(captionKey).contentEquals(label.getText())).getParent();
    }

    static int legendRows(ArtifactPanel legend) {
        int rows = 0;
        // Only visible rows count; hidden cells stay in the table.
        for (Actor cell : legend.cellTable.getChildren()) if (cell.isVisible()) rows++;
        return rows;
    }

    static UpgradeButton unlockButton(DragonInfoPanel nana, int skill) {
        String name = GameUtil.getText(ServiceLocator.get().getInstance(PlayerProfile.class).nanaSkills.getInfo(skill).name);
        Label label = Clicks.find(nana, Label.class, l -> name.contentEquals(l.getText()));
        // The skill name's grandparent is the skill's row, which holds its unlock button.
        return Clicks.find(label.getParent().getParent(), UpgradeButton.class, button -> true);
    }

    static HeroInfoPanel teamSlot(MainDialog menu, int index) {
        // The team slots are siblings under the avatar frame's parent: index 0 is the top slot,
        // index 1 the middle.
        return (HeroInfoPanel) Clicks.find(menu, AvatarFrame.class, frame -> true).getParent().getChildren().get(index);
    }

    static Actor closeButton(BaseConfirmDialog dialog) {
        return dialog.closeButton;
    }
}
