/*
 * Callback interface whose implementers receive the ModuleSummary that has just reloaded its
 * figures.
 */
package com.selnolin.gui.dashboard;

/**
 * Told when a module summary has reloaded its figures.
 */
public interface ModuleSummaryListener {

	void summaryReloaded(ModuleSummary summary);
}
