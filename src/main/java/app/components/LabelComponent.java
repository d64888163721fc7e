/*
 * Label settings for text drawing: text, offset, scale, font, tint and outline width.
 */
package app.components;

import app.ecs.Poolable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class LabelComponent implements Poolable {
     public String text;
     public float offsetX;
     public float offsetY;
     public float scale = 1f;
     public BitmapFont font;
     /**
      * Tint is a separate Color copied from WHITE, so reset can set it in place without touching
      * the shared constant.
      */
     public Color tint = new Color(Color.WHITE);
     public float outlineWidth = 3f;
    @Override
    public void reset() {
    	text = null;
    	offsetX = 0;
    	scale = 1f;
    	offsetY = 0;
    	font = null;
    	outlineWidth = 3f;
    	tint.set(Color.WHITE);
    }
}
