/* Stand-in for OkGo's Progress (com.lzy.okgo.model.Progress): the state of one download as
 * OkServer's download task reports it to its listeners. */
package com.lzy.okgo.model;

public class Progress {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** fraction done, 0..1 (0 while the total size is unknown) */
    public float fraction;
    /** in bytes, -1 while unknown */
    public long totalSize = -1;
    /** bytes in the file so far */
    public long currentSize;
    /** one of the statuses above */
    public int status;
    /** exception of the last error */
    public Throwable exception;
}
