package app.util;

/** Second name of {@link StringUtils}, kept for GamePrefs. */
public class StringUtil extends StringUtils {
}
