package app.ui.dialog;

import app.artifact.ArtifactStateResolver;
import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.ArtifactTable;
import app.data.table.PetTable2;
import app.data.table.RewardTable;
import app.data.table.StoreConfigs;
import app.ui.forge.GemPanel;
import app.ui.widgets.ArtifactCard;
import app.ui.widgets.AvatarFrame;
import app.ui.widgets.EpicArtifactView;
import app.ui.widgets.HeroPanel;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.OrbSkillPanel;
import app.ui.widgets.ShopItemCard;
import app.ui.widgets.SkillInfoPanel2;
import app.ui.widgets.TabPanel;
import app.ui.widgets.TapMasterPanel;
import app.ui.widgets.UpgradeButton;
import app.util.UiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import di.ServiceLocator;
import game.fashion.shop.FashionPanel;
import game.skill.GameUtil;
import game.ui.hero.SkillPanel;
import ui.touch.TouchTextButton;

/**
 * The tabbed main menu, opened by PopupManager.showPause(tab). Tabs: 0 hero (level-up panel,
 * skills and the swordsman card), 1 the
 * owned dragons, 2 the egg shop, 3 the gem forge, 4 orbs, 5 artifacts and epic artifacts, 6 achievements,
 * 7 fashion. Pages are built the first time their tab is chosen; the panels reach the dialog
 * factory through {@link #getPopups()}.
 */
public class MainDialog extends BaseConfirmDialog implements TabPanel.PageFactory {

    /**
     * Index i is tab i in createPage, refreshTab and the titles. A new tab needs a key here and a
     * case in both switches.
     */
    static final String[] TAB_KEYS = {"text_tab_hero", "text_tab_dragon", "text_tab_shop", "text_tab_forge",
            "text_tab_orb", "text_tab_artifact", "text_tab_achievement", "text_tab_fashion"};

    private final PopupManager host;
    private final TabPanel tabs;

    private HeroPanel heroPanel;
    private SkillPanel skillPanel;
    private Table teamRow;
    private DragonGrid dragonGrid;
    private DragonGrid eggGrid;
    private StoreGrid storeGrid;
    private GemPanel gemPanel;
    private OrbSkillPanel orbPanel;
    private Table artifactList;
    private Table achievementList;
    private FashionPanel fashionPanel;

    /**
     * the tutorial's egg, dragon 3 (EggPurchaseDialog and EggHatchPanel go on with step 2 only for
     * it), or the egg the shop offers first; the tutorial points at it
     */
    public Actor selectedDragon;

    public MainDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();

