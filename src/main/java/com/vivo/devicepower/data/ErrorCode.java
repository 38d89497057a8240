/*
 * Enumerates result codes, each pairing a number with a display name. toString prefixes that name
 * with "ErrorCode:".
 */
package com.vivo.devicepower.data;

public enum ErrorCode {
    SUCCESS(0, "SUCCESS"),
    NO_OP(1, "NO_OP"),
    DATA_ERROR(2, "DATA_ERROR"),
    /**
     * UNKOWN is the only negative code, -1.
     */
    UNKOWN(-1, "UNKOWN");
    
    private int errorCode;
    private String name;

    private ErrorCode(int errorCode, String name) {
        this.errorCode = errorCode;
        this.name = name;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "ErrorCode:" + this.name;
    }
}
