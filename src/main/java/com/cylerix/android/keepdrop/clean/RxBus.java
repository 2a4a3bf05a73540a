/*
 * Process-wide event bus built on a serialized PublishProcessor. send pushes an object to current
 * subscribers, and toObservable filters the stream by class. Sticky events keep the latest object
 * for each exact class in a map, so a later reader can fetch it with getStickEvent.
 */
package com.cylerix.android.keepdrop.clean;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    private RxBus(){
        //No instance
    }

    private final Map<Class<?>, Object> mStickEventMap = new ConcurrentHashMap<>();
    /**
     * toSerialized lets onNext be called from several threads without breaking the Reactive
     * Streams rules on ordering.
     */
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static class RxBusHolder {
        static final RxBus INSTANCE = new RxBus();
    }

    public static RxBus getInstance() {
        return RxBusHolder.INSTANCE;
    }

    public void send(Object object) {
        synchronized (RxBus.class) {
            // Events sent while nobody is subscribed are dropped, because a PublishProcessor does
            // not replay them.
            if (hasSubscribers()) {
                bus.onNext(object);
            }
        }
    }

    public <T> Flowable<T> toObservable(Class<T> tClass) {
        return bus.ofType(tClass);
    }

    public boolean hasSubscribers() {
        return bus.hasSubscribers();
    }


    public void sendSticky(Object object) {
        synchronized (mStickEventMap) {
            // Keyed by the runtime class. A subclass instance is stored under its own class and is
            // not found by a lookup with the parent type.
            mStickEventMap.put(object.getClass(), object);
        }
        send(object);
    }

    public <T> T getStickEvent(Class<T> eventType) {
        synchronized (mStickEventMap) {
            // Class.cast returns null when nothing is stored for the type.
            return eventType.cast(mStickEventMap.get(eventType));
        }
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        synchronized (mStickEventMap) {
            return eventType.cast(mStickEventMap.remove(eventType));
        }
    }

    public void removeAllStickyEvents() {
        synchronized (mStickEventMap) {
            mStickEventMap.clear();
        }
    }
}
