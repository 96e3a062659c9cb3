/*
 * Stand-in for the Facebook Android SDK's HttpMethod (not the real SDK): the stand-in
 * GraphRequest only answers reads.
 */
package com.facebook;

/**
 * HTTP method of a Graph request.
 */
public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
