// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.net;

public interface ErrorMsgConverter {
    ErrorMsgBean converterError(int error, String msg, boolean isServer);
}
