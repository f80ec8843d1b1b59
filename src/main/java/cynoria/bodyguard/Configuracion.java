/*
 * Settings screen that edits the PrefsBodyGuard file read by BodyGuardActivity.startNotificador:
 * three phone numbers, road and home accelerometer sensitivities, an address and an optional alarm
 * time. onCreate loads each stored value into its widget and converts stored sensitivities to
 * seek-bar progress. It also attaches listeners that receive this activity and can change the
 * package-visible fields. saveSettings writes everything back in one commit and, on success, marks
 * the configuration tutorial step shown.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import cynoria.bodyguard.dialog.TutorialHelper;

public class Configuracion extends Activity {

	private EditText phoneInput;
	private EditText phonePolInput;
	private EditText customPhoneInput;
	SeekBar roadSeekBar;
	SeekBar homeSeekBar;
	TextView roadValueText;
	TextView homeValueText;
	View roadControls;
	View homeControls;
	/**
	 * Sensitivity values as stored; saveSettings writes these fields rather than reading the seek
	 * bars, so they must be kept in step with the bars.
	 */
	int roadSensitivity;
	int homeSensitivity;
	private Button roadButton;
	private Button homeButton;
	Button decrementButton;
	Button incrementButton;
	Button decrementButton2;
	Button incrementButton2;
	private EditText addressInput;
	private CheckBox alarmCheckBox;
	TimePicker alarmTimePicker;
	private Button saveButton;
	private Button finishButton;
	
	private SharedPreferences settingsPrefs;
	
	/**
	 * Maps progress to sensitivity as 30 - 0.2 * progress, rounded: progress 0 gives 30, 50 gives
	 * 20 and 100 gives 10, so more progress means a lower number.
	 */
	protected static String formatSensitivity(int pSeekBarProgress) {
		return String.valueOf(Math.round(((float) pSeekBarProgress * (float) -0.2
				+ (float) 30)));
	}

	/**
	 * Inverse of formatSensitivity, (30 - sensitivity) * 5 rounded: 20 gives 50 and 30 gives 0; a
	 * sensitivity above 30 gives negative progress.
	 */
	private static int sensitivityToProgress(int pSensitivity) {
		return Math.round(((float) pSensitivity - (float) 30) * (float) 100
				/ (float) -20);
	}
	
	/**
	 * True only when all three phone fields hold text; the address and the alarm are not checked.
	 */
	protected final boolean hasRequiredFields() {
		return !TextUtils.isEmpty(phoneInput.getText()) &&
			!TextUtils.isEmpty(phonePolInput.getText()) &&
			!TextUtils.isEmpty(customPhoneInput.getText());
	}
	
	protected final void saveSettings() {
		SharedPreferences.Editor prefsEditor = settingsPrefs.edit();
		// clear() drops any key that is not rewritten below.
		prefsEditor.clear();
		prefsEditor.putString("telefono", phoneInput.getText().toString());
		prefsEditor.putString("telefono_pol", phonePolInput.getText()
				.toString());
		prefsEditor.putString("telefono_custom", customPhoneInput.getText()
				.toString());
		prefsEditor.putInt("sens_acel_road", roadSensitivity);
		prefsEditor.putInt("sens_acel_home", homeSensitivity);
		prefsEditor.putString("direccion", addressInput.getText().toString());
		prefsEditor.putBoolean("alarmaHRActivada", alarmCheckBox.isChecked());
		// Stored as hour:minute without padding, so 7:05 becomes "7:5"; onCreate parses it back by
		// splitting at the colon.
		prefsEditor.putString("horaHR", alarmTimePicker.getCurrentHour() + ":"
				+ alarmTimePicker.getCurrentMinute());
		if (prefsEditor.commit()) {
			TutorialHelper.markStepShown("pasoConfiguracion");
		}		
	}
	
	/** Called when the activity is first created */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion);
		phoneInput = (EditText) findViewById(R.id.phoneInput);
		phonePolInput = (EditText) findViewById(R.id.phonePolInput);
		customPhoneInput = (EditText) findViewById(R.id.customPhoneInput);
		roadSeekBar = (SeekBar) findViewById(R.id.roadSeekbar);
		homeSeekBar = (SeekBar) findViewById(R.id.homeSeekBar);
		roadValueText = (TextView) findViewById(R.id.roadValueText);
		homeValueText = (TextView) findViewById(R.id.homeValueText);
		roadControls = findViewById(R.id.roadControls);
		homeControls = findViewById(R.id.homeControls);
		roadButton = (Button) findViewById(R.id.roadButton);
		homeButton = (Button) findViewById(R.id.homeButton);
		decrementButton = (Button) findViewById(R.id.roadDecrement);
		incrementButton = (Button) findViewById(R.id.roadIncrement);
		decrementButton2 = (Button) findViewById(R.id.homeDecrement);
		incrementButton2 = (Button) findViewById(R.id.homeIncrement);
		addressInput = (EditText) findViewById(R.id.addressInput);
		alarmCheckBox = (CheckBox) findViewById(R.id.alarmCheck);
		alarmTimePicker = (TimePicker) findViewById(R.id.timePicker1);
		alarmTimePicker.setIs24HourView(true);
		saveButton = (Button) findViewById(R.id.SaveSettings);
		finishButton = (Button) findViewById(R.id.finishButton);

		// Get the Shared Preferences
		// The same file BodyGuardActivity reads.
		settingsPrefs = getSharedPreferences("PrefsBodyGuard", MODE_PRIVATE);
		phoneInput.setText(settingsPrefs.getString("telefono", this.getText(
				R.string.telefonoHint).toString()));
		phonePolInput.setText(settingsPrefs.getString("telefono_pol", this
				.getText(R.string.telefono_polHint).toString()));
		customPhoneInput.setText(settingsPrefs.getString("telefono_custom", ""));
		roadSensitivity = settingsPrefs.getInt("sens_acel_road", Integer
				.parseInt(this.getText(R.string.sensAcelRoadDef).toString()));
		roadSeekBar.setProgress(sensitivityToProgress(roadSensitivity));
		// The label shows progress divided by ten with integer division, so progress 55 shows 5,
		// not the sensitivity value.
		roadValueText.setText(String.valueOf(roadSeekBar
				.getProgress() / 10));
		homeSensitivity = settingsPrefs.getInt("sens_acel_home", Integer
				.parseInt(this.getText(R.string.sensAcelDef).toString()));
		homeSeekBar.setProgress(sensitivityToProgress(homeSensitivity));
		homeValueText.setText(String.valueOf(homeSeekBar
				.getProgress() / 10));
		addressInput.setText(settingsPrefs.getString("direccion", ""));
		alarmCheckBox.setChecked(settingsPrefs.getBoolean("alarmaHRActivada",
				true));
		String horaHR = settingsPrefs.getString("horaHR", "");
		// An empty horaHR, meaning nothing saved yet, sets the picker to 0:00; otherwise the hour
		// and minute are read on each side of the colon.
		alarmTimePicker.setCurrentHour("".equals(horaHR) ? 0 : Integer
				.parseInt(horaHR.substring(0, horaHR.indexOf(":"))));
		alarmTimePicker.setCurrentMinute("".equals(horaHR) ? 0 : Integer
				.parseInt(horaHR.substring(horaHR.indexOf(":") + 1)));
		// Save settings
		saveButton.setOnClickListener(new SaveSettingsListener(this));
		finishButton.setOnClickListener(new FinishButtonListener(this));
		// Seek bars start disabled.
		roadSeekBar.setEnabled(false);
		roadSeekBar.setOnSeekBarChangeListener(new RoadSeekBarListener(this));
		// Seek Bar sensitivity button - Road mode
		roadButton.setText(roadValueText.getText());
		roadButton.setOnClickListener(new RoadButtonListener(this));
		incrementButton.setOnClickListener(new RoadIncrementListener(this));
		decrementButton.setOnClickListener(new RoadDecrementListener(this));
		homeSeekBar.setEnabled(false);
		homeSeekBar.setOnSeekBarChangeListener(new HomeSeekBarListener(this));
		// Seek Bar sensitivity button - Home mode
		homeButton.setText(homeValueText.getText());
		homeButton.setOnClickListener(new HomeButtonListener(this));
		incrementButton2.setOnClickListener(new HomeIncrementListener(this));
		decrementButton2.setOnClickListener(new HomeDecrementListener(this));
		// The time picker starts enabled only while the alarm box is checked; AlarmCheckListener
		// receives this activity for later changes.
		alarmTimePicker.setEnabled(alarmCheckBox.isChecked());
		alarmCheckBox.setOnCheckedChangeListener(new AlarmCheckListener(this));
	}
	
}
