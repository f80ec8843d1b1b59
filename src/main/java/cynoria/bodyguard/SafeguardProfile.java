/*
 * Holds one safeguard setup: a mode code, contacts, phone numbers, sensitivities, an address, an
 * alarm flag, a start time and an LL time and location. The constructor sets every field. After
 * that, saveTimeAndLocation is the only method that changes fields, and it writes them to the
 * PrefsBodyGuard preferences as well. Serializing a profile needs every element of contacts to be
 * serializable.
 */
package cynoria.bodyguard;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

public final class SafeguardProfile implements Serializable {

	private String type;// SSM, HSM, CRM, HRM, LL
	private ArrayList contacts;
	private String emergencyPhone;
	private String policePhone;
	private String customPhone;
	private int roadSensitivity;
	private int homeSensitivity;
	private String address;
	private boolean alarmEnabled;
	private String timeSpec;// hour:minute
	private int llTime;
	private String llLocation;
	
	/**
	 * Each argument goes to the field of matching name. contactsRef is kept as the same list
	 * object, so later changes to it show through getContacts.
	 */
	public SafeguardProfile(final String typeRef, final ArrayList contactsRef, final String emergencyPhoneRef, final String policePhoneRef, final String customPhoneRef, final int roadSensitivityRef,
			final int homeSensitivityRef, final String addressRef, final boolean alarmEnabledRef, final String timeSpecRef, final int llTimeRef, final String llLocationRef) {
		type = typeRef;
		contacts = contactsRef;
		emergencyPhone = emergencyPhoneRef;
		policePhone = policePhoneRef;
		customPhone = customPhoneRef;
		roadSensitivity = roadSensitivityRef;
		homeSensitivity = homeSensitivityRef;
		address = addressRef;
		alarmEnabled = alarmEnabledRef;
		timeSpec = timeSpecRef;
		llTime = llTimeRef;
		llLocation = llLocationRef;
	}
	// METHODS

	public static boolean isSsmType(final String typeRef) {
		// Putting the constant first makes each of these type checks return false for null instead
		// of throwing.
		return "SSM".equals(typeRef);
	}
	
	public static boolean isCrmType(final String typeRef) {
		return "CRM".equals(typeRef);
	}

	public static boolean isHsmType(final String typeRef) {
		return "HSM".equals(typeRef);
	}

	public static boolean isHrmType(final String typeRef) {
		return "HRM".equals(typeRef);
	}

	public static boolean isLlType(final String typeRef) {
		return "LL".equals(typeRef);
	}
	
	// GETTERS

	public final String getType() {
		return type;
	}
	
	public final boolean saveTimeAndLocation(final Context context, final int timeRef, final String locationRef) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"PrefsBodyGuard", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("timeLL", timeRef);
		editor.putString("locationLL", locationRef);
		// The fields change only when commit() reports success. On a failed write the object keeps
		// its old time and location and returns false.
		if (editor.commit()) {
			llTime = timeRef;
			llLocation = locationRef;
			return true;
		}
		return false;
	}
	
	public final ArrayList getContacts() {
		return contacts;
	}

	public final String getEmergencyPhone() {
		return emergencyPhone;
	}

	public final String getPolicePhone() {
		return policePhone;
	}

	public final String getCustomPhone() {
		return customPhone;
	}

	public final int getRoadSensitivity() {
		return roadSensitivity;
	}

	public final int getHomeSensitivity() {
		return homeSensitivity;
	}

	public final String getAddress() {
		return address;
	}

	public final boolean isAlarmEnabled() {
		return alarmEnabled;
	}

	public final int getStartHour() {
		// Parses the text before the first colon, so "07:30" gives "07", which is 7. Without a
		// colon indexOf returns -1 and substring throws, and a null timeSpec throws too.
		return Integer.parseInt(timeSpec.substring(0, timeSpec.indexOf(":")));
	}
	
	public final int getStartMinute() {
		// Parses the text after the first colon, so "07:30" gives 30. With no colon, indexOf + 1
		// is 0 and the whole string is parsed.
		return Integer.parseInt(timeSpec.substring(timeSpec.indexOf(":") + 1));
	}

	public final int getLlTime() {
		return llTime;
	}

	public final String getLlLocation() {
		return llLocation;
	}
	
}
