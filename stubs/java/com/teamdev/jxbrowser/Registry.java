// Stand-in for the JxBrowser Chromium engine (commercial, not on any registry): written from the
// project's callers. Holds the callbacks set on an object and the observers of its events.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.event.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

	private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
	private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();

	public <C> void set(Class<C> type, C callback) {
		if (callback == null)
			callbacks.remove(type);
		else
			callbacks.put(type, callback);
	}

	/** The callback set for the type, or null. */
	public <C> C get(Class<C> type) {
		return type.cast(callbacks.get(type));
	}

	/**
	 * Returns nothing here, where JxBrowser's on returns a Subscription for removing the observer
	 * later.
	 */
	public <E> void on(Class<E> type, Observer<E> observer) {
		observers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(observer);
	}

	@SuppressWarnings("unchecked")
	public <E> void fire(E event) {
		for (Observer<?> observer : observers.getOrDefault(event.getClass(), List.of()))
			((Observer<E>) observer).on(event);
	}
}
