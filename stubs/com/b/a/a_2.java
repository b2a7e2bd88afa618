// Stand-in for the obfuscated HTTP client facade (com.b.a): builds GET and POST requests and
// cancels pending ones by tag. The requests do real HTTP (see com.b.a.j.a.d).
package com.b.a;

import com.b.a.j.GetRequest;
import com.b.a.j.b_2;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** The client. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** A GET request to url. */
    public static <T> GetRequest<T> a(String url) {
        return new GetRequest<>(url);
    }

    /** A POST request to url. */
    public static <T> b_2<T> b(String url) {
        return new b_2<>(url);
    }

    /** Drops the pending requests tagged with tag: none of their callbacks runs any more. */
    public void a(Object tag) {
        com.b.a.j.a.d.cancel(tag);
    }
}
