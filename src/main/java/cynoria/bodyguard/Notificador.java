/*
 * An Android screen that arms one of several safeguard modes from a SafeguardProfile carried in
 * the launching intent, and raises an alert when a volume key is held for at least 1.5 seconds.
 * onCreate reads the profile and sets up the views, tutorial and location checks for the mode, and
 * schedules a daily broadcast in HR mode when the alarm is enabled. onStart starts and binds
 * Servicio and takes a wake lock, which onStop releases. A held key flows from onKeyDown, which
 * times the press, to onKeyUp, then placeCall, which may dial, and then sendMessages, which queues
 * the text from buildMessage for each contact. The static fields countdownMillis, alerting and
 * hrmAlertActive are set from outside through the setters and are shared by every instance.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.dialog.TutorialHelper;
import cynoria.bodyguard.hrm.AlarmaHRBroadcastReceiver;
import cynoria.bodyguard.servicio.NotificadorConnection;
import cynoria.bodyguard.servicio.Servicio;
import cynoria.bodyguard.servicio.ServicioConnection;
import cynoria.bodyguard.servicio.ServicioNotificador;
import cynoria.bodyguard.util.AlarmRingtone;
import cynoria.bodyguard.util.UiUtils;

public class Notificador extends Activity
{
	/**
	 * Countdown length in milliseconds. It is static, so startCountdown uses whatever value a
	 * setter stored last.
	 */
	static int countdownMillis;
	/**
	 * True while an alert countdown runs. stopAlert and onDestroy clear it, and onResume reads it
	 * to restart the countdown in CR and HR modes.
	 */
	public static boolean alerting = false;
	/**
	 * In HR mode this picks the countdown text and the message wording. While it is true,
	 * placeCall skips the phone call but still sends messages, and onKeyUp clears it before
	 * placing the call.
	 */
	private static boolean hrmAlertActive;
	/**
	 * Makes onStart start and bind Servicio only once per instance. onDestroy resets it after
	 * unbinding.
	 */
	private boolean servicioStarted = false;
	/**
	 * Service taken from servicioBinding. It supplies the best location in placeCall and the
	 * reverse-geocoded address in buildMessage.
	 */
	private Servicio locationProvider;
	/**
	 * Fix read in placeCall for CR, SS and LL modes. While it is null, buildMessage uses the
	 * "location unavailable" text.
	 */
	private Location lastLocation;
	private Intent servicioIntent;
	private ServicioConnection servicioBinding;
	/**
	 * Binding to ServicioNotificador used to queue SMS. sendMessages replaces it on each call, and
	 * onDestroy unbinds it if it is connected.
	 */
	NotificadorConnection servicioConnection;
	/**
	 * Profile deserialized in onCreate. Every isMode check reads its type, so those checks must
	 * not run before onCreate assigns it.
	 */
	SafeguardProfile valores;

	private AudioManager audioManager;
	private PowerManager.WakeLock wakeLock;
	private TelephonyManager telephonyManager;
	private CallStateListener callListener;
	private ImageView imageView;
	TextView messageText;
	TextView detailText;
	Button actionButton;
	LinearLayout panelLayout;

	EditText locationEdit;
	EditText intervalEdit;
	private RadioGroup optionGroup;

	// Intervalo de alerta
	CountDownTimer countDownTimer;

	// Alarm
	AlarmManager alarmManager;
	PendingIntent alarmIntent;

	/**
	 * Notification volume captured when a volume key first goes down. It is restored on release,
	 * because the held key still changes the volume through the default handling.
	 */
	private int savedVolume;
	/**
	 * Event time of the first down event of the current press, or 0 when no press is in progress,
	 * so repeat events keep measuring from the start of the hold.
	 */
	private long volumeUpDownTime = 0;
	private long volumeDownDownTime = 0;
	Ringtone ringtone;
	/**
	 * Set once a hold passes 1500 ms, so vibrateLong fires only once per hold. onKeyUp resets it
	 * after placing the call.
	 */
	private boolean longPressFired = false;
	/**
	 * Marks that placeCall was reached from a volume key. In LL mode the phone call is placed only
	 * on this path, and placeCall clears the flag at its end.
	 */
	private boolean keyTriggered;
	String SMS_SENT = "android.telephony.SmsManager.STATUS_ON_ICC_SENT";
	String SMS_DELIVERED = "SMS_DELIVERED";


	public static void setCountdownMillis(int millis)
	{
		Notificador.countdownMillis = millis;
	}

	public static void setAlerting(boolean alerting)
	{
		Notificador.alerting = alerting;
	}

	public static void setHrmAlertActive(boolean hrmAlertActive)
	{
		Notificador.hrmAlertActive = hrmAlertActive;
	}

	public static boolean isAlerting()
	{
		return alerting;
	}

	final void updateButtonState()
	{
		// The checks are ordered so parseInt runs only on a non-empty interval. For example,
		// location "Park" with interval "0" leaves the button disabled, while "Park" with "15"
		// enables it.
		if (locationEdit.getText().toString().trim().equals("") || intervalEdit.getText().toString().equals("") || Integer.parseInt(intervalEdit.getText().toString()) == 0)
		{
			actionButton.setEnabled(false);
		} else
		{
			actionButton.setEnabled(true);
		}
	}

	private boolean isModeSS()
	{
		return SafeguardProfile.isSsmType(valores.getType());
	}

	private boolean isModeCR()
	{
		return SafeguardProfile.isCrmType(valores.getType());
	}

	private boolean isModeHS()
	{
		return SafeguardProfile.isHsmType(valores.getType());
	}

	private boolean isModeHR()
	{
		return SafeguardProfile.isHrmType(valores.getType());
	}

	// Para el intervalo y limpia el temporizador
	final void stopAlert()
	{
		countDownTimer.cancel();
		messageText.setVisibility(View.GONE);
		detailText.setVisibility(View.GONE);
		// LL mode returns to the setup panel with the start label so a new interval can be
		// started. The other modes hide the button.
		if (isModeLL())
		{
			actionButton.setText(R.string.llStartLabel);
			panelLayout.setVisibility(View.VISIBLE);
		} else
		{
			actionButton.setVisibility(View.GONE);
		}
		alerting = false;
		// Clearing the timer lets startCountdown build a new one, since startCountdown does
		// nothing while a timer is held.
		countDownTimer = null;
	}

	/**
	 * Vibrates to confirm a long press of a volume key.
	 */
	private void vibrateLong()
	{
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = VibrationPatterns.longPattern;
		// A repeat index of -1 plays the pattern once without looping.
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * Void to send SMS.
	 */
	private void sendMessages()
	{
		Intent i = new Intent(this, ServicioNotificador.class);
		// The service is started as well as bound, so it keeps running after this binding is
		// released.
		startService(i);
		// An earlier alert's binding is released before a new one takes its place.
		if (servicioConnection != null && servicioConnection.isConnected())
			unbindService(servicioConnection);
		servicioConnection = new NotificadorConnection();
		bindService(i, servicioConnection, BIND_AUTO_CREATE);

		// Each contact not flagged as new gets its own list of message parts, and buildMessage is
		// called again for every such contact.
		for (int j = 0; j < valores.getContacts().size(); j++)
		{
			if (!((Contact) valores.getContacts().get(j)).isNew())
			{
				Contact contacto = (Contact) valores.getContacts().get(j);
				ArrayList<String> mensajes = buildMessage();
				servicioConnection.enqueueForContact(contacto, mensajes);
			}
		}
		// Both stop requests are enqueued after the loop, so they come after every contact's
		// entry.
		servicioConnection.enqueueStopNoContact();
		servicioConnection.enqueueStop();
	}

	/**
	 * Void that builds the string message.
	 * @return The message split into SMS-sized parts
	 */
	private ArrayList<String> buildMessage()
	{
		// Starts as the "location unavailable" text. With a fix it becomes the geocoded address,
		// or raw "{{lat,lon}}" coordinates when the address comes back empty.
		String ubicacion = getText(R.string.locationUnavailable).toString();

		if (lastLocation != null)
		{
			ubicacion = locationProvider.getAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
			if (TextUtils.isEmpty(ubicacion))
				ubicacion = "{{" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "}}";
		}

		String mensaje = "";
		// Each mode picks its alert text, a place and a callback phone. SS and CR use the current
		// location, HR and HS use the stored address, and LL uses the radio choice. SS and HS give
		// the police phone, while CR, LL and HR give the emergency phone, except that HR with an
		// active HRM alert gives none.
		if (isModeSS())
		{
			mensaje += getText(R.string.ssAlertText) + " " + ubicacion + " ";
			mensaje += getText(R.string.contactIntro) + " " + valores.getPolicePhone() + " " + getText(R.string.contactOutro);
		} else if (isModeCR())
		{
			mensaje += getText(R.string.crAlertText) + " " + ubicacion + " ";
			mensaje += getText(R.string.contactIntro) + " " + valores.getEmergencyPhone() + " " + getText(R.string.contactOutro);
		} else if (isModeHR())
		{
			if (hrmAlertActive)
			{
				mensaje += getText(R.string.hrAlertActiveText) + " " + valores.getAddress();
			} else
			{
				mensaje += getText(R.string.hrAlertText) + " " + valores.getAddress() + " ";
				mensaje += getText(R.string.contactIntro) + " " + valores.getEmergencyPhone() + " " + getText(R.string.contactOutro);
			}
		} else if (isModeHS())
		{
			mensaje += getText(R.string.hsAlertText) + " " + valores.getAddress() + " ";
			mensaje += getText(R.string.contactIntro) + " " + valores.getPolicePhone() + " " + getText(R.string.contactOutro);
		} else if (isModeLL())
		{
			boolean locationRadio = optionGroup.getCheckedRadioButtonId() == R.id.locationOption;
			mensaje += getText(R.string.llAlertText) + " " + valores.getLlLocation() + ", " + (locationRadio ? ubicacion : valores.getAddress()) + " ";
			mensaje += getText(R.string.contactIntro) + " " + valores.getEmergencyPhone() + " " + getText(R.string.contactOutro);
		}
		// Accents are stripped before the split so the lengths measured below are those of the
		// text actually sent.
		mensaje = UiUtils.stripAccents(mensaje);
		ArrayList<String> multipleMessages = new ArrayList<String>();
		String header = "BodyGuard|";
		Calendar calendar = Calendar.getInstance();
		// The zero padding gives a fixed layout "dd/MM/yyyy|HH:mm:ss|". With a four-digit year the
		// full header is 30 characters: 10 for the prefix, 11 for the date and 9 for the time.
		String dateTime = (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + calendar.get(Calendar.DAY_OF_MONTH) + "/" + 
						  (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" : "") + (calendar.get(Calendar.MONTH) + 1)
						   + "/" + calendar.get(Calendar.YEAR) + "|" + (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + calendar.get(Calendar.HOUR_OF_DAY) + ":" +
													(calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE) + ":" +
													(calendar.get(Calendar.SECOND) < 10 ? "0" : "") + calendar.get(Calendar.SECOND) + "|";
		header += dateTime;

		// With the 30-character header, a body of up to 110 characters goes out as a single
		// 140-character message with no part counter.
		if (mensaje.length() <= 140 - header.length())
		{
			multipleMessages.add(header + mensaje);
		} else
		{
			// 4 characters reserved for the "n/m|" part counter
			int maxLength = 140 - header.length() - 4;
			// This is a ceiling division. For example, maxLength is 140 - 30 - 4 = 106, so a
			// 250-character body gives 2 full parts plus a remainder of 38, which makes 3 parts.
			// The last part takes the rest of the body from index 212.
			int partCount = (mensaje.length() / maxLength) + (mensaje.length() % maxLength == 0 ? 0 : 1);
			for (int i = 0; i < partCount; i++)
			{
				String multipleMsg = header + (i + 1) + "/" + partCount + "|" + (i == (partCount - 1) ? mensaje.substring(i * maxLength) : mensaje.substring(i * maxLength, (i + 1) * maxLength));
				multipleMessages.add(multipleMsg);
			}
		}
		return multipleMessages;
	}

	/**
	 * Method for verifying the selected mode is LL
	 * @return false or true.
	 */
	public final boolean isModeLL()
	{
		return SafeguardProfile.isLlType(valores.getType());
	}

	/**
	 * Void to activate the CountDown TImer.
	 */
	public final void startCountdown()
	{
		// Does nothing while a timer exists, so onResume can call it again without restarting the
		// count.
		if (countDownTimer == null)
		{
			messageText.setVisibility(View.VISIBLE);
			messageText.setText((isModeHR() && hrmAlertActive) ? R.string.hrCountdownText : R.string.countdownText);
			detailText.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.stopAlertLabel);
			actionButton.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.GONE);

			// Forces the ringer to normal and the notification stream to its maximum so the alert
			// can be heard even if the phone was silenced.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
			ringtone = AlarmRingtone.getRingtone(getApplicationContext());

			// The timer length is the static countdownMillis, so it must be set before this runs.
			countDownTimer = new NotificadorCountDownTimer(this, countdownMillis);
			countDownTimer.start();
		}
	}

	/**
	 * Dialog to verify alert stop.
	 */
	protected final void showStopDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.stopAlertQuestion));
		// Not cancelable, so the user must answer yes or no. Each answer is handled by a listener
		// object that receives this activity.
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.yes), new NotificadorFinishListener(this));
		builder.setNegativeButton(getText(R.string.no), new NotificadorThirdCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Dialog for activation confirmation.
	 */
	protected final void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.confirmQuestion));
		// Also not cancelable. Yes and no go to the reset and cancel listeners, each given this
		// activity.
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.yes), new NotificadorResetListener(this));
		builder.setNegativeButton(getText(R.string.no), new NotificadorCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected final void placeCall()
	{
		if (isModeCR() || isModeSS() || isModeLL())
		{

			// Refreshes the service reference from the binding and reads a location only when the
			// binding is connected. Otherwise lastLocation keeps its earlier value.
			locationProvider = servicioBinding.getService();
			if (servicioBinding.isConnected())
			{
				lastLocation = locationProvider.getBestLocation();
			}
		}

		// Other modes dial on every call. LL mode dials only after a volume-key trigger, and HR
		// mode skips the call while the HRM alert is active.
		if (!isModeLL() || keyTriggered)
		{
			String phone = valores.getCustomPhone();

			if (!isModeHR() || !hrmAlertActive)
			{
				// The call-state listener is registered before dialing so it sees this call.
				// onDestroy unregisters it.
				telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
				callListener.startMonitoring();

				audioManager.setSpeakerphoneOn(true);

				// SS and HS place the call on speaker with the voice stream at zero. The other
				// modes set the ringer to normal and the voice stream to its maximum.
				if (isModeSS() || isModeHS())
				{
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
				} else
				{
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
				}

				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Any exception from starting the call is dropped, so the messages below are still
				// sent.
				try
				{
					startActivity(callIntent);
				} catch (Exception e)
				{
				}
			}
		}
		// Messages are queued whenever placeCall runs, whether or not a call was placed.
		sendMessages();
		keyTriggered = false;
	}

	protected final void openLocationSettings()
	{
		// Opens the system screen where GPS and network location can be turned on.
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificador);

		// This must come before any isMode check below, since each one reads this profile's type.
		valores = (SafeguardProfile) getIntent().getSerializableExtra("cynoria.bodyguard.ValoresNotificacion");

		imageView = (ImageView) findViewById(R.id.modeImage);
		imageView.setOnClickListener(new NotificadorStartListener(this));
		messageText = (TextView) findViewById(R.id.alertText);
		detailText = (TextView) findViewById(R.id.alertDetailText);
		actionButton = (Button) findViewById(R.id.actionButton);
		if (isModeLL())
		{
			actionButton.setText(R.string.llStartLabel);
			actionButton.setVisibility(View.VISIBLE);
		}
		// In LL mode the button starts an interval. In the other modes it stops a running alert.
		actionButton.setOnClickListener(isModeLL() ? new NotificadorStartClickListener(this) : new NotificadorStopListener(this));
		panelLayout = (LinearLayout) findViewById(R.id.llPanel);
		locationEdit = (EditText) findViewById(R.id.locationEdit);
		optionGroup = (RadioGroup) findViewById(R.id.optionGroup);
		intervalEdit = (EditText) findViewById(R.id.intervalEdit);
		if (isModeLL())
		{
			panelLayout.setVisibility(View.VISIBLE);
			intervalEdit.setText(valores.getLlTime() + "");
			intervalEdit.addTextChangedListener(new NotificadorTextWatcher(this));
			locationEdit.setText(valores.getLlLocation());
			locationEdit.addTextChangedListener(new NotificadorSecondTextWatcher(this));
			// Sets the initial button state from the values loaded from the profile.
			updateButtonState();
		}

		if (isModeCR())
		{
			imageView.setImageResource(R.drawable.crMode);
			// Each mode shows its tutorial step only while that step name is not yet marked as
			// shown.
			if (!TutorialHelper.isStepShown("pasoCR"))
			{
				TutorialHelper.showStep("pasoCR", this);
			}
		} else if (isModeHR())
		{
			imageView.setImageResource(R.drawable.hrMode);
			if (!TutorialHelper.isStepShown("pasoHR"))
			{
				TutorialHelper.showStep("pasoHR", this);
			}
		} else if (isModeHS())
		{
			imageView.setImageResource(R.drawable.hsMode);
			if (!TutorialHelper.isStepShown("pasoHS"))
			{
				TutorialHelper.showStep("pasoHS", this);
			}
		} else if (isModeSS())
		{
			imageView.setImageResource(R.drawable.ssMode);
			if (!TutorialHelper.isStepShown("pasoSS"))
			{
				TutorialHelper.showStep("pasoSS", this);
			}
		} else if (isModeLL())
		{
			imageView.setImageResource(R.drawable.llMode);
			if (!TutorialHelper.isStepShown("pasoLL"))
			{
				TutorialHelper.showStep("pasoLL", this);
			}
		}

		if (isModeCR() || isModeSS() || isModeLL())
		{
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// The dialog appears when either provider is off, not only when both are.
			if (!gpsEnabled || !networkEnabled)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getText(R.string.locationDisabled));
				builder.setCancelable(false);
				builder.setPositiveButton(getText(R.string.yes), new NotificadorConfirmListener(this));
				builder.setNegativeButton(getText(R.string.no), new NotificadorSecondCancelListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		if (isModeHR() && valores.isAlarmEnabled())
		{
			Intent intent = new Intent(this, AlarmaHRBroadcastReceiver.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time. A
			// repeat launch therefore replaces the alarm instead of adding one, and onDestroy can
			// cancel it.
			alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Calendar calendario = Calendar.getInstance();
			calendario.set(Calendar.HOUR_OF_DAY, valores.getStartHour());
			calendario.set(Calendar.MINUTE, valores.getStartMinute());
			calendario.set(Calendar.SECOND, 0);

			// A start time already past today moves to tomorrow. For example, a start of 07:30 set
			// at 09:00 first fires at 07:30 the next day and then every day after.
			if (calendario.getTimeInMillis() < System.currentTimeMillis())
			{
				calendario.add(Calendar.DAY_OF_YEAR, 1);
			}

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendario.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		}

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// CR and HR modes give the call listener the emergency phone; the other modes give it the
		// police phone.
		if (isModeCR() || isModeHR())
		{
			callListener = new CallStateListener(valores.getEmergencyPhone());
		} else
		{
			callListener = new CallStateListener(valores.getPolicePhone());
		}
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		final Window window = getWindow();
		// Lets this screen appear over the lock screen and switch the display on, so it can be
		// used without unlocking.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases and stops the Servicio started in onStart.
		unbindService(servicioBinding);
		stopService(servicioIntent);
		servicioStarted = false;
		// Only CR, HR and LL modes cancel a running countdown and clear the static alerting flag
		// here.
		if (isModeCR() || isModeHR() || isModeLL())
		{
			if (countDownTimer != null)
			{
				countDownTimer.cancel();
			}
			alerting = false;
		}
		if (isModeHR() && valores.isAlarmEnabled())
		{
			alarmManager.cancel(alarmIntent);
		}

		// The call-state listener that placeCall registered stops listening with this screen.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);

		// Unbinds the SMS service only if sendMessages made a binding and it is connected.
		if (servicioConnection != null && servicioConnection.isConnected())
		{
			unbindService(servicioConnection);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Only the first down event of a press records its time and the volume. For
				// example, a down at 1000 ms and a repeat at 2600 ms give a 1600 ms hold, which
				// reaches 1500 and vibrates.
				if (volumeUpDownTime == 0)
				{
					volumeUpDownTime = event.getEventTime();
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				}
				if ((!longPressFired) && (event.getEventTime() - volumeUpDownTime >= 1500L))
				{
					longPressFired = true;
					vibrateLong();
				}
			break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (volumeDownDownTime == 0)
				{
					volumeDownDownTime = event.getEventTime();
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				}
				if ((!longPressFired) && (event.getEventTime() - volumeDownDownTime >= 1500L))
				{
					longPressFired = true;
					vibrateLong();
				}
			break;
			case KeyEvent.KEYCODE_BACK:
			// Consumes the back key so this screen cannot be left with it.
			return true;
		}
		// Volume keys fall through to the default handling, which still changes the volume;
		// onKeyUp then restores it.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				// A release at least 1500 ms after the first down counts as a trigger. A shorter
				// press only resets the press time.
				if ((event.getEventTime() - volumeUpDownTime) >= 1500L)
				{
					keyTriggered = true;
					// An empty interval field has no time to save; the alert goes out all the same.
					if (isModeLL() && intervalEdit.length() > 0)
						valores.saveTimeAndLocation(this, Integer.parseInt(intervalEdit.getText().toString()), locationEdit.getText().toString());

					// Undoes the ringer and volume changes made while the key was held.
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume, 0);

					if (isModeHR())
						hrmAlertActive = false;

					// Stops any running countdown before the call so the alert is not repeated.
					if (alerting)
						stopAlert();

					placeCall();
					longPressFired = false;
				}
				// Reset so the next press records a fresh start time.
				volumeUpDownTime = 0;
			break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if ((event.getEventTime() - volumeDownDownTime) >= 1500L)
				{
					keyTriggered = true;
					if (isModeLL() && intervalEdit.length() > 0)
						valores.saveTimeAndLocation(this, Integer.parseInt(intervalEdit.getText().toString()), locationEdit.getText().toString());

					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume, 0);

					if (isModeHR())
						hrmAlertActive = false;

					if (alerting)
						stopAlert();

					placeCall();
					longPressFired = false;
				}
				// Same reset for the volume-down key.
				volumeDownDownTime = 0;
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restarts the CR or HR countdown after the screen returns. startCountdown does nothing if
		// a timer already exists.
		if ((isModeCR() || isModeHR()) && alerting)
		{
			startCountdown();
		}
		// Releases a wake lock kept in UiUtils, if it is still held.
		if (UiUtils.wakeLock != null && UiUtils.wakeLock.isHeld())
		{
			UiUtils.wakeLock.release();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!servicioStarted)
		{
			servicioIntent = new Intent(this, Servicio.class);
			// "modo" passes the profile type to the service.
			servicioIntent.putExtra("modo", valores.getType());
			if (isModeCR() || isModeHR())
			{
				// "sensibilidad" carries the road sensitivity in CR mode and the home sensitivity in HR mode.
				servicioIntent.putExtra("sensibilidad", isModeCR() ? valores.getRoadSensitivity() : valores.getHomeSensitivity());
			}
			startService(servicioIntent);
			servicioBinding = new ServicioConnection();
			bindService(servicioIntent, servicioBinding, BIND_AUTO_CREATE);
			servicioStarted = true;
			// This reference is taken right after bindService. placeCall reads it again from the
			// binding before using it.
			locationProvider = servicioBinding.getService();
		}

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A dim-screen wake lock that also wakes the device. It is acquired on every start and
		// released in onStop, which keeps acquire and release paired.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "BodyGuardWL");
		wakeLock.acquire();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		wakeLock.release();
	}
}
