/*
 * Mission call reply; the constructor is used by MissionClient to build local failure replies.
 */
package com.milefen.gaming.toolbox.mission;

import com.milefen.gaming.toolbox.ApiResponse;

public class MissionResponse extends ApiResponse {

    public MissionResponse(int code, String status, String message) {
        super(code, status, message);
    }
}
