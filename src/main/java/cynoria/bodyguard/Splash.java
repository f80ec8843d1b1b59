/*
 * Splash screen that shows the splash layout and starts a SplashDelayThread holding this activity.
 * openTabs replaces the splash with BGTabsActivity.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {

	void openTabs() {
		// finish removes the splash from the back stack, so Back from the tabs does not return to
		// it.
		finish();
		startActivity(new Intent(this, BGTabsActivity.class));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
 
    	setContentView(R.layout.splash); 
    	
    	SplashDelayThread elHilo = new SplashDelayThread(Splash.this);
		elHilo.start();
    	
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
