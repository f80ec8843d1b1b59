/*
 * Static helpers for the user interface: the linkified SMS text for a contact, a short vibration,
 * a list refresh after a contact changes, accent stripping, a help dialog and a screen wake lock.
 * The only shared state is the public static wakeLock, which acquireWakeLock replaces on each
 * call.
 */
package cynoria.bodyguard.util;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.regex.Pattern;

import cynoria.bodyguard.BodyGuardActivity;
import cynoria.bodyguard.RescueCenterActivity;
import cynoria.bodyguard.VibrationPatterns;
import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.contacts.ContactPickAdapter;

public final class UiUtils {
	/**
	 * Holds the lock from the latest acquireWakeLock call, or null before the first one; it is
	 * public, so other classes can release it.
	 */
	public static PowerManager.WakeLock wakeLock;

	public static SpannableString buildMessage(Context context, Contact contact) {
		// The marked notice is added only while parts of the message are missing.
		String incompleteNotice = contact.getSmsManager().isComplete() ?
				"" : 
					"[[" +
					context.getText(R.string.messageMark).toString() +
					"]]" +
					"\n\n";
		// Builds formatted SMS message:
		String fullMessage = incompleteNotice + contact.getSmsDetail();
        SpannableString message = new SpannableString(fullMessage);
		// Only runs of exactly three digits with a space on each side are linked to tel:, so a
		// number at the very start or end of the text, or next to punctuation, stays plain.
		Linkify.addLinks(message, Pattern.compile(" [0-9][0-9][0-9] "), "tel:");
		return message;
	}
	
	public static String replacePipes(String string) {
		// Each pipe becomes two spaces, so the result grows by one character per pipe.
		return string.replace("|", "  ");
	}

	public static void vibrateShort(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of -1 plays the pattern once without looping.
		vibrator.vibrate(VibrationPatterns.shortPattern, -1);
	}
	
	/**
	 * Refreshes the list and then updates whichever activity shows the contact. BodyGuardActivity
	 * is updated when the adapter's class name is exactly ContactPickAdapter's, so a subclass goes
	 * to RescueCenterActivity. A NullPointerException from either update is swallowed.
	 */
	public static void notifyAdapter(ArrayAdapter adapter, final Contact contact) {
		adapter.notifyDataSetChanged();
		try {
			String string = adapter.getClass().getName();
			String pickAdapterName = ContactPickAdapter.class.getName();
			// If the content in the main activity has to be updated:
			if (string.equals(pickAdapterName))
				BodyGuardActivity.updateContact(contact);
			else
				RescueCenterActivity.refreshItem(contact);
		} catch (NullPointerException e) {
			// The activity is not available
		}
	}
	
	/**
	 * Replaces each character of the first string with the character at the same index of the
	 * second, e.g. index 16 of the first string becomes 'A'. Both strings must keep equal length
	 * and matching order, since the loop bound is the second string's length. Characters not
	 * listed pass through unchanged.
	 */
	public static String stripAccents(String inputString) {
		String mostCommonAccentedCharacters = 
				"\u00e1\u00e0\u00aa\u00e2\u00e3\u00ea\u00eb\u00e9\u00ec\u00ed\u00f3\u00ba\u00f4\u00f5\u00fa\u00fb" +
				"\u00c1\u00c0\u00c2\u00c3\u00c8\u00ca\u00cb\u00c9\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00da\u00d9\u00db" +
				"\u0178\u00ff\u00e7";
		String mostCommonUnnaccentedCharacters = 
				"aaaaaeeeiioooouu" +
				"AAAAEEEEIIIIOOOOUUU" +
				"Yyc";
		String outputString = inputString;
		for (int i = 0 ; i < mostCommonUnnaccentedCharacters.length() ; i++) {
			outputString = outputString.replace(
					mostCommonAccentedCharacters.charAt(i), 
					mostCommonUnnaccentedCharacters.charAt(i));
		}
		return outputString;
	}
	
	public static void showMessageDialog(Context context) {
        String message = context.getText(R.string.helpMessage).toString();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Html.fromHtml(message));
		// The back key cannot dismiss the dialog, so the close button is the way out.
		builder.setCancelable(false);
		builder.setNegativeButton(context.getText(R.string.closeButton),
				new CancelClickListener());
		AlertDialog helpDialog = builder.create();
		helpDialog.show();

		// The message view exists only after show(), and links in the help text respond to taps
		// only once this movement method is set.
		TextView messageText = (TextView) helpDialog.findViewById(android.R.id.message);
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public static void acquireWakeLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The lock is stored in a static field; an earlier lock still held is released before a
		// second call replaces it.
		if (UiUtils.wakeLock != null && UiUtils.wakeLock.isHeld())
			UiUtils.wakeLock.release();
		// SCREEN_DIM_WAKE_LOCK keeps the screen on but lets it dim, and ACQUIRE_CAUSES_WAKEUP
		// turns the screen on at the moment of acquiring.
		UiUtils.wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, 
				"BodyGuardUtilsWL");
		// acquire() without a timeout keeps the lock until release is called on wakeLock.
		UiUtils.wakeLock.acquire();
	}
}
