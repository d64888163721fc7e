package app.assets;

/**
 * Analytics labels for currency movements, indexed by the source or sink key the game passes with
 * each gain or spend (PlayerData reports a key past the end of its table as out of bounds).
 */
public final class TraceNames {

	/**
	 * Every table holds keys 0 to 19; a key of 20 or more falls outside the array.
	 */
	private static final int KEYS = 20;

	public static final String[] DIAMOND_SRC = labels("diamond_src_");
	public static final String[] DIAMOND_DST = labels("diamond_dst_");
	public static final String[] MONEY_SRC = labels("money_src_");
	public static final String[] MONEY_DST = labels("money_dst_");
	public static final String[] LONGZHU_SRC = labels("longzhu_src_");
	public static final String[] LONGZHU_DST = labels("longzhu_dst_");

	private TraceNames() {
	}

	/**
	 * Each label is the prefix followed by its key, so key 3 with the prefix "money_src_" gives
	 * "money_src_3".
	 */
	private static String[] labels(String prefix) {
		String[] names = new String[KEYS];
		for (int i = 0; i < KEYS; i++) {
			names[i] = prefix + i;
		}
		return names;
	}
}
