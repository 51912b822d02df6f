package com.zenlenix.soccer.storage;

import android.content.Context;

import com.geniteam.roleplayinggame.model.SyncData;

import java.io.ObjectOutputStream;

/**
 * Keeps the sync record that is not uploaded yet on the device, so that it outlives a restart
 * of the game (the screens save it before they relaunch StartGame).
 */
public class SaveManager {
    /** The private file holding the record. */
    private static final String SYNC_FILE = "sync_data.ser";

    /** Writes the record; null removes the stored one. Returns whether the file was written. */
    public static boolean save(Context context, SyncData data) {
        if (data == null) {
            return context.deleteFile(SYNC_FILE);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(SYNC_FILE, Context.MODE_PRIVATE))) {
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            context.deleteFile(SYNC_FILE);
            return false;
        }
    }
}