        tabs = new TabPanel(this);
        TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle();
        // newDrawable gives the tab style its own copies, so prepareDrawable leaves the skin's
        // shared drawables alone.
        tabStyle.up = skin.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(tabStyle.up);
        tabStyle.checked = skin.newDrawable("btn_lv_up");
        UiUtils.prepareDrawable(tabStyle.checked);
        tabStyle.font = fonts.getMainFont();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            TouchTextButton tab = new TouchTextButton(GameUtil.getText(TAB_KEYS[i]), tabStyle);
            tab.getLabel().setFontScale(0.8f);
            tabs.addTab(tab);
        }
        // Each selection refreshes the chosen page and sets the title to its tab's.
        tabs.setSelectionListener(new TabPanel.SelectionListener() {
            @Override
            public void onSelect(int index) {
                refreshTab(index);
            }
        });

        removeButtons(true, true);
        setContent(tabs, 70, 20, 20, 20);
        setMinSize(1200, 680);
        setMessage(GameUtil.getText(TAB_KEYS[0]));
    }

    /** The menu keeps the size it was given on any screen; its pages scroll inside it. */
    @Override
    public float getPrefHeight() {
        // This is the stored size, not one measured from the pages, so a long page cannot grow the
        // dialog.
        return prefHeight;
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }

    /** The dialog factory the panels of this menu open their dialogs with. */
    public PopupManager getPopups() {
        return host;
    }

    /**
     * Each call builds a new page and overwrites the field refreshTab uses, so the latest page
     * built is the one refreshed.
     */
    @Override
    public Actor createPage(int index) {
        switch (index) {
            case 0: {
                Table hero = new Table();
                // The fields are set while the page is built; refreshTab leaves a tab alone while
                // its field is null.
                hero.add(heroPanel = new HeroPanel()).expandX().fillX().height(170).row();
                hero.add(skillPanel = new SkillPanel(this)).expandX().fillX();
                return new ScrollPane(hero);
            }
            case 1: {
                Table dragons = new Table();
                dragons.add(teamRow = new Table()).row();
                dragons.add(dragonGrid = new DragonGrid(true)).expandX().fillX();
                // fillTeam needs teamRow, which is set just above.
                fillTeam();
                return new ScrollPane(dragons);
            }
            case 2: {
                Table shop = new Table();
                shop.add(eggGrid = new DragonGrid(false)).row();
                shop.add(storeGrid = new StoreGrid());
                return new ScrollPane(shop);
            }
            case 3:
                return gemPanel = new GemPanel(this);
            case 4:
                return orbPanel = new OrbSkillPanel(this);
            case 5: {
                artifactList = new Table();
                fillArtifacts();
                return new ScrollPane(artifactList);
            }
            case 6: {
                achievementList = new Table();
                PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                // Rows are made once and later refreshes update them in place, so new achievement
                // entries appear when the page is built again.
                for (RewardTable.RewardInfo info : profile.achievements.getInfos().values()) {
                    TapMasterPanel row = new TapMasterPanel();
                    row.setData(info);
                    achievementList.add(row).expandX().fillX().pad(4).row();
                }
                return new ScrollPane(achievementList);
            }
            case 7:
                return fashionPanel = new FashionPanel(this);
            default:
                // An unknown index gets an empty page, not null.
                return new Table();
        }
    }

    public void selectTab(int index) {
        tabs.selectTab(index);
    }

    public int currentTab() {
        return tabs.getSelectedIndex();
    }

    /** Refreshes the page of the current tab. */
    public void refresh() {
        refreshTab(currentTab());
    }

    /** Refreshes every page built so far. */
    public void refreshAll() {
        // Tabs not built yet are skipped inside refreshTab through their null fields.
        for (int i = 0; i < TAB_KEYS.length; i++) {
            refreshTab(i);
        }
        // each page set its own title: the title is the shown page's again
        if (currentTab() >= 0) {
            setMessage(GameUtil.getText(TAB_KEYS[currentTab()]));
        }
    }

    /**
     * The epic artifacts: those of the generic table (above 5) can be unlocked here; the wand,
     * hat, contract, skill and soul (1 to 5) show once the player owns them. Above them the next
     * artifact of the normal table for longzhu (none once all are owned) and the owned ones, in
     * the order they came, as cards whose badge levels them up.
     */
    private void fillArtifacts() {
        // Every buy and level-up clears the list and rebuilds it whole.
        artifactList.clearChildren();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        int cost = profile.playerData.nextArtifactCost();
        // A negative cost means there is nothing left to buy, so no buy button is shown.
        if (cost >= 0) {
            UpgradeButton buy = new UpgradeButton();
            buy.setIcon(ServiceLocator.get().getInstance(FontAssets.class).getSkin().getDrawable("longzu"));
            buy.setTitle(GameUtil.getText("text_purchase"));
            buy.setCoinText(GameUtil.formatNumberShort(cost));
            // Greyed when longzhu is short but still tappable; the click checks the balance again.
            if (cost > profile.playerData.getLongzhu()) buy.setGrayBackground();
            buy.addListener(buyArtifactListener);
            artifactList.add(buy).size(160, 80).pad(4).row();
        }
        Table cards = new Table();
        // artTime order is the order the artifacts were got. Two cards make a row: i 1, 3, 5 each
        // end one.
        for (int i = 0; i < profile.playerData.artTime.size; i++) {
            ArtifactCard card = new ArtifactCard();
            card.setArtifact(profile.artifacts.getById(profile.playerData.artTime.get(i)));
            card.addBadgeListener(artifactLevelListener);
            cards.add(card).size(540, 270).pad(4);
            if (i % 2 == 1) cards.row();
        }
        artifactList.add(cards).row();
        Array<Integer> ids = new Array<>();
        for (IntMap.Entry<?> entry : profile.epicArtifacts.getArtifacts().entries()) {
            // Ids above 5 always show; ids 1 to 5 show from level 1.
            if (entry.key > 5 || profile.playerData.getEpicArtifactLevel(entry.key) > 0) ids.add(entry.key);
        }
        // Sorted, because IntMap iteration does not follow key order.
        ids.sort();
        for (int id : ids) {
            EpicArtifactView view = new EpicArtifactView(id);
            view.refresh();
            view.addEffectPanelListener(legendListener);
            artifactList.add(view).expandX().fillX().pad(4).row();
        }
    }

    /** The next artifact, a random one of those not owned, for nextArtifactCost() longzhu. */
    private final ClickListener buyArtifactListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
            // The cost is read again at click time, not taken from the button.
            int cost = data.nextArtifactCost();
            if (cost < 0) return;
            // Nothing is unlocked unless the spend succeeds.
            if (!data.spendLongzhu(cost, 1)) {
                GameUtil.showTip(GameUtil.getText("tip_notenough_longzhu"));
                return;
            }
            ArtifactTable.ArtifactInfo artifact = data.unlockRandomArtifact();
            ServiceLocator.get().getInstance(ArtifactStateResolver.class).resolve();
            // The name is wrapped in BitmapFont colour markup, and "[]" ends the colour.
            GameUtil.showTip(GameUtil.format("tip_get_artifact", "[#ffcb21]" + GameUtil.getText(artifact.name) + "[]"));
            fillArtifacts();
        }
    };

    /** A card's "Lv+1" levels its artifact up, or shows the tip of the currency that is short. */
    private final ClickListener artifactLevelListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            // The actor the badge listener sits on must hold the ArtifactInfo as its user object.
            ArtifactTable.ArtifactInfo artifact = (ArtifactTable.ArtifactInfo) event.getListenerActor().getUserObject();
            if (ServiceLocator.get().getInstance(PlayerProfile.class).playerData.upgradeArtifact(artifact.id)) {
                fillArtifacts();
            } else if (artifact.levelupCurrency == 3) {
                host.showDiamondShortage();
            } else if (artifact.levelupCurrency == 4) {
                GameUtil.showTip(GameUtil.getText("tip_notenough_longzhu"));
            }
        }
    };

    /** A tap on an artifact's effect list opens the legend of its levels (ArtifactPanel). */
    private final ClickListener legendListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            // firstAscendant searches upward from the listener actor for the view that holds the
            // id.
            host.showArtifactPanel(event.getListenerActor().firstAscendant(EpicArtifactView.class).getArtifactId());
        }
    };

    private void refreshTab(int index) {
        // An index out of range keeps the title and falls to the default case.
        if (index >= 0 && index < TAB_KEYS.length) {
            setMessage(GameUtil.getText(TAB_KEYS[index]));
        }
        switch (index) {
            case 0:
                if (heroPanel != null) heroPanel.refresh();
                if (skillPanel != null) skillPanel.refresh();
                break;
            case 1:
                refreshDragonButtons();
                break;
            case 2:
                if (eggGrid != null) {
                    eggGrid.refresh();
                    // Set again after every refresh because the cards are new. When dragon 3 is
                    // not on the shop grid, this is the first card, or null if the grid is empty.
                    selectedDragon = eggGrid.card(3);
                }
                if (storeGrid != null) storeGrid.refresh();
                break;
            case 3:
                if (gemPanel != null) gemPanel.refreshAll();
                break;
            case 4:
                if (orbPanel != null) orbPanel.refresh();
                break;
            case 5:
                if (artifactList != null) {
                    fillArtifacts();
                }
                break;
            case 6:
                if (achievementList != null) {
                    // Every child is cast to TapMasterPanel, so nothing else may be added to that
                    // list.
                    for (Actor a : achievementList.getChildren()) ((TapMasterPanel) a).refresh();
                }
                break;
            case 7:
                if (fashionPanel != null) fashionPanel.refresh();
                break;
            default:
                break;
        }
    }

    /** The hero level-up panel of the hero tab, or null before that tab was built. */
    public HeroPanel getHeroPanel() {
        return heroPanel;
    }

    /** Rebuilds the team and the owned dragons after one was bought, hatched, levelled or placed. */
    public void refreshDragonButtons() {
        // teamRow and dragonGrid are built together on tab 1, so one check covers both.
        if (dragonGrid != null) {
            fillTeam();
            dragonGrid.refresh();
        }
    }

    /**
     * The team above the owned dragons: the top, middle and bottom slots (the foreign land's own
     * three there) and Nana's frame, lit while she fights. A slot opens the dragon picker for it,
     * Nana's frame her info (skills, contract, in battle).
     */
    private void fillTeam() {
        teamRow.clearChildren();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PlayerData data = profile.playerData;
        // The foreign land uses its own three slots.
        int[] slots = data.foreignLand ? new int[] {data.top2, data.middle2, data.bottom2}
                : new int[] {data.top, data.middle, data.bottom};
        for (int i = 0; i < slots.length; i++) {
            PetTable2.PetInfo pet = profile.pets.getPet(slots[i]);
            HeroInfoPanel card = new HeroInfoPanel(GameUtil.getText(pet != null ? pet.name : "title_choose_pet"));
            card.setPetById(slots[i]);
            // Slots 1 to 3 are the user object. Nana's frame has none, which the listener reads as
            // hers.
            card.setUserObject(i + 1);
            card.addListener(teamListener);
            teamRow.add(card).size(260, 120).pad(6);
        }
        AvatarFrame nana = new AvatarFrame();
        nana.setAvatarActive(data.hasAssistant && data.assistantBattle);
        nana.addListener(teamListener);
        teamRow.add(nana).pad(6);
    }

    private final ClickListener teamListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
            Object slot = event.getListenerActor().getUserObject();
            if (slot == null) {
                host.showDragonInfoPanel();
            } else {
                // The user object is the slot number 1 to 3 that fillTeam set.
                host.showPetSelectDialog3((Integer) slot);
            }
        }
    };

    /** Stops the press animation of the dragon buttons, before the grid is rebuilt. */
    public void stopDragonAnimation() {
        if (dragonGrid != null) {
            for (Actor a : dragonGrid.getChildren()) {
                // clearActions alone would freeze a press mid-scale, so the scale is set back to
                // 1.
                a.clearActions();
                a.setScale(1f);
            }
        }
    }

    /**
     * The team slot the tutorial sends the player to next (its dragon picker frames the first
     * dragon): the first empty one; null when every slot holds a dragon.
     */
    public Actor findArtifactTarget() {
        // Null until the dragon tab has been built.
        if (teamRow == null) {
            return null;
        }
        for (Actor a : teamRow.getChildren()) {
            // The first slot, left to right, with no pet.
            if (a instanceof HeroInfoPanel && ((HeroInfoPanel) a).getPet() == null) {
                return a;
            }
        }
        return null;
    }

    public Rectangle findArtifactTargetBounds() {
        Actor target = findArtifactTarget();
        return target == null ? null : UiUtils.getBounds(target);
    }

    public void onHidden() {
        stopDragonAnimation();
    }

    @Override
    public void hide() {
        // Animations stop before the dialog hides, and the app refreshes once it is hidden.
        onHidden();
        super.hide();
        host.getApp().refresh();
    }

    /**
     * A grid of dragon cards. The owned grid lists a row per dragon (level, stats, skills, the
     * price of its next level) and opens its level-up dialog; the shop grid lists the dragons not
     * owned yet and opens the egg purchase for one.
     */
    private class DragonGrid extends Table {
        final boolean owned;

        DragonGrid(boolean owned) {
            this.owned = owned;
            // Defaults must come before refresh, since only cells added after them take them.
            defaults().pad(6).size(260, 120);
            refresh();
        }

        Actor first() {
            return getChildren().size > 0 ? getChildren().first() : null;
        }

        /** The card of the dragon, or the first card when that dragon is not on this grid. */
        Actor card(int petId) {
            for (Actor a : getChildren()) {
                // For the shop grid only: every child is read as a HeroInfoPanel that has a pet.
                if (((HeroInfoPanel) a).getPet().petId == petId) {
                    return a;
                }
            }
            // Null when the grid is empty.
            return first();
        }

        void refresh() {
            clearChildren();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Array<PetTable2.PetInfo> pets = profile.pets.getPets().values().toArray();
            // Sorted by petId, so the order does not depend on the map.
            pets.sort((a, b) -> a.petId - b.petId);
            int column = 0;
            for (PetTable2.PetInfo pet : pets) {
                // Each grid keeps only its own side: owned dragons, or those not owned yet.
                if (pet.isOwned() != owned) {
                    continue;
                }
                if (owned) {
                    SkillInfoPanel2 row = new SkillInfoPanel2(null);
                    row.setPet(pet);
                    row.addListener(cardListener);
                    // An owned dragon takes a whole row, with its own size over the grid default.
                    add(row).size(1100, 110).row();
                    continue;
                }
                HeroInfoPanel card = new HeroInfoPanel(GameUtil.getText(pet.name));
                card.setPetById(pet.petId);
                card.addListener(cardListener);
                add(card);
                // Four shop cards make a row: the 4th, 8th and so on each end one.
                if (++column % 4 == 0) {
                    row();
                }
            }
        }

        private final ClickListener cardListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                Actor card = event.getListenerActor();
                // An owned row must carry its PetInfo as user object; a shop card carries it as
                // its pet.
                PetTable2.PetInfo pet = owned ? (PetTable2.PetInfo) card.getUserObject() : ((HeroInfoPanel) card).getPet();
                if (pet == null) {
                    return;
                }
                PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
                if (owned) {
                    host.showCollect(pet);
                } else if (!data.hasDragon(pet.petId)) {
                    host.showEggPurchaseDialog(pet);
                } else if (data.getIncubationTime(pet.petId) <= 0) {
                    // a bought egg hatches once its incubation has run down
                    data.finishIncubation(pet.petId);
                    host.getApp().getOverlay().showResult(pet);
                    // Everything is refreshed, not just this grid, because the hatched dragon now
                    // also shows on tab 1.
                    MainDialog.this.refreshAll();
                }
            }
        };
    }

    /**
     * The store rows of the shop tab: a card for each item of the store table that ShopItemCard
     * shows (the eggs are the grid above, the gift boxes open from home). A tap opens the item's
     * own dialog, or starts its purchase for money.
     */
    private class StoreGrid extends Table {
        private DragonNanaPanel nanaPanel;
        private EggInfoDialog colorEggDialog;

        StoreGrid() {
            // As in DragonGrid, the defaults are set before refresh adds cells.
            defaults().pad(6).size(200, 200);
            refresh();
        }

        void refresh() {
            clearChildren();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            int column = 0;
            for (StoreConfigs.StoreItem item : profile.stores.getItems()) {
                Drawable price;
                switch (item.category) {
                    // Only the categories listed get a card.
                    case 1:
                    case 5:
                    case 7:
                    case 11:
                    case 12:
                        // priced in an in-game currency, shown by its icon
                        price = skin.getDrawable(item.currency == 103 ? "diamond_pink" : "diamond");
                        break;
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                        // These cards have no currency icon.
                        price = null;
                        break;
                    default:
                        // Skips the item, with no card and no column counted.
                        continue;
                }
                ShopItemCard card = new ShopItemCard(skin.getDrawable(item.icon), price);
                card.setItem(item);
                card.addListener(cardListener);
                add(card);
                // Five cards make a row.
                if (++column % 5 == 0) {
                    row();
                }
            }
        }

        private final ClickListener cardListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                StoreConfigs.StoreItem item = ((ShopItemCard) event.getListenerActor()).getItem();
                PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
                // Categories 2 and 8 have cards and fall to the default, a purchase for money.
                switch (item.category) {
                    case 1:
                        // the coin pack; its confirm dialog can be told not to ask again
                        if (data.noPrompt) {
                            GameUtil.purchase(item, data.foreignLand);
                        } else {
                            host.showConfirmPurchase(item);
                        }
                        break;
                    case 4:
                        if ("dragon_nana".equals(item.identify)) {
                            // Each panel is made once and kept, then refreshed before every show.
                            if (nanaPanel == null) nanaPanel = new DragonNanaPanel(host);
                            nanaPanel.refresh();
                            nanaPanel.show(host.getApp().getStageManager().getCurrentScreen());
                        } else if ("dragon_color".equals(item.identify)) {
                            if (colorEggDialog == null) colorEggDialog = new EggInfoDialog(host);
                            colorEggDialog.refresh();
                            colorEggDialog.show(host.getApp().getStageManager().getCurrentScreen());
                        } else {
                            GameUtil.purchase(item);
                        }
                        break;
                    case 5:
                    case 11:
                        // double spirit time and the gem spirit cards
                        host.showGemShopDialog();
                        break;
                    case 6:
                        host.showGemInfoDialog(item);
                        break;
                    case 7:
                        host.showEndlessTicket(item);
                        break;
                    case 12:
                        host.showBigSwordDialog();
                        break;
                    default:
                        // diamonds and pink diamonds for money
                        GameUtil.purchase(item);
                        break;
                }
            }
        };
    }
}
