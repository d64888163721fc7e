package app.graphics;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The game's sprite-batch shader programs. They are compiled when the class is first used, which
 * is the first draw that needs one, so always on the GL thread.
 */
public final class Shaders {

	/** SpriteBatch's own vertex stage; every program here shares it. */
	private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
			+ "  v_color.a = v_color.a * (255.0/254.0);\n"
			+ "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
			+ "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
			+ "}\n";

	/**
	 * GL ES fragment shaders need a default float precision, and desktop GL skips the line. The
	 * varyings must match VERTEX's names and types, and u_texture is the sampler SpriteBatch
	 * binds.
	 */
	private static final String FRAGMENT_HEAD = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n";

	/** Locked, disabled and greyed-out images: luminance only, alpha kept. */
	public static final ShaderProgram grayShader = compile(FRAGMENT_HEAD
			+ "void main() {\n"
			+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
			+ "  gl_FragColor = vec4(g, g, g, c.a);\n"
			+ "}\n");

	/**
	 * Dark overlay with a lit circle. u_light holds the centre as fractions of the drawn sprite
	 * (y = 0 at the top, as in the sprite's texture coordinates) and the radius as z.
	 */
	public static final ShaderProgram lightShader = compile(FRAGMENT_HEAD
			+ "uniform vec3 u_light;\n"
			+ "void main() {\n"
			+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
			+ "  float d = distance(v_texCoords, u_light.xy);\n"
			+ "  gl_FragColor = vec4(c.rgb, c.a * smoothstep(u_light.z * 0.85, u_light.z, d));\n"
			+ "}\n");

	/**
	 * Hit flash: the vertex colour's alpha is how far the image is pulled toward the vertex
	 * colour, so alpha 0 leaves the image as it is. The texture keeps its own alpha.
	 */
	public static final ShaderProgram flashShader = compile(FRAGMENT_HEAD
			+ "void main() {\n"
			+ "  vec4 t = texture2D(u_texture, v_texCoords);\n"
			+ "  gl_FragColor = vec4(mix(t.rgb, v_color.rgb, v_color.a), t.a);\n"
			+ "}\n");

	/** Status tint: the image in grey, tinted by the vertex colour. */
	public static final ShaderProgram statusShader = compile(FRAGMENT_HEAD
			+ "void main() {\n"
			+ "  vec4 t = texture2D(u_texture, v_texCoords);\n"
			+ "  float g = dot(t.rgb, vec3(0.299, 0.587, 0.114));\n"
			+ "  gl_FragColor = vec4(vec3(g) * v_color.rgb, t.a * v_color.a);\n"
			+ "}\n");

	private Shaders() {
	}

	/**
	 * This throws with the GL log instead of returning a program that draws nothing. Since the
	 * fields are static initialisers, a failure shows up as an ExceptionInInitializerError on the
	 * first use of Shaders.
	 */
	private static ShaderProgram compile(String fragment) {
		// Needs a current GL context, which is why compiling waits for the first use on the GL
		// thread.
		ShaderProgram program = new ShaderProgram(VERTEX, fragment);
		if (!program.isCompiled()) {
			throw new IllegalStateException(program.getLog());
		}
		return program;
	}
}
