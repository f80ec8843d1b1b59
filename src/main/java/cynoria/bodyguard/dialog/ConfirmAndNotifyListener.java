/*
 * Dialog button handler that clears the tutorial's showing state and marks the step named by text
 * as completed unless skipAction is set. It then opens that step's help page.
 */
package cynoria.bodyguard.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmAndNotifyListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final boolean skipAction;
	private final String text;

	ConfirmAndNotifyListener(boolean skipAction, String text, Context context) {
		this.skipAction = skipAction;
		this.text = text;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TutorialHelper.resetShowing();
		if (!this.skipAction) TutorialHelper.completeStep(this.text, this.context);
		// The help page opens even when skipAction leaves the step uncompleted.
		TutorialHelper.openHelpPageByStep(this.context, this.text);
	}
}
