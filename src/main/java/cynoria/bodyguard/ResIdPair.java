package cynoria.bodyguard;

/**
 * The two row colours of the Rescue Center list: a locked row and a normal row.
 */
public final class ResIdPair {
	public final static int firstResId;
	public final static int secondResId;
	static {
		firstResId = R.color.locked_row;
		secondResId = R.color.normal_row;
	}
}
