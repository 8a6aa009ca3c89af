package com.brivatec.invobroker.utils;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Class to compare DN entries and prioritise 
 * the more specific over the less specific DN which in 
 * LDAP DN syntax translates as hierarchically.<br><br>
 * The assumption is that the subject DN is a child of later passed DN.
 * See the documentation for {@link Comparator}<br><br>
 */
public class DnComparator implements Comparator {

	private static final int LESS = -1;
	private static final int EQUAL = 0;
	private static final int MORE = 1;

	
	/**
	 * Compare two DN strings by the number of their comma separated components.
	 * @param dn1 String containing a DN. The subject DN of this comparison.
	 * @param dn2 String containing a DN. The instance DN of this comparison.
	 * @return int indicating outcome of comparison.
	 * {@link #MORE MORE}, indicating 
	 * first DN in the comparison is less specific.
	 * {@link #LESS LESS}, indicating 
	 * first DN in the comparison is more specific; equally specific DNs are ordered as Strings,
	 * {@link #EQUAL EQUAL} only where identical.
	 * @throws 
	 * java.lang.ClassCastException Where either parameter is null or not a String
	 */
	public int compare(Object dn1, Object dn2) throws ClassCastException {
                // Orders by the number of comma-separated parts alone. Example: "cn=a,ou=b,o=c"
                // (3) against "ou=b,o=c" (2) gives LESS, so the more specific DN sorts first.
                int result = EQUAL;
                if(null != dn1 && dn1 instanceof String) {
                    if(null != dn2 && dn2 instanceof String) {
                        // StringTokenizer skips empty tokens, so "a,,b" counts 2 parts.
                        StringTokenizer dn1Toks =  new StringTokenizer((String)dn1, ",");
                        int dn1CommaCount = dn1Toks.countTokens();
                        StringTokenizer dn2Toks =  new StringTokenizer((String)dn2, ",");
                        int dn2CommaCount = dn2Toks.countTokens();
                        if(dn1CommaCount == dn2CommaCount) {
                            // Equal counts fall back to String order, so only identical
                            // DNs compare EQUAL and distinct ones are kept apart in a TreeSet.
                            result = Integer.signum(((String)dn1).compareTo((String)dn2));
                        } else {
                            /**
                             * If dn1 contains fewer commas then the dn1 is
                             * less specific than dn2. 
                             */
                            if(dn1CommaCount < dn2CommaCount) result = MORE;
                            /**
                             * If dn1 contains more commas then the dn1 is
                             * more specific than dn2. 
                             */
                            else
                                result = LESS;
                        }
                    } else {
                        // Null or non-String input throws ClassCastException rather than
                        // NullPointerException.
                        throw new ClassCastException("The parameter must be a non-null " +
                                "String:" + dn2);
                    }
                } else {
                        throw new ClassCastException("The parameter must be a non-null " +
                                "String:" + dn1);
                }
		return result;
	}
}
