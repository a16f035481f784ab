/*
 * xUtils progress callback plus an isExisted hook; File here is a type parameter.
 */
package com.zalrilio.testbank.personal.i;

import org.xutils.common.Callback;

public abstract class MyRequestCallBack<File> implements Callback.ProgressCallback<File> {
    public abstract void isExisted(String path);
}
