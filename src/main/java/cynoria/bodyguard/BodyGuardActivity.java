/*
 * Main screen that keeps a list of protector contacts and starts a Notificador alert in one of
 * several modes. onCreate wires the buttons and loads stored contacts from the PrefsContactos
 * file. It then appends a placeholder new-contact entry and binds the list to a ContactAdapter
 * shown in a dialog. Contacts picked in GestorContactos come back through onActivityResult, and
 * contacts with several phones first pass through the phone-choice dialog (id 0); saveContacts
 * writes every change back. startNotificador packs the contacts and the PrefsBodyGuard settings
 * into a SafeguardProfile for Notificador.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.contacts.ContactAdapter;
import cynoria.bodyguard.dialog.TutorialHelper;
import cynoria.bodyguard.twitter.TwAccountClickListener;
import cynoria.bodyguard.twitter.TwLoginClickListener;
import cynoria.bodyguard.twitter.TwitterSession;

public class BodyGuardActivity extends Activity {

	private ImageButton crmButton;
	private ImageButton hrmButton;
	private ImageButton ssmButton;
	private ImageButton hsmButton;
	private ImageButton llButton;
	private ImageButton openButton;
	private ImageButton clearButton;
	private ImageButton actionButton;
	/**
	 * Static so that refreshShareButton can reach it; it must be assigned in onCreate before
	 * refreshShareButton runs.
	 */
	private static ImageButton shareButton;
	
	private SharedPreferences contactsPrefs;
	private SharedPreferences bodyGuardPrefs;
	
	private Dialog contactsDialog;
	private ListView contactList;
	/**
	 * Static adapter over contacts; each onCreate replaces it, so updateContact and
	 * refreshShareButton act on the instance created last.
	 */
	static ContactAdapter contactAdapter;
	/**
	 * Stored contacts with one placeholder entry (isNew) appended last in onCreate; saveContacts
	 * skips the placeholder.
	 */
	ArrayList contacts;
	
	/**
	 * State for the phone-choice dialog (id 0): onActivityResult or onCreateContextMenu fill these
	 * before showDialog(0), and onCreateDialog sizes checkedPhones from phones.
	 */
	protected String lookupKey;
	protected String contactName;
	protected String[] phones;
	protected boolean[] checkedPhones;
	protected Contact selectedContact;
	
	/**
	 * Copies the Twitter text from pContact onto the first stored, non-placeholder entry with the
	 * same lookup key and redraws the list; when nothing matches, nothing is redrawn. Needs
	 * onCreate to have set contactAdapter.
	 */
	public static void updateContact(Contact pContact) {
		boolean dataSetChanged = false;
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			Contact contactAtPosition = (Contact) contactAdapter.getItem(i);
			if (!contactAtPosition.isNew() && contactAtPosition.getLookupKey().equals(pContact.getLookupKey())) {
				contactAtPosition.setTwitterText(pContact.getTwitterText());
				dataSetChanged = true;
				break;
			}
		}
		if (dataSetChanged)
			contactAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Picks the configured or undefined Twitter icon from TwitterSession.active and redraws the
	 * list, skipping the redraw while no adapter exists yet.
	 */
	public static void refreshShareButton() {
		shareButton.setImageResource(TwitterSession.active ? R.drawable.configuredtwitter : R.drawable.undefinedtwitter);
		if (contactAdapter != null)
			contactAdapter.notifyDataSetChanged();
	}
	
	/** Loads the contact list stored in the SharedPreferences */
	private ArrayList loadContacts() {
		// Each preference entry maps a lookup key to the phone text written by saveContacts; each
		// key is resolved against the phone's contacts to get a current display name.
		ArrayList list = new ArrayList();
		try {
			Map<String, ?> allValues = contactsPrefs.getAll();
			if (!allValues.isEmpty()) {
				Set<String> allKeys = allValues.keySet();
				Iterator<String> keysIterator = allKeys.iterator();
				for (int i = 0; i < allKeys.size(); i++) {
					String lookupKey = keysIterator.next();
					String phones = (String) allValues.get(lookupKey);
					// managedQuery ties the cursor's lifetime to this activity.
					Cursor contactCursor = managedQuery(
							Contacts.CONTENT_URI,
					        new String[] {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME},
					        Contacts.LOOKUP_KEY + " = ?",
					        new String[] {lookupKey},
					        null
					);
	
					Contact contact = null;
					if (contactCursor != null) {
						// Take the first row's display name; a contact deleted from the phone has none
						// and is skipped.
						if (!contactCursor.moveToFirst())
							continue;
						// Index 2 is DISPLAY_NAME in the projection above.
						String name = contactCursor.getString(2);
						contact = new Contact(lookupKey, name, phones, this);
					}
					list.add(contact);
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			// The cursor didn't find the contact
		}
		// If a cursor read throws CursorIndexOutOfBoundsException, the contacts gathered before it
		// are returned.
		return list;
	}
	
	/** Shows an information dialog with a single accept button */
	protected final void showInfoDialog() {
		// Not cancellable, so it closes only through the accept button, whose InfoAcceptListener
		// receives this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.configAlarma));
		builder.setCancelable(false);
		builder.setPositiveButton(this.getText(R.string.aceptarbtn), new InfoAcceptListener(this));
		builder.create().show();
	}
	
	/** Start new Notificator with the obtained parameter */
	protected final void startNotificador(String type) {
		// When the adapter does not report multiple contacts, a toast is shown and no Notificador
		// starts.
		if (!contactAdapter.hasMultipleContacts()) {
			Toast.makeText(this, this.getString(R.string.noProtectores),
					Toast.LENGTH_LONG).show();
		} else {
			// Get the safeguard profile parameters
			String telefono = bodyGuardPrefs.getString("telefono", this.getText(R.string.telefonoHint).toString());
			String telefonoPol = bodyGuardPrefs.getString("telefono_pol", this.getText(R.string.telefono_polHint).toString());
			String telefonoCustom = bodyGuardPrefs.getString("telefono_custom", this.getText(R.string.telefono_polHint).toString());
			// Integer defaults are parsed from string resources, so those resources must hold
			// plain integers or Integer.parseInt throws NumberFormatException.
			int sensibilidadCarretera = bodyGuardPrefs.getInt("sens_acel_road", Integer.parseInt(this.getText(R.string.sensAcelRoadDef).toString()));
			int sensibilidadVivienda = bodyGuardPrefs.getInt("sens_acel_home", Integer.parseInt(this.getText(R.string.sensAcelDef).toString()));
			String direccion = bodyGuardPrefs.getString("direccion", "");
			boolean alarmaHRActivada = bodyGuardPrefs.getBoolean("alarmaHRActivada", false);
			String horaHR = bodyGuardPrefs.getString("horaHR", "");
			int timeLL = bodyGuardPrefs.getInt("timeLL", Integer.parseInt(this.getText(R.string.timeLLDef).toString()));
			String locationLL = bodyGuardPrefs.getString("locationLL", "");
			// Create an intent to start the Notificator
			Intent intent = new Intent(this, Notificador.class);
			// contacts is passed with its trailing placeholder; putExtra accepts the profile only
			// because SafeguardProfile is Serializable or Parcelable.
			SafeguardProfile profile = new SafeguardProfile(type, contacts, telefono, telefonoPol, telefonoCustom, sensibilidadCarretera, sensibilidadVivienda, direccion, alarmaHRActivada, horaHR, timeLL, locationLL);
			intent.putExtra("cynoria.bodyguard.ValoresNotificacion", profile);
			startActivity(intent);
		}		
	}
	
	/** Opens the contact manager; its result comes back as request 0 */
	protected final void addContact() {
		startActivityForResult(new Intent(this, GestorContactos.class), 0);
	}
	
	/**
	 * Inserts at count - 1, the slot just before the placeholder: with two stored contacts plus
	 * the placeholder, count is 3 and the position is 2. The list is then saved.
	 */
	protected final void addContact(String pLookupKey, String pContactName, String pPhone) {
		Contact contact = new Contact(pLookupKey, pContactName, pPhone, this);
		contactAdapter.addOrMergeContact(contact, contactAdapter.getCount() - 1);
		saveContacts();
	}

	/**
	 * Asks before removing all contacts; the yes and no listeners receive this activity and do the
	 * handling.
	 */
	protected final void confirmDeleteAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.avisocontacto));
		builder.setCancelable(false);
		builder.setPositiveButton(this.getText(R.string.siRetirar), new DeleteAllYesListener(this));
		builder.setNegativeButton(this.getText(R.string.noRetirar), new DeleteAllNoListener(this));
		builder.create().show();
	}
	
	/**
	 * Per-contact dialog whose local share button, not the static field, shows whether the contact
	 * has pending Twitter text; it gets a click listener only while a Twitter session is active.
	 */
	protected final void showContactDialog(Contact pContact) {
		Dialog contactDialog = new Dialog(this);
		contactDialog.setTitle(pContact.getLabel());
		contactDialog.setContentView(R.layout.contactdialog);
		ImageButton shareButton = (ImageButton) contactDialog.findViewById(R.id.imageButton3);
		
		if (pContact.hasPendingTwitter()) {
			shareButton.setImageResource(R.drawable.configuredtwitter);
		} else {
			shareButton.setImageResource(R.drawable.undefinedtwitter);
		}
		
		if (TwitterSession.active) {
			shareButton.setOnClickListener(new TwAccountClickListener(contactDialog,
					contactAdapter, pContact));
		}
		
		contactDialog.show();
	}
		
	/** Stores the contacts in the SharedPreferences */
	protected final void saveContacts() {
		SharedPreferences.Editor contactsPrefsEditor = contactsPrefs.edit();
		// clear() and the puts are applied in one commit, so contacts no longer in the list also
		// disappear from storage.
		contactsPrefsEditor.clear();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.get(i);
			// The placeholder entry is not stored.
			if (!contact.isNew()) {
				contactsPrefsEditor.putString(contact.getLookupKey(), contact.getNotes());			
			}
		}
		// More than one entry means at least one real contact besides the placeholder, so the
		// pasoProtectores tutorial step is marked shown; a failed commit marks nothing.
		if (contactsPrefsEditor.commit()) {
			if (contacts.size() > 1) {
				TutorialHelper.markStepShown("pasoProtectores");
			}
		}
	}
	
	/**
	 * The message joins the question, the contact label and an SMS warning;
	 * RemoveContactYesListener and RemoveContactNoListener receive this activity.
	 */
	protected final void confirmRemoveContact(Contact pContact) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.preguntaEliminarContacto) + "\n" + pContact.getLabel() + "\n" + this.getText(R.string.avisodesactivarSMS));
		builder.setCancelable(false);
		builder.setPositiveButton(this.getText(R.string.Si),
				new RemoveContactYesListener(this));
		builder.setNegativeButton(this.getText(R.string.No),
				new RemoveContactNoListener(this));
		builder.create().show();		
	}
	
	protected final void showContactsDialog() {
		contactsDialog.show();
	}
	
	/** Handles the obtained result from the Contact Manager */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 (from addContact) with RESULT_OK is handled; a cancelled pick leaves
		// everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					lookupKey = data.getStringExtra("lookupKey");
					contactName = data.getStringExtra("contacto");
					phones = data.getStringArrayExtra("telefonos");
					// A single phone is added at once; any other count, including zero, takes the
					// dialog path.
					if (phones.length == 1) {
						addContact(lookupKey, contactName, phones[0]);
					} else {
						boolean contactoEncontrado = false;
						for (int i = 0; i < contacts.size(); i++) {
							Contact contact = (Contact) contacts.get(i);
							if (contact.getLookupKey().equals(lookupKey)) {
								contactoEncontrado = true;
								break;
							}
						}
						// A contact already in the list is ignored here; otherwise a contact with
						// no phone is staged in selectedContact and the phone-choice dialog lets
						// the user pick numbers.
						if (!contactoEncontrado) {
							selectedContact = new Contact(lookupKey, contactName, "", this);
							this.showDialog(0);
						}
					}
					break;
			}
		}
	}
	
	/** Called when the activity is first created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		crmButton = (ImageButton) findViewById(R.id.crmBtn);
		crmButton.setOnClickListener(new CrmButtonListener(this));
		hrmButton = (ImageButton) findViewById(R.id.hrmBtn);
		hrmButton.setOnClickListener(new HrmButtonListener(this));
		ssmButton = (ImageButton) findViewById(R.id.ssmBtn);
		ssmButton.setOnClickListener(new SsmButtonListener(this));
		hsmButton = (ImageButton) findViewById(R.id.hsmBtn);
		hsmButton.setOnClickListener(new HsmButtonListener(this));
		llButton = (ImageButton) findViewById(R.id.llBtn);
		llButton.setOnClickListener(new LlButtonListener(this));
		openButton = (ImageButton) findViewById(R.id.openBtn);
		openButton.setOnClickListener(new OpenButtonListener(this));
		clearButton = (ImageButton) findViewById(R.id.clearBtn);
		clearButton.setOnClickListener(new ClearButtonListener(this));
		actionButton = (ImageButton) findViewById(R.id.actionBtn);
		actionButton.setOnClickListener(new ActionButtonListener(this));
		
		// PrefsBodyGuard is the same file Configuracion edits.
		contactsPrefs = getSharedPreferences("PrefsContactos", MODE_PRIVATE);
		// Both files are opened before loadContacts below reads contactsPrefs.
		bodyGuardPrefs = getSharedPreferences("PrefsBodyGuard", MODE_PRIVATE);

		// Initialize the global dialog and list for contacts
		contactsDialog = new Dialog(this);
		contactsDialog.setContentView(R.layout.lista_contactos);
		contactList = (ListView) contactsDialog.findViewById(R.id.lista_contactos);
		// Stored contacts load first and the placeholder is added after them, so it ends up last,
		// the position addContact inserts in front of.
		contacts = loadContacts();
		Contact lastContact = new Contact(this);
		contacts.add(lastContact);
		contactAdapter = new ContactAdapter(this, R.layout.filacontacto, contacts);
		contactList.setAdapter(contactAdapter);
		contactsDialog.setTitle(this.getText(R.string.gestionContactos));
		
		// Create context menu for deleting contacts
		registerForContextMenu(contactList);
		// A long press opens the context menu registered above; a tap goes to
		// ContactListItemListener.
		contactList.setOnItemClickListener(new ContactListItemListener(this));
		
		// Assigned before refreshShareButton, which reads this static field.
		shareButton = (ImageButton) findViewById(R.id.twitterBtn);
		refreshShareButton();
		shareButton.setOnClickListener(new TwLoginClickListener(this));
	}
	
	/** Creates the context menu for deleting contacts */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the contact list gets this menu, and the placeholder entry is ignored.
		if (v.getId() == R.id.lista_contactos) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    ListView lv = (ListView) v;
		    Contact selectedContact = (Contact) lv.getItemAtPosition(info.position);
		    if (!selectedContact.isNew()) {
		    	this.selectedContact = selectedContact;
			    // A contact with any number of SMS phones other than one opens the phone-choice
			    // dialog with its numbers; a contact with exactly one goes straight to removal
			    // confirmation.
			    if (selectedContact.getSmsList().size() != 1) {
			    	this.lookupKey = selectedContact.getLookupKey();
			    	contactName = selectedContact.getLabel();
			    	phones = new String[selectedContact.getSmsList().size()];
			    	for (int i = 0; i < selectedContact.getSmsList().size(); i++) {
			    		phones[i] = (String) selectedContact.getSmsList().get(i);
			    	}
			    	this.showDialog(0);
			    } else {
					confirmRemoveContact(selectedContact);
			    }
		    }

		}
	}
	
	/** Creates the phone selection dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				// phones must be set before showDialog(0), since its length sizes the check array.
				checkedPhones = new boolean[phones.length];
				boolean found = false;
				// Pre-check the phones already stored for a contact
				for (int i = 0; i < contacts.size(); i++) {
					for (int j = 0; j < phones.length; j++) {
						Contact contact = (Contact) contacts.get(i);
						if (Arrays.asList(contact.getNoteLines()).contains(phones[j])) {
							checkedPhones[j] = true;
							found = true;
						}
					}
					// Stops after the first contact with any match. Example: phones {"111",
					// "222"}, and the first matching contact's note lines hold "222";
					// checkedPhones becomes {false, true} and later contacts are not checked.
					if (found) {
						break;
					}
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.Telefonos)
						.setMultiChoiceItems(phones, checkedPhones, new PhoneMultiChoiceListener(this))
						.setPositiveButton(R.string.aceptarbtn, new PhoneDialogAcceptListener(this))
						.setNegativeButton(R.string.noRetirar, new PhoneDialogCancelListener(this))
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows at most one tutorial step per resume, the first of intro, configuration and
		// protectors not yet marked shown; Configuracion.saveSettings and saveContacts mark the
		// last two.
		if (!TutorialHelper.isStepShown("pasoIntroBG")) {
			TutorialHelper.showStep("pasoIntroBG", this);
		} else if (!TutorialHelper.isStepShown("pasoConfiguracion")) {
			TutorialHelper.showStep("pasoConfiguracion", this);	
		} else if (!TutorialHelper.isStepShown("pasoProtectores")) {
			TutorialHelper.showStep("pasoProtectores", this);
		}
	}
	
}
