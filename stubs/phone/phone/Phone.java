package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Phone stand-in: does for the app under Robolectric what a phone does, and no more. Robolectric
 * records what an app starts without running it; this class starts the recorded activities (and
 * the content activity of each tab, with the tab activity as its parent), hands results back,
 * creates and starts services and connects bound ones with their own binder, delivers sent SMS,
 * fires due alarms and registers the device stand-ins of this folder (contacts provider, geocoding
 * server). Used by the start command and the tests, on the test's main thread.
 */
public final class Phone {

	/** One SMS the app sent through SmsManager. */
	public static final class Sms {
		public final String address;
		public final String text;
		final PendingIntent sent;
		final PendingIntent delivered;

		Sms(String address, String text, PendingIntent sent, PendingIntent delivered) {
			this.address = address;
			this.text = text;
			this.sent = sent;
			this.delivered = delivered;
		}
	}

	private static Phone current;

	public final Application app = RuntimeEnvironment.getApplication();
	/** Activities in front-to-back order: the last one is on top. */
	private final List<ActivityController<?>> stack = new ArrayList<>();
	private final Map<Activity, Activity> requesters = new HashMap<>();
	private final Map<Activity, Intent> startIntents = new HashMap<>();
	private final Map<Activity, Map<String, ActivityController<?>>> tabs = new HashMap<>();
	private final Map<Activity, String> shownTab = new HashMap<>();
	private final Map<ComponentName, ServiceController<?>> services = new HashMap<>();
	private final List<Sms> pendingSms = new ArrayList<>();
	/** Every SMS the app sent, in order. */
	public final List<Sms> sentSms = new ArrayList<>();
	/** Numbers the network cannot reach: a text to them fails to send and is never delivered. */
	public final Set<String> unreachable = new HashSet<>();
	/** Intents the app started that no activity of this app answers (browser, dialer, settings...). */
	public final List<Intent> outside = new ArrayList<>();
	private int startId = 1;

	private Phone() {
	}

	/** A new phone with its contacts, geocoding server, location providers and accelerometer. */
	public static Phone boot() {
		current = new Phone();
		ContactsStandIn.install().loadDataFile();
		GeocodingServer.start();
		MediaStoreStandIn.install();
		LocationManager lm = (LocationManager) current.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SensorManager sm = (SensorManager) current.app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return current;
	}

