#!/usr/bin/env python3
"""Writes the plain JSON of the placeholder data tables (one JSON array per file).

Usage: python3 tools/data/gen_tables.py OUT_DIR [SPRITES_TXT]

The game reads each table from src/main/resources/data/<name>.json as DES hex made with the
asset key the code holds; encrypt every file this script writes with the project's own
app.util.DesHexCodec.desEncryptToHex(text, app.assets.GameConfig2.decodedSecond) (no trailing
newline) and put the result under src/main/resources/data/. The key is never written here.

Columns follow the loaders in src/main/java/app/data/table (array columns are JSON strings
holding an array). The rows are the plainest set that lets every job start: 8 normal chapters
of 4 stages (3 lanes of one monster template each, boss 1 on stage 4), the elder chapters 9-16 and
challenge chapters 17-23 that follow them, two chapters for each foreign-land tab, 13 pets of 200 levels, 600 hero levels (StageStats' highest level cap), the Vestige chapters 100 and 104-106 with their
chapter_wave files and the mirror challenge 103. Every res row shows the skin region
avatar_player and the placeholder spine skeleton; every battle sprite is a static region of
pack/ui.atlas (SPRITES_TXT lists them). Name and desc columns are i18n keys of
src/main/resources/i18n/strings*.properties.
"""
import itertools
import json
import os
import sys


def arr(values):
    """An array column: a JSON string holding the array."""
    return json.dumps(list(values), separators=(",", ":"))


T = {}

# ---------------------------------------------------------------- items, currencies, drops
ITEM_SPRITES = {1001: "coin", 1002: "diamond", 1003: "diamond_pink", 1004: "scoin",
                1005: "longyu", 1006: "longzu", 1007: "fragment_golden", 1008: "dress_thumb_nanshen",
                1009: "fragment_silver", 1010: "fragment_park", 1011: "ic_endless_ticket",
                5001: "fragment_golden", 5002: "fragment_park", 5003: "fragment_silver",
                2009: "badge_ic_barlong", 2010: "badge_ic_barlong",  # the elder chapters' boss items (9-16)
                2011: "badge_ic_barlong", 2012: "badge_ic_barlong", 2013: "badge_ic_barlong",
                2014: "badge_ic_barlong", 2015: "badge_ic_barlong", 2016: "badge_ic_barlong",
                3001: "ic_gem_ruby", 4001: "badge_ic_barlong"}
# the elder monsters' drops: 3001 a gem (item_type 3, point1 the gem_name id), 4001 the badge of
# dragon 1 (item_type 2, point1 the badge id) that RewardAction hands on when picked up
ITEM_KINDS = {3001: (3, 2), 4001: (2, 1)}
T["items"] = [{"id": i, "sprite_name": s, "width": 48, "height": 48, "name": "item_name_%d" % i,
               "desc": "item_desc_%d" % i, "item_type": ITEM_KINDS.get(i, (1, 1))[0],
               "point1": ITEM_KINDS.get(i, (1, 1))[1], "point2": 0}
              for i, s in sorted(ITEM_SPRITES.items())]
# package 2 is what the monsters drop in foreign land (ct_bomb_id2): silver coins (item 1007);
# package 3 the elder monsters' (monster 3): coins, a gem by half and dragon 1's badge
T["bomb_pkgs"] = [{"pkg_id": 1, "item_id": 1001, "prob": 1.0}, {"pkg_id": 2, "item_id": 1007, "prob": 1.0},
                  {"pkg_id": 3, "item_id": 1001, "prob": 1.0}, {"pkg_id": 3, "item_id": 3001, "prob": 0.5},
                  {"pkg_id": 3, "item_id": 4001, "prob": 1.0}]

# ---------------------------------------------------------------- chapters and waves
MISSIONS = 4  # stages per chapter (the chapter card shows a 2x2 grid)


# dragon_ball: the dragon essence of each star a stage holds, all_star_db the chapter's bonus for
# all 20 stars (the prestige and reincarnation rewards, PrestigePanel and ReincarnationPanel)
def chapter(cid, ctype, index, waves, foreign=False, boss=1, deco="pack/scene_forest.atlas",
            thumb="chapter_forest", mission=1, boss_item=0):
    n = MISSIONS
    return {"id": cid, "type": ctype, "index": index, "name": "chapter_name_%d" % cid,
            "scene_id": 1, "boss_item": boss_item, "ground": "0", "deco_res": deco, "foreign": foreign,
            "bg_color": "ffffff", "chapter_bg_color": "ffffff", "deco_width": 1280,
            "thumb": thumb, "all_star_rewards": 100 * cid,
            "missions": arr("stage_%d_%d" % (cid, s + 1) for s in range(n)),
            "farming_dps": 10 * cid, "farming_time": 3600, "farming_max_dps": 100 * cid,
            "coin_base_min": arr([5 * cid] * n), "coin_base_max": arr([10 * cid] * n),
            "diamond_rewards": arr([1] * n), "coin_base_wave": arr([2 * cid] * n),
            "boss_id": arr([0] * (n - 1) + [boss]), "boss_level": arr([1] * n), "dragon_ball": arr([2] * n),
            "wave_ids": arr([mission] * n if waves else []), "gem_spirit_wave": arr([0] * n),
            "all_star_db": 10, "bubble_cfg": arr([1, 10, 2, 10, 3, 10]), "bgm": "sounds/bgm_boss.mp3",
            "wave_count": arr([3] * n)}


