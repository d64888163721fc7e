/*
 * Renders one pet as a row: an avatar button, name, level and star column, a stats row with
 * current HP and damage, their gains at the next level and up to twelve skill icons, and an
 * upgrade button. setPet fills every part from the player profile, StageStats and
 * ArtifactStateResolver; it distinguishes an unhatched egg at level 0 from a leveled pet. Keyboard
 * and D-pad input arrives through onTouch overrides: direction keys call ActorUnregistrar on a
 * neighbouring actor, and the centre or Enter keys synthesize a click on the panel's own
 * ClickListeners. showLevelUp lazily adds a floating hint beside the upgrade button that fades out
 * after three seconds.
 */
package app.ui.widgets;

import app.artifact.ArtifactStateResolver;
import app.artifact.PetAbilityCalculator;
import app.artifact.StageStats;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.components.HealthComponent;
import app.data.table.AvatarTable;
import app.data.table.MonsterTable2;
import app.data.table.PetTable2;
import ecs.Entity;
import app.graphics.Shaders;
import app.ui.ShaderImage;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import com.kusoman.game.core.Components;
import di.EventBus;
import di.ServiceLocator;
import game.skill.ActorUnregistrar;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

public class SkillInfoPanel2 extends Table {
    /**
     * Null until the first showLevelUp call; hideLevelUpHint and containsPoint both check for
     * null.
     */
    UpgradeButton levelUpHint;
    SkillInfoPanel2.AvatarButton avatarButton;
    Label nameLabel;
    Label levelLabel;
    GridGroup starGroup;
    SkillInfoPanel2.StatsRow statsRow;
    UpgradeButton upgradeButton;
    Image badgeIcon;
    Label farmingLabel;

    /**
     * actor may be null; when it is not, the up key on the avatar button is offered to it first.
     */
    public SkillInfoPanel2(final Actor actor) {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        Drawable bg = skin.newDrawable("skill_info_bg");
        UiUtils.track(bg);
        this.setBackground(bg);
        // The avatar button receives this panel as owner so that its key handler can reach
        // upgradeButton, which is assigned further down; the field is read only when a key
        // arrives.
        this.add(this.avatarButton = new SkillInfoPanel2.AvatarButton(this) {
            @Override
            public boolean onTouch(InputEvent event, int keycode) {
                // 19 is the D-pad up key
                return actor != null && keycode == 19 && ActorUnregistrar.unregisterActor(actor) ? true : super.onTouch(event, keycode);
            }
        }).size(77.0F, 63.0F).center().padLeft(45.0F);
        Table table = new Table();
        table.defaults().left().space(4.0F);
        table.add(this.nameLabel = new Label("Red fire", fonts.getLabelStyle()));
        this.nameLabel.setFontScale(0.8F);
        table.row();
        table.add(this.levelLabel = new Label("Lv. 10", fonts.getLabelStyle()));
        this.levelLabel.setFontScale(0.8F);
        table.row();
        // One row of five stars, created once; setPet hides those beyond the pet's star level.
        this.starGroup = new GridGroup(1, 5);
        this.starGroup.setSpacing(10.0F, 0.0F);

        for(int i = 0; i < 5; ++i) {
            this.starGroup.addActor(new Image(skin.getDrawable("ic_star_small")));
        }

        table.add(this.starGroup).left();
        // A fixed 100 width keeps the stats row from shifting when name lengths differ.
        this.add(table).pad(0.0F, 20.0F, 0.0F, 10.0F).width(100.0F);
        this.add(this.statsRow = new SkillInfoPanel2.StatsRow()).expand().fill().height(86.0F);
        this.add(this.upgradeButton = new UpgradeButton() {
            @Override
            public boolean onTouch(InputEvent event, int keycode) {
                // 21 is the D-pad left key, 23 the D-pad center and 66 Enter
                if (keycode == 21 && ActorUnregistrar.unregisterActor(SkillInfoPanel2.this.avatarButton)) {
                    return true;
                } else if (keycode != 23 && keycode != 66) {
                    return super.onTouch(event, keycode);
                } else {
                    // Center or Enter forwards to the panel's listeners, not the button's, so one
                    // click handler on the panel serves both touch and keys. Each synthetic event
                    // is taken from the pool, aimed at the button's stage centre and freed right
                    // after the call, so a listener must not keep it.
                    Array<EventListener> listeners = SkillInfoPanel2.this.getListeners();

                    for(int i = 0; i < listeners.size; ++i) {
                        EventListener listener = (EventListener)listeners.get(i);
                        if (listener instanceof ClickListener) {
                            Rectangle bounds = UiUtils.getBounds(this);
                            InputEvent evt = Pools.obtain(InputEvent.class);
                            evt.setListenerActor(SkillInfoPanel2.this);
                            evt.setStageX(bounds.x + bounds.width / 2.0F);
                            evt.setStageY(bounds.y + bounds.height / 2.0F);
                            ((ClickListener)listener).clicked(evt, 0.0F, 0.0F);
                            Pools.free(evt);
                        }
                    }

                    // The key counts as consumed even when the panel has no ClickListener.
                    return true;
                }
            }
        }).size(200.0F, 80.0F).pad(10.0F).padLeft(20.0F);
        UiUtils.track(this);
        this.upgradeButton.setTouchable(Touchable.enabled);
        this.badgeIcon = new Image(skin.getDrawable("badge_ic_billy"), Scaling.fit);
        this.badgeIcon.setSize(35.0F, 35.0F);
        // The badge is added as a free child rather than a cell, so table layout never moves it,
        // and it draws over the cells added earlier.
        this.badgeIcon.setPosition(10.0F, 33.0F);
        this.addActor(this.badgeIcon);
        Label.LabelStyle farmingLabelStyle = new Label.LabelStyle(fonts.getMainFont(), Color.WHITE);
        farmingLabelStyle.background = skin.newDrawable("farming_deco");
        // These paddings set where the text sits inside the decoration; the minimum width of 120
        // keeps short translations from shrinking the background.
        farmingLabelStyle.background.setLeftWidth(20.0F);
        farmingLabelStyle.background.setRightWidth(40.0F);
        farmingLabelStyle.background.setTopHeight(6.0F);
        farmingLabelStyle.background.setMinWidth(120.0F);
        farmingLabelStyle.background.setBottomHeight(9.0F);
        this.farmingLabel = new Label(GameUtil.localize("text_farming"), farmingLabelStyle);
        this.farmingLabel.setFontScale(0.6F);
        // pack sizes the label to its text plus the background padding, and layout reads the
        // resulting height to position it.
        this.farmingLabel.pack();
        this.addActor(this.farmingLabel);
    }

