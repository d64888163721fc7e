/*
 * Static global state: a bit mask that callers replace or OR flags into, and a current id for
 * which -1 means none.
 */
package app.assets;

public class BitFlags {
    public static int flagMask = 0;
    public static int currentId = -1;

    public static boolean hasFlag(int flag) {
        // A multi-bit flag counts as present if any one of its bits is set.
        return (flag & flagMask) != 0;
    }

    public static boolean isCurrent(int id) {
        return currentId == id;
    }

    public static void setMask(int mask) {
        flagMask = mask;
    }

    public static int addFlag(int flag) {
        flagMask = flagMask | flag;
        return flagMask;
    }

    public static void setCurrent(int id) {
        currentId = id;
    }

    public static int getMask() {
        return flagMask;
    }

    public static void clearCurrent() {
        currentId = -1;
    }
}
