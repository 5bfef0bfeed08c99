// Stand-in of Minecraft 1.20.1 (not the game): small utilities.
package net.minecraft;

import java.util.UUID;

public class Util {
    /** NIL_UUID */
    public static final UUID f_137441_ = new UUID(0L, 0L);

    /** getMillis: monotonic milliseconds. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
