package game.skill;

import app.assets.PlayerProfile;
import app.data.table.SpawnRule;
import app.network.ServerInstructions;
import app.support.HttpListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import di.ServiceLocator;

import java.io.StringWriter;

/**
 * The spawn rules of the endless run, downloaded from the server ("issuedConfig") in layers of
 * 500 waves. A rule starts at its start wave and holds until the next rule's start.
 */
public class ChallengeConfigs {
    static final int LAYER_WAVES = 500;

    private final IntMap<SpawnRule> rules = new IntMap<>();
    private final IntSet loadedLayers = new IntSet();
    private final IntSet pendingLayers = new IntSet();
    private final Json json = new Json();

    static int layerOf(int wave) {
        // Waves 1 to 500 are layer 0 and wave 501 is layer 1; wave 0 and negative waves fall in
        // layer 0.
        return Math.max(0, wave - 1) / LAYER_WAVES;
    }

    /** True once the layer of that wave is loaded and a rule covers it. */
    public synchronized boolean hasConfig(int wave) {
        // A loaded layer can still have no covering rule, for waves before the first rule's start;
        // those give false.
        return loadedLayers.contains(layerOf(wave)) && getConfig(wave) != null;
    }

    /** The rule with the highest start at or below the wave, or null. */
    public synchronized SpawnRule getConfig(int wave) {
        SpawnRule best = null;
        // This is a linear scan over every rule loaded so far, so it gets slower as more layers
        // load.
        for (SpawnRule rule : rules.values()) {
            if (rule.start <= wave && (best == null || rule.start > best.start)) {
                best = rule;
            }
        }
        return best;
    }

    /** Reads the server's challengeConfigModels array; the layers of its rules count as loaded. */
    public synchronized void loadConfigs(JsonValue array) {
        for (JsonValue row = array.child; row != null; row = row.next) {
            SpawnRule rule = new SpawnRule();
            rule.read(json, row);
            // A rule with the same start replaces the earlier one.
            rules.put(rule.start, rule);
            // Each rule marks its own layer, so an answer carrying rules from several layers marks
            // each of them.
            int layer = layerOf(rule.start);
            loadedLayers.add(layer);
            pendingLayers.remove(layer);
        }
    }

    /** Asks the server for the layer of that wave unless it is loaded or already asked for. */
    public void requestConfigs(int wave) {
        final int layer = layerOf(wave);
        // The check and the mark happen under one lock, and the request goes out outside it, so a
        // layer is asked for once at a time.
        synchronized (this) {
            if (loadedLayers.contains(layer) || pendingLayers.contains(layer)) {
                return;
            }
            pendingLayers.add(layer);
        }
        Net.HttpRequest request = GameUtil.createHttpRequest(GameUtil.getServerUrl("issuedConfig"));
        Json writerJson = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        writerJson.setWriter(writer);
        writerJson.writeObjectStart();
        writerJson.writeValue("userName", GameUtil.getUserName(), String.class);
        writerJson.writeValue("type", 1, Integer.TYPE);
        writerJson.writeValue("layer", layer, Integer.TYPE);
        writerJson.writeObjectEnd();
        request.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue data) {
                JsonValue configArray = data.get("challengeConfigModels");
                if (configArray != null) {
                    loadConfigs(configArray);
                }
                synchronized (ChallengeConfigs.this) {
                    // An answer with an empty array still marks the layer loaded, so it is not
                    // asked for again. A missing array leaves it unloaded for the next try.
                    if (configArray != null) {
                        loadedLayers.add(layer);
                    }
                    // Pending is cleared on every outcome, so a failure never blocks later
                    // requests for this layer.
                    pendingLayers.remove(layer);
                }
            }

            @Override
            public void failed(Throwable error) {
                synchronized (ChallengeConfigs.this) {
                    pendingLayers.remove(layer);
                }
                super.failed(error);
            }

            @Override
            public void onConnectionError(Net.HttpResponse response) {
                // no connection (status -1) ends the request too, so the next try asks again
                synchronized (ChallengeConfigs.this) {
                    pendingLayers.remove(layer);
                }
                super.onConnectionError(response);
            }
        }, false);
    }
}
