package cynoria.bodyguard.dialog;

import android.view.View;

/**
 * Cierra el diálogo del tutorial al pulsar su botón de cierre.
 */
final class TutorialCancelListener implements View.OnClickListener
{
	final TutorialDialogTask
		task;

	TutorialCancelListener( TutorialDialogTask inPad )
	{
		task = inPad;
	}
	
	@Override
	public final void onClick( View v )
	{
		// Cancels the dialog kept in stepDialog, the last one created by the task.
		TutorialHelper.stepDialog.cancel();
	}
}
