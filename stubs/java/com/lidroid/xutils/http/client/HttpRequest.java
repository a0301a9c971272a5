/*
 * Stand-in for xUtils 2's HttpRequest (the library is served by no registry here): only the
 * method names that HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
