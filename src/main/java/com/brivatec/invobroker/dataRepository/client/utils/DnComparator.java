package com.brivatec.invobroker.dataRepository.client.utils;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * DnComparator compares two distinguished names in String format and returns a value indicating how they compare to each
 * other.
 */
public class DnComparator implements Comparator {

	private final static int LESS = -1;
	private final static int EQUAL = 0;
	private final static int MORE = 1;

	/**
	 * Constructor
	 */
	public DnComparator() {
	}

	/**
	 * Orders distinguished names by their number of components, placing names with more components first. Names with the
	 * same number of components are ordered by String comparison.
	 * 
	 * @param dn1 Object The first object to be compared.
	 * @param dn2 Object The second object to be compared.
	 * @return int -1 if the first name sorts first, 0 if the names are equal, otherwise 1.
	 * @throws ClassCastException if either argument is null or not a String.
	 */
	public int compare(Object dn1, Object dn2) throws ClassCastException {

		int result = EQUAL;

		if (null != dn1) {

			if (dn1 instanceof String) {

				if (null != dn2) {

					if (dn2 instanceof String) {

						// Components are counted by splitting on ','. Empty tokens are skipped, so
						// "a,,b" counts 2; an escaped "\," still splits, and "" counts 0.
						StringTokenizer dn1Toks = new StringTokenizer((String) dn1, ",");
						int dn1CommaCount = dn1Toks.countTokens();

						StringTokenizer dn2Toks = new StringTokenizer((String) dn2, ",");
						int dn2CommaCount = dn2Toks.countTokens();

						// Equal depth falls back to String order, so only identical names
						// compare as 0.
						if (dn1CommaCount == dn2CommaCount) {
							result = Integer.signum(((String) dn1).compareTo((String) dn2));
						} else {
							// Deeper names sort first: "cn=a,ou=b,o=c" (3 components) comes before
							// "ou=b,o=c" (2).
							if (dn1CommaCount < dn2CommaCount) {
								result = MORE;
							} else {
								result = LESS;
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
