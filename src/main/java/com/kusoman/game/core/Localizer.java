package com.kusoman.game.core;

import game.skill.GameUtil;

/**
 * The strings of the current language as an object, for callers that look it up through the
 * ServiceLocator; it reads the same bundle as GameUtil.
 */
public class Localizer {

    public String getString(String key) {
        // Asks GameUtil on every call, so a language switch shows up without a new Localizer.
        return GameUtil.getText(key);
    }

    public String formatString(String key, Object... args) {
        return GameUtil.formatText(key, args);
    }
}
