package app.artifact;

import di.ServiceLocator;

/**
 * Rebuilds the progress-derived battle bonuses after the save was reset: gem powers, team
 * groups and super-orb steps start again from the reset save.
 */
public class ProgressManager {

    /**
     * Run only after the save was reset; each service rebuilds its state from the save as it now
     * stands.
     */
    public void reset() {
        ServiceLocator.instance().getInstance(GemPowerManager.class).refreshStates();
        ServiceLocator.instance().getInstance(PetTeamStats.class).clear();
        ServiceLocator.instance().getInstance(SuperOrbResolver.class).init();
    }
}
