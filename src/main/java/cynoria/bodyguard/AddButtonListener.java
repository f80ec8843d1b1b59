package cynoria.bodyguard;

import android.view.View;

/**
 * Opens the contact manager to add a protected contact.
 */
final class AddButtonListener implements View.OnClickListener {
	final RescueCenterActivity activity;
	
	AddButtonListener(RescueCenterActivity activityRef){
		activity = activityRef;
	}
	
	@Override
	public final void onClick(View view) {
		// addItem is static, so the activity is passed in as an argument.
		RescueCenterActivity.addItem(activity);
	}

}
