// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.net;

public class ExceptionHandle {

    /** An error answered by the server: its code and message. */
    public static class ServerException extends RuntimeException {
        private final int code;

        public ServerException(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
