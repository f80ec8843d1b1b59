package phone;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cynoria.bodyguard.BGTabsActivity;
import cynoria.bodyguard.BodyGuardActivity;
import cynoria.bodyguard.RescueCenterActivity;

/**
 * The start command (README): starts the app on the phone stand-in as a person would, prints each
 * screen's texts and the dialogs on top, and saves a picture of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Phone phone = Phone.boot();
		Activity splash = phone.launchApp();
		show(splash, "splash");
		phone.await(() -> phone.find(BGTabsActivity.class) != null, 10000);
		System.out.println("== tabs: " + phone.tabTitles());
		show(phone.find(BGTabsActivity.class), "tabs");
		show(phone.find(BodyGuardActivity.class), "bodyguard");
		phone.selectTab(1);
		show(phone.find(RescueCenterActivity.class), "rescue_center");
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.print(Phone.describe(activity));
		File file = new File("target/screens/" + name + ".png");
		Phone.snapshot(activity, file);
		System.out.println("   picture: " + file);
	}
}
