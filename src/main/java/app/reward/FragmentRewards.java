package app.reward;

/**
 * Golden dragon fragments paid on reincarnation when no epic artifact is due. The reincarnation
 * panel previews the same tier ("tip_golden_dragon_fragment").
 */
public final class FragmentRewards {
	/** Progress worth one fragment. */
	static final int PER_FRAGMENT = 160;

	private FragmentRewards() {
	}

	/**
	 * At least one fragment, one more per full 160: 100 gives 1, 320 gives 2, 500 gives 3.
	 */
	public static int forWave(int wave) {
		// Integer division floors, and a wave of 0 or below still gives 1.
		return Math.max(1, wave / PER_FRAGMENT);
	}
}
