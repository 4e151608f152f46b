package com.dalleria.mvaccine.crypto;

public final class ParseState {

    public int index = 0;
    public int length = 0;
    public int offset = 0;
    public int mode = 0;
    public int flags = 0;
    public int consumed = 0;
    public boolean booleanValue = false;
    public byte[] data = null;
    public boolean done = false;

    public ParseState() {
    }
}
