package com.qualanex.yibeike.net;

/**
 * Retrofit service built by RequestClient (Gson, then String converter). No caller names an endpoint yet.
 */
public interface Api {
}
