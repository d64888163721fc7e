/*
 * Builds a scene2d panel for managing orbs and the skills forged from them. A top row holds three
 * equipped-orb slots, four equipped-skill slots and a toggle button. Below it, a stack shows
 * either the orb wheel, where the user drags across three of six orbs to forge a skill, or a
 * scrolling list of skill cards. Nested classes read player state from the PlayerProfile that
 * ServiceLocator supplies, and they share the outer fields dialog, skillButton, orbPositions and
 * orbIds. refresh() pushes profile state into the slots, the wheel and the list, and the listeners
 * change the profile, then call refresh or refreshList and post numeric event codes on the
 * EventBus.
 */
package app.ui.widgets;

import app.data.table.LevelUpTable.LevelUpEntry;
import app.data.table.SkillTable.SkillEntry;
import app.data.table.SlotTable.SlotEntry;
import app.artifact.SuperOrbState;
import app.assets.GameConfig;
import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.assets.GameConfig2;
import app.ui.dialog.MainDialog;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import ui.touch.Touchable2;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.LineImageWidget;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import di.ServiceLocator;
import di.EventBus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.util.Arrays;

public class OrbSkillPanel extends Table {

   /**
    * Pairs an orb icon with its touch rectangle in OrbWheel coordinates. The rectangle is a
    * separate object built from the icon's position once, in the OrbWheel constructor, so it does
    * not follow the icon if the icon is moved later.
    */
   private class OrbHit {

      public OrbIcon icon;
      public Rectangle bounds;

      public OrbHit(OrbIcon icon, Rectangle bounds) {
         this.icon = icon;
         this.bounds = bounds;
      }
   }

   /**
    * Draws one line for each distinct edge of every forged orb triangle in the profile. It fills
    * its parent and ignores touches, so input reaches the wheel's capture listener and the orb
    * icons.
    */
   private class LinkLines extends WidgetGroup {

      /**
       * Triangles already drawn; syncLinks compares against this list by identity, not by orb ids.
       */
      Array<SuperOrbState.OrbTri> links = new Array();
      /**
       * Keys from linkKey for edges that already have a line, so an edge shared by two triangles
       * is drawn once.
       */
      IntSet drawnKeys = new IntSet();

      public LinkLines() {
         setFillParent(true);
         setTouchable(Touchable.disabled);
      }

      /**
       * Endpoints are the orb centers from orbPositions, looked up by the triangle's orb ids. The
       * edges are checked in the order (0,1), (0,2), (1,2). Example: after triangle (1,3,4) adds
       * keys 13, 14 and 34, a later triangle (1,3,6) adds only 16 and 36, because 13 is already
       * present.
       */
      private void addLink(SuperOrbState.OrbTri link) {
         links.add(link);

         Vector2 p0 = orbPositions.get(link.triIds[0]);
         Vector2 p1 = orbPositions.get(link.triIds[1]);
         Vector2 p2 = orbPositions.get(link.triIds[2]);

         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();

         int key = linkKey(link.triIds[0], link.triIds[1]);

         if (!drawnKeys.contains(key)) {
            drawnKeys.add(key);
            LineImageWidget line = new LineImageWidget(skin.newDrawable("orb_line"), 10);
            line.setLine(p0.x, p0.y, p1.x, p1.y);
            addActor(line);
         }

         key = linkKey(link.triIds[0], link.triIds[2]);
         if (!drawnKeys.contains(key)) {
            drawnKeys.add(key);
            LineImageWidget line = new LineImageWidget(skin.newDrawable("orb_line"), 10);
            line.setLine(p0.x, p0.y, p2.x, p2.y);
            addActor(line);
         }

         key = linkKey(link.triIds[1], link.triIds[2]);
         if (!drawnKeys.contains(key)) {
            drawnKeys.add(key);
            LineImageWidget line = new LineImageWidget(skin.newDrawable("orb_line"), 10);
            line.setLine(p1.x, p1.y, p2.x, p2.y);
            addActor(line);
         }
      }

      // order-independent key for the line between two orbs
      private int linkKey(int first, int second) {
         // The smaller id becomes the tens digit, so (4,1) and (1,4) both give 14. Keys stay
         // distinct only while ids are below 10, which holds for the ids 1 to 6 used in
         // orbPositions.
         if (first > second) {
            return second * 10 + first;
         }
         return first * 10 + second;
      }

      /**
       * Walks the profile's orbTris and adds every triangle not yet in links. Repeated calls
       * therefore add only newly forged triangles and never duplicate lines.
       */
      public void syncLinks() {
         final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         SuperOrbState superOrbState = profile.playerData.orbSkModel;
         final int len = superOrbState.orbTris.size;
         for (int i = 0; i < len; i++) {
            final SuperOrbState.OrbTri it = superOrbState.orbTris.get(i);
            if (!links.contains(it, true)) {
               addLink(it);
            }
         }
      }
   }

   /**
    * Grows one line from each orb center toward a shared end point, then optionally shoots flares
    * along those paths. phase is 0 when idle, 1 while the lines grow, 2 when they are complete and
    * 3 while flares spawn. start() only leaves phase 0, startFlares() only leaves phase 2, and
    * stopFlares() only returns from 3 to 2.
    */
   private class SparkEffect extends WidgetGroup {

      int phase = 0;
      float elapsed;
      float duration;
      /**
       * Point in wheel coordinates where every line converges and every flare ends.
       */
      float endX = 561, endY = 226;

      public SparkEffect() {
         buildLines();
      }

      /**
       * One line per entry of orbPositions, created with a one-pixel length so it is barely
       * visible until phase 1 stretches it. Phase 1 casts every child to LineImageWidget; flares
       * are only added in phase 3, which is reached only after phase 1 has ended, and start()
       * cannot return to phase 1.
       */
      private void buildLines() {
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         for (Vector2 p : orbPositions.values()) {
            LineImageWidget line = new LineImageWidget(skin.newDrawable("orb_line"), 10);
            line.setLine(p.x, p.y, p.x + 1, p.y + 1);
            addActor(line);
         }
      }

      /**
       * Centers a flare on a randomly chosen orb, moves it to the end point with pow2Out easing,
       * then removes it and plays a sound. It then stores a random delay of 0.1 to 0.5 s in
       * duration, which act() compares with elapsed before spawning the next flare.
       */
      private void spawnFlare() {
         Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         final Image flare = new Image(skin.getDrawable("flare"));
         flare.pack();
         Vector2 s = orbPositions.get(orbIds.random());

         flare.addAction(Actions.sequence(
                 Actions.moveTo(s.x - flare.getWidth() / 2, s.y - flare.getHeight() / 2),
                 Actions.moveTo(endX - flare.getWidth() / 2, endY - flare.getHeight() / 2, MathUtils.random(0.5f, 0.2f), Interpolation.pow2Out),
                 Actions.run(new Runnable() {
                    @Override
                    public void run() {
                       flare.remove();
                       ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_forge_dragonball.mp3");
                    }
                 })
         ));
         addActor(flare);
         duration = MathUtils.random(0.1f, 0.5f);

      }

      /**
       * In phase 1, t = elapsed / 2 s, eased by pow3Out, and each line's end is start + (end −
       * start) × progress. Example: at elapsed 1 s, t = 0.5 gives progress 1 − 0.5³ = 0.875, so
       * the line from (184,228) ends at about (513.9, 226.25). Once t reaches 1, every end snaps
       * exactly to (endX, endY) and the phase becomes 2. Phase 3 keeps the elapsed value left over
       * from phase 1, which is at least 2 s, while duration starts at 0, so the first flare spawns
       * on the first frame of phase 3.
       */
      @Override
      public void act(float delta) {
         super.act(delta);

         switch (phase) {
            case 1:
               elapsed += delta;
               float growTime = 2;
               float t = elapsed / growTime;
               if (t < 1) {
                  float progress = Interpolation.pow3Out.apply(t);
                  final Array<Actor> children = getChildren();
                  for (int i = 0; i < children.size; i++) {
                     LineImageWidget line = (LineImageWidget) children.get(i);
                     final Vector2 p = line.getStart();
                     line.setLine(p.x, p.y, p.x + (endX - p.x) * progress, p.y + (endY - p.y) * progress);
                  }
               } else {
                  final Array<Actor> children = getChildren();
                  for (int i = 0; i < children.size; i++) {
                     LineImageWidget line = (LineImageWidget) children.get(i);
                     final Vector2 p = line.getStart();
                     line.setLine(p.x, p.y, endX, endY);
                  }
                  phase = 2;
               }
               break;
            case 3:
               elapsed += delta;
               if (elapsed > duration) {
                  elapsed = 0;
                  spawnFlare();
               }
               break;
         }
      }

