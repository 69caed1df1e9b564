// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.net;

public class ErrorMsgBean {
    private int errorCode;
    private String errorMsg;
    private boolean serviceError;
    private boolean special;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setServiceError(boolean serviceError) {
        this.serviceError = serviceError;
    }

    /** A special error is not toasted. */
    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
