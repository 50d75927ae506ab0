package com.obrilor.sdk.api;

/**
 * Stand-in for the Fun SDK's logged-in account (com.obrilor.sdk.api), which no registry serves.
 */
public class GameAccount {

    private final String funUserName;

    GameAccount(String funUserName) {
        this.funUserName = funUserName;
    }

    public String getFunUserName() {
        return funUserName;
    }
}
