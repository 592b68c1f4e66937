// Stand-in for JIDE Charts (commercial, not on any registry): written from the project's callers.
package com.jidesoft.range;

/** A value with a numeric position on an axis. */
public interface Positionable {

	double position();
}
