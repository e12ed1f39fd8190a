// Stand-in for the ResponseInfo class of xUtils 2: the result of a finished request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;
    /** The length the server gave for the body, -1 where it gave none. */
    public final long contentLength;

    public ResponseInfo(T result, long contentLength) {
        this.result = result;
        this.contentLength = contentLength;
    }
}
