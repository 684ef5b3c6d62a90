package com.ab.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Map排序.
 */
public class SortUtil {

	/** 按key升序排列的新Map. */
	public static Map<String, String> sortByKeyASC(Map<String, String> map) {
		return new TreeMap<String, String>(map);
	}
}
