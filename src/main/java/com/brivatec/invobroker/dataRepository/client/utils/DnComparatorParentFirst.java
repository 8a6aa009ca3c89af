package com.brivatec.invobroker.dataRepository.client.utils;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * DnComparatorParentFirst compares two distinguished names in String format and returns a value indicating how they
 * compare to each other.
 */
public class DnComparatorParentFirst implements Comparator {

	private final static int LESS = -1;
	private final static int EQUAL = 0;
	private final static int MORE = 1;

	/**
	 * Constructor
	 */
	public DnComparatorParentFirst() {
	}

	/**
	 * Orders distinguished names by their number of components, placing names with fewer components first. Names with the
	 * same number of components are compared as strings.
	 * 
	 * @param dn1 Object The first object to be compared.
	 * @param dn2 Object The second object to be compared.
	 * @return int A negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater
	 *         than the second.
	 * @throws ClassCastException if either argument is null or not a String.
	 */
	public int compare(Object dn1, Object dn2) throws ClassCastException {

		int result = EQUAL;
		int dn1CommaCount = 0;
		int dn2CommaCount = 0;

		if (null != dn1) {

			if (dn1 instanceof String) {

				if (null != dn2) {

					if (dn2 instanceof String) {

						String dn1Str = (String) dn1;
						String dn2Str = (String) dn2;

						// Components are counted by splitting on ','. Empty tokens are skipped,
						// and escaped commas still split.
						StringTokenizer dn1Toks = new StringTokenizer(dn1Str, ",");
						dn1CommaCount = dn1Toks.countTokens();

						StringTokenizer dn2Toks = new StringTokenizer(dn2Str, ",");
						dn2CommaCount = dn2Toks.countTokens();

						if (dn1CommaCount == dn2CommaCount) {
							// Equal depth falls back to String.compareTo, which is case-sensitive
							// and orders by character code, so "cn=B,o=c" sorts before "cn=a,o=c".
							// The result is 0 only for identical strings.
							result = dn1Str.compareTo(dn2Str);
						} else {
							// Shallower names sort first: "ou=b,o=c" (2 components) comes before
							// "cn=a,ou=b,o=c" (3), so parents precede their children.
							if (dn1CommaCount < dn2CommaCount) {
								result = LESS;
							} else {
								result = MORE;
							}
						}

					} else {

						throw new ClassCastException("The parameter must be a non-null String:" + dn2);
					}

				} else {

					throw new ClassCastException("The parameter must be a non-null String:" + dn2);
				}

			} else {

				throw new ClassCastException("The parameter must be a non-null String:" + dn1);
			}

		} else {

			throw new ClassCastException("The parameter must be a non-null String:" + dn1);
		}

		return result;
	}

}
