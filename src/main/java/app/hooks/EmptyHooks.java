/*
 * Provides reset and configure methods whose bodies do nothing, so calling them has no effect.
 */
package app.hooks;

public class EmptyHooks {

    public void reset() {
    }

    public void configure(int a, int b, int c, int d) {
    }
}
