/*
 * View click handler that cancels the shared step dialog and shows tutorial progress for the index
 * fixed at construction, using the context that TextLoaderThread last stored.
 */
package cynoria.bodyguard.dialog;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {
	private final int index;
	final TutorialDialogTask owner;

	SelectClickListener(TutorialDialogTask tutorialDialogTask, int nextIndex) {
		owner = tutorialDialogTask;
		index = nextIndex;
	}

	@Override
	public final void onClick(View v) {
		TutorialHelper.stepDialog.cancel();
		TutorialHelper.showProgress(index, TutorialHelper.dialogContext);
	}
}
