package cynoria.bodyguard;

/**
 * Holds the id of the tab screen's options menu.
 */
public final class ResIdConstant {
	public final static int resId;
	static {
		resId = R.menu.menu_tabs;
	}
}
