/*
 * Label that reveals its text a few characters at a time as it acts, ending with the full text and
 * stopping an attached sound if one is set.
 */
package app.ui;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TypewriterLabel extends Label {
    private CharSequence fullText;
    private int visibleCount;
    private float elapsed;
    private float speed = 1f;
    private int charsPerSecond = 30;
    private boolean finished = false;
    private Music sound;

    /**
     * The label shows the whole text until its first act, which cuts it back to the characters due
     * so far.
     */
    public TypewriterLabel(CharSequence text, LabelStyle style) {
        super(text, style);
        this.fullText = text;
    }

    /**
     * Clears progress and shows an empty label; setFullText calls this so a new text starts again
     * from its first character.
     */
    private void reset(){
        elapsed = 0;
        visibleCount = 0;
        finished = false;
        setText("");
    }

    public void setFullText(CharSequence text) {
        fullText = text;
        reset();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!finished) {
            elapsed += delta * speed;
            // The count is elapsed time times the rate, truncated; for example 0.5 seconds at 30
            // per second shows 15 characters.
            visibleCount = (int)(elapsed * charsPerSecond);
            // Empty text has length 0, so the label finishes on its first act.
            if (visibleCount < fullText.length()) {
                setText(fullText.subSequence(0, visibleCount));
            } else {
                // All characters visible, finish
                finished = true;
                setText(fullText);
                if(sound!=null) sound.stop();
            }
        }
    }

    /**
     * Zero or negative values are ignored and the old rate stays.
     */
    public void setCharsPerSecond(int cps) {
        if (cps > 0) {
            this.charsPerSecond = cps;
        }
    }

    public void skipToEnd() {
        finished = true;
        setText(fullText);
        if(sound!=null) sound.stop();
    }

    public boolean isFinished() {
        return finished;
    }
}
