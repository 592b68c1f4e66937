/*
 * A single flag query, with no way here to cancel the task or reset it.
 */
package com.selnolin.x3.application.common;

/**
 * A task the user can cancel, checked by the long work done for it.
 */
public interface Cancelable {

	boolean isCancelled();
}
