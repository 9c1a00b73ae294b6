/*
 * Declares two fixed int constants, with ID_TWO one greater than ID_ONE.
 */
package app.res;

public final class ResourceIds {
    public static final int ID_ONE = 0x7f0b0032;
    public static final int ID_TWO = 0x7f0b0033;
}
