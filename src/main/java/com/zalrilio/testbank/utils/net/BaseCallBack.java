/*
 * Request callback base: subclasses must implement success(Object, int) and failed(int), and the
 * other hooks default to no-ops.
 */
package com.zalrilio.testbank.utils.net;

public abstract class BaseCallBack {
    public void success() {

    }

    public void success(Object... response) {

    }

    public void progress(long cur, long totarl, Object object) {

    }

    public abstract void success(Object o, int type);

    public abstract void failed(int type);

}
