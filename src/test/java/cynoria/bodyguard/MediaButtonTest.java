/*
 * Sends a media play/pause key as an ordered broadcast and checks that the manifest-registered
 * BTBroadcastReceiver shows a toast on the key press only.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cynoria.bodyguard.bluetooth.BTBroadcastReceiver;

public class MediaButtonTest extends OnPhone {

	private void press(int action) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		app.sendOrderedBroadcast(button, null);
		phone.settle();
	}

	@Test
	public void aMediaButtonPressShowsTheToastAndItsReleaseNothing() {
		// The receiver has to be declared for ACTION_MEDIA_BUTTON, or the broadcast would not
		// reach it.
		assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0).stream()
				.anyMatch(r -> r.activityInfo.name.equals(BTBroadcastReceiver.class.getName())));
		press(KeyEvent.ACTION_DOWN);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("BUTTON PRESSED!", ShadowToast.getTextOfLatestToast());
		press(KeyEvent.ACTION_UP);
		// The release adds no toast, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