    public void showLevelUp(long addedCoins, Drawable levelUpIcon) {
        // Created once and reused; later calls only restart its animation and update the icon and
        // coin text.
        if (this.levelUpHint == null) {
            this.levelUpHint = new UpgradeButton() {
                @Override
                public boolean onTouch(InputEvent event, int keycode) {
                    // 23 is the D-pad center key, 66 Enter
                    if (keycode != 23 && keycode != 66) {
                        return super.onTouch(event, keycode);
                    } else {
                        Array<EventListener> listeners = SkillInfoPanel2.this.getListeners();

                        for(int i = 0; i < listeners.size; ++i) {
                            EventListener listener = (EventListener)listeners.get(i);
                            if (listener instanceof ClickListener) {
                                Rectangle bounds = UiUtils.getBounds(this);
                                InputEvent evt = Pools.obtain(InputEvent.class);
                                evt.setListenerActor(SkillInfoPanel2.this);
                                evt.setStageX(bounds.x + bounds.width / 2.0F);
                                evt.setStageY(bounds.y + bounds.height / 2.0F);
                                ((ClickListener)listener).clicked(evt, 0.0F, 0.0F);
                                Pools.free(evt);
                            }
                        }

                        return true;
                    }
                }
            };
            this.levelUpHint.setSelected(false);
            this.levelUpHint.setYellowBackground();
            this.levelUpHint.setTitle(GameUtil.localize("text_levelup") + " +10 ");
            this.levelUpHint.setTitleColor(Color.WHITE);
            this.levelUpHint.setSize(200.0F, 80.0F);
            // 210 to the left is the 200 width plus a 10 gap. It reads the upgrade button's
            // position at creation, so the first call must come after the panel has been laid out.
            this.levelUpHint.setPosition(this.upgradeButton.getX() - 210.0F, this.upgradeButton.getY());
            this.addActor(this.levelUpHint);
        }

        // Clearing first restarts the timeline, so a second level-up within three seconds resets
        // the hint to fully opaque.
        this.levelUpHint.clearActions();
        this.levelUpHint.setIcon(levelUpIcon);
        this.levelUpHint.setVisible(true);
        // Timeline: opaque at once, held 2 s, faded over 1 s, hidden, then event 1033 posted with
        // the upgrade button.
        this.levelUpHint.addAction(
            Actions.sequence(
                new Action[]{
                    Actions.alpha(1.0F),
                    Actions.delay(2.0F),
                    Actions.fadeOut(1.0F, Interpolation.pow2In),
                    Actions.hide(),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ServiceLocator.get().getInstance(EventBus.class).post(1033, SkillInfoPanel2.this.upgradeButton);
                        }
                    })
                }
            )
        );
        this.levelUpHint.setCoinText(GameUtil.formatNumberShort(addedCoins));
        // The same event id is posted now with the hint and again with the upgrade button once the
        // hint hides.
        ServiceLocator.get().getInstance(EventBus.class).post(1033, this.levelUpHint);
    }

    public UpgradeButton getUpgradeButton() {
        return this.upgradeButton;
    }

    public void hideLevelUpHint() {
        if (this.levelUpHint != null) {
            this.levelUpHint.clearActions();
            this.levelUpHint.setVisible(false);
        }
    }

    @Override
    public void layout() {
        super.layout();
        float height = this.getHeight();
        // This runs after super.layout so the final height is known; it pins the label to the
        // top-left corner, 13 below the top edge. Example: height 120 and label height 30 give y =
        // 77.
        this.farmingLabel.setPosition(0.0F, height - this.farmingLabel.getHeight() - 13.0F);
    }

    /**
     * Only the visible level-up hint counts as a hit; points on the rest of the panel return
     * false.
     */
    public boolean containsPoint(float x, float y) {
        return this.levelUpHint != null && this.levelUpHint.isVisible() ? UiUtils.getBounds(this.levelUpHint).contains(x, y) : false;
    }

    public void setPet(PetTable2.PetInfo pet) {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        long coins = profile.playerData.getMoney();
        // The pet is stored on both the panel and the upgrade button so click handlers can find
        // which pet was acted on.
        this.setUserObject(pet);
        this.upgradeButton.setUserObject(pet);
        this.farmingLabel.setVisible(profile.playerData.hasFarming(pet.petId));
        int level = profile.playerData.getDragonLevel(pet.petId);
        this.nameLabel.setText(GameUtil.localize(pet.name));
        // Star level 1 maps to the first rarity colour, level 2 to the second, and so on.
        this.nameLabel.setColor(GameConfig2.rarityColors[pet.starLevel - 1]);
        this.levelLabel.setText(String.format("Lv.%d", level));
        if (profile.playerData.hasBadge(pet.petId)) {
            this.badgeIcon.setVisible(true);
            this.badgeIcon.setDrawable(skin.getDrawable(profile.badges.getEntry(pet.petId).icon));
        } else {
            this.badgeIcon.setVisible(false);
        }

        Array<Actor> starActors = this.starGroup.getChildren();

        // Example: star level 3 shows stars 0 to 2 and hides 3 and 4.
        for(int i = 0; i < starActors.size; ++i) {
            ((Actor)starActors.get(i)).setVisible(i < pet.starLevel);
        }

        // Level 0 is the egg state. The remaining incubation seconds are split for display: 3725
        // gives 1 h, 2 min, 5 s, shown as "01:02:05".
        if (level == 0) {
            int timerLabel = (int)profile.playerData.getIncubationTime(pet.petId);
            int hour = timerLabel / 3600;
            int minute = timerLabel % 3600 / 60;
            int second = timerLabel % 60;
            this.avatarButton.setDrawable(skin.getDrawable(pet.egg));
            this.statsRow.hpLabel.setText("0");
            this.statsRow.dmgLabel.setText("0");
            this.statsRow.hpGainLabel.setText("???");
            this.statsRow.dmgGainLabel.setText("???");
            Array<Actor> skillActors = this.statsRow.skillGrid.getChildren();

            for(int i = 0; i < skillActors.size; ++i) {
                SkillInfoPanel2.SkillIcon icon = (SkillInfoPanel2.SkillIcon)skillActors.get(i);
                icon.setDrawable(skin.getDrawable("sk_unknow"));
                icon.setVisible(true);
                icon.setActive(false);
            }

            this.upgradeButton.setSelected(false);
            this.upgradeButton.setDisabled(false);
            // A finished timer switches the title to crack and the background to green; otherwise
            // the default background is restored.
            this.upgradeButton.setTitle(GameUtil.localize(timerLabel == 0 ? "text_crack" : "text_incubation"));
            this.upgradeButton.setIcon(skin.getDrawable("ic_time"));
            this.upgradeButton.setCoinText(String.format("%02d:%02d:%02d", hour, minute, second));
            if (timerLabel == 0) {
                this.upgradeButton.setGreenBackground();
            } else {
                this.upgradeButton.resetBackground();
            }
        } else {
            StageStats stats = ServiceLocator.get().getInstance(StageStats.class);
            PetTable2.PetLevel petLevel = pet.getCurrentLevel();
            // Falls back to the first level entry when the pet has no current level, so avatar and
            // cost lookups still have data.
            if (petLevel == null) {
                petLevel = (PetTable2.PetLevel)pet.levels.get(0);
            }

            // A null next level means the pet is at its maximum; it disables the button and shows
            // the max text in place of gains and cost.
            PetTable2.PetLevel nextLevel = stats.getStageLevel(pet.petId, level + 1);
            AvatarTable.AvatarInfo avatarInfo = profile.resources.getAvatar(petLevel.resId);
            this.avatarButton.setDrawable(skin.getDrawable(avatarInfo.avatar));
            long dmg = pet.getDamageOutput();
            long hp = 0L;
            // Max HP is read from the live entity when there is one with a real id; an id of -1, a
            // missing health component or a zero value falls back to the computed output.
            Entity entity = GameUtil.findPetEntity(pet);
            if (entity != null && entity.id != -1) {
                HealthComponent heath = Components.getHealth(entity);
                if (heath != null) {
                    hp = (long)heath.maxHp;
                }
            }

            if (hp == 0L) {
                hp = pet.getHealthOutput();
            }

            this.statsRow.hpLabel.setText(GameUtil.formatNumberShort(hp));
            this.statsRow.dmgLabel.setText(GameUtil.formatNumberShort(dmg));
            this.statsRow.updateSkills(pet);
            if (nextLevel != null) {
                long calChp = pet.getNextHealthOutput();
                // Gains are next-level output minus the values shown now, clamped at zero.
                // Example: next HP 1200 and current 1000 show "+200"; a live max HP above the next
                // value shows "+0".
                long chp = calChp - hp;
                long calCdmg = pet.getNextDamageOutput();
                long cdmg = calCdmg - dmg;
                this.statsRow.hpGainLabel.setText("+" + GameUtil.formatNumberShort(Math.max(0L, chp)));
                this.statsRow.dmgGainLabel.setText("+" + GameUtil.formatNumberShort(Math.max(0L, cdmg)));
            } else {
                this.statsRow.hpGainLabel.setText(GameUtil.localize("text_max"));
                this.statsRow.dmgGainLabel.setText(GameUtil.localize("text_max"));
            }

            // The upgrade counts as an evolution, shown as the "selected" state, when the next
            // level changes the avatar key resId.
            boolean selected = nextLevel != null && nextLevel.resId != petLevel.resId;
            this.upgradeButton.setSelected(selected);
            ArtifactStateResolver artifactState = ServiceLocator.get().getInstance(ArtifactStateResolver.class);
            boolean disabled;
            Drawable costIcon;
            long levelUpCost;
            if (!profile.playerData.foreignLand) {
                // Normal play scales the coin cost by the artifact discount and truncates: cost
                // 1000 with a 0.2 decrease gives 800. In foreign land the full cost is charged in
                // the other currency and checked against getCoin.
                levelUpCost = (long)((float)petLevel.levelUpCost * (1.0F - artifactState.petLevelupMoneyDecrease));
                costIcon = skin.getDrawable("coin");
                disabled = coins < levelUpCost || nextLevel == null;
            } else {
                levelUpCost = petLevel.levelUpCost;
                costIcon = skin.getDrawable("scoin");
                disabled = profile.playerData.getCoin() < levelUpCost || nextLevel == null;
            }

            this.upgradeButton.setDisabled(disabled);
            this.upgradeButton.setTitle(GameUtil.localize(selected ? "text_evolution" : "text_levelup"));
            this.upgradeButton.setCoinText(nextLevel != null ? GameUtil.formatNumberShort(levelUpCost) : GameUtil.localize("text_max"));
            this.upgradeButton.setIcon(costIcon);
            // The new-skill purple state needs a plain level-up whose next level carries a skill
            // and the money balance read at the top to cover the cost; it overrides the title set
            // just above.
            if (nextLevel != null && !selected && nextLevel.skillId != 0 && coins >= levelUpCost) {
                this.upgradeButton.setTitle(GameUtil.localize("text_new_skill"));
                this.upgradeButton.setPurpleBackground();
            }
        }

        int starLevel = pet.starLevel;
        Drawable bgDrawable;
        // Star levels 1 to 4 each have their own frame; any other value uses the red frame.
        if (starLevel == 1) {
            bgDrawable = skin.getDrawable("avatar_bg");
        } else if (starLevel == 2) {
            bgDrawable = skin.getDrawable("avatar_bg_orange");
        } else if (starLevel == 3) {
            bgDrawable = skin.getDrawable("avatar_bg_blue");
        } else if (starLevel == 4) {
            bgDrawable = skin.getDrawable("avatar_bg_purple");
        } else {
            bgDrawable = skin.getDrawable("avatar_bg_red");
        }

        this.avatarButton.setFrame(bgDrawable);
    }

    private class StatsRow extends Table {
        Label hpLabel;
        Label dmgLabel;
        Label hpGainLabel;
        Label dmgGainLabel;
        GridGroup skillGrid;

        public StatsRow() {
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            Drawable bg = skin.newDrawable("hpdmg_bg");
            UiUtils.track(bg);
            this.setBackground(bg);
            // An empty 50-wide spacer cell; the first row has ten columns in all.
            this.add().width(50.0F);
            this.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30.0F);
            this.add(this.hpLabel = new Label("1980", fonts.getLabelStyle())).padLeft(5.0F);
            this.hpLabel.setFontScale(0.6F);
            this.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30.0F).padLeft(20.0F);
            this.add(this.dmgLabel = new Label("250", fonts.getLabelStyle())).padLeft(5.0F);
            this.dmgLabel.setFontScale(0.6F);
            this.add(new Image(skin.getDrawable("icon_lvadd1"))).padLeft(50.0F);
            this.add(new Image(skin.getDrawable("hp"), Scaling.fit)).size(30.0F).padLeft(40.0F);
            this.add(this.hpGainLabel = new Label("+250", fonts.getLabelStyle())).padLeft(5.0F);
            this.hpGainLabel.setFontScale(0.6F);
            this.add(new Image(skin.getDrawable("sword_icon"), Scaling.fit)).size(30.0F).padLeft(20.0F);
            this.add(this.dmgGainLabel = new Label("+250", fonts.getLabelStyle())).padLeft(5.0F).expandX().left().padRight(10.0F);
            this.dmgGainLabel.setFontScale(0.6F);
            this.row();
            // Twelve skill slots are created once; updateSkills shows only as many as the pet has
            // skills.
            this.skillGrid = new GridGroup(1, 12);
            this.skillGrid.setSpacing(10.0F, 0.0F);

            for(int i = 0; i < 12; ++i) {
                SkillInfoPanel2.SkillIcon icon = SkillInfoPanel2.this.new SkillIcon(skin.getDrawable("sk_icon1"));
                icon.setActive(false);
                this.skillGrid.addActor(icon);
            }

            this.add().width(20.0F);
            // The 20 spacer plus colspan 9 spans the same ten columns as the first row.
            this.add(this.skillGrid).size(380.0F, 32.0F).left().colspan(9).padTop(5.0F).expandX();
        }

        /**
         * Slot i shows skill id i, bright when that id is also in the active list. Slots past the
         * id count are hidden; ids beyond twelve have no slot.
         */
        public void updateSkills(PetTable2.PetInfo pet) {
            PetAbilityCalculator calc = ServiceLocator.get().getInstance(PetAbilityCalculator.class);
            IntArray skillIds = calc.getSkillIds(pet.petId);
            IntArray activeSkillIds = calc.getActiveSkillIds(pet.petId);
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Skin skin = ServiceLocator.get().getInstance(FontAssets.class).getSkin();
            Array<Actor> skillActors = this.skillGrid.getChildren();

            for(int i = 0; i < skillActors.size; ++i) {
                SkillInfoPanel2.SkillIcon icon = (SkillInfoPanel2.SkillIcon)skillActors.get(i);
                if (i < skillIds.size) {
                    MonsterTable2.MonsterEntry skillInfo = profile.passiveSkills.findById(skillIds.get(i));
                    icon.setDrawable(skin.getDrawable(skillInfo.icon));
                    icon.setActive(activeSkillIds.contains(skillInfo.id));
                    icon.setVisible(true);
                } else {
                    icon.setVisible(false);
                }
            }

        }
    }

    private class AvatarButton extends Table implements Touchable2 {
        Image avatarImage;
        SkillInfoPanel2 owner;
        /**
         * When true, draw renders the button through the gray shader.
         */
        boolean highlighted;

        public AvatarButton(SkillInfoPanel2 owner1) {
            this.owner = owner1;
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            Skin skin = fonts.getSkin();
            this.setBackground(skin.getDrawable("avatar_bg"));
            this.add(this.avatarImage = new Image(skin.getDrawable("avatar_dragon_red"), Scaling.fit)).expand().center().pad(2.0F);
            UiUtils.track(this);
        }

        public void setFrame(Drawable background) {
            this.setBackground(background);
        }

        @Override
        public Rectangle getHitBounds() {
            return UiUtils.getBounds(this);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (this.highlighted) {
                batch.setShader(Shaders.grayShader);
                super.draw(batch, parentAlpha);
                // Setting the shader back to null restores the batch's default shader, so actors
                // drawn after this one are not grayed.
                batch.setShader(null);
            } else {
                super.draw(batch, parentAlpha);
            }

        }

        /**
         * A null drawable hides the image and leaves the previous drawable in place.
         */
        public void setDrawable(Drawable drawable) {
            if (drawable == null) {
                this.avatarImage.setVisible(false);
            } else {
                this.avatarImage.setVisible(true);
                this.avatarImage.setDrawable(drawable);
            }

        }

        @Override
        public boolean onTouch(InputEvent event, int keycode) {
            // 22 is the D-pad right key, 23 the D-pad center
            if (keycode == 22) {
                // If unregistering the upgrade button returns false, execution falls through to
                // the final false and the key is not consumed.
                if (ActorUnregistrar.unregisterActor(this.owner.upgradeButton)) {
                    return true;
                }
            } else if (keycode == 23) {
                // The centre key fires the panel's ClickListeners with a pooled event aimed at
                // this button's stage centre, as the upgrade button does.
                Array<EventListener> listeners = SkillInfoPanel2.this.getListeners();

                for(int i = 0; i < listeners.size; ++i) {
                    EventListener listener = (EventListener)listeners.get(i);
                    if (listener instanceof ClickListener) {
                        Rectangle bounds = UiUtils.getBounds(this);
                        InputEvent evt = Pools.obtain(InputEvent.class);
                        evt.setListenerActor(this.owner);
                        evt.setStageX(bounds.x + bounds.width / 2.0F);
                        evt.setStageY(bounds.y + bounds.height / 2.0F);
                        ((ClickListener)listener).clicked(evt, 0.0F, 0.0F);
                        Pools.free(evt);
                    }
                }

                return true;
            }

            return false;
        }
    }

    private class SkillIcon extends ShaderImage {
        public SkillIcon(Drawable drawable) {
            super(drawable, Scaling.fit);
        }

        /**
         * Inactive icons turn on the image shader and drop to 50% alpha by writing the actor
         * colour directly; active icons draw normally at full alpha.
         */
        public void setActive(boolean active) {
            this.setShaderEnabled(!active);
            this.getColor().a = active ? 1.0F : 0.5F;
        }
    }
}
