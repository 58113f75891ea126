/*
 * Exception carrying a MissionResponse's status, code and message, formatted as status(code):
 * message.
 */
package com.milefen.gaming.toolbox.mission;

public class MissionException extends Exception {
    public MissionException(MissionResponse response) {
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMessage()));
    }
}
