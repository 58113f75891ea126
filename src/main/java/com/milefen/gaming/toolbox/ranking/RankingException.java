/*
 * Exception whose message is built from an ApiResponse in the form "status(code): message".
 */
package com.milefen.gaming.toolbox.ranking;

import com.milefen.gaming.toolbox.ApiResponse;

public class RankingException extends Exception {
    public RankingException(ApiResponse apiResponse) {
        super(String.format("%s(%s): %s", apiResponse.getStatus(), apiResponse.getCode(), apiResponse.getMessage()));
    }
}
