// Stand-in for the HTTP client's String callback (com.b.a.c.d): the body as UTF-8 text. The type
// parameter only lets callers write d<String>; the methods come from StringCallback.
package com.b.a.c;

public abstract class d<T> extends StringCallback {
}