THUMBS = ["chapter_forest", "chapter_lava", "chapter_magic"]
T["chapter"] = [chapter(i + 1, 1, i, True, thumb=THUMBS[i % 3]) for i in range(8)]
# the elder tab (2: waves of mission 3, the elder monsters) holds chapters 9-16 and the challenge tab (6)
# 17-23: a won fourth stage opens chapter id + 1 (BattleScene.finishStage, StageClearDialog2's next), so
# the normal land runs 1-23 and its cards are the tab's index; two cards each for the foreign-land tabs
# (101-103); chapter 24 is the first foreign-land chapter (PlayerData starts it on the switch)
T["chapter"] += [chapter(c, 2, c - 9, True, mission=3, boss_item=2000 + c) for c in range(9, 17)]
T["chapter"] += [chapter(c, 6, c - 17, True) for c in range(17, 23)]
T["chapter"] += [chapter(24, 101, 0, True, True),
                 # 23: the normal land's last chapter (its fourth stage opens the foreign land
                 # and plays the ending, StageClearDialog2), the seventh card of the challenge tab
                 chapter(23, 6, 6, True),
                 chapter(25, 101, 1, True, True), chapter(32, 102, 0, True, True),
                 chapter(40, 103, 0, True, True)]
# Vestige challenges: waves come from data/chapter_wave<id>.json (empty wave_ids).
T["chapter"] += [chapter(100, 3, 0, False), chapter(103, 7, 0, True, boss=0, mission=2),
                 chapter(104, 4, 0, False), chapter(105, 5, 0, False, True),
                 chapter(106, 5, 1, False, True)]
# the endless run (EndlessModeDialog, BattleScene.ENDLESS_CHAPTER): its waves come from the
# server's challenge configs; type 8 is on no home tab
T["chapter"] += [chapter(102, 8, 0, False)]
T["chapter_tv"] = T["chapter"]
T["mission_wave"] = [{"mission_id": 1, "waves": arr([1, 1, 1])},
                     {"mission_id": 2, "waves": arr([2])},  # the mirror challenge (chapter 103)
                     {"mission_id": 3, "waves": arr([3, 3, 3])}]  # the elder chapters
T["spawn_wave_config"] = [{"id": 1, "type": 1, "hp_level": 1, "dmg_level": 1, "template_id": 1,
                           "can": arr([1, 2]), "can_prob": arr([70, 30]), "giant_can": arr([]),
                           "giant_chance": 0},
                          {"id": 2, "type": 2, "hp_level": 1, "dmg_level": 1, "template_id": 1,
                           "can": arr([]), "can_prob": arr([]), "giant_can": arr([]),
                           "giant_chance": 0},
                          {"id": 3, "type": 1, "hp_level": 1, "dmg_level": 1, "template_id": 1,
                           "can": arr([3]), "can_prob": arr([100]), "giant_can": arr([]),
                           "giant_chance": 0}]
T["monster_generate_template"] = [{"id": 1, "min": 3, "max": 4, "timeline": arr([8]),
                                   "ratio": arr([1]), "event_time": arr([]), "event_ids": arr([])}]
T["template_event"] = []
T["scene_decorator"] = [
    {"cid": 1, "name": "scene_far", "width": 1280, "height": 720, "x": 0, "y": 0, "layer": 0},
    {"cid": 1, "name": "scene_near", "width": 1280, "height": 200, "x": 0, "y": 0, "layer": 1}]

# ---------------------------------------------------------------- monsters
def monster(mid, bomb=1):
    # behavior 2: walks left to the hero and attacks what stands in its lane
    return {"id": mid, "res_id": 10 + mid, "move": "move", "width": 0, "height": 0, "r": 40,
            "dead_action": 0, "attack": arr(["attack1"]), "elite": False, "idle": "idle",
            "sfx_dead": "sfx_monster_d1.mp3", "sfx_attack": "sfx_monster_a1.mp3", "behavior": 2,
            "interval_skill_id": 0, "interval": 0, "skill_ids": arr([100]), "skill_chances": arr([100]),
            "hp_scale": 1, "dmg_scale": 1, "ct_speed": 60, "ct_cri_chance": 0.05,
            "ct_bomb_id": bomb, "ct_bomb_id2": 2, "summon_weight": 1, "ct_cd_region": arr([2, 3]),
            "ct_hp": arr([20 * mid, 10, 1, 0, 0, 0]), "ct_dmg": arr([2 * mid, 1, 0, 0, 0, 0]),
            "ct2_hp": arr([20 * mid, 10, 1, 0, 0, 0]), "ct2_dmg": arr([2 * mid, 1, 0, 0, 0, 0])}


# monster 3 walks the elder chapters and drops package 3
T["monster"] = [monster(1), monster(2), monster(3, bomb=3)]
T["monster_level"] = [{"m": m, "l": l, "d": 2 * m * l, "h": 30 * m * l, "s": 60, "c": 2,
                       "cr": 0.05, "b": 3 if m == 3 else 1} for m in (1, 2, 3) for l in (1, 2, 3)]
# boss 1 closes stage 4 of every chapter and leads the mirror formation (walks in like a monster);
# below half its health it calls its rage skill 200 once (rage_hp / rage_sk)
T["boss"] = [{"id": 1, "name": "boss_name_1", "skel_name": "placeholder", "res_id": 30, "lv": lv,
              "dmg": 10 * lv, "hp": 1000 * lv, "spd": 60, "cd": 2, "cri_dmg": 1.5, "cri_chance": 0.05,
              "bomb": 1, "w": 240, "h": 240, "behavior": 2, "interval_skill_id": 0, "interval": 0,
              "rage_pkg": 0, "attack": arr(["attack1"]), "skill_ids": arr([100]), "skill_chances": arr([100]),
              "hp_scale": 1, "dmg_scale": 1, "ct_cd_region": arr([2, 3]),
              "ct_hp": arr([500, 100, 0, 0, 0, 0]), "ct_dmg": arr([10, 2, 0, 0, 0, 0]),
              "swipe_item": arr([1001]), "swipe_prob": arr([100]), "rage_hp": arr([0.5]),
              "rage_sk": arr([200])} for lv in (1, 2, 3)]
