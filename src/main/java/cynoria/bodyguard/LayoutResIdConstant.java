package cynoria.bodyguard;

/**
 * Holds one fixed layout resource id that must match the generated resource table.
 */
public final class LayoutResIdConstant {
	public final static int resId;
	static {
		resId = 2130968576;
	}
}
