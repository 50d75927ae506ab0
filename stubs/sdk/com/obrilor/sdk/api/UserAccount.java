package com.obrilor.sdk.api;

/**
 * Stand-in for the Fun SDK's stored account (com.obrilor.sdk.api), which no registry serves.
 * Type 1 is a user account.
 */
public class UserAccount {

    private final int type;
    final String name;

    UserAccount(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
