/*
 * Extends ArrayList with the total row count of the query behind it, so a paged screen can show
 * "page of total". The total stays -1 until setTotal is called, and -1 means "use size()".
 */
package com.selnolin.x3.server.common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of rows that also carries the total row count of the query that produced it. A paged
 * query sets the total, which can exceed size(); when no total was set, the list size is the total.
 */
public class TotalList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private int total = -1;

	public TotalList() {
		super();
	}

	public TotalList(Collection<? extends T> elements) {
		super(elements);
	}

	public int getTotal() {
		// For example, a page of 50 rows from a query of 1234 rows reports 1234 after
		// setTotal(1234), and 50 when no total was ever set.
		return total < 0 ? size() : total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
