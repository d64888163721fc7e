package app.util;

/** Reads a text asset for StageLoader; the same file read as {@link UiUtils#internalFile(String)}. */
public class EncodingUtil {

	public static String readText(String fileName) {
		return UiUtils.internalFile(fileName);
	}
}
