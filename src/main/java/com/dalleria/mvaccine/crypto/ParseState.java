/*
 * Mutable holder of parse position and results, every field public and starting at zero, false or
 * null.
 */
package com.dalleria.mvaccine.crypto;

public final class ParseState {

    public int index = 0;
    public int length = 0;
    public int intValue = 0;
    public int tagNumber = 0;
    public int unusedBits = 0;
    public int consumed = 0;
    public boolean booleanValue = false;
    public byte[] data = null;
    public boolean done = false;

    public ParseState() {
    }
}
