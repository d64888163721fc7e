/*
 * Holds the game's fixed catalogue of sound files as two static tables, filled once when the class
 * is first initialized. bossSwipeSounds is an ordered libGDX Array of four file names.
 * soundsByName maps a bare file name such as "sfx_click.mp3" to a TextHolder built from that name
 * and a path under the sounds/ folder. The four names in bossSwipeSounds are also keys of
 * soundsByName, so a name taken from the array can be resolved through the map. The class has no
 * methods; it only supplies these shared, mutable collections to callers.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;

import app.text.TextHolder;

import java.util.HashMap;

/**
 * Every member is static and there are no instance fields, so the class acts as a namespace. The
 * JVM runs the field initializer and then the static block once, on first use of either field. It
 * holds other threads until that finishes, so no reader sees a half-built table.
 */
public class SoundLibrary {
    /**
     * Double-brace initialization: an anonymous Array subclass whose instance initializer calls
     * add four times. Because it is created in a static context, it captures no enclosing object.
     * final fixes only the reference, so an add or removeIndex call elsewhere would change this
     * one shared list for every caller.
     */
    public static final Array<String> bossSwipeSounds = new Array<String>() {{
        // The no-argument Array constructor makes an ordered array, so insertion order is kept:
        // get(0) is "swipe_boss1.mp3" and get(3) is "swipe_boss4.mp3", while get(4) throws
        // IndexOutOfBoundsException. Example: get(2) gives "swipe_boss3.mp3", and soundsByName.get
        // of that string returns the holder made with path "sounds/swipe_boss3.mp3".
        add("swipe_boss1.mp3");
        add("swipe_boss2.mp3");
        add("swipe_boss3.mp3");
        add("swipe_boss4.mp3");
    }};

    /**
     * Blank final: it has no initializer here and is assigned exactly once inside the static
     * block, as the compiler requires before class initialization ends. Every value put is a newly
     * constructed TextHolder, never null, so a null from get means the key is absent. That happens
     * for a name never put, a name in a different case, or a name missing ".mp3".
     */
    public static final HashMap<String, TextHolder> soundsByName;

