package com.elverix.falcon2.base;

/**
 * An engine command; IFalcon.sendCmd turns it on by its name.
 */
public class Cmd {
    private final String name;

    public Cmd(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
