/*
 * Manages a list of protected contacts kept as lookup key to label pairs in the "PrefsProtegidos"
 * preferences, and switches the ServicioRC service on or off with a flag in "PrefsServicios". The
 * list is shown through a static ContactPickAdapter, and when onCreate or setItems builds it a
 * blank placeholder Contact is offered at the end. Listener classes for picking, editing and
 * removing contacts call back into this activity; saveItems rewrites the preferences from items
 * and pushes the list to the bound service when connected. Static fields let static helpers such
 * as refreshItem and updateTwitterIcon reach the current screen.
 */
package cynoria.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cynoria.bodyguard.contacts.Contact;
import cynoria.bodyguard.contacts.ContactPickAdapter;
import cynoria.bodyguard.dialog.TutorialHelper;
import cynoria.bodyguard.servicio.RcConnection;
import cynoria.bodyguard.servicio.ServicioRC;
import cynoria.bodyguard.twitter.TwAccountClickListener;
import cynoria.bodyguard.twitter.TwLoginClickListener;
import cynoria.bodyguard.twitter.TwitterSession;
import cynoria.bodyguard.util.UiUtils;

public class RescueCenterActivity extends Activity {
	/**
	 * Static so static helpers can reach it; it is replaced whenever onCreate runs with the
	 * service off or setItems is called.
	 */
	protected static ContactPickAdapter adapter;
	/**
	 * The lookup key and label from the last successful contact pick (request 0).
	 */
	protected String lookupKey;
	protected String contacto;
	/**
	 * Set by showRemoveDialog to the contact offered for removal.
	 */
	protected Contact itemSeleccionado;
	private ImageButton activateButton;
	private TextView statusText;
	/**
	 * Raw list of Contact objects; updateStatus counts the placeholder, so a size above 1 means at
	 * least one real contact.
	 */
	ArrayList items;
	SharedPreferences servicesPrefs;
	/**
	 * Static mirror of the "rcActivo" key in PrefsServicios.
	 */
	static boolean rcActivo;
	private SharedPreferences protectedPrefs;
	private ListView listview;
	private ImageButton addButton;
	/**
	 * Static so updateTwitterIcon can reach it; onCreate must assign it before that method runs.
	 */
	private static ImageButton twitterButton;
	Intent serviceIntent;
	RcConnection serviceConnection;
	
