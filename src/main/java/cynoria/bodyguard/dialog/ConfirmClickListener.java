/*
 * Dialog button handler that clears the tutorial's showing state and, unless skipAction is set,
 * marks the step named by text as completed; unlike ConfirmAndNotifyListener it opens no help
 * page.
 */
package cynoria.bodyguard.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final boolean skipAction;
	private final String text;

	ConfirmClickListener(boolean skipAction, String text, Context context) {
		this.skipAction = skipAction;
		this.text = text;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TutorialHelper.resetShowing();
		if (!this.skipAction) TutorialHelper.completeStep(this.text, this.context);
	}
}