T["rage_skill"] = []
# the swordsman's passives (swordman sid, levels 3, 6 and 9): percent bonuses GameSession adds up
T["passive_skill"] = [{"id": i, "name": "passive_skill_name_%d" % i, "icon": "sk_icon1", "hp": 5 * i,
                       "dmg": 10 * i, "cri_dmg": 5, "cri_chance": 5, "agility": 5} for i in (1, 2, 3)]
T["mirror_hero"] = [{"id": 1, "index": 0, "res_id": 20, "hero_bullet": 1, "boss_id": 1,
                      "pets": arr([1, 2]), "pet_hps": arr([300, 300]), "pet_dmgs": arr([10, 10]),
                      "hero_skills": arr([]), "skill_chances": arr([]),
                      "bullet_count_chance": arr([100]), "spell_packages": arr([])}]


def chapter_wave(cid):
    rows = []
    for stage in range(1, MISSIONS + 1):
        for wave in (1, 2, 3):
            for k in range(3):
                rows.append({"m": stage, "aid": 1 + (k % 2), "lv": min(stage, 3),
                             "t": 1.0 + 2.5 * k, "st": 1, "p1": 1 + k, "w": wave})
    return rows


CHAPTER_WAVES = {cid: chapter_wave(cid) for cid in (100, 104, 105, 106)}

# ---------------------------------------------------------------- hero, pets, skeletons
PLACEHOLDER = "placeholder"
SKELETONS = [PLACEHOLDER, "hero_Alvis", "hero_Alvis_gold", "hero_Alvis_white", "colour_dragon",
             "Butterfly_dragon", "super_ball", "red_fire_dragon", "small_dragon", "sixday_box",
             "pink_small", "phoenix", "oxhead", "new_box", "gemstone_box", "dragon_soul",
             "black_warlock", "Swordman_mangod", "Jade_box"]
T["skeleton_res"] = [{"name": n, "skeleton_atlas": "spine/placeholder.atlas",
                      "skeleton_file": "spine/placeholder.json"} for n in SKELETONS]
# res ids: 1-13 pets, 10+ monsters (11, 12), 20 hero, 21 swordsman, any literal id up to 160.
T["res"] = [{"id": i, "avatar": "avatar_player", "skeleton": PLACEHOLDER, "width": 120,
             "height": 120, "un": False} for i in range(1, 161)]
