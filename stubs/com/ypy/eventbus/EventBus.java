// Stand-in for the com.ypy EventBus repackaging: hands every call on to greenrobot EventBus 2.4.0,
// which delivers to public onEvent* methods (onEventMainThread on the main thread).
package com.ypy.eventbus;

public class EventBus {

	private static final EventBus defaultInstance = new EventBus();

	private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return defaultInstance;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	/** Also safe for a subscriber that never registered. */
	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void postSticky(Object event) {
		bus.postSticky(event);
	}
}
