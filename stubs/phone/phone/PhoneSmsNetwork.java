package phone;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Part of the phone stand-in: the SMS network. Every text the app sends is kept in order and
 * reported as sent and delivered by the phone.
 */
@Implements(SmsManager.class)
public class PhoneSmsNetwork extends ShadowSmsManager {

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		Phone.sent(destinationAddress, text, sentIntent, deliveryIntent);
	}
}
