package cynoria.bodyguard;

/**
 * Two fixed resource ids; the values must match the generated resource table or lookups fail.
 */
public final class ResIdPair {
	public final static int firstResId;
	public final static int secondResId;
	static {
		firstResId = 2131034113;
		secondResId = 2131034112;
	}
}
