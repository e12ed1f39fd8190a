/*
 * Completion callback; UploadFileTask reports through the four-argument overload, passing its
 * finished UploadBean as the json payload.
 */
package com.jalridor.pos.upload;

public interface DoneListener {
    public void jobDone(int what, String method, String className);

    public void jobDone(int what, String method, String className,
                        Object json);

    public void jobDone(Object responseObject);

    public void jobDone();
}
