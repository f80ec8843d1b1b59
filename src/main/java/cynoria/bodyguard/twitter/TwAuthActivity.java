/*
 * Handles the authorization callback: it passes the URI's oauth_verifier parameter to
 * TwitterSession.saveAccessToken, opens BGTabsActivity and finishes itself.
 */
package cynoria.bodyguard.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cynoria.bodyguard.BGTabsActivity;

public class TwAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri uri = getIntent().getData();
        TwitterSession.saveAccessToken(
                uri.getQueryParameter("oauth_verifier"), this);
        Intent intent = new Intent(this,
                BGTabsActivity.class);
        startActivity(intent);
        finish();
    }
}
