/* Stand-in for OkGo's Progress (com.lzy.okgo.model.Progress, obfuscated com.lzy.okgo.i.c): the
 * state of one download as OkServer's download task reports it to its listeners. */
package com.lzy.okgo.i;

public class c {

    /** fraction done, 0..1 (0 while the total size is unknown) */
    public float f;
    /** totalSize in bytes, -1 while unknown */
    public long g = -1;
    /** currentSize: bytes in the file so far */
    public long h;
    /** status: 0 none, 1 waiting, 2 loading, 3 paused, 4 error, 5 finished */
    public int j;
    /** exception of the last error */
    public Throwable q;
}
