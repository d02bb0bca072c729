/*
 * Stand-in for the renderer: the OpenGL ES 2.0 that libGDX's headless backend leaves unset (Gdx.gl
 * is null there, so Texture and SpriteBatch can't be made). Nothing is drawn: every call that
 * answers an int answers 1, and the shader status queries write 1 (compiled, linked), which lets
 * Texture, SpriteBatch, Stage and draw() run.
 */
package ata.crayfish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public final class HeadlessGL {

    private HeadlessGL() {
    }

    /**
     * Sets the stand-in as Gdx.gl and Gdx.gl20. Called on the application's thread, before the game
     * makes its first texture.
     */
    public static void install() {
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        return 1;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == String.class) {
                        return "";
                    }
                    return null;
                });
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.graphics.setGL20(gl);
    }
}
