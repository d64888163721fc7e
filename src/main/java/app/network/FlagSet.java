/*
 * Process-wide bit set held in one static int. addFlags ORs bits in and returns the result,
 * removeFlags clears the given bits, and setFlags overwrites all of them.
 */
package app.network;

public class FlagSet {

    private static int flags;

    public static int addFlags(int flag) {
        flags |= flag;
        return flags;
    }

    public static void removeFlags(int flag) {
        flags &= ~flag;
    }

    /**
     * True when any bit of the argument is set. With flags 5, hasFlag(4) and hasFlag(6) are true
     * and hasFlag(2) is false.
     */
    public static boolean hasFlag(int state) {
        return (state & flags) != 0;
    }

    public static void setFlags(int flag) {
        flags = flag;
    }

    public static int getFlags() {
        return flags;
    }

}
