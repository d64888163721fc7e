package app.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.PlayerProfile;
import app.data.table.ChapterTable;
import app.data.table.StoreConfigs;
import app.ui.dialog.BigSwordDialog2;
import app.ui.dialog.BigSwordDialog;
import app.ui.dialog.HeroStatPanel;
import app.ui.dialog.MainDialog;
import app.ui.widgets.ClickableActor;
import app.ui.widgets.EpicArtifactView;
import app.ui.widgets.HeroPanel;
import app.ui.ScaleButton;
import app.ui.widgets.UpgradeButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;
import game.ui.hero.HeroCard;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.GameServer;
import testsupport.Clicks;
import testsupport.GameHarness;
import testsupport.Home;
import testsupport.OnlineGame;
import testsupport.StandIn;
import testsupport.Tips;

/** Hero jobs of the hero card and main menu: level-up, prestige, reincarnation, fashion, the big sword. */
class HeroJobsTest {

    PlayerProfile profile;
    PlayerData data;
    StageStats stats;

    @BeforeEach
    void newGame() {
        profile = GameHarness.newProfile();
        data = profile.playerData;
        stats = ServiceLocator.get().getInstance(StageStats.class);
    }

    /**
     * Home of a new player who closes the real-name dialog and names the hero through the avatar;
     * the stand-in server approves the name and stops (the game plays on offline).
     */
    private static GameApp homeWithName() {
        GameServer names = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            return homeNamed();
        } finally {
            StandIn.stop(names);
        }
    }

    /** Home, the real-name dialog closed by its close button, the hero named (a stand-in server runs). */
    private static GameApp homeNamed() {
        GameApp game = GameHarness.startGame();
        GameHarness.playUntil(game, () -> game.getScreen() != null);
        Actor realName = game.getPopups().realNameDialog;
        Clicks.click(Clicks.find(game.getPopups().realNameDialog, ScaleButton.class, button -> button.getParent() == realName));
        Home.name(game);
        return game;
    }

    /** The hero card of the main menu, opened the player's way: the avatar on home. */
    private static HeroPanel openHeroCard(GameApp game) {
        Clicks.click(game.getScreen().getBoard().playerInfo);
        GameHarness.play(game, 0.5f);
        assertEquals(0, game.getPopups().pauseDialog.currentTab());
        return game.getPopups().pauseDialog.getHeroPanel();
    }

    /** The card's level-up button (the one that shows "Level up"). */
    private static Group levelUpButton(HeroPanel card) {
        return Clicks.find(card, Label.class,
                label -> GameUtil.getText("text_levelup").contentEquals(label.getText())).getParent();
    }

    private static boolean shows(Group root, String text) {
        return Clicks.find(root, Label.class, label -> label.isVisible() && text.contentEquals(label.getText())) != null;
    }

    /** The coins of won stages, paid through the call a battle's coin pickups make (RewardAction). */
    private void coinsOfWonStages(long amount) {
        data.addMoney(amount, 4);
    }

    /** The hero card's level-up and its "+10" show the new level and the next cost at once; short of coins, the coin offer. */
    @Test
    void theHeroCardsLevelUpShowsTheNewLevelAndItsNextCost() {
        GameApp game = homeWithName();
        profile = game.getProfile();
        data = profile.playerData;
        long cost = 0;
        for (int level = 1; level <= 11; level++) cost += profile.heroes.getLevel(level).levelupMoney;
        coinsOfWonStages(cost - data.getMoney());
        HeroPanel card = openHeroCard(game);
        assertTrue(shows(card, GameUtil.formatText("tip_lv", 1)));

        Clicks.click(levelUpButton(card));
        assertEquals(2, data.getHeroLevel());
        assertTrue(shows(card, GameUtil.formatText("tip_lv", 2)));
        assertTrue(shows(levelUpButton(card), GameUtil.formatNumberShort(profile.heroes.getLevel(2).levelupMoney)));

        UpgradeButton plusTen = Clicks.find(card, UpgradeButton.class, Actor::isVisible); // the "+10" offer
        Clicks.click(plusTen);
        assertEquals(12, data.getHeroLevel());
        assertEquals(0, data.getMoney());
        assertTrue(shows(card, GameUtil.formatText("tip_lv", 12)));
        assertTrue(shows(levelUpButton(card), GameUtil.formatNumberShort(profile.heroes.getLevel(12).levelupMoney)));

        Clicks.click(levelUpButton(card)); // no coins left: the coin offer, no level
        GameHarness.play(game, 0.5f);
        assertEquals(12, data.getHeroLevel());
        assertTrue(game.getPopups().alertDialog.hasParent());
        assertTrue(shows(game.getPopups().alertDialog,
                GameUtil.formatText("tip_purchase_coin", GameUtil.formatNumberShort(GameUtil.calcCoinPrice()))));
    }

    /**
     * Orb 2 comes with the hero level its row names (unlock type 2): the card's single level-up
     * stays below it, the "+10" passes it and the gain tip shows.
     */
    @Test
    void aHeroLevelBoughtOnTheHeroCardUnlocksOrbTwo() {
        GameApp game = homeWithName();
        profile = game.getProfile();
        data = profile.playerData;
        int orbLevel = profile.orbs.findById(2).unlockParam;
        long cost = 0;
        for (int level = 1; level <= 11; level++) cost += profile.heroes.getLevel(level).levelupMoney;
        coinsOfWonStages(cost - data.getMoney());
        HeroPanel card = openHeroCard(game);

        Clicks.click(levelUpButton(card));
        assertTrue(data.getHeroLevel() < orbLevel);
        assertFalse(data.hasOrb(2));
        Clicks.click(Clicks.find(card, UpgradeButton.class, Actor::isVisible)); // the "+10" offer
        assertTrue(data.getHeroLevel() >= orbLevel);
        assertTrue(data.hasOrb(2));
        GameHarness.play(game, 0.2f);
        assertTrue(Tips.shown(game).contains(GameUtil.format("tip_gain_orb", GameUtil.getText("orb_name_2"))));
        assertFalse(data.hasOrb(3), "orb 3 waits for its elder chapter");
    }

    /**
     * At the level cap, with the reincarnation chapter passed, the hero card's button opens the
     * reincarnation; act 3 and the confirm reset the hero. Its rewards are the epic artifacts in their
     * order (wand, hat, contract, skill card), though 6 and 7 were unlocked with golden fragments
     * first, and the avatar still opens the menu with the skill card owned.
     */
    @Test
    void theCappedHeroReincarnatesFromTheHeroCard() {
        GameServer server = StandIn.start(Clock.fixed(Instant.parse("2026-03-02T04:00:00Z"), ZoneOffset.UTC));
        try {
            GameApp game = homeNamed();
            profile = game.getProfile();
            data = profile.playerData;
            stats = ServiceLocator.get().getInstance(StageStats.class);
            int cap = stats.getMaxLevel();
            unlockWithGoldenFragments(game, 6, 7);

            reincarnate(game);
            assertEquals(1, data.getReincarnationCount());
            assertEquals(1, data.getHeroLevel());
            assertTrue(data.hasOrb(4)); // the earth orb of the first reincarnation
            assertTrue(stats.getMaxLevel() > cap);
            assertTrue(data.hasEpicArtifact(1));
            for (int reward = 2; reward <= 4; reward++) {
                reincarnate(game);
                assertTrue(data.hasEpicArtifact(reward));
            }
            assertFalse(data.hasEpicArtifact(5));
            openHeroCard(game);
            // the skill card's effect list opens its legend: the level's hero skill and its values
            Home.tab(game.getPopups().pauseDialog, 5);
            EpicArtifactView skillCard = Clicks.find(game.getPopups().pauseDialog, EpicArtifactView.class, v -> v.getArtifactId() == 4);
            Clicks.click(Clicks.find(skillCard, Label.class, l -> GameUtil.getText("tip_epic_artifact_effect").contentEquals(l.getText())).getParent());
            assertTrue(shows(game.getPopups().artifactPanel,
                    GameUtil.formatText("hero_skill_magic_cure", profile.artifactHeroSkills.getById(1).param1)));
        } finally {
            StandIn.stop(server);
        }
    }

    /**
     * The artifact tab's unlock of each epic artifact: the missing golden fragments bought with
     * diamonds (4 each), then the fragments unlock it.
     */
    private void unlockWithGoldenFragments(GameApp game, int... ids) {
        // the diamonds that stages drop (RewardAction pays them one at a time), in long play
        for (int id : ids) data.addDiamond(4 * profile.epicArtifacts.getArtifact(id).goldenFragment, 4);
        openHeroCard(game);
        MainDialog menu = game.getPopups().pauseDialog;
        Home.tab(menu, 5);
        for (int id : ids) {
            EpicArtifactView view = Clicks.find(menu, EpicArtifactView.class, v -> v.getArtifactId() == id);
            Actor unlock = Clicks.find(view, Label.class, l -> GameUtil.getText("text_unlock").contentEquals(l.getText())).getParent();
            Clicks.click(unlock);
            Clicks.click(game.getPopups().alertDialog.getOkButton());
            Clicks.click(unlock);
            Clicks.click(game.getPopups().alertDialog.getOkButton());
            assertTrue(data.hasEpicArtifact(id));
        }
        Home.tab(menu, 0);
        menu.hide();
        GameHarness.play(game, 1);
    }

    /**
     * One reincarnation from the hero card: its level-ups up to the cap (its button opens nothing
     * and sells no level above it until the reincarnation chapter is won), the chapters won, the
     * reincarnation's act 3 and the confirm.
     */
    private void reincarnate(GameApp game) {
        int cap = stats.getMaxLevel();
        long cost = 0;
        for (int level = data.getHeroLevel(); level < cap; level++) cost += profile.heroes.getLevel(level).levelupMoney;
        coinsOfWonStages(cost + 1_000_000);
        HeroPanel card = openHeroCard(game);
        // the card's own level-ups up to the cap: "+10" while it is offered, single levels after
        while (data.getHeroLevel() < cap) {
            UpgradeButton plusTen = Clicks.find(card, UpgradeButton.class, Actor::isVisible);
            Clicks.click(plusTen != null ? plusTen : levelUpButton(card));
        }
        assertTrue(shows(card, GameUtil.formatText("tip_lv", cap)));
        int chapter = profile.gameConfig.reincarnationChapter[data.getReincarnationCount()];
        assertTrue(shows(card, GameUtil.formatText("tip_pass_chapter_reincarnation", chapter)));
        Clicks.click(levelUpButton(card)); // not yet: nothing opens, and no level above the cap is sold
        assertTrue(game.getOverlay().bannerActor == null || !game.getOverlay().bannerActor.hasParent());
        assertEquals(cap, data.getHeroLevel());

        // the chapters up to the reincarnation chapter won, by the calls a won stage makes
        // (BattleScene.finishStage): its stars, then the next stage or chapter opens
        for (int c = 1; c <= chapter; c++) {
            for (int stage = 1; stage <= 4; stage++) {
                data.startMission(c, stage, 1);
                if (stage < 4) data.startMission(c, stage + 1, 0);
                else data.startMission(c + 1, 1, 0);
            }
        }
        game.getPopups().pauseDialog.hide();
        GameHarness.play(game, 1);
        card = openHeroCard(game);
        assertTrue(shows(card, GameUtil.getText("text_reincarnation")));
        Clicks.click(levelUpButton(card));
        GameHarness.play(game, 0.5f);
        app.reincarnation.ReincarnationPanel panel = game.getOverlay().bannerActor;
        assertTrue(panel.hasParent());

        Clicks.click(Clicks.button(panel, GameUtil.getText("text_reincarnation_now"))); // act 3
        StandIn.await(() -> game.getPopups().alertDialog != null && game.getPopups().alertDialog.hasParent());
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        GameHarness.play(game, 5);
        assertFalse(panel.hasParent());
    }

    /**
     * The hero card's prestige button opens the prestige, refused below level 80; from level 80
     * it resets the hero and the coins for a higher coin bonus, and pays the dragon essence of the
     * hero's level, the owned dragons' levels and the won chapters' stars.
     */
    @Test
    void prestigeFromLevel80ResetsTheHeroAndRaisesTheCoinBonus() {
        GameApp game = homeWithName();
        profile = game.getProfile();
        data = profile.playerData;
        long cost = 0;
        for (int level = 1; level < 79; level++) cost += profile.heroes.getLevel(level).levelupMoney;
        coinsOfWonStages(cost - data.getMoney());
        HeroPanel card = openHeroCard(game);
        while (data.getHeroLevel() < 79) Clicks.click(levelUpButton(card));
        Clicks.click(card.prestigeButton);
        Clicks.click(Clicks.button(game.getPopups().prestigePanel, GameUtil.getText("text_prestige_now")));
        assertEquals(79, data.getHeroLevel());
        assertEquals(0, data.prestigeCount);
        game.getPopups().prestigePanel.hide();

        coinsOfWonStages(profile.heroes.getLevel(79).levelupMoney + 5000);
        game.getPopups().pauseDialog.hide();
        GameHarness.play(game, 1);
        card = openHeroCard(game);
        Clicks.click(levelUpButton(card));
        assertEquals(80, data.getHeroLevel());
        // chapter 1 won with all 20 stars, by the calls its won stages make (BattleScene.finishStage);
        // the essence of level 80, the new game's dragon 1 (level 1) and the stars
        ChapterTable.ChapterInfo won = profile.chapters.findById(1);
        long essence = profile.heroes.getLevel(80).dragonBall + profile.pets.getPet(1).getCurrentLevel().debuff
                + won.allStarDb;
        for (int stage = 1; stage <= 4; stage++) {
            data.startMission(1, stage, 5);
            data.startMission(stage < 4 ? 1 : 2, stage < 4 ? stage + 1 : 1, 0);
            essence += 5 * won.dragonBalls[stage - 1];
        }
        long before = data.getLongzhu();
        Clicks.click(card.prestigeButton);
        assertTrue(shows(game.getPopups().prestigePanel, String.valueOf(essence)));
        Clicks.click(Clicks.button(game.getPopups().prestigePanel, GameUtil.getText("text_prestige_now")));
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(before + essence, data.getLongzhu());
        assertEquals(1, data.getHeroLevel());
        assertEquals(1, data.prestigeCount);
        assertEquals(0, data.getMoney());
        assertEquals(20, data.getCoinBonusPercent());
        assertTrue(data.consistAll());
    }

    /**
     * The hero tab's skill tree card opens the tree; a skill short of skill points offers the
     * missing points for 20 pink diamonds each, then it is learned with them.
     */
    @Test
    void aTreeSkillIsLearnedWithSkillPointsBoughtWithPinkDiamondsWhenShort() {
        GameApp game = homeWithName();
        profile = game.getProfile();
        data = profile.playerData;
        app.data.table.SkillTreeConfigs.SkillTreeNode skill = profile.swordmanExtendSkills.getById(1);
        PlayerState swordsman = data.swordsman;
        int price = skill.levelupCost[0].getValue();
        int missing = price - swordsman.getSkillPoints();
        MainDialog menu = Home.openMenu(game);
        Clicks.click(skillCard(menu, "tip_extend_skill_name"));
        Actor tree = game.getPopups().skillTreeScreen;
        Clicks.click(Clicks.find((Group) tree, Label.class, label -> GameUtil.getText(skill.name).contentEquals(label.getText())).getParent());
        UpgradeButton learn = Clicks.find((Group) tree, UpgradeButton.class, Actor::isVisible);
        Clicks.click(learn); // short of points: the offer of the missing ones
        assertEquals(missing, price - swordsman.getSkillPoints());
        // the pink diamonds that foreign-land stages drop (RewardAction pays them one at a time), in long play
        data.addPinkDiamond(missing * 20, 1);
        Clicks.click(game.getPopups().alertDialog.getOkButton());
        assertEquals(0, data.getPinkDiamond());
        Clicks.click(learn);
        assertTrue(swordsman.equippedSkills.containsKey(skill.id));
        assertEquals(0, swordsman.getSkillPoints());
    }

    /**
     * The hero tab's combo skill card opens the combo skills; a level is bought with pink
     * diamonds, 10 less for each coupon, up to the last level, then the pink diamond shop opens.
     */
    @Test
    void aComboSkillIsBoughtWithPinkDiamondsLessTenForEachCouponUpToItsLastLevel() {
        GameApp game = homeWithName();
        profile = game.getProfile();
        data = profile.playerData;
        app.data.table.TeamTable.TeamInfo skill = profile.twoPunchSkills.getTeams().first();
        PlayerState swordsman = data.swordsman;
        // in long play: the coupons a colour dragon's chapter egg pays (ChapterView, item 5003) and
        // the pink diamonds foreign-land stages drop (RewardAction)
        data.addItem(skill.fragmentId, 3);
        data.addPinkDiamond(1000, 1);
        MainDialog menu = Home.openMenu(game);
        Clicks.click(skillCard(menu, "tip_twopunch_name"));
        Group combos = game.getPopups().skillUpgradeDialog;
        GameHarness.play(game, 0.5f);
        Table cell = Clicks.find(combos, Table.class, t -> t.getClass().getSimpleName().equals("SkillCell"));

        int cost = skill.levelupCosts[0].getValue() - 3 * 10;
        Clicks.tapInside(Clicks.find(cell, UpgradeButton.class, b -> true));
        assertEquals(0, swordsman.getPassiveLevel(skill.type));
        assertEquals(1000 - cost, data.getPinkDiamond());
        assertEquals(0, data.getItemCount(skill.fragmentId));

        for (int level = 1; level < skill.levelupCosts.length; level++) Clicks.tapInside(Clicks.find(cell, UpgradeButton.class, b -> true));
        assertEquals(skill.levelupCosts.length - 1, swordsman.getPassiveLevel(skill.type));
        int left = data.getPinkDiamond();
        Clicks.tapInside(Clicks.find(cell, UpgradeButton.class, b -> true)); // the last level: the pink diamond shop, nothing paid
        assertEquals(skill.levelupCosts.length - 1, swordsman.getPassiveLevel(skill.type));
        assertEquals(left, data.getPinkDiamond());
        assertTrue(game.getPopups().pinkDiamondTipDialog.hasParent());
    }

    /** The card of the hero tab's skill panel whose title shows the text of the key. */
    private static Actor skillCard(MainDialog menu, String titleKey) {
        return Clicks.find(menu, Label.class, label -> GameUtil.getText(titleKey).contentEquals(label.getText()))
                .getParent().getParent();
    }

    /**
     * In the foreign land: the big sword's store row sells it for pink diamonds (the pink diamond
     * offer when short); the swordsman's avatar then shows his stats (his level against his own cap
     * of 80 + 20 a prestige, his prestiges and, apart, the level his next prestige needs), whose
     * sword button opens the sword's preview, where it is hidden.
     */
    @Test
    void theBigSwordIsBoughtWithPinkDiamondsAndHiddenInItsPreview() {
        GameServer server = StandIn.start(Clock.fixed(Instant.ofEpochMilli(OnlineGame.NOW), ZoneOffset.UTC));
        try {
            GameApp game = GameHarness.startGame();
            GameHarness.playUntil(game, () -> game.getScreen() != null);
            data = game.getPlayerData();
            Home.travelToTheForeignLand(game, server);

            MainDialog menu = Home.openMenu(game);
            Home.tab(menu, 2);
            StoreConfigs.StoreItem sword = game.getProfile().stores.findByCategory(12);
            Clicks.click(Home.storeCard(menu, sword));
            BigSwordDialog buy = Home.shown(game, BigSwordDialog.class);
            Clicks.click(buy.getOkButton()); // a new game has no pink diamonds
            assertFalse(data.swordsman.bigSword);
            assertTrue(game.getPopups().pinkDiamondTipDialog.hasParent());

            // the pink diamonds that foreign-land stages drop (RewardAction, item 1009), one at a time in play
            data.addPinkDiamond(sword.value.getValue() - data.getPinkDiamond(), 1);
            Clicks.click(buy.getOkButton());
            assertTrue(data.swordsman.bigSword && data.swordsman.showSword);
            assertEquals(0, data.getPinkDiamond());
            buy.hide();

            Home.tab(menu, 0);
            HeroCard swordsman = Clicks.find(menu, HeroCard.class, card -> true);
            Clicks.click(Clicks.find(swordsman, ClickableActor.class, avatar -> true));
            HeroStatPanel stats = Home.shown(game, HeroStatPanel.class);
            assertEquals(data.swordsman.getLevel() + " / [GREEN]80[]", statValue(stats, "text_hero_level"));
            assertEquals("0", statValue(stats, "text_stat_prestige"));
            assertEquals("80", statValue(stats, "text_stat_prestige_level")); // 80 + 10 a prestige
            TextButton swordButton = Clicks.button(stats, GameUtil.getText("text_big_sword"));
            assertTrue(swordButton.isVisible());
            Clicks.click(swordButton);
            BigSwordDialog2 preview = Home.shown(game, BigSwordDialog2.class);
            Clicks.click(Clicks.find(preview, Label.class,
                    label -> GameUtil.getText("text_hide_big_sword").contentEquals(label.getText())));
            assertFalse(data.swordsman.showSword);
            assertTrue(data.swordsman.bigSword);
        } finally {
            StandIn.stop(server);
        }
    }

    /** The value shown right of the stat panel's label of that text key. */
    private static String statValue(HeroStatPanel stats, String key) {
        Label title = Clicks.find(stats, Label.class, label -> GameUtil.getText(key).contentEquals(label.getText()));
        Group row = title.getParent();
        return ((Label) row.getChildren().get(row.getChildren().indexOf(title, true) + 1)).getText().toString();
    }

    @Test
    void aDressIsBoughtWithItem1008AndPutOn() {
        app.data.table.ShopTable.ShopItem dress = null;
        for (app.data.table.ShopTable.ShopItem item : profile.dresses.getItems().values()) {
            if (item.currencyType == 104) dress = item;
        }
        assertFalse(data.consumeItem(1008, dress.currencyValue)); // DressListPanel: not enough

        data.addItem(1008, dress.currencyValue);
        assertTrue(data.consumeItem(1008, dress.currencyValue));
        assertTrue(data.addDress(dress.itemId));
        assertFalse(data.addDress(dress.itemId));
        assertEquals(0, data.getItemCount(1008));
        data.dressId = dress.itemId;
        ServiceLocator.get().getInstance(DressResolver.class).resolve();
    }
}
