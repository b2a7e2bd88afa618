// Part of the HTTP client stand-in (com.b.a): a GET request; its params go in the query string.
package com.b.a.j;

public class GetRequest<T> extends com.b.a.j.a.d<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url, "GET");
    }
}