	/** Starts the launcher activity the manifest declares. */
	public Activity launchApp() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, info.activityInfo.name);
		return launch(main);
	}

	/** Starts an activity as the phone would for an intent aimed at this app, then settles. */
	public Activity launch(Intent intent) {
		startActivity(intent, null);
		settle();
		return top();
	}

	/** The activity on top; for a tab activity, the content activity of its shown tab. */
	public Activity top() {
		if (stack.isEmpty())
			return null;
		Activity top = stack.get(stack.size() - 1).get();
		ActivityController<?> child = shownChild(top);
		return child != null ? child.get() : top;
	}

	/** The live activity of that class, tab contents included, or null. */
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (cls.isInstance(a))
				return cls.cast(a);
			if (tabs.containsKey(a))
				for (ActivityController<?> c : tabs.get(a).values())
					if (cls.isInstance(c.get()))
						return cls.cast(c.get());
		}
		return null;
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		for (ServiceController<?> c : services.values())
			if (cls.isInstance(c.get()))
				return cls.cast(c.get());
		return null;
	}

	/** Shows another tab of a tab activity. */
	public void selectTab(int index) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).get() instanceof TabActivity) {
				((TabActivity) stack.get(i).get()).getTabHost().setCurrentTab(index);
				break;
			}
		settle();
	}

	/** Taps a view and lets the phone react. */
	public void click(View view) {
		view.performClick();
		settle();
	}

	/** Taps the view with that id in the top activity. */
	public void click(int id) {
		click(top().findViewById(id));
	}

	/** The dialog shown last and still showing, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the alert dialog on top. */
	public void answer(int which) {
		((android.app.AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}

	/** Lets the clock run, so timers and delayed messages come due. */
	public void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		settle();
	}

	/** Settles until the condition holds, giving the app's own threads time to run. */
	public void await(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		settle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the phone waited " + timeoutMillis + " ms in vain");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	/** Fires every scheduled alarm whose time is at or before the given wall-clock time. */
	public void fireAlarmsUntil(long timeMillis) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms()))
			if (alarm.getTriggerAtMs() <= timeMillis)
				alarms.fireAlarm(alarm);
		settle();
	}

	/** An SMS arrives from that number; each text is one message of the broadcast. */
	public void receiveSms(String from, String... texts) {
		Object[] pdus = new Object[texts.length];
		for (int i = 0; i < texts.length; i++)
			pdus[i] = deliverPdu(from, texts[i]);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		settle();
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet, as the network hands it to a phone. */
	private static byte[] deliverPdu(String from, String text) {
		String digits = from.replaceAll("\\D", "");
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2)
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		pdu.write(0x00); // protocol id
		pdu.write(0x00); // 7-bit alphabet
		byte[] stamp = { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00 };
		pdu.write(stamp, 0, stamp.length);
		try {
			byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);
			pdu.write(userData, 0, userData.length);
		} catch (Exception e) {
			throw new IllegalArgumentException("not in the GSM alphabet: " + text, e);
		}
		return pdu.toByteArray();
	}

	/** Runs what is due on the main thread and carries out what the app asked of the phone. */
	public void settle() {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = startActivities();
			changed |= finishActivities();
			changed |= showTabs();
			changed |= runServices();
			changed |= deliverSms();
			if (!changed && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}

	/** Ends every activity and service, as switching the phone off does. */
	public void shutdown() {
		for (ServiceController<?> controller : services.values())
			controller.destroy();
		services.clear();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (tabs.containsKey(activity))
				for (ActivityController<?> child : tabs.remove(activity).values())
					child.pause().stop().destroy();
			stack.remove(i).pause().stop().destroy();
		}
	}

	// ACTIVITIES

	private boolean startActivities() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			Activity requester = next.requestCode >= 0 ? top() : null;
			startActivity(next.intent, requester);
			changed = true;
		}
		return changed;
	}

	private void startActivity(Intent intent, Activity requester) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && app.getPackageName().equals(info.activityInfo.packageName))
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		// An intent outside this app is only recorded; Android would start the other app's
		// activity, or throw ActivityNotFoundException from startActivity when none answers.
		if (component == null || !app.getPackageName().equals(component.getPackageName())) {
			outside.add(intent);
			return;
		}
		ActivityInfo info;
		try {
			info = app.getPackageManager().getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException e) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Both modes reuse an instance anywhere in the stack and move it to the top, leaving the
		// activities above it in place. Android reuses a singleTop activity only when it is
		// already on top, and singleTask finishes the activities above it.
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)
			for (int i = 0; i < stack.size(); i++)
				if (cls.isInstance(stack.get(i).get())) {
					ActivityController<?> existing = stack.remove(i);
					pauseTop();
					stack.add(existing);
					existing.newIntent(intent);
					resumeTop();
					return;
				}
		pauseTop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		if (requester != null)
			requesters.put(controller.get(), requester);
		startIntents.put(controller.get(), intent);
		controller.create().start().postCreate(null).resume().visible();
	}

	private void pauseTop() {
		if (stack.isEmpty())
			return;
		ActivityController<?> top = stack.get(stack.size() - 1);
		if (!top.get().isFinishing()) {
			ActivityController<?> child = shownChild(top.get());
			if (child != null)
				child.pause();
			top.pause();
		}
	}

	private void resumeTop() {
		if (stack.isEmpty())
			return;
		ActivityController<?> top = stack.get(stack.size() - 1);
		top.resume();
		ActivityController<?> child = shownChild(top.get());
		if (child != null)
			child.resume();
	}

	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			Activity requester = requesters.remove(activity);
			if (requester != null)
				shadowOf(requester).receiveResult(startIntents.get(activity), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			startIntents.remove(activity);
			if (tabs.containsKey(activity))
				for (ActivityController<?> child : tabs.remove(activity).values())
					child.pause().stop().destroy();
			controller.pause().stop().destroy();
			if (wasTop)
				resumeTop();
			changed = true;
		}
		return changed;
	}

	private ActivityController<?> shownChild(Activity activity) {
		Map<String, ActivityController<?>> children = tabs.get(activity);
		String tag = shownTab.get(activity);
		return children == null || tag == null ? null : children.get(tag);
	}

	/** Starts the content activity of the shown tab of each tab activity, as its child. */
	private boolean showTabs() {
		boolean changed = false;
		for (ActivityController<?> controller : new ArrayList<>(stack)) {
			if (!(controller.get() instanceof TabActivity))
				continue;
			TabActivity host = (TabActivity) controller.get();
			TabHost tabHost = host.getTabHost();
			if (tabTags(tabHost).isEmpty())
				continue;
			TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
			if (spec == null || spec.getTag().equals(shownTab.get(host)))
				continue;
			ActivityController<?> old = shownChild(host);
			if (old != null)
				old.pause();
			Map<String, ActivityController<?>> children = tabs.computeIfAbsent(host, h -> new HashMap<>());
			ActivityController<?> child = children.get(spec.getTag());
			shownTab.put(host, spec.getTag());
			if (child == null) {
				Intent intent = shadowOf(spec).getContentAsIntent();
				try {
					child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				children.put(spec.getTag(), child);
				child.create();
				ReflectionHelpers.setField(child.get(), "mParent", host);
				shadowOf(child.get()).setParent(host);
				child.start().postCreate(null).resume().visible();
			} else {
				child.resume();
			}
			changed = true;
		}
		return changed;
	}

	/** The tab titles of the tab activity on top. */
	public List<String> tabTitles() {
		List<String> titles = new ArrayList<>();
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).get() instanceof TabActivity) {
				TabHost tabHost = ((TabActivity) stack.get(i).get()).getTabHost();
				for (String tag : tabTags(tabHost))
					titles.add(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel());
				break;
			}
		return titles;
	}

	private static List<String> tabTags(TabHost tabHost) {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(tabHost), "tabSpecs");
		List<String> tags = new ArrayList<>();
		for (TabHost.TabSpec spec : specs)
			tags.add(spec.getTag());
		return tags;
	}

	// SERVICES

	/** Called by PhoneServices when the app binds a service: connects it with the service's own binder. */
	static void bind(final Intent intent, final ServiceConnection connection) {
		new Handler(Looper.getMainLooper()).post(() -> {
			current.runServices();
			ServiceController<?> controller = current.serviceFor(intent);
			IBinder binder = controller.get().onBind(intent);
			ComponentName component = new ComponentName(current.app, controller.get().getClass());
			// as on a phone, a service that gives no binder is never connected
			if (binder == null)
				connection.onNullBinding(component);
			else
				connection.onServiceConnected(component, binder);
		});
	}

	private ServiceController<?> serviceFor(Intent intent) {
		ComponentName component = intent.getComponent();
		ServiceController<?> controller = services.get(component);
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controller.create();
			services.put(component, controller);
		}
		return controller;
	}

	private boolean runServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// called directly, with no idle after it: what the service's threads post waits for the next
			// settle, after the connection a bind in progress hands on, as on a phone
			serviceFor(intent).get().onStartCommand(intent, 0, startId++);
			changed = true;
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<?> controller = services.remove(intent.getComponent());
			if (controller != null)
				controller.destroy();
			changed = true;
		}
		for (ComponentName component : new ArrayList<>(services.keySet())) {
			ServiceController<?> controller = services.get(component);
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				services.remove(component);
				controller.destroy();
				changed = true;
			}
		}
		return changed;
	}

	// SMS

	static void sent(String address, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		Sms sms = new Sms(address, text, sentIntent, deliveryIntent);
		current.sentSms.add(sms);
		current.pendingSms.add(sms);
	}

	/** The network reports each sent SMS as sent and delivered, or as failed to an unreachable number. */
	private boolean deliverSms() {
		if (pendingSms.isEmpty())
			return false;
		Sms sms = pendingSms.remove(0);
		boolean reached = !unreachable.contains(sms.address);
		try {
			if (sms.sent != null)
				sms.sent.send(reached ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE);
			if (sms.delivered != null && reached)
				sms.delivered.send(Activity.RESULT_OK);
		} catch (PendingIntent.CanceledException e) {
			// the app no longer waits for this report
		}
		return true;
	}

	// SCREENS

	/** The visible texts of an activity's screen, with the dialogs shown on top of it. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		collect(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				out.append("  [dialog] ").append(shadowOf(dialog).getTitle() == null ? "" : shadowOf(dialog).getTitle()).append('\n');
				collect(dialog.getWindow().getDecorView(), out);
			}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		else if (view instanceof ImageView && view.getContentDescription() != null)
			out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(view.getContentDescription()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws an activity's screen into a PNG file. */
	public static void snapshot(Activity activity, File file) throws java.io.IOException {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
