/*
 * A single process-wide subject sends each posted event to current subscribers. PublishSubject
 * keeps no history, so a subscriber sees only events posted after it subscribed.
 */
package com.zalrilio.testbank.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于 RxJava 的事件总线：post 发出的事件交给订阅了该类型的观察者
 */
public class RxBus {

    /**
     * volatile together with the double check lets getDefault skip the lock once the instance
     * exists.
     */
    private static volatile RxBus defaultInstance;

    /**
     * SerializedSubject serializes onNext calls that come from several threads.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** 只收 eventType 类型的事件 */
    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