# dragon_ball: the hero level's share of the prestige and reincarnation rewards (dragon essence)
T["hero"] = [{"level": l, "damage": 10 + 5 * (l - 1) * l // 2, "levelup_money": 10 * l * l,
              "bullet": 1, "hp": 100 + 20 * l, "res_id": 20, "skill": 0, "dragon_ball": l // 10}
             for l in range(1, 601)]  # up to the 600 cap StageStats gives after 16 reincarnations
# the skills epic artifact 4 raises (artifact_hero_skill; types 5 cure, 7 shield, 8 damage reduced);
# no hero level names one (hero "skill" 0), so the hero casts none
T["hero_skill"] = [{"id": t, "name": "hero_skill_name_%d" % t, "icon": "sk_icon1", "type": t, "chance": 100,
                    "parami1": 5, "paramf1": 0.2, "paramf2": 0.2, "grade": 1, "text_drawable": "0",
                    "text_width": 0, "text_height": 0} for t in (5, 7, 8)]
T["bullet"] = [{"id": 1, "sprite_name": "flare", "width": 32, "height": 32, "parami1": 0,
                "type": 1, "velocity": 900, "rot_velocity": 0, "from_scale": 1, "target": 1,
                "head_right": True, "hit_effect": "0", "launch_sfx": "0", "hit_sfx": "0"}]

PETS = range(1, 14)
# behavior 1: a pet walks right to the front line and fights the monsters of its lane; its
# attack animation's hit event lands the blow (post_attack); its talent skill is ready after
# 10 s of battle (energy)
T["pet"] = [{"id": p, "type": 1, "hatch": 10 * p, "energy": 10, "talent_skill": p,
             "name": "pet_name_%d" % p, "move": "move", "egg": "egg_color",
             "critical_hit": "attack_cri", "idle": "idle", "star_level": 1, "hero_bullet": 1,
             "bullet_chance": 10, "unlock_prestige": 0, "post_attack": True,
             "attack": arr(["attack1"]), "sfx_dead": "sfx_monster_d1.mp3",
             "sfx_attack": "sfx_pet_a1.mp3", "contract_name": "pet_contract_name_%d" % p,
             "contract_icon": "color_contract_icon", "behavior": 1, "skill_ids": arr([100]),
             "skill_chances": arr([100]), "talent_elements": arr([]), "summon_cost_coef": 1,
             "level_trigger_120": 0, "level_trigger_180": 0} for p in PETS]
# s: walking speed (units per second), c: seconds between attacks, db: the dragon's share of the
# prestige and reincarnation rewards at that level
T["pet_level"] = [{"pd": p, "rd": p, "l": l, "d": 5 * p * l, "h": 50 * p * l, "s": 100, "c": 1.5,
                   "lu": 20 * l * l, "sk": 0, "re": 10, "crd": 1.5, "crc": 0.05, "db": l}
                  for p in PETS for l in range(1, 201)]
T["badge"] = [{"id": p, "pet_id": p, "name": "badge_name_%d" % p, "icon": "badge_ic_barlong",
               "parami1": 1, "paramf1": 0.1, "buff_chance": 0, "buff_skill_id": 0, "sp_add": 1}
              for p in PETS]
# 1-13: the pets' talent skills (SkillCaster casts types 101-113: durations 5 s and 4 s, damage
# x2); 100: the plain attack (type 1) the monster, boss and pet skill pools draw from (a unit
# needs one)
T["attack_skill"] = [{"id": p, "name": "attack_skill_name_%d" % p, "icon": "sk_icon1", "type": 100 + p,
                      "damage": 100, "category": 1, "parami1": 5, "parami2": 1, "paramf1": 4,
                      "paramf2": 2, "offset_x": 0, "offset_y": 0, "cast_anim": "skill"}
                     for p in PETS]
T["attack_skill"] += [{"id": 100, "name": "attack_skill_name_100", "icon": "sk_icon1", "type": 1,
                       "damage": 100, "category": 1, "parami1": 0, "parami2": 0, "paramf1": 1,
                       "paramf2": 0, "offset_x": 0, "offset_y": 0, "cast_anim": "skill"}]
# 200: the boss's rage skill (type 42): for parami1 s the boss deals paramf1 x its crit damage
# percent more each tick and gains paramf2 speed per second
T["attack_skill"] += [{"id": 200, "name": "attack_skill_name_200", "icon": "sk_icon1", "type": 42,
                       "damage": 100, "category": 1, "parami1": 5, "parami2": 0, "paramf1": 1,
                       "paramf2": 10, "offset_x": 0, "offset_y": 0, "cast_anim": "skill"}]
T["goddess"] = []
T["fly_dragon"] = [{"level": l, "speed": 300, "damage": 10 * l, "attack_consume": 1, "energy": 10, "cd": 5,
                    "cd_offset": 0, "revive_epc": 0, "skill_name": "epic_artifact_hat_name",
                    "skill_desc": "epic_artifact_hat_desc", "levelup_cost": 0 if l == 3 else 100 * l,
                    "levelup_ball": 10 * l, "bullet_id": arr([1]), "bullet_chance": arr([100])} for l in (1, 2, 3)]
T["fighter_buff"] = []
# level 0 is the unhatched egg of a new player; each row's levelup_cost buys the next level;
# speed_up is the battle's time scale with the speed-up on (BattleSpeedBar): 1 for the egg
T["color_dragon"] = [{"level": l, "speed_up": round(1 + 0.2 * l, 1), "levelup_cost": 100 * (l + 1),
                      "egg_diamond": 10} for l in range(0, 4)]
# DragonInfoPanel: one row per skill, id 5 is the levelled one; golden fragments, or diamonds
# when short (unlock_fragment 0 = diamonds only)
T["nana_skill"] = [{"id": i, "name": "nana_skill_name_%d" % i, "icon": "nana_contract_icon",
                    "desc": "nana_skill_desc_%d" % i, "unlock_fragment": f, "unlock_diamond": d}
                   for i, f, d in ((1, 50, 200), (2, 100, 400), (3, 0, 300), (4, 150, 600), (5, 200, 800))]

# ---------------------------------------------------------------- swordsman (foreign land)
# levels up to 600, the highest level cap (StageStats.maxStage); the level-up's "+10" offer sums the next ten
T["swordman"] = [{"level": l, "hp": 200 * l, "damage": 20 * l, "rid": 21, "sid": l // 3 if l in (3, 6, 9) else 0,
                  "levelup": 50 * l * l, "cd": 1.5, "spd": 300, "jade": 0} for l in range(1, 601)]
T["swordman_skill"] = []
# SkillTreeScreen's tree: the green branch (type 1) 1, 12, 3, 13, 6 with the leaves 4 and 5, the
# purple branch (type 2) 11, 15, 7, 8, 14 with the leaves 9 and 10; index = depth in the branch
TREE = {1: (1, 1), 12: (1, 2), 3: (1, 3), 13: (1, 4), 6: (1, 5), 4: (1, 6), 5: (1, 6),
        11: (2, 1), 15: (2, 2), 7: (2, 3), 8: (2, 4), 14: (2, 5), 9: (2, 6), 10: (2, 6)}
T["swordman_extend_skill"] = [{"id": i, "name": "extend_skill_name_%d" % i, "icon": "ic_extend_skill",
                               "type": t, "index": x, "max_level": 3, "leaf": x == 6,
                               "levelup_cost": arr([x, x + 1, x + 2]), "parami1": arr([1, 2, 3]),
                               "parami2": arr([0, 0, 0]), "paramf1": arr([100, 120, 140]),
                               "paramf2": arr([1, 1, 1])} for i, (t, x) in sorted(TREE.items())]

# ---------------------------------------------------------------- orbs, artifacts, gems
ORB_THUMBS = ["orb_fire_thumb", "orb_water_thumb", "orb_earth_thumb", "orb_thunder_thumb",
              "orb_green_thumb", "orb_golden_thumb"]
T["orbs"] = [{"id": i + 1, "name": "orb_name_%d" % (i + 1), "sprite_name": s, "index": i,
              "levelup_cost": arr([100, 200, 400]), "parami1": arr([1, 2, 3]),
              # parami2: seconds between the heals of the healing orb (PeriodicHealEffect)
              "parami2": arr([5, 5, 5]), "level_score": arr([1, 2, 3]),
              "attach_parami1": arr([0, 0, 0]), "attach_paramf1": arr([0, 0, 0]),
              "unlock_type": 0, "unlock_param": 0} for i, s in enumerate(ORB_THUMBS)]
# orb 2 comes at hero level 10, orb 3 with the first elder chapter (9) won: DescriptionFormatter's
# unlock types 2 (hero level) and 3 (elder chapter), which PlayerData reads
T["orbs"][1].update(unlock_type=2, unlock_param=10)
T["orbs"][2].update(unlock_type=3, unlock_param=9)
# one active skill (cast_type 2) per battle spell SpellHandler casts by id (type = id picks the
# description); each needs the triangle of three orbs below, the lowest free ones in order, sorted
# as OrbSkillPanel connects them; cd in seconds, no chant (OrbLauncher casts it at once)
ORB_SPELLS = [6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19]
T["orb_skills"] = [{"id": s, "type": s, "cast_type": 2, "icon": "sk_icon1", "name": "orb_skill_name_%d" % s,
                    "desc": "orb_skill_name_%d" % s, "cd": 10, "chant_duration": 0, "orbs": arr(o),
                    "level_score": arr([3, 6, 9]), "parami1": arr([3, 4, 5]), "parami2": arr([3, 4, 5]),
                    "paramf1": arr([1, 1.5, 2]), "paramf2": arr([0.1, 0.2, 0.3])}
                   for s, o in zip(ORB_SPELLS, itertools.combinations(range(1, 7), 3))]
T["orb_skill_slot"] = [{"slot": s, "type": 1, "parami": 0, "diamond_unlock": 100 * s}
                       for s in range(1, 4)]
# levelup_currency: what ArtifactCard's "Lv+1" costs (3 diamonds, 4 longzhu, 7 golden fragments)
T["artifact"] = [{"id": i, "icon": "ic_artifact1", "name": "artifact_name_%d" % i,
                  "desc": "artifact_desc_%d" % i, "type": i, "levelup_currency": 4,
                  "paramf1": arr([1, 2, 3]), "paramf2": arr([0, 0, 0]), "paramf3": arr([0, 0, 0]),
                  "paramf4": arr([0, 0, 0]), "levelup": arr([100, 200, 400])}
                 for i in range(1, 16)]
T["artifact_tv"] = T["artifact"]
T["epic_artifacts"] = [{"id": i, "max_level": 3, "golden_fragment": 10, "icon": "ic_epic_artifact",
                        "art_name": "epic_artifact_name_%d" % i, "art_desc": "epic_artifact_desc_%d" % i,
                        "legend_name": "epic_artifact_legend_%d" % i, "trigger": 0,
                        "levelup_cost": arr([10, 20, 30]), "parami1": arr([1, 2, 3, 4]),
                        "parami2": arr([0, 0, 0, 0]), "paramf1": arr([0.1, 0.2, 0.3, 0.4]),
                        "paramf2": arr([0, 0, 0, 0]), "level_triggers": arr([0, 0, 0, 0]),
                        "name": "epic_artifact_name_%d" % i, "desc": "epic_artifact_desc_%d" % i}
                       for i in range(1, 10)]
# epic artifacts 1 (wand), 2 (hat), 3 (contract) and 5 (soul) level by their own tables (levels 1-3;
# levelup_cost 0 marks the last level); the menu shows them once owned
LV = (1, 2, 3)
T["artifact_soul"] = [{"level": l, "type": 1, "parami1": l, "paramf1": 0, "paramf2": 0,
                       "levelup_cost": 0 if l == 3 else 100 * l, "levelup_ball": 10 * l,
                       "skill_name": "epic_artifact_soul_name", "skill_desc": "epic_artifact_soul_desc"} for l in LV]
T["artifact_wand"] = [{"level": l, "type": 1, "bps": 2 + 2 * l, "dmg_added": 0.1 * l,
                       "levelup_cost": 0 if l == 3 else 100 * l, "skill_name": "epic_artifact_wand_name",
                       "skill_desc": "epic_artifact_wand_desc", "trigger": 0} for l in LV]
T["artifact_contract"] = [{"level": l, "pet_id": 1, "parami1": l, "parami2": 0, "paramf1": 0.1 * l,
                           "levelup_cost": 0 if l == 3 else 100 * l, "levelup_ball": 10 * l,
                           "skill_desc": "epic_artifact_contract_desc"} for l in LV]
# epic artifact 4 (the skill card): one hero skill per level, the desc keys take its values
# (DescriptionFormatter.getArtifactSkillDesc)
T["artifact_hero_skill"] = [{"level": l, "skill_id": t, "parami1": l, "parami2": 10 * l, "paramf1": round(0.1 * l, 1),
                             "skill_name": "hero_skill_name_%d" % t, "skill_desc": desc,
                             "levelup_cost": 0 if l == 3 else 100 * l, "levelup_ball": 10 * l}
                            for l, t, desc in ((1, 5, "hero_skill_magic_cure"), (2, 7, "hero_skill_magic_shield"),
                                               (3, 8, "hero_skill_magic_reduce_dmg"))]
T["gem_attribute"] = [{"id": 1, "type": 1, "chance": 100, "forge_mid_level": 5, "extra_chance": 10,
                       "level_step": 1, "extra": 0, "score_scale": 1, "level_diamond_cost": 1,
                       "factor_linear": 1, "factor_power2": 0, "factor_power3": 0,
                       "factor_power4": 0, "factor_power5": 0, "name": "gem_attr_name_1",
                       "desc": "gem_attr_desc_1", "effect_players": arr([1]),
                       "init_chance": arr([1, 100]), "color": "ffffff"},
                      {"id": 2, "type": 1, "chance": 100, "forge_mid_level": 5, "extra_chance": 10,
                       "level_step": 1, "extra": 0, "score_scale": 1, "level_diamond_cost": 1,
                       "factor_linear": 1, "factor_power2": 0, "factor_power3": 0,
                       "factor_power4": 0, "factor_power5": 0, "name": "gem_attr_name_2",
                       "desc": "gem_attr_desc_2", "effect_players": arr([1]),
                       "init_chance": arr([1, 100]), "color": "ffffff"}]
# gem 2 (the elder drop) rolls a second attribute past its one main attribute (GemTrader lists it
# under the secondary header, where RemoveGemDialog can take it off)
T["gem_name"] = [{"id": 1, "name": "gem_name_1", "icon": "ic_gem_ruby", "attr": 1, "base_score": 1,
                  "appraisal_price": 10, "bonus_attr": arr([1]), "attr_probability": arr([1]),
                  "color": "ffffff"},
                 {"id": 2, "name": "gem_name_2", "icon": "ic_gem_ruby", "attr": 1, "base_score": 1,
                  "appraisal_price": 10, "bonus_attr": arr([1]), "attr_probability": arr([1, 1]),
                  "color": "ffffff"}]
# gem 999: the sixth day's reward (DailyRewardPanel)
T["gem_name"] += [dict(T["gem_name"][0], id=999, name="gem_name_999", color="ffd700")]
T["gem_config"] = [{"index": i, "spirit_score_factor": 1, "attach_chance": 0.5,
                    "attach_new_money": 100, "attach_new_diamond": 10, "increase_cost_scale": 1}
                   for i in range(3)]
T["dress"] = [{"id": 1, "res_id": 20, "bullet_id": 1, "currency_type": 1, "currency_value": 100,
               "attr_type": 1, "attr_value": 0.1, "name": "dress_name_1", "attr_name": "dress_attr_name_1",
               "identify": "dress1", "thumb": "dress_thumb_nanshen", "color": "ffffff"},
              {"id": 2, "res_id": 20, "bullet_id": 1, "currency_type": 104, "currency_value": 5,
               "attr_type": 1, "attr_value": 0.2, "name": "dress_name_2", "attr_name": "dress_attr_name_2",
               "identify": "dress2", "thumb": "dress_thumb_nanshen", "color": "ffd700"}]
# SkillUpgradeDialog's swordsman passives (type = passive kind): pink diamonds per level, each
# coupon (fragment_id) takes 10 off; skill_ids / energy per level feed the battle's skill counters
# (the talent bar's id 3000 slots); the kinds are DescriptionFormatter's and the battle cut-scene's
# (SkillEffect) two-punch types: 3001 lightning, 3002 shield, 3003 storm, 3004 multi cut
T["two_punch_skill"] = [{"type": t, "index": t, "icon": "ic_twopunch", "name": "two_punch_skill_name_%d" % t,
                         "skill_ids": arr([t, t, t]), "energy": arr([10, 9, 8]),
                         "levelup_cost": arr([100, 200, 300]), "fragment_id": 5003}
                        for t in (3001, 3002, 3003, 3004)]
# their attack skills (id = type), with the damage % and params the two-punch descriptions read
T["attack_skill"] += [{"id": t, "name": "attack_skill_name_%d" % t, "icon": "ic_twopunch", "type": t,
                       "damage": 200, "category": 1, "parami1": 5, "parami2": 3, "paramf1": 3,
                       "paramf2": 0.5, "offset_x": 0, "offset_y": 0, "cast_anim": "skill"}
                      for t in (3001, 3002, 3003, 3004)]
# BattleBuffPanel's six land-energy buffs (BonusResolver keys the effect on id): the normal and
# foreign energy ratios that light each, the land levels that unlock it, and per star
# (unlock_points) the percent (paramf1) and per-second (parami1) values
BUFF_ICONS = {1: "ic_battle_buff_shield", 2: "buff_add_dmg", 3: "ic_battle_buff_bomb_rate",
              4: "buff_mulattack", 5: "buff_hero_dmg", 6: "buff_soul"}
T["battle_buff"] = [{"id": i, "name": "battle_buff_name_%d" % i, "icon": icon,
                     "normal_land": round(0.15 * i, 2), "foreign_land": round(0.1 * (i - 1), 2),
                     "normal_level": 0 if i < 4 else 1, "foreign_level": 0 if i < 4 else 1,
                     "unlock_points": arr([150, 200, 1000]), "parami1": arr([1, 2, 3]),
                     "paramf1": arr([0.05, 0.1, 0.15])} for i, icon in sorted(BUFF_ICONS.items())]

# ---------------------------------------------------------------- battle helpers, misc
T["magic_bubble"] = [{"id": i, "ad": False, "name": "bubble_name_%d" % i, "icon": "flare",
                      "buff": "0", "type": 3, "parami1": 10 * i, "parami2": 0, "paramf1": 0,
                      "paramf2": 0} for i in (1, 2, 3)]
T["decorator"] = [{"id": i + 1, "sprite_name": n, "width": 64, "height": 64, "alpha": 1,
                   "rotate": 0, "additive": False, "shine": False}
                  for i, n in enumerate(["magic_box_normal", "magic_box2_normal", "light_bg",
                                         "protective", "wind", "sprite_wand_effect", "tg_swordman"])]
# Battle sprites and effects: every name is a static region of pack/ui.atlas.
FX = ("fx_black_blue fx_blackdragon fx_block_pt_green fx_body_fire fx_cast1 fx_cast_buff fx_cast_buff2 "
      "fx_charge5 fx_clone fx_cure fx_damage_deep fx_demon_buff fx_explode1 fx_explode2 fx_faint "
      "fx_gem_levelup fx_golden_star fx_grab2 fx_greenlight fx_heal fx_hit_yellow fx_ice_bomb fx_levelup "
      "fx_lightning1 fx_lightning_cloud fx_lightning_red fx_orb_cure fx_park_fire fx_rage fx_redup "
      "fx_rock_skill fx_seal_shield fx_smoke1 fx_sou_revive fx_strike1 fx_strike2 fx_sword "
      "fx_vestige_park_fire").split()
SPRITES = sorted(set(FX) | set(ITEM_SPRITES.values()) | set(ORB_THUMBS) | {
    "flare", "magic_box_normal", "magic_box_open", "magic_box2_normal", "light_bg", "protective", "wind",
    "sprite_wand_effect", "tg_swordman", "bolt_yellow", "bullet_storm", "diamond_light",
    "diamondp_light", "orb_fire", "orb_water", "orb_earth", "orb_thunder", "orb_golden", "orb_mu",
    "ice_explosion", "water_bound", "fire_ball", "fire_point", "fire_rain", "fire_x", "bullet_ice",
    "bullet_nana", "egg_crack"} | set(
    ("sprite_ball_purple sprite_blackhole sprite_blade_golden sprite_bomb sprite_buff_spdcd "
     "sprite_circle2 sprite_curve_blade sprite_drop_bullet sprite_drop_dragon sprite_extract "
     "sprite_fly_soul1 sprite_gem_levelup sprite_heal_bomb sprite_hit_blue sprite_hit_ground sprite_ice "
     "sprite_lava_fire sprite_mark sprite_seal_b2 sprite_seal_b3 sprite_seal_red sprite_shield_big "
     "sprite_stone sprite_summon sprite_swordman_shadow_blue").split()) | set(
    # the sprites the battle, its skills and its pickups show by name (hero cursor, hits, buffs)
    ("arrow_fire barlong_explode blade_storm boss_chest_normal boss_chest_open buff_add_dmg "
     "buff_add_speed buff_bozang buff_linkdmg buff_luck buff_mulattack buff_ox buff_revive "
     "buff_soul charge102 claw_blue claw_yellow cloud_rain combine_critical_hit curve_blade "
     "demon_bar1 demon_bar2 drop_green fire2 freeze_ice3 fx_recycle_orb fx_weak_point "
     "goddess_atk_blue half_circle_blue hero_cursor hit2 hit3 hit_backstab holy_light lightning2 "
     "lvqiu magic_cure magic_cure2 magic_orb magic_reduce_dmg missile_m1 normal_arrow "
     "orb_skill_bg pad_blue park_area pink_big_fly pink_fly protective_gold punch_shield "
     "purplesmoke rock_stone seal_orange_bg shield_golden silver_claw snake_bomb snow_small "
     "snowball_big sword_taiji2").split()))
T["frame_animation"] = [{"name": n, "res_name": n, "align": 1, "width": 96, "height": 96,
                         "flip_x": False, "additive": False, "duration": 0.5} for n in FX]
T["sprite_res"] = [{"sprite_name": n, "animation_name": "0", "resource": "pack/ui.atlas",
                    "frame_duration": 0.1, "cols": 1, "rows": 1, "type": 0, "play_mode": "NORMAL"}
                   for n in SPRITES]
# achievements 1-29 (EventRouter's ids; keyed by type): six steps each, category 1 pays diamonds
T["achievement"] = [{"id": i, "icon": "ic_star_small", "name": "achievement_name_%d" % i,
                     "desc": "achievement_desc_%d" % i, "type": i, "category": 1,
                     "target": arr([10 ** s for s in range(6)]), "rewards": arr([5, 10, 20, 30, 40, 50]),
                     "parami1": 0, "parami2": 0, "add_up": i in (1, 3, 5, 6, 9, 10, 11, 12, 13, 17, 19,
                                                                21, 23, 26, 27, 29)}
                    for i in range(1, 30)]
# trigger 1 (type 5: a dragon's egg bought, pi1 = dragon): the tutorial's egg, dragon 3
T["trigger"] = [{"id": 1, "type": 5, "pi1": 3, "pi2": 0, "pf1": 0, "ps": ""}]
# story lines (StoryDialog / SpeechBubble groups): 4 and 5 are the gem trader's, hero (res 20) left
T["conversation"] = [{"id": g, "index": i, "left_res": 20 if i % 2 == 0 else 0,
                      "right_res": 0 if i % 2 == 0 else 1, "type": 1, "say": "conversation_%d_%d" % (g, i)}
                     for g in (4, 5) for i in (1, 2)]
# group 1 plays once when trigger 1 fires (GameApp, event 1050): the hero's bubble (type 1, left),
# then the dragon's (type 2, right)
T["conversation"] += [{"id": 1, "index": i, "left_res": 20, "right_res": 3, "type": i,
                       "say": "conversation_1_%d" % i} for i in (1, 2)]
T["land_energy"] = [{"id": i, "upgrade_currency": i, "upgrade_cost": arr([100, 200, 400]),
                     "capacity": arr([100, 150, 200]), "fill_cost": arr([10, 20, 40])}
                    for i in (1, 2)]
# the eggs of EggPurchaseDialog (category 3, parami1 = pet): money, diamonds, pink diamonds,
# 1000 golden fragments (pet 10), or collected items (currency 10, parami2 = item, value / 10 of them)
EGG_PRICES = {1: (2, 100, 0), 2: (2, 300, 0), 3: (2, 500, 0), 4: (3, 100, 0), 5: (3, 200, 0), 6: (3, 300, 0),
              7: (103, 100, 0), 8: (103, 200, 0), 9: (103, 300, 0), 10: (1, 1000, 0),
              11: (10, 500, 5002), 12: (10, 500, 5003), 13: (10, 500, 5001)}
T["store"] = [{"id": 300 + p, "index": 300 + p, "name": "pet_name_%d" % p, "icon": "small_egg_color",
               "category": 3, "value": v, "parami1": p, "parami2": item, "currency": c,
               "identify": "egg%d" % p} for p, (c, v, item) in sorted(EGG_PRICES.items())]
# packs for real money that the shortage tips offer: diamonds (category 2) and pink diamonds
# (category 8); value is the price, parami1 the amount
T["store"] += [{"id": i + 1, "index": i + 1, "name": "store_%s_%d" % (kind, n), "icon": icon,
                "category": cat, "value": price, "parami1": n, "parami2": 0, "currency": 0,
                "identify": "%s%d" % (kind, n), "money": price}
               for i, (cat, kind, icon, n, price) in enumerate((
                   (2, "diamond", "mall_diamond1", 60, 6), (2, "diamond", "mall_diamond2", 300, 30),
                   (2, "diamond", "mall_diamond12", 680, 68), (8, "pink_diamond", "diamond_pink", 60, 6),
                   (8, "pink_diamond", "diamond_pink", 680, 68)))]
# the other shop rows the dialogs look up: double spirit time (category 5, diamonds, parami1
# hours), gem spirit cards x4/x8 and the gift boxes (real money, value = price), the big sword
# (category 12, pink diamonds), endless time (category 7, diamonds, parami1 seconds), a gem mall
# item (category 6), the coin pack of the shop tab (category 1, 100 diamonds) and the nana and
# colour dragon eggs (category 4, real money)
T["store"] += [{"id": 900 + i, "index": 900 + i, "name": name, "icon": icon, "category": cat,
                "value": value, "parami1": p1, "parami2": 0, "currency": cur, "identify": ident,
                "money": value if cur == 0 else 0}
               for i, (cat, name, icon, value, p1, cur, ident) in enumerate((
                   (5, "store_double_spirit_time", "ic_gem_ruby", 100, 2, 2, "double_spirit"),
                   (11, "store_gem_spirit_x4", "ic_gem_ruby", 3, 4, 0, "gem_spirit_x4"),
                   (11, "store_gem_spirit_x8", "ic_gem_ruby", 6, 8, 0, "gem_spirit_x8"),
                   (12, "store_big_sword", "diamond_pink", 500, 0, 103, "big_sword"),
                   (7, "store_endless_time", "ic_endless_ticket", 100, 7200, 2, "endless_time"),
                   (6, "store_gem_box", "ic_gem_ruby", 30, 1, 0, "gem_box"),
                   (9, "text_super_value_bundle", "mall_diamond1", 5, 200, 0, "giftbox2"),
                   (9, "store_foreign_giftbox", "diamond_pink", 5, 200, 0, "foreign_giftbox2"),
                   (1, "text_coin_wealth", "mall_money", 100, 0, 3, "coin_pack"),
                   (4, "pet_name_nana", "egg_nana", 1, 0, 0, "dragon_nana"),
                   (4, "pet_name_color", "egg_color", 8, 0, 0, "dragon_color")))]
# the fashion shop's purchase hints (DressListPanel): the dress sold for real money and a pack of
# dress coins (item 1008), both category 10 (real money, value = price), which the payment dialog
# shows and the shop tab's cards do not (ShopItemCard has no case for it)
T["store"] += [{"id": 950 + i, "index": 950 + i, "name": name, "icon": "dress_thumb_nanshen",
                "category": 10, "value": 12, "parami1": 0, "parami2": 0, "currency": 0,
                "identify": ident, "money": 12}
               for i, (name, ident) in enumerate((("store_dress_man", "dress_man"),
                                                  ("store_coin_dress", "coin_dress")))]
T["store_android"] = T["store"]

T["game_config"] = [{
    "init_money": 100, "init_diamond": 50, "name": "game_name", "pet_id": 1,
    "extra_gem_attr_prob": 0.1, "coin_id": 1001, "diamond_id": 1002,
    "artifact_cost": arr([100, 200, 400, 800, 1600, 3200, 6400, 12800]),
    "artifact_skill_cost": arr([100, 200, 400, 800, 1600, 3200, 6400, 12800]),
    "using_skill_slot": arr([0, 100, 200, 400]),
    "max_reincarnation_coin_bonus": arr([10, 20, 30, 40, 50, 60, 70, 80]),
    "prestige_level": arr([100, 200, 300, 400, 500, 600, 700, 800]),
    "difficulty_table": arr([100, 120, 140, 160, 180, 200, 220, 240]),
    "reincarnation_chapter": arr([4, 5, 6, 7, 8, 8, 8, 8]),
    "hero_forge_factor": arr([1, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7]),
    "sacrifice_summon_scale": arr([1, 1, 1, 1]),
    "unlock_forge_slot_cost": arr([0, 100, 200]),  # one price per forge slot (GemBag has 3)
    "foreign_land_orb_skill_prestige": arr([1, 2, 3, 4, 5, 6]),
    "foreign_land_orb_prestige": arr([1, 2, 3, 4, 5, 6]),
    "swordman_prestige_con": arr([1, 2, 3, 4, 5, 6])}]


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else "build/data-plain"
    os.makedirs(out, exist_ok=True)
    files = dict(T)
    for cid, rows in CHAPTER_WAVES.items():
        files["chapter_wave%d" % cid] = rows
    for name, rows in files.items():
        with open(os.path.join(out, name + ".json"), "w", encoding="utf-8") as f:
            f.write(json.dumps(rows, separators=(",", ":"), ensure_ascii=False))
    print(len(files), "files")
    if len(sys.argv) > 2:  # also list the sprite names, which pack/ui.atlas must hold as regions
        with open(sys.argv[2], "w") as f:
            f.write("\n".join(SPRITES) + "\n")


if __name__ == "__main__":
    main()
