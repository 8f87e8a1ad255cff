/*
 * Rounds a capacity up to a power of two; 10 gives 16.
 */
package internal.util;

public final class PowerOfTwo {

    public static int nextPowerOfTwo(int capacity) {
        return 1 << (32 - Integer.numberOfLeadingZeros(capacity - 1));
    }
}
