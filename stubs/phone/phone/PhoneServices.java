package phone;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Part of the phone stand-in: binding a service connects it with the binder of the very service
 * the phone runs (Robolectric alone would hand a preset or empty binder).
 */
@Implements(Instrumentation.class)
public class PhoneServices extends ShadowInstrumentation {

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		// Always true; Android returns false for unknown services.
		Phone.bind(intent, connection);
		return true;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
		Phone.bind(intent, connection);
		return true;
	}
}
