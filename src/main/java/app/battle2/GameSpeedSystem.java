package app.battle2;

import app.assets.GameScreen;
import app.assets.PlayerProfile;
import ecs.systems.EntitySystem;
import di.ServiceLocator;

/**
 * Updates the player profile every frame, dividing the frame time by the
 * screen's time scale when that scale is above 1.
 */
public class GameSpeedSystem extends EntitySystem {
    float elapsed;
    PlayerProfile level;

    @Override
    protected void initialize() {
        super.initialize();
        // Enables and refreshes the stage once, when the system is set up.
        this.stage.enable();
        this.stage.refresh();
    }

    @Override
    protected void process() {
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        // Scale the delta back down when the game runs faster than normal.
        float scale = screen.getTimeScale() > 1f ? 1f / screen.getTimeScale() : 1f;
        // The profile loaded now: the system outlives a restart, which registers a new one.
        this.level = ServiceLocator.get().getInstance(PlayerProfile.class);
        this.level.update(this.stage.delta * scale);
        // Counts unscaled frame time.
        this.elapsed += this.stage.delta;
    }
}
