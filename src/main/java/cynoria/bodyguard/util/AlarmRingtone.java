package cynoria.bodyguard.util;

import cynoria.bodyguard.R;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cynoria.bodyguard.LayoutResIdConstant;

public final class AlarmRingtone {
	private static Ringtone ringtone = null;
	
	/**
	 * Loads on first use and caches the ringtone for the process; a failed load is retried on each
	 * call.
	 */
	public static Ringtone getRingtone(Context context) {
		if (AlarmRingtone.ringtone == null) AlarmRingtone.initRingtone(context);
		return AlarmRingtone.ringtone;
	}
		
	/*
	 * Loads the alarm ringtone from the stored URI. If none is usable,
	 * writes the bundled sound as "android_bodyguard.mp3" to
	 * "media/ringtone/" on the external storage, registers it in the
	 * media store and stores its URI.
	 */
	public static void initRingtone(Context context) {
		// First try to retrieve previous settings:
		SharedPreferences preferences = context.getSharedPreferences(
				"PrefsSonido", Context.MODE_PRIVATE);
		String uri = preferences.getString("PrefAlarmUri", null);
		// A stored URI that no longer resolves leaves the ringtone null and falls through to
		// recreating the file.
		if (uri != null) AlarmRingtone.ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
		
		// Otherwise create it from the bundled .mp3 resource
		if (AlarmRingtone.ringtone == null) {
			
			// Read the bundled ringtone
			InputStream input = context.getResources().openRawResource(LayoutResIdConstant.resId);
			
			// Convert the mp3 file to a byte array
			byte[] buffer = null;
			int size = 0;
			try {
				// The buffer is sized from available(), and a single read() is trusted to fill it.
				size = input.available();
				buffer = new byte[size];
				input.read(buffer);
				input.close();
			} catch (IOException e) {
			}

			// Creates the path for the ringtone file, if it does not exists
			String ringtonePath = Environment.getExternalStorageDirectory().getPath() + "/media/ringtone/";
			// mkdirs is needed since the nested folders may not exist on fresh storage.
			if (!new File(ringtonePath).exists()) new File(ringtonePath).mkdirs();

			// Create the ringtone new .mp3 file and write it to disk
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(ringtonePath + "android_bodyguard.mp3");
				output.write(buffer);
				output.flush();
				output.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			
			// Ask the media scanner to scan the new file
			String filePath = "file://" + ringtonePath + "android_bodyguard.mp3";
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse(filePath)));
			
			// Register the file in the media store as ringtone, notification and alarm
			File file = new File(ringtonePath, "android_bodyguard.mp3");
			ContentValues	values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath()); 
			values.put(MediaStore.MediaColumns.TITLE,
					context.getText(R.string.ringtoneTitle).toString());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME,
					context.getText(R.string.ringtoneTitle).toString());

			// Insert song in media store
			Uri uriFile = MediaStore.Audio.Media.getContentUriForPath(
					file.getAbsolutePath());
			// Deleting any row with the same path first avoids duplicate media store entries after
			// a reinstall or lost preferences.
			context.getContentResolver().delete(uriFile, MediaStore.MediaColumns.DATA
			    + "=?", new String[] { file.getAbsolutePath() });
			uriFile = context.getContentResolver().insert(uriFile, values);
			// If the media store takes no row, the ringtone is played from the file itself.
			if (uriFile == null) uriFile = Uri.fromFile(file);
			
			// Write the new Uri to the shared preferences
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PrefAlarmUri", uriFile.toString());
		    // The ringtone is set only if the URI was saved, so a failed commit leaves it null and
		    // the next call redoes the whole setup.
		    if (editor.commit()) {
		    	AlarmRingtone.ringtone = RingtoneManager.getRingtone(context, uriFile);
		    }
		}
	}
}
