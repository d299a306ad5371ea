/*
 * Stand-in for com.ypy.eventbus (a repackaged EventBus that no registry serves): hands every call on to
 * de.greenrobot's EventBus 2.4.0, whose onEvent* subscriber convention the app's code uses.
 */
package com.ypy.eventbus;

public class EventBus {

    /**
     * Wraps de.greenrobot's default bus, so it shares subscribers and events with code using that
     * bus, unlike the real com.ypy.eventbus default, which is separate.
     */
    private static final EventBus sDefault = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus mBus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        mBus = bus;
    }

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
