package com.qualanex.yibeike.net;

/**
 * Retrofit service built by RequestClient with the String converter only. No caller names an endpoint yet.
 */
public interface CustomApi {
}
