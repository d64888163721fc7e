package app.text;

/**
 * Holds a text; the key passed to the constructor is not stored.
 */
public class TextHolder {

	private String text;
	
	/**
	 * textKey is accepted but discarded.
	 */
	public TextHolder(String textKey, String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