      /**
       * Starts the growth only from phase 0 and restarts its timer; calls made during or after the
       * growth do nothing.
       */
      public void start() {
         if (phase == 1 || phase == 3 || phase == 2) {
            return;
         }
         phase = 1;
         elapsed = 0;
      }

      /**
       * Flares can begin only after the lines have finished growing.
       */
      public void startFlares() {
         if (phase != 2) {
            return;
         }
         phase = 3;
      }

      public void stopFlares() {
         if (phase != 3) {
            return;
         }
         phase = 2;
      }
   }

   /**
    * The forging area. It places six orb icons at fixed positions, builds their hit rectangles,
    * the link lines, the spark effect and three hover lines, and attaches a capture listener that
    * turns one press-drag-release gesture into a selection of up to three orbs, ending in
    * tryForge. Children draw in the order they are added: background, links, spark, hover lines,
    * orbs, miss image, hint, optional learn button, forge bar.
    */
   private class OrbWheel extends WidgetGroup {

      /**
       * One entry per orb, in the order mu, fire, earth, water, thunder, golden; the touch
       * listener takes the first rectangle that contains the point.
       */
      Array<OrbHit> hitAreas = new Array();
      /**
       * Orbs picked during the current gesture, in the order they were entered, at most three.
       */
      Array<OrbHit> selectedHits = new Array();
      /**
       * Last orb touched. It is null when the gesture did not start on an orb, which makes
       * touchDragged ignore the whole drag.
       */
      OrbHit selectedHit;

      StatsPanel banner;
      Image background;
      LineImageWidget hoverLineA;
      LineImageWidget hoverLineB;
      LineImageWidget hoverLineC;
      LinkLines linkLines;
      SparkEffect sparkEffect;
      Image missImage;

      Label hintLabel;
      TouchTextButton learnButton;
      SuperOrbButton forgeBar;

