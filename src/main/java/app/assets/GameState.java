package app.assets;

import app.artifact.GameConfig;
import app.artifact.VersionInfo;
import ecs.Entity;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Shared static game state, one copy for the whole process.
 */
public class GameState {
    /** The player's "simple effects" setting (PlayerData.skEffect): hit sprites and floating texts are skipped. */
    public static boolean effectsDisabled;
    public static boolean flagB=false;
    public static boolean flagC=false;
    public static long timeD =0;
    public static long timeE =0;
    /** Language id in use (1 English, 2 Chinese, 3 Japanese, 4 Traditional Chinese); 0 = not chosen this run. */
    public static int languageId;
    /** Time of the player's last interaction (GameUtil.markStartTime); 0 = not idle. */
    public static long idleSince;
    /** Payment verifications retried after a timeout or connection error, over the whole run; stops at 10. */
    public static int payRetryCount =0;
    public static int countG =0;
    public static int countH =0;
    public static int countI =0;
    public static String selectedName;
    public static int countK =0;
    public static long lastTime;
    public static VersionInfo mapData;
    /** The server-tunable settings, at their defaults until a server reply replaces them. */
    public static GameConfig world = new GameConfig();
    public static Entity cardSlot1;
    public static Entity cardSlot2;
    public static Entity cardSlot3;
    public static Entity cardSlot4;
    public static Entity cardSlot5;
    public static Entity cardSlot6;
    public static Entity cardSlot7;
    public static Entity cardSlot8;
    public static Entity cardSlot9;
    public static Entity cardSlot10;
    public static Entity cardSlot11;
    public static Entity cardSlot12;
    public static Entity cardSlot13;
    public static Entity cardSlot14;
    public static Entity cardSlot15;
    public static Entity cardSlot16;
    public static Actor stageActor;
    /** The last time the time server reported (event 4); 0 until it has answered once. */
    public static long serverTime;
    public static boolean flagV;
    public static boolean flagW;
    public static boolean flagX =false;
    public static boolean flagY =false;
    public static boolean flagZ =false;
    /**
     * Four slot unlock flags, all locked at start.
     */
    public static boolean[] slotUnlocked = new boolean[]{false,false,false,false};
    /** While set, WaveController and WaveSpawner do not move on to the next wave when the field is empty. */
    public static boolean holdWaves;
    /** Global switch: no unit skill and no automatic orb skill is cast while it is set. */
    public static boolean skillsDisabled;
    /** Bosses use their alternate (calm) animations, as they do while power saving is on. */
    public static boolean alternateMode;
    public static void resetWorld(){
        // Replaces the config object; code still holding the old instance keeps the old values.
        world = new GameConfig();
    }
    public static void updateFromLevel(PlayerProfile level) {
        // Only effectsDisabled is read from the profile.
        effectsDisabled = level.playerData.isSkEffect();
    }
}
