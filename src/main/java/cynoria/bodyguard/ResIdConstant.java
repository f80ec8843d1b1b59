package cynoria.bodyguard;

/**
 * Holds one fixed resource id that must match the generated resource table.
 */
public final class ResIdConstant {
	public final static int resId;
	static {
		resId = 2131230720;
	}
}
