package game.artifact;

/**
 * How strongly a unit's team damage bonus carries over to the flat damage of its super orb
 * (HeroState: orb damage x (team bonus x orbMultiplier + 1)). 1 lets the team bonus apply in full.
 */
public class SynergyManager {
    /**
     * With a team bonus of 0.5, 1 makes the orb deal 1.5 times its damage, and 0 leaves it at 1
     * times.
     */
    public float orbMultiplier = 1f;
}
