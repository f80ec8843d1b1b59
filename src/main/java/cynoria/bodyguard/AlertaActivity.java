/*
 * Shows an alert for one contact carried in the launching intent: a line with its label and SMS
 * summary, and a message built by UiUtils with tappable links. A button is wired to
 * AlertaDismissListener. A later intent reuses the screen and replaces the contact shown.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.util.UiUtils;

public class AlertaActivity extends Activity {

	private TextView contactView;
	private TextView detailsView;
	
	Button alertButton;
	/**
	 * The contact arrives as the Serializable extra extraContacto. Its SMS summary passes through
	 * UiUtils.replacePipes before it is displayed next to the label.
	 */
	private void showContact(Intent intent) {
		Contact contact = (Contact) intent
				.getSerializableExtra("extraContacto");

		contactView.setText(contact.getLabel() + "  "
				+ UiUtils.replacePipes(contact.getSmsSummary()));

		detailsView.setText(UiUtils.buildMessage(this, contact));
		// Without LinkMovementMethod, links in the built message would be drawn but would not
		// respond to taps.
		detailsView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alerta);
		contactView = (TextView) findViewById(R.id.alerta_contact);
		detailsView = (TextView) findViewById(R.id.alerta_details);

		alertButton = (Button) findViewById(R.id.alerta_button);
		alertButton.setOnClickListener(new AlertaDismissListener(this));
		
		Intent intentFromCall = getIntent();
		showContact(intentFromCall);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// onNewIntent reaches the running instance without a new onCreate, so the views found
		// there are reused. The button is forced visible before the new contact is rendered.
		this.alertButton.setVisibility(View.VISIBLE);
		showContact(intent);

	}
}
