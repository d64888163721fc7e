package testsupport;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * A GL20 that draws nothing, for tests that build the game's textures, fonts, batches and
 * dialogs without a display: every object id is 1, shaders compile and programs link (status
 * queries answer 1), active attributes and uniforms have a name, other queries answer 0.
 */
public final class MockGL {

    private MockGL() {
    }

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    // The status is written to slot 0 of the params buffer, so compile and link
                    // checks read success.
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        ((IntBuffer) args[2]).put(0, 1);
                        return null;
                    }
                    // Every active attribute and uniform gets this name, so lookups by name never
                    // find an empty one.
                    if (name.startsWith("glGetActive")) return "a_position";
                    if (name.equals("glGetString")) return "2.0";
                    if (name.endsWith("InfoLog")) return "";
                    Class<?> type = method.getReturnType();
                    // Generated and created ids are 1 so they are nonzero; every other int query
                    // answers 0.
                    if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    // Void calls and object returns get null.
                    return null;
                });
    }
}
