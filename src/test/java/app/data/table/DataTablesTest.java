/*
 * Loads the shipped data tables from the test resources, decrypts each from DES hex under the
 * asset key, and checks that their ids link up. Chapter 1's stages lead to mission waves, waves to
 * spawn configs and their templates, spawn candidates to monster ids, and monsters to avatar rows
 * whose skeleton names exist. A second test checks that each pet has level and badge rows and that
 * the hero levels include 180. Both tests go through table for decryption, and ids builds
 * membership sets from one integer column.
 */
package app.data.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.GameConfig2;
import app.util.DesHexCodec;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** The shipped tables decrypt under the asset key and chain from chapter 1 down to a skeleton file. */
class DataTablesTest {
    private final Json json = new Json();
    private final JsonReader reader = new JsonReader();

    /**
     * Reads the table as US-ASCII hex text; the null check fails the test with the table's name
     * before any decryption is tried.
     */
    private String table(String name) throws IOException {
        try (InputStream in = DataTablesTest.class.getResourceAsStream("/data/" + name + ".json")) {
            assertNotNull(in, name);
            return DesHexCodec.desDecryptFromHex(new String(in.readAllBytes(), StandardCharsets.US_ASCII), GameConfig2.decodedSecond);
        }
    }

    /**
     * Duplicate column values collapse into one entry, so the set answers only whether an id
     * occurs, not how often.
     */
    private IntSet ids(String name, String key) throws IOException {
        IntSet set = new IntSet();
        for (JsonValue row : reader.parse(table(name))) set.add(row.getInt(key));
        return set;
    }

    @Test
    void firstStageWavesReachMonstersAndTheirSkeletons() throws IOException {
        ChapterTable chapters = ChapterTable.parse(table("chapter"), json, reader);
        MissionWaveTable missions = MissionWaveTable.load(table("mission_wave"), json, reader);
        UnitConfigs spawns = UnitConfigs.load(table("spawn_wave_config"), json, reader);
        TimelineTable templates = TimelineTable.load(table("monster_generate_template"), json, reader);
        AvatarTable res = AvatarTable.load(table("res"), json, reader);
        IntSet monsters = ids("monster", "id");
        ObjectSet<String> skeletons = new ObjectSet<>();
        for (JsonValue row : reader.parse(table("skeleton_res"))) skeletons.add(row.getString("name"));

        // the home screen builds eight chapter cards of type 1, indexes 0..7
        for (int index = 0; index < 8; index++) assertNotNull(chapters.findByTypeAndIndex(1, index), "card " + index);
        ChapterTable.ChapterInfo first = chapters.findById(1);
        assertTrue(first.hasWaves());
        // Stages are counted from 1 but waveIds is indexed from 0, so waveIds needs at least
        // missions.length entries.
        for (int stage = 1; stage <= first.missions.length; stage++) {
            MissionWaveTable.MissionWaveInfo mission = missions.getInfo(first.waveIds[stage - 1]);
            assertNotNull(mission, "stage " + stage);
            for (int wave : mission.waves) {
                UnitConfigs.UnitConfig spawn = spawns.get(wave);
                // Every wave reached from chapter 1 must be a type-1 spawn config whose templateId
                // resolves to a timeline event.
                assertEquals(1, spawn.type);
                assertNotNull(templates.getEvent(spawn.templateId));
            }
        }
        for (JsonValue row : reader.parse(table("spawn_wave_config"))) {
            // The "can" column holds a JSON array inside a string, such as "[3,5]", which Json
            // parses into int[] before each id is checked against the monster ids.
            for (int id : json.fromJson(int[].class, row.getString("can"))) assertTrue(monsters.contains(id), "monster " + id);
        }
        for (JsonValue row : reader.parse(table("monster"))) {
            // A monster row without res_id falls back to its own id, so a row {id:33} looks up
            // avatar 33.
            AvatarTable.AvatarInfo avatar = res.getAvatar(row.getInt("res_id", row.getInt("id")));
            assertNotNull(avatar);
            assertTrue(skeletons.contains(avatar.skeleton), avatar.skeleton);
        }
    }

    @Test
    void everyPetHasLevelsAndABadgeAndHeroLevelsRunPast180() throws IOException {
        IntSet pets = ids("pet", "id");
        IntSet levelled = ids("pet_level", "pd");
        IntSet badged = ids("badge", "pet_id");
        assertTrue(pets.contains(1), "the new game starts with dragon 1");
        // IntSetIterator exposes hasNext as a field rather than a method, so the loop condition
        // reads it without parentheses.
        for (IntSet.IntSetIterator it = pets.iterator(); it.hasNext; ) {
            int pet = it.next();
            assertTrue(levelled.contains(pet) && badged.contains(pet), "pet " + pet);
        }
        assertTrue(ids("hero", "level").contains(180));
    }
}
