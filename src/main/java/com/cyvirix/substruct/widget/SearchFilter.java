/*
 * Single-method contract that takes a query string to filter by.
 */
package com.cyvirix.substruct.widget;

public interface SearchFilter {
	public void applyFilter(String query);
}
