/*
 * Concatenates the given strings with an empty separator and hashes the result.
 */
package com.cyvirix.substruct.util;

public class Hashing {
	public static int hash(String ... strings) {
		return DataUtils.computeHash(Joiner.forSeparator("").join(strings));
	}
}
