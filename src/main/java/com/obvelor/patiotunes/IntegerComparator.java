/*
 * Orders Integer values numerically. Any pair where either side is not an Integer compares as -1.
 */
package com.obvelor.patiotunes;

import java.util.Comparator;

public class IntegerComparator implements Comparator {

	public IntegerComparator() {
		super();
	}

	public int compare(Object obj, Object obj2) {
		if (obj instanceof Integer && obj2 instanceof Integer) {
			return ((Integer) obj).compareTo((Integer) obj2);
		}
		return -1;
	}	
}
