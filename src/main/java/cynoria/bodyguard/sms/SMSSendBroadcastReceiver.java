package cynoria.bodyguard.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSSendBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        getResultCode();
    }
}
