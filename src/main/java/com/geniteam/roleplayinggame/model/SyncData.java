package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * What the player did since the last upload to the server (sw_syncRequest.aspx). The screens
 * fill it; GameState.syncData holds the current record and null means the session was closed.
 */
public class SyncData implements Serializable {
}
