package com.talrizo.core.module;

import android.content.Context;

import shared.core.base.manager.program.DataManager;

/**
 * The data kept on this device for the signed-in user; logout clears it, so the next user does not
 * see the last one's training.
 */
public class UserDataModule {

    /** Drops the user's video stats (the recently trained videos), in memory and on file. */
    public static void clear(Context context) {
        DataManager.getInstance().clearVideoStats(context);
    }
}
