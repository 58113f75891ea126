/*
 * Checked exception for SDK failures that carries one of the ErrorMessages codes. It can be built
 * from a server reply, another exception, a code or plain text.
 */
package com.milefen.gaming.toolbox;

public class GalnovioException extends Exception {
    /**
     * Starts as unknownError. Only the Integer constructor, or wrapping another GalnovioException,
     * changes it.
     */
    private Integer errorCode = ErrorMessages.unknownError;

    /**
     * The message reads status(code): msg, for example "fail(500): bad". The reply's code is not
     * copied into errorCode.
     */
    public GalnovioException(ApiResponse response) {
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMessage()));
    }

    public GalnovioException(Exception e) {
        super(e);
        if (e instanceof GalnovioException) {
            this.setErrorCode(((GalnovioException) e).getErrorCode());
        }
    }

    public GalnovioException(Integer errorCode) {
        super(ErrorMessages.getInstance().getErrorMessage(errorCode));
        this.setErrorCode(errorCode);
    }

    public GalnovioException(String errorMessage) {
        super(errorMessage);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * A null value is ignored, so errorCode is never null.
     */
    public void setErrorCode(Integer value) {
        if (value != null) {
            errorCode = value;
        }
    }
}
