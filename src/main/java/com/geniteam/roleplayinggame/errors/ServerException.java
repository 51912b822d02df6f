package com.geniteam.roleplayinggame.errors;

/**
 * A request to the game server failed: no connection, a bad HTTP status, an {@code <Exception>}
 * reply or a reply that could not be read. The message is the one to show the player.
 */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