      public OrbWheel() {
         SpriteAnimations abin = ServiceLocator.current().getInstance(SpriteAnimations.class);
         final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         // Each drawable copies the named animation's frames into a new Animation at 0.1 s per
         // frame, so every icon owns its own Animation; OrbIcon then sets it to loop.
         AnimationDrawable orb_mu = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_mu").getKeyFrames())));
         AnimationDrawable orb_fire = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_fire").getKeyFrames())));
         AnimationDrawable orb_earth = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_earth").getKeyFrames())));
         AnimationDrawable orb_water = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_water").getKeyFrames())));
         AnimationDrawable orb_thunder = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_thunder").getKeyFrames())));
         AnimationDrawable orb_golden = new AnimationDrawable(new Animation(0.1f, new Array(abin.getAnimationByName("orb_golden").getKeyFrames())));

         // The boolean places the count badge above the icon (true) or below it (false). Only the
         // two upper orbs at y 290 use true.
         OrbIcon muOrb = new OrbIcon(orb_mu, false);
         OrbIcon fireOrb = new OrbIcon(orb_fire, true);
         OrbIcon earthOrb = new OrbIcon(orb_earth, false);
         OrbIcon waterOrb = new OrbIcon(orb_water, true);
         OrbIcon thunderOrb = new OrbIcon(orb_thunder, false);
         OrbIcon goldenOrb = new OrbIcon(orb_golden, false);

         muOrb.setSize(88, 88);
         fireOrb.setSize(88, 88);
         earthOrb.setSize(88, 88);
         waterOrb.setSize(88, 88);
         thunderOrb.setSize(88, 88);
         goldenOrb.setSize(88, 88);

         // The user object is the orb's LevelUpEntry; tryForge, refreshSlots and orbListener cast
         // it back. Each id matches its key in orbPositions: the mu icon at (140,184) plus the
         // origin (44,44) gives center (184,228), which is entry 1. Likewise fire at (355,290)
         // gives (399,334), entry 3.
         muOrb.setUserObject(profile.orbs.findById(1));
         fireOrb.setUserObject(profile.orbs.findById(3));
         earthOrb.setUserObject(profile.orbs.findById(4));
         waterOrb.setUserObject(profile.orbs.findById(2));
         thunderOrb.setUserObject(profile.orbs.findById(5));
         goldenOrb.setUserObject(profile.orbs.findById(6));

         muOrb.setOrigin(44, 44);
         fireOrb.setOrigin(44, 44);
         earthOrb.setOrigin(44, 44);
         waterOrb.setOrigin(44, 44);
         thunderOrb.setOrigin(44, 44);
         goldenOrb.setOrigin(44, 44);

         muOrb.setPosition(140, 184);
         fireOrb.setPosition(355, 290);
         earthOrb.setPosition(355, 64);
         waterOrb.setPosition(670, 290);
         thunderOrb.setPosition(670, 64);
         goldenOrb.setPosition(890, 184);
         muOrb.addListener(orbListener);
         fireOrb.addListener(orbListener);
         earthOrb.addListener(orbListener);
         waterOrb.addListener(orbListener);
         thunderOrb.addListener(orbListener);
         goldenOrb.addListener(orbListener);

         background = new Image(skin.getDrawable("orb_skill_bg"));
         background.pack();

         addActor(background);

         // Each rectangle copies the icon's current position with the 88×88 size. Touch
         // coordinates in the capture listener are local to the wheel, so these rectangles must
         // stay in wheel coordinates too.
         hitAreas.add(new OrbHit(muOrb, new Rectangle(muOrb.getX(), muOrb.getY(), 88, 88)));
         hitAreas.add(new OrbHit(fireOrb, new Rectangle(fireOrb.getX(), fireOrb.getY(), 88, 88)));
         hitAreas.add(new OrbHit(earthOrb, new Rectangle(earthOrb.getX(), earthOrb.getY(), 88, 88)));
         hitAreas.add(new OrbHit(waterOrb, new Rectangle(waterOrb.getX(), waterOrb.getY(), 88, 88)));
         hitAreas.add(new OrbHit(thunderOrb, new Rectangle(thunderOrb.getX(), thunderOrb.getY(), 88, 88)));
         hitAreas.add(new OrbHit(goldenOrb, new Rectangle(goldenOrb.getX(), goldenOrb.getY(), 88, 88)));
         hoverLineA = new LineImageWidget(skin.newDrawable("orb_line_hover"), 10);
         hoverLineB = new LineImageWidget(skin.newDrawable("orb_line_hover"), 10);
         hoverLineC = new LineImageWidget(skin.newDrawable("orb_line_hover"), 10);

         // Link lines exist only if triangles were already forged when the wheel was built;
         // refreshSlots checks for null before syncing them.
         if (profile.playerData.orbSkModel.orbTris.size > 0) {
            linkLines = new LinkLines();
            addActor(linkLines);
         }
         sparkEffect = new SparkEffect();

         // With no triangles at build time, the lines start growing at once; otherwise
         // finishForgeAnim starts them.
         if (profile.playerData.orbSkModel.orbTris.size == 0) {
            sparkEffect.start();
         }
         addActor(sparkEffect);
         addActor(hoverLineA);
         addActor(hoverLineB);
         addActor(hoverLineC);
         addActor(muOrb);
         addActor(fireOrb);
         addActor(earthOrb);
         addActor(waterOrb);
         addActor(thunderOrb);
         addActor(goldenOrb);

         missImage = new Image(skin.getDrawable("orb_skill_luckmiss"));
         missImage.setVisible(false);
         addActor(missImage);
         // Registered as a capture listener, so it sees touches on the wheel before its children
         // do. touchDown returns true even when no orb is hit, which keeps the drag and release
         // events coming to this listener.
         addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

               // Every press starts a fresh selection. The first rectangle containing the point
               // becomes both selectedHit and the first entry, is highlighted, and starts the
               // hover-line pulse.
               selectedHit = null;
               selectedHits.clear();
               for (int i = 0; i < hitAreas.size; i++) {
                  final OrbHit hit = hitAreas.get(i);
                  if (hit.bounds.contains(x, y)) {
                     selectedHit = hit;
                     if (!selectedHits.contains(selectedHit, true)) {
                        selectedHits.add(selectedHit);
                        updateHighlights();
                     }
                     setHoverPulse(true);
                     break;
                  }
               }
               return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
               if (selectedHit == null) {
                  return;
               }
               for (int i = 0; i < hitAreas.size; i++) {
                  final OrbHit hit = hitAreas.get(i);
                  if (hit.bounds.contains(x, y)) {
                     selectedHit = hit;
                     if (!selectedHits.contains(selectedHit, true)) {
                        while (selectedHits.size >= 3) {
                           selectedHits.removeIndex(0);
                        }
                        selectedHits.add(selectedHit);
                        updateHighlights();
                     }
                     break;
                  }
               }
               hideHoverLines();
               if (selectedHits.size == 2) {
                  hideHoverLines();
                  setLinePoints(hoverLineA, selectedHits.get(0), selectedHits.get(1));

               } else if (selectedHits.size == 3) {
                  setLinePoints(hoverLineA, selectedHits.get(0), selectedHits.get(1));
                  setLinePoints(hoverLineB, selectedHits.get(1), selectedHits.get(2));
                  setLinePoints(hoverLineC, selectedHits.get(0), selectedHits.get(2));

               }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
               tryForge();

               selectedHit = null;
               selectedHits.clear();
               updateHighlights();
               hideHoverLines();
            }
         });

         final FontAssets fonts = ServiceLocator.current().getInstance(FontAssets.class);
         // The hint depends on whether any triangle exists when the wheel is built;
         // finishForgeAnim later replaces it with the forge hint.
         hintLabel = new Label(GameUtil.localize(profile.playerData.orbSkModel.orbTris.size > 0 ? "tip_connect_orb_to_get_skills" : "tip_forge_super_dragonball"), fonts.getLabelStyle());
         hintLabel.setFontScale(0.7f);
         hintLabel.pack();
         addActor(hintLabel);
         // In debug builds the hint is hidden and a button is added that forges a random available
         // skill through autoForge.
         if (GameConfig.debugEnabled) {
            hintLabel.setVisible(false);
            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.font = fonts.getMainFont();
            Drawable bg = skin.newDrawable("btn_bg_purple");
            UiUtils.prepareDrawable(bg);
            buttonStyle.up = bg;
            learnButton = new TouchTextButton(GameUtil.localize("tv_text_learn_skill"), buttonStyle);
            learnButton.getLabel().setFontScale(0.8f);
            learnButton.setSize(190, 50);
            learnButton.addListener(new ClickListener() {
               @Override
               public void clicked(InputEvent event, float x, float y) {
                  autoForge();
               }
            });
            addActor(learnButton);
         }

         // The forge bar needs the dialog, which the outer constructor sets before buildUi.
         // refreshSlots decides whether the bar is visible.
         forgeBar = new SuperOrbButton(dialog);
         forgeBar.setShaded(false);
         forgeBar.pack();
         addActor(forgeBar);
      }

      /**
       * Succeeds only with exactly three selected orbs, all owned, and a free skill slot; a full
       * set of slots shows a toast instead. The ids are sorted before addTriangle and findByOrbs,
       * so drag order does not matter: dragging 6, 1, 3 forges {1, 3, 6}. On success it records
       * the skill, plays the pulse, refreshes the badges and posts event 1007.
       */
      private boolean tryForge() {
         if (selectedHits.size != 3) {
            return false;
         }
         final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         int[] ids = new int[3];
         for (int i = 0; i < selectedHits.size; i++) {
            LevelUpEntry et = (LevelUpEntry) selectedHits.get(i).icon.getUserObject();
            if (!profile.playerData.hasOrb(et.id)) {
               return false;
            }
            ids[i] = et.id;
         }

         if (profile.playerData.orbSkModel.isSkillSlotsFull()) {
            dialog.getPopups().getApp().getToaster().showMessage(GameUtil.localize("tip_orb_skill_slot_full"), Color.WHITE);
            return false;
         }
         Arrays.sort(ids);
         if (profile.playerData.orbSkModel.addTriangle(ids[0], ids[1], ids[2])) {
            SkillEntry skill = profile.orbSkills.findByOrbs(ids);

            if (skill == null) {
               return false;
            }

            profile.playerData.orbSkModel.addSkill(skill.id);
            addSkill(skill);
            refreshSlots();
            ServiceLocator.current().getInstance(EventBus.class).post(1007, null);
            return true;
         }
         return false;
      }

      private void hideHoverLines() {
         hoverLineA.setVisible(false);
         hoverLineB.setVisible(false);
         hoverLineC.setVisible(false);
      }

      /**
       * Passes 1.5 to every selected icon and 1 to all others; setProgress currently draws
       * nothing.
       */
      private void updateHighlights() {
         for (int i = 0; i < hitAreas.size; i++) {
            final OrbHit hit = hitAreas.get(i);
            if (selectedHits.contains(hit, true)) {
               hit.icon.setProgress(1.5f);
            } else {
               hit.icon.setProgress(1);
            }
         }
      }

      /**
       * Does nothing until showBanner has created the banner. clearActions cancels a fade-in still
       * running, so the fade-out starts from the current alpha and ends with the banner hidden.
       */
      public void fadeBanner() {
         if (banner == null) {
            return;
         }
         banner.clearActions();
         banner.addAction(Actions.sequence(
                 Actions.fadeOut(0.5f, Interpolation.pow2Out),
                 Actions.hide()));
      }

      /**
       * ri is the number of triangles each orb can belong to, given how many orbs are owned:
       * C(n−1, 2), so 3 owned gives 1, 4 gives 3, 5 gives 6 and 6 gives 10. Other counts leave ri
       * at 0. Each unlocked orb's badge shows ri minus the triangles already containing it,
       * floored at 0; for example, 5 owned orbs and 2 triangles give a badge of 4. Orbs with no
       * progress are locked and show no badge. When the model reports skills full, the background
       * is swapped for the forge bar and the spark lines, and the bar is shaded while no triangles
       * remain.
       */
      public void refreshSlots() {
         if (linkLines != null) {
            linkLines.syncLinks();
         }
         final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         int ri = 0;

         switch (profile.playerData.orbs.size) {
            case 6:
               ri = 10;
               break;
            case 5:
               ri = 6;
               break;
            case 4:
               ri = 3;
               break;
            case 3:
               ri = 1;
               break;

         }

         for (int i = 0; i < hitAreas.size; i++) {
            final OrbHit hit = hitAreas.get(i);
            OrbIcon icon = hit.icon;
            LevelUpEntry et = (LevelUpEntry) icon.getUserObject();
            if (et.progress.getValue() > 0) {
               int count = profile.playerData.orbSkModel.countTrianglesContaining(et.id);
               if (count < ri) {
                  icon.setCount(ri - count);
               } else {
                  icon.setCount(0);
               }
               icon.setLocked(false);
            } else {
               icon.setLocked(true);
               icon.setCount(0);
            }
         }
         if (profile.playerData.orbSkModel.isSkillFull()) {
            background.setVisible(false);
            forgeBar.setVisible(true);
            sparkEffect.setVisible(true);
            forgeBar.setShaded(profile.playerData.orbSkModel.orbTris.size == 0);
         } else {
            background.setVisible(true);
            forgeBar.setVisible(false);
            sparkEffect.setVisible(false);
         }
      }

      /**
       * Creates the banner once, centered horizontally at y 320 using the wheel's width at that
       * moment and starting fully transparent. Every call then makes it visible and fades it in
       * over 0.5 s, cancelling any fade still running.
       */
      public void showBanner() {
         if (banner == null) {
            banner = new StatsPanel();
            banner.setSize(800, 120);
            banner.setPosition((getWidth() - banner.getWidth()) / 2, 320);
            banner.getColor().a = 0;
            banner.refresh();
            addActor(banner);
         }
         banner.clearActions();
         banner.setVisible(true);
         banner.addAction(Actions.fadeIn(0.5f, Interpolation.pow2Out));

      }

      /**
       * Fades the link lines out and removes them, then starts the spark lines, which only has an
       * effect from phase 0. invalidateHierarchy makes layout re-center the hint after its text
       * and size change.
       */
      public void finishForgeAnim() {
         linkLines.clearActions();
         linkLines.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
         sparkEffect.start();
         hintLabel.setText(GameUtil.localize("tip_forge_super_dragonball"));
         hintLabel.pack();
         invalidateHierarchy();
      }

      /**
       * The background is centered and the hint sits 10 px above the bottom edge. The debug button
       * is centered 10 px below the top, and the forge bar is centered but shifted 10 px left and
       * 10 px up.
       */
      @Override
      public void layout() {
         super.layout();
         final float w = getWidth();
         final float h = getHeight();
         background.setPosition((w - background.getWidth()) / 2, (h - background.getHeight()) / 2);
         hintLabel.setPosition((w - hintLabel.getWidth()) / 2, 10);
         if (learnButton != null) {
            learnButton.setPosition((w - learnButton.getWidth()) / 2, h - learnButton.getHeight() - 10);
         }
         forgeBar.setPosition((w - forgeBar.getWidth()) / 2 - 10, (h - forgeBar.getHeight()) / 2 + 10);
      }

      /**
       * Picks a random skill from the model's available list and forges it from that skill's three
       * orbs, sorted as in tryForge, without checking orb ownership. A full set of slots shows the
       * same toast as tryForge; an empty list shows a fixed message.
       */
      protected void autoForge() {

         final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         if (profile.playerData.orbSkModel.isSkillSlotsFull()) {
            dialog.getPopups().getApp().getToaster().showMessage(GameUtil.localize("tip_orb_skill_slot_full"), Color.WHITE);
            return;
         }
         final Array<SkillEntry> available = profile.playerData.orbSkModel.getAvailableSkills();

         if (available.size > 0) {
            SkillEntry skill = available.random();
            int[] ids = new int[3];
            ids[0] = skill.orbs[0];
            ids[1] = skill.orbs[1];
            ids[2] = skill.orbs[2];
            Arrays.sort(ids);

            if (profile.playerData.orbSkModel.addTriangle(ids[0], ids[1], ids[2])) {
               profile.playerData.orbSkModel.addSkill(skill.id);
               addSkill(skill);
               refreshSlots();
               ServiceLocator.current().getInstance(EventBus.class).post(1007, null);
            }

         } else {
            dialog.getPopups().getApp().getToaster().showMessage("没有可以学习的法球技能!", Color.WHITE);
         }
      }

      /**
       * Passes the overlay a height 95 px above the background's bottom edge and skillButton's
       * position, then posts event 1033. skillButton is assigned in buildUi before this wheel is
       * built.
       */
      private void addSkill(SkillEntry skill) {

         float h = UiUtils.boundsOf(background).y + 95;

         Rectangle bounds = UiUtils.boundsOf((Actor) skillButton);

         final float x = bounds.x;
         final float y = bounds.y;

         dialog.getPopups().getApp().getOverlay().showPulse(skill, h, x, y);
         ServiceLocator.current().getInstance(EventBus.class).post(1033, null);
      }

      /**
       * Resets all three hover lines to full alpha and stops their actions. With flag true, each
       * line then loops alpha 1 → 0.5 → 1, taking one second per cycle.
       */
      private void setHoverPulse(boolean flag) {
         hoverLineA.getColor().a = 1;
         hoverLineB.getColor().a = 1;
         hoverLineC.getColor().a = 1;
         hoverLineA.clearActions();
         hoverLineB.clearActions();
         hoverLineC.clearActions();
         if (flag) {

            hoverLineA.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.5f),
                    Actions.alpha(1, 0.5f)
            )));
            hoverLineB.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.5f),
                    Actions.alpha(1, 0.5f)
            )));
            hoverLineC.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.5f),
                    Actions.alpha(1, 0.5f)
            )));
         }
      }

      /**
       * Joins the centers of two hit rectangles; the mu rectangle (140,184,88,88) has its center
       * at (184,228).
       */
      private void setLinePoints(LineImageWidget line, OrbHit from, OrbHit to) {
         line.setVisible(true);
         Rectangle rA = from.bounds;
         float x1 = rA.x + rA.width / 2;
         float y1 = rA.y + rA.height / 2;

         Rectangle rB = to.bounds;
         float x2 = rB.x + rB.width / 2;
         float y2 = rB.y + rB.height / 2;
         line.setLine(x1, y1, x2, y2);
      }
   }

   /**
    * An animated orb with a count badge and a lock overlay. Transform is enabled so that scaling
    * and rotation apply about the origin the wheel sets at (44,44).
    */
   private class OrbIcon extends Table implements Touchable2 {

      AnimatedImage orbAnimation;
      Label countLabel;
      boolean above;
      Image lockImage;

      public OrbIcon(AnimationDrawable drawable, boolean above) {
         this.above = above;
         drawable.getAnimation().setPlayMode(Animation.PlayMode.LOOP);
         orbAnimation = new AnimatedImage(drawable, Scaling.fit);
         add(orbAnimation).center();
         setTransform(true);
         final FontAssets fonts = ServiceLocator.current().getInstance(FontAssets.class);
         // Starts with the text "10" so that pack gives the label a width; refreshSlots sets the
         // real count.
         countLabel = new Label("10", new Label.LabelStyle(fonts.getGoldenFont(), Color.WHITE));
         countLabel.pack();
         addActor(countLabel);

         lockImage = new Image(fonts.getSkin().getDrawable("icon_lock"), Scaling.fit);
         lockImage.setSize(30, 39);
         // The 30-wide lock is centered horizontally in the 88-wide icon: (88 − 30) / 2 = 29.
         lockImage.setPosition(29, 26);
         addActor(lockImage);
      }

      public void setLocked(boolean locked) {
         lockImage.setVisible(locked);
      }

      /**
       * A count of zero or below hides the badge but still updates its text.
       */
      public void setCount(int count) {

         countLabel.setText("" + count);
         countLabel.setVisible(count > 0);
      }

      /**
       * The badge is centered horizontally. It sits at height − 15, overlapping the top edge, for
       * the upper orbs, and at −15, overlapping the bottom edge, for the others.
       */
      @Override
      public void layout() {
         super.layout();
         float x = (getWidth() - countLabel.getWidth()) / 2;
         float y = above ? getHeight() - 15 : -15;
         countLabel.setPosition(x, y);
      }

      @Override
      public Rectangle getHitBounds() {
         return UiUtils.boundsOf((Actor) this);
      }

      // selection highlight has no visual effect
      public void setProgress(float size) {
      }

      @Override
      public boolean onTouch(InputEvent event, int pointer) {
         return false;
      }

   }

   /**
    * One of the three top-row orb slots. It shows the equipped orb's animation inside a frame and
    * draws the sealed mask over it while active is true.
    */
   private class OrbSlot extends Container<Image> implements Touchable2 {

      private boolean active = true;
      private AnimatedImage orbView;
      private Sprite sealedSprite;

      public OrbSlot(Drawable bg) {
         final SpriteAnimations abin = ServiceLocator.current().getInstance(SpriteAnimations.class);
         // Starts with the orb_thunder animation; setOrb replaces it from getOrbAnimation.
         final AnimationDrawable orb_thunder = new AnimationDrawable(abin.getAnimationByName("orb_thunder"));
         orbView = new AnimatedImage(orb_thunder, Scaling.fit);
         setActor(orbView);
         setBackground(bg);
         pad(10);
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         sealedSprite = skin.getSprite("orb_skill_mask_sealed");
         UiUtils.prepareGroup(this);
      }

      /**
       * null hides the orb view. Otherwise the animation comes from the panel's cache, so slots
       * showing the same sprite share one Animation object.
       */
      public void setOrb(LevelUpEntry entry) {
         if (entry != null) {
            orbView.setVisible(true);
            orbView.getDrawable().setAnimation(getOrbAnimation(entry));
         } else {
            orbView.setVisible(false);
         }
      }

      @Override
      public Rectangle getHitBounds() {
         return UiUtils.boundsOf((Actor) this);
      }

      public boolean isActive() {
         return active;
      }

      /**
       * The mask is drawn after the frame and the orb, stretched to the slot's current bounds, so
       * it covers both.
       */
      @Override
      public void draw(Batch batch, float parentAlpha) {
         super.draw(batch, parentAlpha);
         if (active) {
            sealedSprite.setBounds(getX(), getY(), getWidth(), getHeight());
            sealedSprite.draw(batch, parentAlpha);
         }
      }

      public void setActive(boolean active) {
         this.active = active;
      }

      @Override
      public boolean onTouch(InputEvent event, int pointer) {
         return false;
      }
   }

   /**
    * One of the four equipped-skill slots. setSkill, setEmpty and setLocked switch between three
    * states, each setting the flags so that at most one of empty and locked is true. Sealed is a
    * separate overlay flag.
    */
   private class SkillSlot extends Table implements Touchable2 {

      Image lockIcon;
      Image sealedMask;
      boolean empty;
      boolean locked;

      public SkillSlot() {
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         setBackground(skin.getDrawable("orb_skill_linkdmg"));

         // The lock sits in the table's only cell at 60 px; the sealed mask is added outside the
         // cells at 80×80, the slot size used in buildUi.
         add(lockIcon = new Image(skin.getDrawable("icon_lock"), Scaling.fit)).size(60).center();
         lockIcon.setVisible(false);
         sealedMask = new Image(skin.getDrawable("orb_skill_mask_sealed"));

         sealedMask.setSize(80, 80);
         sealedMask.setVisible(false);
         addActor(sealedMask);
         UiUtils.prepareGroup(this);
      }

      /**
       * Stores the skill as the user object, which skillListener reads, and replaces the whole
       * background with the skill's icon drawable.
       */
      public void setSkill(SkillEntry entry) {
         empty = false;
         locked = false;

         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         setUserObject(entry);
         lockIcon.setVisible(false);
         setBackground(skin.getDrawable(entry.icon));
      }

      @Override
      public Rectangle getHitBounds() {
         return UiUtils.boundsOf((Actor) this);
      }

      public boolean isEmpty() {
         return empty;
      }

      public boolean isLocked() {
         return locked;
      }

      boolean sealed;

      public boolean isSealed() {
         return sealed;
      }

      /**
       * Clears the user object, so a click on this slot toggles the list instead of unequipping.
       */
      public void setEmpty() {
         empty = true;
         locked = false;

         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         setUserObject(null);
         lockIcon.setVisible(false);
         setBackground(skin.getDrawable("orb_skill_frame"));

      }

      /**
       * Clears the user object, so skillListener's locked branch is the only one that applies.
       */
      public void setLocked() {
         locked = true;
         empty = false;
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         setUserObject(null);
         lockIcon.setVisible(true);
         setBackground(skin.getDrawable("orb_skill_frame"));
      }

      /**
       * Works independently of the skill, empty and locked states; refresh sets it from the
       * prestige thresholds.
       */
      public void setSealed(boolean flag) {
         sealed = flag;
         sealedMask.setVisible(sealed);
      }

      @Override
      public boolean onTouch(InputEvent event, int pointer) {
         return false;
      }

   }

   /**
    * A card in the skill list, with three modes: a learned skill shown in contentPanel, an empty
    * slot, or a locked slot with a diamond price. Both panels lie in one Stack, and each mode
    * method shows one of them.
    */
   private class OrbSlotCell extends Table implements Touchable2 {

      /**
       * Set only by showLocked. skillSlotListener uses it to offer the diamond unlock when the
       * card has no skill.
       */
      SlotEntry unlockInfo;
      Table contentPanel;
      Drawable normalBackground;
      Drawable unlockBackground;
      Image orbImage;
      GridGroup starRowA;
      GridGroup starRowB;
      Label nameLabel;
      Label elementLabel;
      Label chantLabel;
      Label cooldownLabel;

      Table emptyPanel;
      Image slotDiamond;
      Label diamondCostLabel;
      Label hintLabel;
      Image lockIcon;
      Label descriptionLabel;

      public OrbSlotCell() {
         final FontAssets assets = ServiceLocator.current().getInstance(FontAssets.class);
         final Skin skin = assets.getSkin();
         contentPanel = new Table();

         pad(10, 10, 8, 10);
         final Drawable normalDrawable = skin.newDrawable("orb_skill_bg_normal");
         UiUtils.prepareDrawable(normalDrawable);
         normalBackground = normalDrawable;

         final Drawable unlockDrawable = skin.newDrawable("orb_skill_bg_unlock");
         UiUtils.prepareDrawable(unlockDrawable);
         unlockBackground = unlockDrawable;

         setBackground(normalBackground);
         contentPanel.add(orbImage = new Image(skin.getDrawable("orb_skill_bozang"))).size(89).pad(15, 10, 8, 10).align(Align.topLeft);

         Table infoTable = new Table();
         infoTable.defaults().space(6);

         // Three thumbnails for the skill's orbs, replaced in setSkill.
         starRowA = new GridGroup(1, 3);
         starRowA.setSpacing(5, 0);
         starRowA.addActor(new Image(skin.getDrawable("orb_golden_thumb"), Scaling.fit));
         starRowA.addActor(new Image(skin.getDrawable("orb_green_thumb"), Scaling.fit));
         starRowA.addActor(new Image(skin.getDrawable("orb_fire_thumb"), Scaling.fit));

         // Ten level stars; setSkill shows a prefix of them.
         starRowB = new GridGroup(1, 10);
         starRowB.setSpacing(3, 0);

         for (int i = 0; i < 10; i++) {
            starRowB.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
         }

         infoTable.add(nameLabel = new Label("", assets.getLabelStyle())).left().padTop(5);
         nameLabel.setColor(Color.valueOf("63db52"));
         infoTable.add(starRowA).expandX().right().size(60, 20).padRight(10);
         infoTable.row();

         Table elementRow = new Table();
         elementRow.add(elementLabel = new Label("", assets.getLabelStyle())).left();
         elementLabel.setFontScale(0.7f);
         elementLabel.setColor(Color.valueOf("63db52"));
         elementRow.add(starRowB).size(220, 20).padLeft(10);
         infoTable.add(elementRow).left().colspan(2);
         infoTable.row();

         Table timerRow = new Table();
         Label chantTitle = new Label(GameUtil.localize("text_chant"), assets.getLabelStyle());
         timerRow.add(chantTitle);
         chantTitle.setFontScale(0.6f);
         // Sample timer text until setSkill writes real values.
         timerRow.add(chantLabel = new Label("00'30", assets.getLabelStyle())).left().padLeft(5);
         chantLabel.setFontScale(0.6f);
         timerRow.add().width(60);
         Label cooldownTitle = new Label(GameUtil.localize("text_cd"), assets.getLabelStyle());
         timerRow.add(cooldownTitle);
         cooldownTitle.setFontScale(0.6f);
         timerRow.add(cooldownLabel = new Label("00'30", assets.getLabelStyle())).expandX().left().padLeft(5);
         cooldownLabel.setFontScale(0.6f);
         infoTable.add(timerRow).padRight(50).colspan(2).expandX().left();
         contentPanel.add(infoTable).expandX().fillX();

         emptyPanel = new Table();
         emptyPanel.add(new Image(skin.getDrawable("orb_skill_frame"))).size(89).pad(15, 10, 8, 10).align(Align.topLeft);

         Table lockRow = new Table();
         lockRow.defaults().left().space(6);
         lockRow.align(Align.topLeft);

         Label slotTitle = new Label(GameUtil.localize("tip_orb_skill_slot"), assets.getLabelStyle());
         lockRow.add(slotTitle).padTop(14).expandX().left();
         slotTitle.setColor(Color.valueOf("ffcb21"));
         lockRow.add(slotDiamond = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(30).padTop(14);
         lockRow.add(diamondCostLabel = new Label(" x 10", assets.getLabelStyle())).padRight(10).padTop(14);
         diamondCostLabel.setFontScale(0.8f);
         lockRow.row();

         lockRow.add(hintLabel = new Label("", assets.getLabelStyle())).colspan(3);
         hintLabel.setFontScale(0.8f);
         emptyPanel.add(lockRow).expand().fill();
         emptyPanel.setVisible(false);
         lockIcon = new Image(skin.getDrawable("icon_lock"));
         lockIcon.pack();
         lockIcon.setPosition(28, 17);
         emptyPanel.addActor(lockIcon);
         // contentPanel and emptyPanel overlap in the same area; only one is visible at a time.
         add(new Stack(contentPanel, emptyPanel)).expandX().fillX();

         row();
         add(descriptionLabel = new Label("", assets.getLabelStyle())).size(480, 100).center();
         descriptionLabel.setFontScale(0.7f);
         descriptionLabel.setWrap(true);
         descriptionLabel.setAlignment(Align.topLeft);
         UiUtils.prepareGroup(this);
      }

      /**
       * Shows the diamond price as " x N" and a description chosen by info.type. Types other than
       * 2 and 3 keep whatever description text the card held before.
       */
      public void showLocked(SlotEntry info) {
         unlockInfo = info;
         setUserObject(null);
         contentPanel.setVisible(false);
         emptyPanel.setVisible(true);
         setBackground(unlockBackground);
         lockIcon.setVisible(true);
         hintLabel.setText(GameUtil.localize("tip_orb_skill_locked"));
         slotDiamond.setVisible(true);
         diamondCostLabel.setVisible(true);
         diamondCostLabel.setText(String.format(" x %d", info.diamondUnlock));
         switch (info.type) {
            case 2:
               descriptionLabel.setText(GameUtil.formatText("tip_orb_skill_unlock2", GameUtil.localize("text_hero_name"), info.parami, info.diamondUnlock));
               break;
            case 3:
               descriptionLabel.setText(GameUtil.formatText("tip_orb_skill_unlock3", GameUtil.localize("text_hero_name"), info.parami, info.diamondUnlock));
               break;
         }
      }

      @Override
      public Rectangle getHitBounds() {
         return UiUtils.boundsOf((Actor) this);
      }

      public SlotEntry getUnlockInfo() {
         return unlockInfo;
      }

      /**
       * Clears unlockInfo and the user object, so clicking an empty card does nothing in
       * skillSlotListener.
       */
      public void showEmpty() {
         unlockInfo = null;
         contentPanel.setVisible(false);
         emptyPanel.setVisible(true);
         setBackground(normalBackground);
         hintLabel.setText(GameUtil.localize("tip_can_learn_new_orb_skill"));
         lockIcon.setVisible(false);
         setUserObject(null);
         slotDiamond.setVisible(false);
         diamondCostLabel.setVisible(false);
         descriptionLabel.setText(GameUtil.localize("tip_new_orb_skill_slot_intro"));
      }

      /**
       * The chant time is shown as whole seconds only, truncated: a chantDuration of 7.9 prints
       * "00'07". The cooldown is split into minutes and seconds, so 95 prints "01'35". Orb
       * thumbnails are indexed by orb id into GameConfig2.orbThumbNames, and orbs past the third
       * are ignored. A star is visible when its index is at most currentLevel, so level 0 shows
       * one star and level 4 shows five.
       */
      public void setSkill(SkillEntry et) {
         final Skin skin = ServiceLocator.current().getInstance(FontAssets.class).getSkin();
         setUserObject(et);
         setBackground(normalBackground);
         unlockInfo = null;
         orbImage.setDrawable(skin.getDrawable(et.icon));
         lockIcon.setVisible(false);
         nameLabel.setText(GameUtil.localize(et.name));
         descriptionLabel.setText(DescriptionFormatter.getOrbSkillDesc(et));
         elementLabel.setText(DescriptionFormatter.getOrbCastTypeDesc(et));
         chantLabel.setText(String.format("00'%02d", (int) et.chantDuration));
         int minutes = et.cooldown / 60;
         int seconds = et.cooldown % 60;
         cooldownLabel.setText(String.format("%02d'%02d", minutes, seconds));
         contentPanel.setVisible(true);
         emptyPanel.setVisible(false);

         final Array<Actor> joins = starRowA.getChildren();
         for (int i = 0; i < et.orbs.length; i++) {
            if (i < joins.size) {
               ((Image) joins.get(i)).setDrawable(skin.getDrawable(GameConfig2.orbThumbNames[et.orbs[i]]));
            }
         }
         final Array<Actor> stars = starRowB.getChildren();
         final int level = et.currentLevel;
         for (int i = 0; i < stars.size; i++) {
            stars.get(i).setVisible(i <= level);
         }
      }

      @Override
      public boolean onTouch(InputEvent event, int pointer) {
         return false;
      }
   }

   /**
    * A vertically scrolling grid of 20 prebuilt cards, two per row. refreshList assigns each card
    * a mode by its index.
    */
   private class SkillScroll extends ScrollPane {

      Table grid = new Table();

      public SkillScroll() {
         super(null);
         grid.defaults().space(15);
         // A row break comes before every even index except 0, so cards 0–1 share the first row,
         // 2–3 the second, and so on.
         for (int i = 0; i < 20; i++) {
            if (i != 0 && (i % 2) == 0) {
               grid.row();
            }
            final Actor actor = new OrbSlotCell();
            actor.addListener(skillSlotListener);
            grid.add(actor);
         }
         grid.padBottom(20).padTop(10);
         setWidget(grid);
         setScrollingDisabled(true, false);
      }

      /**
       * After refreshAllSkillSteps, cards [0, skills) show learned skills, [skills, slots) show
       * empty slots, and [slots, extraSlots) show locked slots using the entry for slot i + 1. The
       * remaining cards are shrunk to size 0 and hidden. extraSlots = min(slots + 1, highest slot
       * number), so at most one locked card appears. Example: 3 skills, 5 slots and highest slot 8
       * give skills on 0–2, empty on 3–4, locked on 5 with slot 6's entry, and hide 6–19. The size
       * is reapplied to each shown cell because an earlier call may have set it to 0.
       */
      public void refreshList() {

         final PlayerProfile a_profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         SuperOrbState superOrbState = a_profile.playerData.orbSkModel;
         IntArray loQualified = superOrbState.skills;
         int i;
         superOrbState.refreshAllSkillSteps();

         final Array<Cell> cells = grid.getCells();

         int extraSlots = Math.min(superOrbState.skillSlots.getValue() + 1, a_profile.orbSkillSlots.findHighestSlot().slot);

         for (i = 0; i < loQualified.size; i++) {
            if (i < cells.size) {
               Cell cell = cells.get(i);
               cell.size(530, 226);
               OrbSlotCell slot = (OrbSlotCell) cell.getActor();
               SkillEntry entry = a_profile.orbSkills.findById(loQualified.get(i));
               slot.setSkill(entry);
               slot.setVisible(true);
            }
         }
         for (i = loQualified.size; i < superOrbState.skillSlots.getValue(); i++) {
            if (i < cells.size) {
               Cell cell = cells.get(i);
               cell.size(530, 226);
               OrbSlotCell slot = (OrbSlotCell) cell.getActor();
               slot.setVisible(true);
               slot.showEmpty();
            }
         }
         for (i = superOrbState.skillSlots.getValue(); i < extraSlots; i++) {
            if (i < cells.size) {
               Cell cell = cells.get(i);
               cell.size(530, 226);
               OrbSlotCell slot = (OrbSlotCell) cell.getActor();
               slot.setVisible(true);
               slot.showLocked(a_profile.orbSkillSlots.findBySlot(i + 1));
            }
         }
         for (i = extraSlots; i < cells.size; i++) {
            Cell cell = cells.get(i);
            cell.size(0);
            cell.getActor().setVisible(false);
         }
      }
   }
   SkillButton skillButton;
   ScrollPane skillScrollPane;
   SkillScroll skillScroll;
   OrbWheel orbWheel;
   /**
    * True while the skill list is shown instead of the wheel. Both toggleListener and
    * skillListener flip it.
    */
   boolean showingSkills = false;

   private class SkillButton extends TouchTextButton {

      public SkillButton(String text, TextButton.TextButtonStyle style) {
         super(text, style);
         getLabel().setFontScale(0.8f);
      }

      /**
       * Scales about the center 1 → 0.7 → 1 over 0.4 s. clearActions lets a new pulse restart one
       * that is still running.
       */
      public void pulse() {
         setOrigin(getWidth() / 2, getHeight() / 2);
         setTransform(true);
         clearActions();
         addAction(Actions.sequence(
                 Actions.scaleTo(1, 1),
                 Actions.scaleTo(0.7f, 0.7f, 0.2f, Interpolation.pow5Out),
                 Actions.scaleTo(1, 1, 0.2f, Interpolation.pow5Out)
         )
         );
      }
   }
   Array<OrbSlot> orbSlots;
   Array<SkillSlot> skillSlots;
   /**
    * Animations keyed by sprite name, filled by getOrbAnimation.
    */
   ObjectMap<String, Animation> animationCache;
   /**
    * Orb id → center point in wheel coordinates. Each entry equals the OrbWheel icon position plus
    * 44 on both axes.
    */
   IntMap<Vector2> orbPositions;
   /**
    * Orb ids in the order the wheel creates its icons; spawnFlare picks one at random.
    */
   IntArray orbIds;
   /**
    * Listener on the list cards. A card holding a skill equips it only if fewer skills are
    * equipped than there are slots, the skill is not already equipped, and a top-row slot is empty
    * and unlocked. A card without a skill but with unlockInfo asks to spend diamonds. On confirm,
    * it upgrades the slot count and refreshes the list when the slots are not maxed and the spend
    * succeeds; otherwise it shows the shortage dialog.
    */
   ClickListener skillSlotListener = new ClickListener() {

      // Returns the index of the first top-row slot that is empty and not locked, or −1 when there
      // is none.
      private int findEmptySlot() {
         int i;
         for (i = 0; i < skillSlots.size; i++) {
            SkillSlot slot = skillSlots.get(i);
            if (slot.isEmpty() && !slot.isLocked()) {
               return i;
            }
         }
         return -1;
      }

      @Override
      public void clicked(InputEvent event, float x, float y) {
         OrbSlotCell cell = (OrbSlotCell) event.getListenerActor();
         SkillEntry skill = (SkillEntry) cell.getUserObject();
         final PlayerProfile a_profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         if (skill != null) {
            SuperOrbState state = a_profile.playerData.orbSkModel;
            if (state.usingSkills.size < state.skillSlots.getValue() && !a_profile.playerData.orbSkModel.usingSkills.contains(skill.id) && findEmptySlot() != -1) {
               a_profile.playerData.orbSkModel.usingSkills.add(skill.id);
               refresh();
            }
         } else {
            final SlotEntry se = cell.getUnlockInfo();
            if (se != null) {
               dialog.getPopups().showSpendDiamondDialog(GameUtil.localize("tip_unlock_orb_slot_diamond"), se.diamondUnlock, new Runnable() {
                  @Override
                  public void run() {
                     if (!a_profile.playerData.orbSkModel.isSkillSlotsMaxed() && a_profile.playerData.spendDiamond(se.diamondUnlock, 11)) {
                        if (a_profile.playerData.orbSkModel.upgradeSlot()) {
                           skillScroll.refreshList();
                           final EventBus bus = ServiceLocator.current().getInstance(EventBus.class);
                           bus.post(1007, null);
                        }
                     } else {
                        dialog.getPopups().showDiamondShortage();
                     }
                  }
               });
            }
         }
      }
   };
   /**
    * Listener on the four top-row skill slots. The unlock price is gameConfig.usingSkillSlot at
    * index slotCount − 1, clamped to the array: with 3 prices, 2 slots use index 1 and 5 slots use
    * index 2. An unlocked slot plays a click and shows the prestige tip if sealed. It then
    * unequips its skill when the list is showing, and otherwise toggles between the list and the
    * wheel.
    */
   ClickListener skillListener = new ClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
         SkillSlot et = (SkillSlot) event.getListenerActor();
         final PlayerProfile a_profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         if (et.isLocked()) {
            // offer to unlock the next slot for diamonds
            final int[] prices = a_profile.gameConfig.usingSkillSlot;
            int level = a_profile.playerData.orbSkModel.skillSlots.get() - 1;
            level = MathUtils.clamp(level, 0, prices.length - 1);
            final int price = prices[level];
            dialog.getPopups().showSpendDiamondDialog(GameUtil.localize("tip_unlock_next_skill_slot"), price, new Runnable() {
               @Override
               public void run() {
                  if (a_profile.playerData.spendDiamond(price, 11)) {
                     a_profile.playerData.orbSkModel.skillSlots.add(1);
                     ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_open_bosschest.mp3");
                     final EventBus bus = ServiceLocator.current().getInstance(EventBus.class);
                     bus.post(1007, null);
                     OrbSkillPanel.this.refresh();

                  } else {
                     dialog.getPopups().showDiamondShortage();
                  }
               }
            });
         } else {
            ServiceLocator.current().getInstance(SoundPlayer2.class).playClick();
            System.out.println("sealed=" + et.isSealed());
            if (et.isSealed()) {
               int pos = skillSlots.indexOf(et, true);
               GameUtil.showTip(GameUtil.formatText("tip_unlock_orb_skill_at_prestige", a_profile.gameConfig.foreignLandOrbSkillPrestige[pos]));
            }
            SkillEntry se = (SkillEntry) et.getUserObject();
            if (se != null && showingSkills) {
               a_profile.playerData.orbSkModel.usingSkills.removeValue(se.id);
               refresh();
            } else {
               showingSkills = !showingSkills;
               if (showingSkills) {
                  skillScroll.setVisible(true);
                  orbWheel.setVisible(false);
                  skillScroll.refreshList();
               } else {
                  skillScroll.setVisible(false);
                  orbWheel.setVisible(true);
               }
            }

         }
      }
   };
   /**
    * Listener on the wheel's orb icons: orbs with progress open the upgrade dialog, and others
    * open the info dialog.
    */
   ClickListener orbListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         LevelUpEntry info = (LevelUpEntry) event.getListenerActor().getUserObject();
         if (info.progress.getValue() > 0) {
            dialog.getPopups().showOrbUpgradeDialog(info);
         } else {
            dialog.getPopups().showOrbInfoDialog(info);
         }
      }
   };
   /**
    * Listener on the top-row orb slots. A sealed slot first shows the prestige it needs, looked up
    * by its index; the remove dialog then opens in every case with that index.
    */
   ClickListener orbSlotListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         OrbSlot slot = (OrbSlot) event.getListenerActor();
         final PlayerProfile a_profile = ServiceLocator.current().getInstance(PlayerProfile.class);
         if (slot.isActive()) {
            int pos = orbSlots.indexOf(slot, true);
            if (pos >= 0) {
               GameUtil.showTip(GameUtil.formatText("tip_unlock_orb_at_prestige", a_profile.gameConfig.foreignLandOrbPrestige[pos]));
            }
         }
         dialog.getPopups().showOrbRemoveDialog(orbSlots.indexOf(slot, true));
      }
   };
   /**
    * Reacts only to skillButton. It swaps the list and the wheel, rebuilds the list whenever the
    * list is shown, and posts event 1033 with the button.
    */
   ClickListener toggleListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
         if (event.getListenerActor() == skillButton) {
            ServiceLocator.current().getInstance(SoundPlayer2.class).playClick();
            showingSkills = !showingSkills;
            if (showingSkills) {
               skillScroll.setVisible(true);
               orbWheel.setVisible(false);
               skillScroll.refreshList();
            } else {
               skillScroll.setVisible(false);
               orbWheel.setVisible(true);
            }
            ServiceLocator.current().getInstance(EventBus.class).post(1033, skillButton);
         }
      }
   };
   /**
    * Source of popups, the toaster and the overlay for every listener, and passed to the forge
    * bar.
    */
   MainDialog dialog;

   /**
    * orbPositions and orbIds must be filled before buildUi, because building OrbWheel creates
    * SparkEffect, which reads orbPositions immediately.
    */
   public OrbSkillPanel(MainDialog dialog) {
      this.orbSlots = new Array();
      this.skillSlots = new Array();
      this.animationCache = new ObjectMap();
      this.orbPositions = new IntMap() {
         {
            put(1, new Vector2(184, 228));

            put(3, new Vector2(399, 334));
            put(4, new Vector2(399, 108));

            put(2, new Vector2(714, 334));
            put(5, new Vector2(714, 108));

            put(6, new Vector2(934, 228));
         }
      };
      this.orbIds = new IntArray() {
         {
            addAll(1, 3, 4, 2, 5, 6);
         }
      };
      this.dialog = dialog;
      buildUi();
   }

   /**
    * Sets the background, scatters 14 decorative stars, builds the top row of orb slots, skill
    * slots and toggle button, and finally stacks the wheel and the list, with the list hidden. The
    * stars are added with addActor rather than as cells, so the Table layout leaves their random
    * positions alone, and they ignore touches.
    */
   private void buildUi() {
      final FontAssets fonts = ServiceLocator.current().getInstance(FontAssets.class);
      Skin skin = fonts.getSkin();
      Drawable bg = skin.newDrawable("orb_widget_bg");
      UiUtils.prepareDrawable(bg);
      setBackground(bg);

      final Table itemGrid = new Table();
      Drawable frameDrawable = skin.newDrawable("orb_frame");
      UiUtils.prepareDrawable(frameDrawable);

      for (int i = 0; i < 14; i++) {
         // Random positions with x in 50–1100 and y in 200–300, chosen once per panel.
         float x = MathUtils.random(50f, 1100f);
         float y = MathUtils.random(200f, 300f);
         final Drawable star = skin.getDrawable("orb_star");
         final Image image = new Image(star);
         image.pack();
         image.setPosition(x, y);
         image.setTouchable(Touchable.disabled);
         addActor(image);
      }

      // All three slots share one frame drawable instance.
      final OrbSlot orbAging = new OrbSlot(frameDrawable);
      final OrbSlot orbCooking = new OrbSlot(frameDrawable);
      final OrbSlot orbStorage = new OrbSlot(frameDrawable);

      itemGrid.defaults().space(15);
      itemGrid.add(orbAging).size(100);
      itemGrid.add(orbCooking).size(100);
      itemGrid.add(orbStorage).size(100);

      orbSlots.add(orbAging);
      orbSlots.add(orbCooking);
      orbSlots.add(orbStorage);

      orbAging.addListener(orbSlotListener);
      orbCooking.addListener(orbSlotListener);
      orbStorage.addListener(orbSlotListener);

      final Table skillTable = new Table();
      Drawable activeBg = skin.newDrawable("frame_bg3");
      UiUtils.prepareDrawable(activeBg);
      skillTable.setBackground(activeBg);

      Label actTitle = new Label(GameUtil.localize("tip_current_skill"), fonts.getLabelStyle());
      skillTable.add(actTitle).padLeft(15).padRight(8);
      actTitle.setFontScale(0.8f);
      actTitle.setColor(Color.valueOf("ffcb21"));
      actTitle.setAlignment(Align.center);
      final Table skillSlotsContainer = new Table();

      for (int i = 0; i < 4; i++) {
         final SkillSlot ss = new SkillSlot();
         ss.addListener(skillListener);
         skillSlots.add(ss);
         skillSlotsContainer.add(ss).size(80).pad(10);

      }
      // The four slots take 80 px plus 10 px of padding on each side, or 4 × 100 = 400 px, which
      // is exactly the pane's width. Only horizontal scrolling is enabled.
      skillTable.add(skillScrollPane = new ScrollPane(skillSlotsContainer)).size(400, 100);
      skillScrollPane.setScrollingDisabled(false, true);
      final Drawable buttonBg = skin.newDrawable("btn_bg_purple");
      UiUtils.prepareDrawable(buttonBg);
      final BitmapFont buttonFont = fonts.getMainFont();
      final TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle(buttonBg, null, null, buttonFont);
      skillTable.add(skillButton = new SkillButton(GameUtil.localize("text_skill_and_orb"), btnStyle)).expand().fill().pad(10);
      skillButton.addListener(toggleListener);
      itemGrid.add(skillTable).expand().fill().padLeft(15);

      add(itemGrid).expandX().fillX().height(100).pad(10, 15, 10, 15);
      row();

      // skillButton is assigned above, before the wheel is built; the wheel's addSkill reads it.
      orbWheel = new OrbWheel();
      skillScroll = new SkillScroll();
      Actor[] actors = {orbWheel, skillScroll};
      final Stack contentStack = new Stack(actors);
      skillScroll.setVisible(false);
      add(contentStack).expand().fill().height(420);
      row();
      add().expandY();
   }

   /**
    * The first call for a sprite name builds a looping 0.1 s-per-frame Animation from the base
    * frames and caches it. Later calls for that name return the same object.
    */
   public Animation getOrbAnimation(LevelUpEntry entry) {
      Animation cached = animationCache.get(entry.spriteName);
      if (cached != null) {
         return cached;
      }

      final SpriteAnimations abin = ServiceLocator.current().getInstance(SpriteAnimations.class);
      Animation baseAnimation = abin.getAnimationByName(entry.spriteName);
      Animation animation = new Animation(0.1f, baseAnimation.getKeyFrames());
      animation.setPlayMode(Animation.PlayMode.LOOP);
      animationCache.put(entry.spriteName, animation);
      return animation;
   }

   public void pulseSkillButton() {
      skillButton.pulse();
   }

   /**
    * Resynchronizes the whole panel from the profile. Each top skill slot is sealed only in
    * foreign land while prestige is below that slot's threshold. Its state follows its index:
    * below the equipped count it shows a skill, below the slot count it is empty, and otherwise it
    * is locked. For example, 2 equipped and 3 slots give skill, skill, empty, locked. The first
    * usingOrbs entries, up to three, fill the orb slots. Those slots are marked active, which
    * draws the mask, under the same foreign-land prestige rule, while slots past usingOrbs are
    * left unchanged.
    */
   public void refresh() {
      final PlayerProfile a_profile = ServiceLocator.current().getInstance(PlayerProfile.class);

      final SuperOrbState state = a_profile.playerData.orbSkModel;
      final IntArray a_skills = state.usingSkills;
      final int num_slots = state.skillSlots.get();
      final int r_skill_slot = a_profile.playerData.swordsman.getPrestige();
      final boolean restrict = a_profile.playerData.foreignLand;
      for (int i = 0; i < skillSlots.size; i++) {
         final SkillSlot sl = skillSlots.get(i);
         if (restrict) {
            // Indexed by slot position 0–3, so the threshold array needs an entry for each of the
            // four slots.
            if (r_skill_slot < a_profile.gameConfig.foreignLandOrbSkillPrestige[i]) {
               sl.setSealed(true);
            } else {
               sl.setSealed(false);
            }
         } else {
            sl.setSealed(false);
         }
         if (i < a_skills.size) {
            final SkillEntry skill = a_profile.orbSkills.findById(a_skills.get(i));
            sl.setSkill(skill);
         } else if (i < num_slots) {
            sl.setEmpty();
         } else {
            sl.setLocked();
         }

      }
      final IntArray a_orbs = a_profile.playerData.usingOrbs;
      for (int i = 0; i < a_orbs.size; i++) {
         int orbId = a_orbs.get(i);
         final LevelUpEntry levelUpEntry = a_profile.orbs.findById(orbId);
         if (i < orbSlots.size) {
            final OrbSlot orb = orbSlots.get(i);
            orb.setOrb(levelUpEntry);
            if (restrict) {
               if (r_skill_slot < a_profile.gameConfig.foreignLandOrbPrestige[i]) {
                  orb.setActive(true);
               } else {
                  orb.setActive(false);
               }
            } else {
               orb.setActive(false);
            }
         }
      }

      orbWheel.refreshSlots();
      skillScroll.refreshList();
   }

   /**
    * Re-reads the banner's contents if showBanner has created it; visibility is not changed.
    */
   public void clearBanner() {
      if (orbWheel.banner != null) {
         orbWheel.banner.refresh();
      }
   }

   /**
    * Forwards to the wheel, which fades the link lines out and starts the spark lines.
    */
   public void completeForge() {
      orbWheel.finishForgeAnim();
   }

   /**
    * Flares start only if the spark lines have finished growing (phase 2). The banner fades in and
    * the drain music starts.
    */
   public void pauseEffects() {
      orbWheel.sparkEffect.startFlares();
      orbWheel.showBanner();
      ServiceLocator.current().getInstance(SoundPlayer2.class).playDrainMusic();
   }

   /**
    * Undoes pauseEffects: flares stop (phase 3 → 2), the banner fades out, the forge bar's charge
    * ends and the drain music stops.
    */
   public void resumeEffects() {
      orbWheel.sparkEffect.stopFlares();
      orbWheel.fadeBanner();
      orbWheel.forgeBar.endCharge();
      ServiceLocator.current().getInstance(SoundPlayer2.class).stopDrainMusic();
   }

}