	@Override
	protected void onActivityResult(int codigoPeticion, int codigoRespuesta, Intent data) {// Callback de actividad secundaria
		// Results other than RESULT_OK are ignored for every request code.
		if (codigoRespuesta == RESULT_OK) {
			switch (codigoPeticion) {
				case 0:{ //he vuelto de escoger el contacto
					lookupKey = data.getStringExtra("lookupKey");
					contacto = data.getStringExtra("contacto");
					Contact contacto2 = new Contact(lookupKey, contacto, this);
					// Example: with [A, placeholder] the count is 2, so the new contact goes to
					// index 1, ahead of the placeholder.
					adapter.addIfAbsent(contacto2, adapter.getCount() - 1); //Insertar siempre un nuevo contacto antes del último
					// The list is saved before the parent tab host switches to tab index 1; the
					// cast requires this activity to be hosted inside a TabActivity.
					saveItems();
					((TabActivity) this.getParent()).getTabHost().setCurrentTab(1);
					break;
				}
				
				case 1: { //he vuelto del servidor de Twitter, voy a leer lo que me envía
					Log.d("BodyGuard", "He vuelto desde la pantalla de validación de Twitter");
					Bundle paquete = data.getExtras();
					Set<String> llavesBundle = paquete.keySet();
					// Each key of the returned bundle is only logged; nothing is stored.
					Iterator<String> it = llavesBundle.iterator();
					for(int i = 0; i < llavesBundle.size(); i++){
						String azul = it.next();
						Log.d("BodyGuard", "Clave: " + azul);
					}
					break;
				}
				
				default:
					break;
			}
		}
	}
			
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rescueCenter);
        statusText = (TextView) findViewById(R.id.statusText);
        activateButton = (ImageButton) findViewById(R.id.activateButton);
        listview = (ListView) findViewById(R.id.contactList);
        servicesPrefs = getSharedPreferences("PrefsServicios", MODE_PRIVATE);
    	// Defaults to false when the flag was never saved.
    	rcActivo = servicesPrefs.getBoolean("rcActivo", false);
    	activateButton.setOnClickListener(new RescueCenterStartClickListener(this));

    	/*
    	 * Inicializar el ArrayList
    	 */
    	protectedPrefs = getSharedPreferences("PrefsProtegidos", MODE_PRIVATE);
    	// When the service is already active the list is not loaded here, and items stays null
    	// until setItems assigns it.
    	if(!rcActivo) {
	    	items = loadProtectedItems(this);
	    	Contact cuadroBlanco = new Contact(this);
	    	items.add(cuadroBlanco);
	    	adapter = new ContactPickAdapter(this, R.layout.contactItem, items);
	    	listview.setAdapter(adapter);
    	}
    	
    	// Registration is what makes long presses on the list reach onCreateContextMenu.
    	this.registerForContextMenu(listview);
    	listview.setOnItemClickListener(new RescueCenterItemClickListener(this));
    
    	addButton = (ImageButton) findViewById(R.id.addButton);
    	addButton.setOnClickListener(new AddButtonListener(this));
    	
    	twitterButton = (ImageButton) findViewById(R.id.twitterButton);
    	// Called after twitterButton is assigned, since it dereferences that field.
    	updateTwitterIcon();
		twitterButton.setOnClickListener(new TwLoginClickListener(this));
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Only the contact list gets a menu, and the placeholder row (isNew) gets none; real
    	// contacts open a custom dialog instead of menu entries.
    	if(v.getId() == R.id.contactList) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    		Contact elementoLista = (Contact) ((ListView) v).getItemAtPosition(info.position);
    		if(!elementoLista.isNew()) {
    			final Dialog dialog = new Dialog(this);
   				dialog.setTitle(elementoLista.getLabel());
   				dialog.setContentView(R.layout.contactDialog);
   				ImageButton loginTw = (ImageButton) dialog.findViewById(R.id.twitterLogin);
				if (elementoLista.hasPendingTwitter()) loginTw.setImageResource(R.drawable.twitterOn);
				else loginTw.setImageResource(R.drawable.twitterOff);
				// The Twitter button gets a click handler only while a Twitter session is active;
				// otherwise it just shows the state icon.
				if (TwitterSession.active) loginTw.setOnClickListener(new TwAccountClickListener(dialog, adapter, elementoLista));
				Button boton = (Button) dialog.findViewById(R.id.removeButton);
				boton.setOnClickListener(new RescueCenterItemButtonListener(this, elementoLista, dialog));
				dialog.show();
    		}
    	}
    }
    
    /**
     * Opens the contact manager; the picked contact comes back as request 0.
     */
    static void addItem(RescueCenterActivity activity) {
    	activity.startActivityForResult(new Intent(activity, GestorContactos.class), 0);
    }
    
    public final ArrayList getItems() {
    	return items;
    }
    
    /**
     * Replaces the list and adapter, attaches the new adapter, then offers the placeholder at
     * index getCount(), after the last element.
     */
    public final void setItems(ArrayList lista) {
    	items = lista;
    	adapter = new ContactPickAdapter(this, R.layout.contactItem, items);
    	Contact cuadroBlanco = new Contact(this);
    	listview.setAdapter(adapter);
    	adapter.addIfAbsent(cuadroBlanco, adapter.getCount());
    }
    
    /**
     * Builds one Contact per stored pair, reading each value as a String label. It returns an
     * empty list when the preferences hold nothing; the list order follows the key set's iteration
     * order.
     */
    public final static ArrayList loadProtectedItems(Context con) {
    	SharedPreferences prefs = con.getSharedPreferences("PrefsProtegidos", MODE_PRIVATE);
    	ArrayList items = new ArrayList();
    	Map<String, ?> claves = prefs.getAll();
		if (!claves.isEmpty()) { 
			Set<String> keys = claves.keySet();
    		Iterator<String> it = keys.iterator();
    		for(int i = 0; i < keys.size(); i++) {
    			String lk = it.next();
    			String contacto = (String) claves.get(lk);
    			Contact item = new Contact(lk, contacto, con);
    			items.add(item);
    		}
    		return items;
    	}
		else {
			return items;
		}
    }
    
    /**
     * Shows a contact's details: the title combines the label and the SMS summary with pipes
     * replaced. Accept only closes the dialog, and the negative button opens ContactInfoListener.
     */
    void showContactInfo(Contact contacto) {
    	SpannableString texto = UiUtils.buildMessage(this, contacto);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(contacto.getLabel() + "\n" + UiUtils.replacePipes(contacto.getSmsSummary()));
    	builder.setIcon(R.drawable.contactInfo);
    	builder.setMessage(texto);
    	builder.setCancelable(false);
    	builder.setPositiveButton(getText(R.string.accept), null);
    	builder.setNegativeButton(R.string.contactOptions, new ContactInfoListener(this, contacto));
    	AlertDialog alert = builder.create();
    	alert.show();
    	// los enlaces del mensaje se pueden pulsar
    	((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Builds the dialog on the given context rather than on this activity; the buttons still call
     * back into this activity.
     */
    void showContactConfirmDialog(Contact contacto, Context context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(contacto.getLabel()).setMessage(R.string.contactConfirm).setCancelable(false)
    			.setPositiveButton(R.string.accept, new ContactConfirmListener(this, contacto))
    			.setNegativeButton(R.string.cancel, new ContactDialogCancelListener(this));
    	builder.create().show();
    }
    
    void showStartDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getText(R.string.startConfirm));
    	// Not cancelable, so the user must choose accept or cancel.
    	builder.setCancelable(false);
    	builder.setPositiveButton(getText(R.string.accept), new StartConfirmListener(this));
    	builder.setNegativeButton(getText(R.string.cancel), new StartCancelListener(this));
    	builder.create().show();
    }
    
    /*
     * Cambia el estado del RC, lo guarda en las prefs y arranca o para el servicio.
     * Si no se puede guardar, se deja el estado como estaba.
     */
    void toggleService() {
    	rcActivo = !rcActivo;
    	SharedPreferences.Editor editor = servicesPrefs.edit();
    	// clear removes every other key in PrefsServicios, so only rcActivo is kept.
    	editor.clear();
    	editor.putBoolean("rcActivo", rcActivo);
    	if (editor.commit()) {
    		UiUtils.vibrateShort(getApplicationContext());
    		updateStatus();
    		// Example: false becomes true and the commit succeeds, so the phone vibrates, the
    		// status updates, and the service is started and bound.
    		if (rcActivo) {
    			serviceIntent = new Intent(this, ServicioRC.class);
    			startService(serviceIntent);
    			serviceConnection = new RcConnection(this);
    			this.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else if (serviceIntent != null) {
    			this.getApplicationContext().unbindService(serviceConnection);
    			stopService(serviceIntent);
    		}
    	}
    	else {
    		rcActivo = !rcActivo;
    	}
    }
    
    void showHelp() {
    	UiUtils.showMessageDialog(this);
    }
    
    /**
     * Returns true at the first locked contact and false for an empty list.
     */
    protected final boolean hasActiveItem() {
    	boolean activo = false;
    	for (int i = 0; i < items.size(); i++) {
    		Contact item = (Contact) items.get(i);
    		if(item.isLocked()) {
    			activo = true;
    			break;
    		}
    	}
    	return activo;
    }
    
    final void updateStatus() {
    	// Three states: active; ready when items holds more than the placeholder, e.g. [A,
    	// placeholder]; empty when only the placeholder or no list exists.
    	if (rcActivo) {
    		statusText.setText(getText(R.string.rcActiveText));
    		activateButton.setImageResource(R.drawable.rcActive);
    	}
    	else {
    		statusText.setText(getText(R.string.startText));
    		if(items != null && items.size() > 1) activateButton.setImageResource(R.drawable.rcReady);
    		else activateButton.setImageResource(R.drawable.rcEmpty);
    	}	
    }
    
	public static void updateTwitterIcon() {
		twitterButton.setImageResource(TwitterSession.active ? R.drawable.twitterOn : R.drawable.twitterOff);
		// Notifying the adapter redraws rows that may show Twitter state.
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the first non-placeholder contact with the same lookup key and copies the Twitter text
	 * onto it. Placeholders are skipped before their key is compared; when there is no match,
	 * nothing changes and no redraw happens.
	 */
	public static void refreshItem(Contact item) {
		boolean found = false;
		for(int i = 0; i < adapter.getCount(); i++) {
			Contact contacto = (Contact) adapter.getItem(i);
			if(!contacto.isNew()) {
				if(contacto.getLookupKey().equals(item.getLookupKey())) {
					contacto.setTwitterText(item.getTwitterText());
					found = true;
					break;
				}
			}
		}
		if(found) adapter.notifyDataSetChanged();
		else return;
	}
	
	public static ContactPickAdapter getAdapter() {
		return adapter;
	}
	
	protected final void saveItems() {
		SharedPreferences.Editor editor = protectedPrefs.edit();
		// Clearing first means removed contacts disappear from storage. Contacts sharing a lookup
		// key collapse into one entry, the last label written.
		editor.clear();
		for(int i = 0; i < items.size(); i++) {
			Contact item = (Contact) items.get(i);
			if(!item.isNew()) editor.putString(item.getLookupKey(), item.getLabel());
		}
		// Status and service are updated only when the commit succeeds.
		if (editor.commit()) {
			updateStatus();
			if(serviceConnection != null && serviceConnection.isConnected()) serviceConnection.getService().setContacts(items);
		}
	}
	
	/**
	 * Remembers the contact in itemSeleccionado and passes the contact options dialog to the
	 * confirm listener. The dialog cannot be dismissed without choosing remove or keep.
	 */
	protected final void showRemoveDialog(Contact contacto, final Dialog dialog) {
		itemSeleccionado = contacto;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String texto = getText(R.string.removePrefix) + "\n" + contacto.getLabel() + "\n" + 
				getText(R.string.removeSuffix);
		
		builder.setMessage(texto);
		builder.setCancelable(false);
		builder.setPositiveButton(getText(R.string.remove), new RescueCenterRemoveConfirmListener(this, dialog));
		builder.setNegativeButton(getText(R.string.keep), new RescueCenterCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show(); 	
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// Refreshes status first; while active, it starts the service only when ServicioRC reports
		// it is not running, flagging the start with the "bootRC" extra.
		updateStatus();
		if(rcActivo) {
			if(serviceIntent == null) serviceIntent = new Intent(this, ServicioRC.class);
			if(ServicioRC.isRunning()); //Si el Servicio (esto es un método estático) ya está ejecutándose, no hay que iniciarlo
			else {
				serviceIntent.putExtra("bootRC", true);
				startService(serviceIntent);
			}
			// The existing connection is reused, and binding happens only when it is not
			// connected.
			if(serviceConnection == null) serviceConnection = new RcConnection(this);
			if(!serviceConnection.isConnected()) this.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The intro step is shown only while it is not yet marked as shown.
    	if(!TutorialHelper.isStepShown("pasoIntroRC")) TutorialHelper.showStep("pasoIntroRC", this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unbinding happens only while the flag is on.
    	if (rcActivo) this.getApplicationContext().unbindService(serviceConnection);
    }

}
