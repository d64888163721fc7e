package ecs.event.hook;

/**
 * A listener registered with the stage's event system (GameScreen.addSystem/removeSystem).
 */
public interface EngineHook {
}
