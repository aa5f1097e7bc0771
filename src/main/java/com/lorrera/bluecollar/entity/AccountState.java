/*
 * Name and enabled flag exposed read-only; no code here assigns either field.
 */
package com.lorrera.bluecollar.entity;

public class AccountState {

    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