    static {
        // Built and discarded; nothing keeps a reference to it.
        new Array<String>() {{
            addAll("sfx_sword_attack1.mp3", "sfx_sword_attack2.mp3");
        }};

        // The anonymous HashMap subclass runs all put calls in its instance initializer, and only
        // the finished map is stored in soundsByName. A put on a key already present replaces the
        // earlier holder rather than adding a second entry, so a repeated key would keep only the
        // last value given for it.
        soundsByName = new HashMap<String, TextHolder>() {{
            // In every entry the path argument is "sounds/" followed by the key, for example key
            // "point_s.mp3" with path "sounds/point_s.mp3". The folder prefix is written out in
            // each call rather than derived from the key, so a change of folder means editing
            // every line.
            put("point_s.mp3", new TextHolder("point_s.mp3", "sounds/point_s.mp3"));
            put("sfx_hero_levelup.mp3", new TextHolder("sfx_hero_levelup.mp3", "sounds/sfx_hero_levelup.mp3"));
            put("hit_lightning.mp3", new TextHolder("hit_lightning.mp3", "sounds/hit_lightning.mp3"));
            put("sfx_healing.mp3", new TextHolder("sfx_healing.mp3", "sounds/sfx_healing.mp3"));
            put("sfx_fire_burning.mp3", new TextHolder("sfx_fire_burning.mp3", "sounds/sfx_fire_burning.mp3"));
            put("sfx_magic_arrow.mp3", new TextHolder("sfx_magic_arrow.mp3", "sounds/sfx_magic_arrow.mp3"));
            put("sfx_launch_bullet_cure.mp3", new TextHolder("sfx_launch_bullet_cure.mp3", "sounds/sfx_launch_bullet_cure.mp3"));
            put("sfx_explosion.mp3", new TextHolder("sfx_explosion.mp3", "sounds/sfx_explosion.mp3"));
            put("sfx_click_null.mp3", new TextHolder("sfx_click_null.mp3", "sounds/sfx_click_null.mp3"));
            // Keys are matched whole, so a name built as "sfx_b" + n + ".mp3" resolves for n = 1,
            // 4 or 5 only; n = 2 or 3 finds no key under that prefix, and get returns null.
            put("sfx_b1.mp3", new TextHolder("sfx_b1.mp3", "sounds/sfx_b1.mp3"));
            put("sfx_launch_bullet_explosion.mp3", new TextHolder("sfx_launch_bullet_explosion.mp3", "sounds/sfx_launch_bullet_explosion.mp3"));
            put("sfx_diamond.mp3", new TextHolder("sfx_diamond.mp3", "sounds/sfx_diamond.mp3"));
            put("sfx_purchase_coin.mp3", new TextHolder("sfx_purchase_coin.mp3", "sounds/sfx_purchase_coin.mp3"));
            put("sfx_purchase_diamond.mp3", new TextHolder("sfx_purchase_diamond.mp3", "sounds/sfx_purchase_diamond.mp3"));
            put("sfx_cast_watson.mp3", new TextHolder("sfx_cast_watson.mp3", "sounds/sfx_cast_watson.mp3"));
            put("sfx_rain_drop.mp3", new TextHolder("sfx_rain_drop.mp3", "sounds/sfx_rain_drop.mp3"));
            put("sfx_egg_cracking.mp3", new TextHolder("sfx_egg_cracking.mp3", "sounds/sfx_egg_cracking.mp3"));
            put("sfx_egg_incubate.mp3", new TextHolder("sfx_egg_incubate.mp3", "sounds/sfx_egg_incubate.mp3"));
            put("sfx_click.mp3", new TextHolder("sfx_click.mp3", "sounds/sfx_click.mp3"));
            put("sfx_ts_billy.mp3", new TextHolder("sfx_ts_billy.mp3", "sounds/sfx_ts_billy.mp3"));
            // Keys that differ only by a trailing digit form numbered sets. A name built as
            // "sfx_monster_d" + n + ".mp3" resolves for n from 1 to 5; n = 0 or 6 finds nothing
            // and get returns null.
            put("sfx_monster_a1.mp3", new TextHolder("sfx_monster_a1.mp3", "sounds/sfx_monster_a1.mp3"));
            put("sfx_monster_a2.mp3", new TextHolder("sfx_monster_a2.mp3", "sounds/sfx_monster_a2.mp3"));
            put("sfx_monster_d1.mp3", new TextHolder("sfx_monster_d1.mp3", "sounds/sfx_monster_d1.mp3"));
            put("sfx_monster_d2.mp3", new TextHolder("sfx_monster_d2.mp3", "sounds/sfx_monster_d2.mp3"));
            put("sfx_monster_d3.mp3", new TextHolder("sfx_monster_d3.mp3", "sounds/sfx_monster_d3.mp3"));
            put("sfx_monster_d4.mp3", new TextHolder("sfx_monster_d4.mp3", "sounds/sfx_monster_d4.mp3"));
            put("sfx_monster_d5.mp3", new TextHolder("sfx_monster_d5.mp3", "sounds/sfx_monster_d5.mp3"));
            put("sfx_pet_a1.mp3", new TextHolder("sfx_pet_a1.mp3", "sounds/sfx_pet_a1.mp3"));
            put("sfx_pet_a2.mp3", new TextHolder("sfx_pet_a2.mp3", "sounds/sfx_pet_a2.mp3"));
            put("sfx_dragon_flee.mp3", new TextHolder("sfx_dragon_flee.mp3", "sounds/sfx_dragon_flee.mp3"));
            put("sfx_win.mp3", new TextHolder("sfx_win.mp3", "sounds/sfx_win.mp3"));
            put("sfx_fail.mp3", new TextHolder("sfx_fail.mp3", "sounds/sfx_fail.mp3"));
            put("sfx_kingkong_a1.mp3", new TextHolder("sfx_kingkong_a1.mp3", "sounds/sfx_kingkong_a1.mp3"));
            put("sfx_scorpion_cri.mp3", new TextHolder("sfx_scorpion_cri.mp3", "sounds/sfx_scorpion_cri.mp3"));
            // Keys are whole file names compared with String.equals. Names without the sfx_
            // prefix, like these, sit in the same map and are looked up exactly as spelled.
            put("decision4.mp3", new TextHolder("decision4.mp3", "sounds/decision4.mp3"));
            put("decision8.mp3", new TextHolder("decision8.mp3", "sounds/decision8.mp3"));
            put("sfx_hero_attack.mp3", new TextHolder("sfx_hero_attack.mp3", "sounds/sfx_hero_attack.mp3"));
            put("sfx_open_bosschest.mp3", new TextHolder("sfx_open_bosschest.mp3", "sounds/sfx_open_bosschest.mp3"));
            put("sfx_lavabeast_a1.mp3", new TextHolder("sfx_lavabeast_a1.mp3", "sounds/sfx_lavabeast_a1.mp3"));
            put("sfx_b4.mp3", new TextHolder("sfx_b4.mp3", "sounds/sfx_b4.mp3"));
            put("sfx_b5.mp3", new TextHolder("sfx_b5.mp3", "sounds/sfx_b5.mp3"));
            // Separators matter: some keys use hyphens ("magic-flame2.mp3") and others underscores
            // ("magic_slowdown.mp3"). A lookup written with the other separator returns null.
            put("magic-flame2.mp3", new TextHolder("magic-flame2.mp3", "sounds/magic-flame2.mp3"));
            put("magic-electron2.mp3", new TextHolder("magic-electron2.mp3", "sounds/magic-electron2.mp3"));
            put("magic-charge1.mp3", new TextHolder("magic-charge1.mp3", "sounds/magic-charge1.mp3"));
            put("magic_slowdown.mp3", new TextHolder("magic_slowdown.mp3", "sounds/magic_slowdown.mp3"));
            put("sfx_magic_shield.mp3", new TextHolder("sfx_magic_shield.mp3", "sounds/sfx_magic_shield.mp3"));
            put("sfx_magic_reduce_dmg.mp3", new TextHolder("sfx_magic_reduce_dmg.mp3", "sounds/sfx_magic_reduce_dmg.mp3"));
            put("sfx_purchase_egg.mp3", new TextHolder("sfx_purchase_egg.mp3", "sounds/sfx_purchase_egg.mp3"));
            put("sfx_snow_ball.mp3", new TextHolder("sfx_snow_ball.mp3", "sounds/sfx_snow_ball.mp3"));
            put("sfx_prestige.mp3", new TextHolder("sfx_prestige.mp3", "sounds/sfx_prestige.mp3"));
            put("launch_bullet_storm.mp3", new TextHolder("launch_bullet_storm.mp3", "sounds/launch_bullet_storm.mp3"));
            put("sfx_griffin_attack.mp3", new TextHolder("sfx_griffin_attack.mp3", "sounds/sfx_griffin_attack.mp3"));
            put("sfx_clone_hero.mp3", new TextHolder("sfx_clone_hero.mp3", "sounds/sfx_clone_hero.mp3"));
            put("sfx_revive_pet.mp3", new TextHolder("sfx_revive_pet.mp3", "sounds/sfx_revive_pet.mp3"));
            put("sfx_levelup_dragon.mp3", new TextHolder("sfx_levelup_dragon.mp3", "sounds/sfx_levelup_dragon.mp3"));
            put("sfx_monster_hit.mp3", new TextHolder("sfx_monster_hit.mp3", "sounds/sfx_monster_hit.mp3"));
            put("sfx_upgrade_artifact.mp3", new TextHolder("sfx_upgrade_artifact.mp3", "sounds/sfx_upgrade_artifact.mp3"));
            put("sfx_barlong_summon.mp3", new TextHolder("sfx_barlong_summon.mp3", "sounds/sfx_barlong_summon.mp3"));
            put("sfx_hero_b2.mp3", new TextHolder("sfx_hero_b2.mp3", "sounds/sfx_hero_b2.mp3"));
            put("sfx_hero_b3.mp3", new TextHolder("sfx_hero_b2.mp3", "sounds/sfx_hero_b3.mp3"));
            put("sfx_hero_b4.mp3", new TextHolder("sfx_hero_b2.mp3", "sounds/sfx_hero_b4.mp3"));
            put("sfx_hero_b5.mp3", new TextHolder("sfx_hero_b2.mp3", "sounds/sfx_hero_b5.mp3"));
            put("sfx_launch_orb.mp3", new TextHolder("sfx_launch_orb.mp3", "sounds/sfx_launch_orb.mp3"));
            put("sfx_recycle_orb.mp3", new TextHolder("sfx_recycle_orb.mp3", "sounds/sfx_recycle_orb.mp3"));
            put("launch_missile_stanley2.mp3", new TextHolder("launch_missile_stanley2.mp3", "sounds/launch_missile_stanley2.mp3"));
            put("sfx_golden_bubble.mp3", new TextHolder("sfx_golden_bubble.mp3", "sounds/sfx_golden_bubble.mp3"));

            // Blank lines between groups only lay out the source. A HashMap keeps no insertion
            // order, so iterating keySet or entrySet visits entries in hash order, not in the
            // order written here.
            put("sfx_launch_deep_dmg.mp3", new TextHolder("sfx_launch_deep_dmg.mp3", "sounds/sfx_launch_deep_dmg.mp3"));
            put("launch_lightning_storm.mp3", new TextHolder("launch_lightning_storm.mp3", "sounds/launch_lightning_storm.mp3"));
            put("sfx_hit_bomb.mp3", new TextHolder("sfx_hit_bomb.mp3", "sounds/sfx_hit_bomb.mp3"));
            put("sfx_shoot_sky.mp3", new TextHolder("sfx_shoot_sky.mp3", "sounds/sfx_shoot_sky.mp3"));
            put("sfx_monster_buff_dmg.mp3", new TextHolder("sfx_monster_buff_dmg.mp3", "sounds/sfx_monster_buff_dmg.mp3"));
            put("sfx_reincarnation_start.mp3", new TextHolder("sfx_reincarnation_start.mp3", "sounds/sfx_reincarnation_start.mp3"));
            put("sfx_monster_buff_cure.mp3", new TextHolder("sfx_monster_buff_cure.mp3", "sounds/sfx_monster_buff_cure.mp3"));
            put("sfx_fireball_bomb.mp3", new TextHolder("sfx_fireball_bomb.mp3", "sounds/sfx_fireball_bomb.mp3"));
            put("sfx_launch_fire_world.mp3", new TextHolder("sfx_launch_fire_world.mp3", "sounds/sfx_launch_fire_world.mp3"));
            put("sfx_summon_monster.mp3", new TextHolder("sfx_summon_monster.mp3", "sounds/sfx_summon_monster.mp3"));

            put("sfx_upgrade_epic_artifact.mp3", new TextHolder("sfx_upgrade_epic_artifact.mp3", "sounds/sfx_upgrade_epic_artifact.mp3"));
            put("sfx_gain_orb.mp3", new TextHolder("sfx_gain_orb.mp3", "sounds/sfx_gain_orb.mp3"));
            put("sfx_explode_short.mp3", new TextHolder("sfx_explode_short.mp3", "sounds/sfx_explode_short.mp3"));
            put("sfx_cast_drop_evil.mp3", new TextHolder("sfx_cast_drop_evil.mp3", "sounds/sfx_cast_drop_evil.mp3"));
            put("sfx_rage_xo1.mp3", new TextHolder("sfx_rage_xo1.mp3", "sounds/sfx_rage_xo1.mp3"));
            put("sfx_rage_xo2.mp3", new TextHolder("sfx_rage_xo2.mp3", "sounds/sfx_rage_xo2.mp3"));
            put("sfx_twine_space.mp3", new TextHolder("sfx_twine_space.mp3", "sounds/sfx_twine_space.mp3"));
            put("sfx_hero_dead.mp3", new TextHolder("sfx_hero_dead.mp3", "sounds/sfx_hero_dead.mp3"));
            put("sfx_bounce_monster.mp3", new TextHolder("sfx_bounce_monster.mp3", "sounds/sfx_bounce_monster.mp3"));
            put("sfx_blade_cut.mp3", new TextHolder("sfx_blade_cut.mp3", "sounds/sfx_blade_cut.mp3"));
            put("strange_wave.mp3", new TextHolder("strange_wave.mp3", "sounds/strange_wave.mp3"));
            put("sfx_change_scene.mp3", new TextHolder("sfx_change_scene.mp3", "sounds/sfx_change_scene.mp3"));
            put("sfx_synthesize_gems.mp3", new TextHolder("sfx_synthesize_gems.mp3", "sounds/sfx_synthesize_gems.mp3"));
            put("sword-slash6.mp3", new TextHolder("sword-slash6.mp3", "sounds/sword-slash6.mp3"));

            // These four keys are the same strings that bossSwipeSounds holds. If a file is
            // renamed in one place but not the other, the array name resolves to null here.
            put("swipe_boss1.mp3", new TextHolder("swipe_boss1.mp3", "sounds/swipe_boss1.mp3"));
            put("swipe_boss2.mp3", new TextHolder("swipe_boss2.mp3", "sounds/swipe_boss2.mp3"));
            put("swipe_boss3.mp3", new TextHolder("swipe_boss3.mp3", "sounds/swipe_boss3.mp3"));
            put("swipe_boss4.mp3", new TextHolder("swipe_boss4.mp3", "sounds/swipe_boss4.mp3"));

            put("a.mp3", new TextHolder("a.mp3", "sounds/a.mp3"));
            put("crrect_answer2.mp3", new TextHolder("crrect_answer2.mp3", "sounds/crrect_answer2.mp3"));
            put("magic-cure1.mp3", new TextHolder("magic-cure1.mp3", "sounds/magic-cure1.mp3"));
            put("aura2.mp3", new TextHolder("aura2.mp3", "sounds/aura2.mp3"));
            put("sfx_launch_goddess_firebomb.mp3", new TextHolder("sfx_launch_goddess_firebomb.mp3", "sounds/sfx_launch_goddess_firebomb.mp3"));
            put("sfx_goddess_chant_bomb.mp3", new TextHolder("sfx_goddess_chant_bomb.mp3", "sounds/sfx_goddess_chant_bomb.mp3"));
            put("sfx_drop_sword_hit.mp3", new TextHolder("sfx_drop_sword_hit.mp3", "sounds/sfx_drop_sword_hit.mp3"));
            put("sfx_electric.mp3", new TextHolder("sfx_electric.mp3", "sounds/sfx_electric.mp3"));
            put("sfx_unlock_super_orb.mp3", new TextHolder("sfx_unlock_super_orb.mp3", "sounds/sfx_unlock_super_orb.mp3"));
            put("sfx_forge_dragonball.mp3", new TextHolder("sfx_forge_dragonball.mp3", "sounds/sfx_forge_dragonball.mp3"));
            put("mizu02.mp3", new TextHolder("mizu02.mp3", "sounds/mizu02.mp3"));
            put("sfx_park_summon.mp3", new TextHolder("sfx_park_summon.mp3", "sounds/sfx_park_summon.mp3"));
            put("hit_p13_a.mp3", new TextHolder("hit_p13_a.mp3", "sounds/hit_p13_a.mp3"));
            put("sfx_boss_dead.mp3", new TextHolder("sfx_boss_dead.mp3", "sounds/sfx_boss_dead.mp3"));
            put("sfx_park_skill.mp3", new TextHolder("sfx_park_skill.mp3", "sounds/sfx_park_skill.mp3"));

            // A sound is reachable by name only once a put for it appears in this block. Nothing
            // scans the sounds folder, so a file present there but not listed here is not found by
            // get.
            put("sfx_collect_gem.mp3", new TextHolder("sfx_collect_gem.mp3", "sounds/sfx_collect_gem.mp3"));
            put("sfx_appraisal_ok.mp3", new TextHolder("sfx_appraisal_ok.mp3", "sounds/sfx_appraisal_ok.mp3"));
            put("sfx_appraisaling.mp3", new TextHolder("sfx_appraisaling.mp3", "sounds/sfx_appraisaling.mp3"));

            put("sfx_goddess_attack.mp3", new TextHolder("sfx_goddess_attack.mp3", "sounds/sfx_goddess_attack.mp3"));
            put("sfx_claw.mp3", new TextHolder("sfx_claw.mp3", "sounds/sfx_claw.mp3"));
            put("sfx_claw_end.mp3", new TextHolder("sfx_claw_end.mp3", "sounds/sfx_claw_end.mp3"));
            put("sfx_silver_explode.mp3", new TextHolder("sfx_silver_explode.mp3", "sounds/sfx_silver_explode.mp3"));
            put("sfx_send_farming.mp3", new TextHolder("sfx_send_farming.mp3", "sounds/sfx_send_farming.mp3"));
            put("sfx_click_egg.mp3", new TextHolder("sfx_click_egg.mp3", "sounds/sfx_click_egg.mp3"));

            // A name built as "sfx_sword_attack" + n + ".mp3" resolves for n from 1 to 4 only. For
            // example, n = 3 gives the holder with path "sounds/sfx_sword_attack3.mp3", and n = 5
            // gives null.
            put("sfx_sword_attack1.mp3", new TextHolder("sfx_sword_attack1.mp3", "sounds/sfx_sword_attack1.mp3"));
            put("sfx_sword_attack2.mp3", new TextHolder("sfx_sword_attack2.mp3", "sounds/sfx_sword_attack2.mp3"));
            put("sfx_sword_attack3.mp3", new TextHolder("sfx_sword_attack3.mp3", "sounds/sfx_sword_attack3.mp3"));
            put("sfx_sword_attack4.mp3", new TextHolder("sfx_sword_attack4.mp3", "sounds/sfx_sword_attack4.mp3"));
            put("sfx_swordman_spurt.mp3", new TextHolder("sfx_swordman_spurt.mp3", "sounds/sfx_swordman_spurt.mp3"));
            put("sfx_swordman_strike.mp3", new TextHolder("sfx_swordman_strike.mp3", "sounds/sfx_swordman_strike.mp3"));
            put("sfx_sword_whirl_wind.mp3", new TextHolder("sfx_sword_whirl_wind.mp3", "sounds/sfx_sword_whirl_wind.mp3"));
            put("sfx_sword_strike_ground.mp3", new TextHolder("sfx_sword_strike_ground.mp3", "sounds/sfx_sword_strike_ground.mp3"));

            put("sfx_swordman_skill1.mp3", new TextHolder("sfx_swordman_skill1.mp3", "sounds/sfx_swordman_skill1.mp3"));
            put("sfx_swordman_charge1.mp3", new TextHolder("sfx_swordman_charge1.mp3", "sounds/sfx_swordman_charge1.mp3"));
            put("sfx_swordman_charge2.mp3", new TextHolder("sfx_swordman_charge2.mp3", "sounds/sfx_swordman_charge2.mp3"));
            put("sfx_two_punch_lightning.mp3", new TextHolder("sfx_two_punch_lightning.mp3", "sounds/sfx_two_punch_lightning.mp3"));
            // Near-identical keys such as "sfx_two_punch_start.mp3" and "sfx_two_punch_start2.mp3"
            // are separate entries with separate paths, because the map compares the whole string.
            // The same holds for "sfx_upgrade_artifact.mp3" and "sfx_upgrade_epic_artifact.mp3".
            put("sfx_two_punch_start.mp3", new TextHolder("sfx_two_punch_start.mp3", "sounds/sfx_two_punch_start.mp3"));
            put("sfx_two_punch_start2.mp3", new TextHolder("sfx_two_punch_start2.mp3", "sounds/sfx_two_punch_start2.mp3"));

            put("sfx_two_punch_shield.mp3", new TextHolder("sfx_two_punch_shield.mp3", "sounds/sfx_two_punch_shield.mp3"));
            put("sfx_swordman_multi_cut.mp3", new TextHolder("sfx_swordman_multi_cut.mp3", "sounds/sfx_swordman_multi_cut.mp3"));
            put("sfx_copy_defender.mp3", new TextHolder("sfx_copy_defender.mp3", "sounds/sfx_copy_defender.mp3"));
            put("sfx_upgrade_two_punch_skill.mp3", new TextHolder("sfx_upgrade_two_punch_skill.mp3", "sounds/sfx_upgrade_two_punch_skill.mp3"));
            put("sfx_swordman_pre_jump.mp3", new TextHolder("sfx_swordman_pre_jump.mp3", "sounds/sfx_swordman_pre_jump.mp3"));
            put("sfx_drop_dragon_hit.mp3", new TextHolder("sfx_drop_dragon_hit.mp3", "sounds/sfx_drop_dragon_hit.mp3"));
            put("sfx_two_punch_ok.mp3", new TextHolder("sfx_two_punch_ok.mp3", "sounds/sfx_two_punch_ok.mp3"));
            put("sfx_swordman_titans.mp3", new TextHolder("sfx_swordman_titans.mp3", "sounds/sfx_swordman_titans.mp3"));
            put("sfx_gear_bounce.mp3", new TextHolder("sfx_gear_bounce.mp3", "sounds/sfx_gear_bounce.mp3"));
            put("sfx_kick.mp3", new TextHolder("sfx_kick.mp3", "sounds/sfx_kick.mp3"));
            put("sfx_swordman_soul_attack.mp3", new TextHolder("sfx_swordman_soul_attack.mp3", "sounds/sfx_swordman_soul_attack.mp3"));
            put("sfx_soul_spurt.mp3", new TextHolder("sfx_soul_spurt.mp3", "sounds/sfx_soul_spurt.mp3"));
            put("sfx_swordman_die.mp3", new TextHolder("sfx_swordman_die.mp3", "sounds/sfx_swordman_die.mp3"));
            put("sfx_fill_land_energy.mp3", new TextHolder("sfx_fill_land_energy.mp3", "sounds/sfx_fill_land_energy.mp3"));
            put("sfx_cure_wave.mp3", new TextHolder("sfx_cure_wave.mp3", "sounds/sfx_cure_wave.mp3"));
            put("sfx_gold_wicked_strike.mp3", new TextHolder("sfx_gold_wicked_strike.mp3", "sounds/sfx_gold_wicked_strike.mp3"));
            put("sfx_bat_flap.mp3", new TextHolder("sfx_bat_flap.mp3", "sounds/sfx_bat_flap.mp3"));
            put("sfx_gold_wick_shout.mp3", new TextHolder("sfx_gold_wick_shout.mp3", "sounds/sfx_gold_wick_shout.mp3"));
            put("sfx_swordman_rescue.mp3", new TextHolder("sfx_swordman_rescue.mp3", "sounds/sfx_swordman_rescue.mp3"));
            put("sfx_purchase_sword_skill.mp3", new TextHolder("sfx_purchase_sword_skill.mp3", "sounds/sfx_purchase_sword_skill.mp3"));
            put("swordman_twopunch_storm.mp3", new TextHolder("swordman_twopunch_storm.mp3", "sounds/swordman_twopunch_storm.mp3"));
            put("sfx_beat_coin.mp3", new TextHolder("sfx_beat_coin.mp3", "sounds/sfx_beat_coin.mp3"));
            // Last entry. When the initializer block returns, the map is complete and the
            // assignment to soundsByName takes place. After class initialization it is an ordinary
            // unsynchronized HashMap, so any later put or remove from several threads at once
            // needs outside locking to keep concurrent readers consistent.
            put("sfx_swordman_refraction.mp3", new TextHolder("sfx_swordman_refraction.mp3", "sounds/sfx_swordman_refraction.mp3"));
        }};

        // Local list that is never read.
        String[] soundNamesThatAreNeeded = new String[]{
                "point_s.mp3", "sfx_hero_levelup.mp3", "sfx_fire_burning.mp3", "sfx_launch_bullet_cure.mp3", "sfx_explosion.mp3",
                "sfx_egg_incubate.mp3", "sfx_egg_cracking.mp3", "sfx_click_null.mp3", "sfx_diamond.mp3", "sfx_purchase_coin.mp3",
                "sfx_purchase_diamond.mp3", "sfx_cast_watson.mp3", "sfx_click.mp3", "sfx_ts_billy.mp3", "sfx_prestige.mp3",
                "sfx_monster_a1.mp3", "sfx_monster_a2.mp3", "sfx_monster_d1.mp3", "sfx_pet_a1.mp3", "sfx_pet_a2.mp3",
                "sfx_dragon_flee.mp3", "sfx_win.mp3", "sfx_fail.mp3", "sfx_hero_attack.mp3", "sfx_purchase_egg.mp3",
                "sfx_levelup_dragon.mp3", "sfx_monster_hit.mp3", "sfx_recycle_orb.mp3", "launch_missile_stanley2.mp3",
                "swipe_boss1.mp3", "swipe_boss2.mp3", "swipe_boss3.mp3", "swipe_boss4.mp3", "crrect_answer2.mp3", "a.mp3","sfx_boss_dead.mp3",
        };
    }
}
