package app.ui.dialog;

import app.artifact.PlayerData;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.data.table.PetTable2;
import app.data.table.RewardTable;
import app.ui.forge.GemPanel;
import app.ui.widgets.EpicArtifactView;
import app.ui.widgets.HeroPanel;
import app.ui.widgets.HeroInfoPanel;
import app.ui.widgets.OrbSkillPanel;
import app.ui.widgets.TabPanel;
import app.ui.widgets.TapMasterPanel;
import app.util.UiUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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
 * owned dragons, 2 the egg shop, 3 the gem forge, 4 orbs, 5 epic artifacts, 6 achievements,
 * 7 fashion. Pages are built the first time their tab is chosen; the panels reach the dialog
 * factory through {@link #getPopups()}.
 */
public class MainDialog extends BaseConfirmDialog implements TabPanel.PageFactory {

    static final String[] TAB_KEYS = {"text_tab_hero", "text_tab_dragon", "text_tab_shop", "text_tab_forge",
            "text_tab_orb", "text_tab_artifact", "text_tab_achievement", "text_tab_fashion"};

    private final PopupManager host;
    private final TabPanel tabs;

    private HeroPanel heroPanel;
    private SkillPanel skillPanel;
    private DragonGrid dragonGrid;
    private TeamRow teamRow;
    private DragonGrid eggGrid;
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

    /** The dialog factory the panels of this menu open their dialogs with. */
    public PopupManager getPopups() {
        return host;
    }

    @Override
    public Actor createPage(int index) {
        switch (index) {
            case 0: {
                Table hero = new Table();
                hero.add(heroPanel = new HeroPanel()).expandX().fillX().height(170).row();
                hero.add(skillPanel = new SkillPanel(this)).expandX().fillX();
                return new ScrollPane(hero);
            }
            case 1: {
                // the team slots above the owned dragons
                Table dragons = new Table();
                dragons.add(teamRow = new TeamRow()).row();
                dragons.add(new ScrollPane(dragonGrid = new DragonGrid(true))).expand().fill();
                return dragons;
            }
            case 2:
                return eggGrid = new DragonGrid(false);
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
        for (int i = 0; i < TAB_KEYS.length; i++) {
            refreshTab(i);
        }
    }

    /**
     * The epic artifacts: those of the generic table (above 5) can be unlocked here; the wand,
     * hat, contract, skill and soul (1 to 5) show once the player owns them.
     */
    private void fillArtifacts() {
        artifactList.clearChildren();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        Array<Integer> ids = new Array<>();
        for (IntMap.Entry<?> entry : profile.epicArtifacts.getArtifacts().entries()) {
            if (entry.key > 5 || profile.playerData.getEpicArtifactLevel(entry.key) > 0) ids.add(entry.key);
        }
        ids.sort();
        for (int id : ids) {
            artifactList.add(new EpicArtifactView(id)).expandX().fillX().pad(4).row();
        }
    }

    private void refreshTab(int index) {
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
                    selectedDragon = eggGrid.card(3);
                }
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

    /** Rebuilds the owned dragons after one was bought, hatched or levelled. */
    public void refreshDragonButtons() {
        if (dragonGrid != null) {
            dragonGrid.refresh();
        }
        if (teamRow != null) {
            teamRow.refresh();
        }
    }

    /** Stops the press animation of the dragon buttons, before the grid is rebuilt. */
    public void stopDragonAnimation() {
        if (dragonGrid != null) {
            for (Actor a : dragonGrid.getChildren()) {
                a.clearActions();
                a.setScale(1f);
            }
        }
    }

    /**
     * The team slot the tutorial sends the player to after the first egg: the first empty one;
     * null when every slot holds a dragon.
     */
    public Actor findArtifactTarget() {
        return teamRow == null ? null : teamRow.firstEmpty();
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
        onHidden();
        super.hide();
        host.getApp().refresh();
    }

    /**
     * A grid of dragon cards. The owned grid opens a dragon's level-up dialog; the shop grid
     * lists the dragons not owned yet and opens the egg purchase for one.
     */
    private class DragonGrid extends Table {
        final boolean owned;

        DragonGrid(boolean owned) {
            this.owned = owned;
            defaults().pad(6).size(260, 120);
            refresh();
        }

        Actor first() {
            return getChildren().size > 0 ? getChildren().first() : null;
        }

        /** The card of the dragon, or the first card when that dragon is not on this grid. */
        Actor card(int petId) {
            for (Actor a : getChildren()) {
                if (((HeroInfoPanel) a).getPet().petId == petId) {
                    return a;
                }
            }
            return first();
        }

        void refresh() {
            clearChildren();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Array<PetTable2.PetInfo> pets = profile.pets.getPets().values().toArray();
            pets.sort((a, b) -> a.petId - b.petId);
            int column = 0;
            for (PetTable2.PetInfo pet : pets) {
                if (pet.isOwned() != owned) {
                    continue;
                }
                HeroInfoPanel card = new HeroInfoPanel(GameUtil.getText(pet.name));
                card.setPetById(pet.petId);
                card.addListener(cardListener);
                add(card);
                if (++column % 4 == 0) {
                    row();
                }
            }
        }

        private final ClickListener cardListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                PetTable2.PetInfo pet = ((HeroInfoPanel) event.getListenerActor()).getPet();
                if (pet == null) {
                    return;
                }
                PlayerData data = ServiceLocator.get().getInstance(PlayerProfile.class).playerData;
                if (owned) {
                    host.showCollect(pet);
                } else if (!data.hasDragon(pet.petId)) {
                    host.showShowcase(pet);
                } else if (data.getIncubationTime(pet.petId) <= 0) {
                    // a bought egg hatches once its incubation has run down
                    data.finishIncubation(pet.petId);
                    host.getApp().getOverlay().showResult(pet);
                    MainDialog.this.refreshAll();
                }
            }
        };
    }

    /**
     * The three team slots: top, middle and bottom (in foreign land its own three). A tap opens
     * the pet picker for the slot (PopupManager.showChapter).
     */
    private class TeamRow extends Table {

        TeamRow() {
            defaults().pad(6).size(260, 120);
            refresh();
        }

        void refresh() {
            clearChildren();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            PlayerData data = profile.playerData;
            int[] ids = data.foreignLand ? new int[] {data.top2, data.middle2, data.bottom2}
                    : new int[] {data.top, data.middle, data.bottom};
            for (int i = 0; i < ids.length; i++) {
                PetTable2.PetInfo pet = profile.pets.getPet(ids[i]);
                HeroInfoPanel slot = new HeroInfoPanel(GameUtil.getText(pet == null ? "title_choose_pet" : pet.name));
                slot.setPetById(ids[i]);
                slot.setUserObject(i + 1);
                slot.addListener(slotListener);
                add(slot);
            }
        }

        Actor firstEmpty() {
            for (Actor a : getChildren()) {
                if (((HeroInfoPanel) a).getPet() == null) {
                    return a;
                }
            }
            return null;
        }

        private final ClickListener slotListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playClick();
                host.showChapter((Integer) event.getListenerActor().getUserObject());
            }
        };
    }
}
