package cynoria.bodyguard;

/**
 * Holds the fixed id of the raw alarm ringtone, which must match the generated resource table.
 */
public final class LayoutResIdConstant {
	public final static int resId;
	static {
		resId = 2130968576;
	}
}
