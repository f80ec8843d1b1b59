/*
 * Click handler for the Twitter login control that picks a dialog from two pieces of state. While
 * ServicioRC reports it is running, it only shows a notice with an OK button. Otherwise an active
 * TwitterSession gets a confirmation whose Yes logs out, and an inactive one gets a question whose
 * Yes logs in. The context field is package-visible so the button listeners can pass it to
 * TwitterSession.
 */
package cynoria.bodyguard.twitter;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import cynoria.bodyguard.servicio.ServicioRC;

public final class TwLoginClickListener implements View.OnClickListener {

    Context context;

    public TwLoginClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Neither login nor logout can be started from here while the service runs.
        if (!ServicioRC.isRunning()) {
            if (TwitterSession.active) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getText(R.string.confirmQuestion));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getText(R.string.yes), new TwConfirmActionListener(this));
                builder.setNegativeButton(context.getText(R.string.no), new TwCancelAlertListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getText(R.string.twitterLoginQuestion));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getText(R.string.yes), new TwDisconnectListener(this));
                builder.setNegativeButton(context.getText(R.string.no), new TwDismissAlertListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            CharSequence msg = context.getText(R.string.serviceRunningNotice);
            builder.setMessage(msg).setPositiveButton(context.getText(R.string.ok), new TwNoticeDismissListener(this));
            AlertDialog notice = builder.create();
            notice.show();
        }
    }
}
