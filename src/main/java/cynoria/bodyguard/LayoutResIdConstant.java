package cynoria.bodyguard;

/**
 * Holds the id of the raw alarm ringtone.
 */
public final class LayoutResIdConstant {
	public final static int resId;
	static {
		resId = R.raw.ringtone;
	}
}
