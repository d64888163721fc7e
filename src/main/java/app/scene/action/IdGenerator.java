/*
 * Returns sequential ids starting at 1, and each action class takes one for its static id field.
 */
package app.scene.action;

public class IdGenerator {

    private static int nextId = 1;

    public static int generate() {
        return nextId++;
    }
}
