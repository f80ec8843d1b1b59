package cynoria.bodyguard.contacts;

import cynoria.bodyguard.R;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import cynoria.bodyguard.sms.SmsPartBuffer;
import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Esta clase modela un contacto y mantiene su lista de identificadores de mensajería (SMS, Twitter) y, aparte, el buffer de SMS, si lo hubiera.
 */

public final class Contact implements Serializable
{
	/**
	 * Identificador textual del contacto para el usuario.
	 */
	private String label;
	
	/**
	 * Identificadores de mensajería del contacto, agrupados por canal ("SMS", "TW").
	 */
	private Map channels;
	
	/**
	 * Buffer de partes de SMS del contacto.
	 */
	private SmsPartBuffer sms;
	
	/**
	 * Notas asociadas al contacto.
	 */
	private String notes;

	/**
	 * Clave de búsqueda del contacto en la agenda.
	 */
	private String lookupKey;
	
	/**
	 * Indica si es el contacto genérico para remitentes desconocidos. Los adaptadores lo dibujan con otro icono y otro relleno.
	 */
	private boolean fresh = false;

	/**
	 * Indica si el contacto está marcado; el adaptador de selección le cambia el fondo.
	 */
	private boolean locked;
	
	// Constructor
	/**
	 * Constructor para remitentes desconocidos o anónimos.
	 * @param appContext		Contexto que podrá ser usado para extraer el recurso string
	 */
	public Contact( Context appContext )
	{
		// The anonymous contact has no lookup key, no channels map and no SMS buffer; callers that
		// reach channels or sms on it will fail, so they check isNew() first.
		label = appContext.getText( R.string.anonymousContactLabel ).toString();
		lookupKey = "";
		notes = "";
		fresh = true;
	}
	
	
	/**
	 * Constructor desde la aplicación. Se requiere que los parámetros proporcionados sean los mismos que se obtienen desde el SDK.
	 * @param inKey				Identificador interno único del contacto.
	 * @param inLabel			Label del contacto.
	 * @param appContext		Contexto que podrá ser usado para cargar datos ya almacenados.
	 */
	public Contact( String inKey, String inLabel, Context appContext )
	{
		// The lookup key must be set before loadData, because the phone query and the Twitter
		// preference lookup both use this contact.
		lookupKey = inKey;
		label = inLabel;
		notes = "";
		loadData( appContext );
		locked = false;
		
		// Añadiendo también el buffer
		sms = new SmsPartBuffer();
		// The buffer is loaded after loadData so it receives a contact whose key and channels are
		// already filled in.
		sms.load( appContext, this );
	}
	
	/**
	 * Constructor desde la aplicación. Se requiere que los parámetros proporcionados sean los mismos que se obtienen desde el SDK.
	 * @param inKey				Identificador interno único del contacto.
	 * @param inLabel			Label del contacto.
	 * @param inNotes			Notas del contacto.
	 * @param appContext		Contexto que podrá ser usado para cargar datos ya almacenados.
	 */
	public Contact( String inKey, String inLabel, String inNotes, Context appContext )
	{
		// This constructor creates no SMS buffer, so sendMessage, refreshSms and the SMS getters
		// are not usable on contacts built here.
		lookupKey = inKey;
		label = inLabel;
		notes = inNotes;
		loadData( appContext );
		locked = false;
	}
	
	/**
	 * Carga los teléfonos del contacto y su cuenta de Twitter, si la tuviera.
	 * @param context		Contexto con el que se consultan estos datos.
	 */
	private void loadData( Context context )
	{
		// The map is replaced on every load, so any handle set earlier with setTwitterText is
		// dropped.
		channels = new HashMap();
		
		/*
		 *  Cargando la lista de teléfonos del contacto, incluidos los fijos (se asume que todo teléfono podrá enviar SMS).
		 */
		ContentResolver contentResolver = context.getContentResolver();
		Cursor phones;
		// The query matches every data row whose lookup column equals the key, so a contact with
		// three numbers yields three entries.
		phones = contentResolver.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "lookup = ?", new String[]{ String.valueOf( lookupKey ) }, null );
		phones.moveToFirst();
		
		/*
		 *  Guardando los teléfonos en la lista asociada a la clave "SMS".
		 */
		ArrayList list = new ArrayList();
		// Iterating by count rather than by the result of moveToNext; an empty cursor gives an
		// empty "SMS" list, never a missing one.
		for (int i=0; i<phones.getCount(); i++)
		{
			list.add( phones.getString( phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER ) ) );
			phones.moveToNext();
		}
		phones.close();
		
		// The "SMS" entry is always present after loading, so getSmsList never returns null for
		// contacts built from the address book.
		channels.put( "SMS", list );
		
		/*
		 * Ahora, si hubiera asociada una cuenta de Twitter, se carga.
		 */
		String twitterHandle = TwitterSession.getPreference( context, this );
		// The "TW" entry exists only when a handle is stored; getTwitterText and hasPendingTwitter
		// rely on its absence meaning no handle.
		if( twitterHandle != null )
		{
			ArrayList twitterList = new ArrayList();
			twitterList.add( twitterHandle );
			channels.put( "TW", twitterList );
		}
	}
	

	// getter
	private ArrayList twitterEntries()
	{
		return (ArrayList)channels.get( "TW" );
	}
	
	// getter
	public final String getLookupKey()
	{
		return lookupKey;
	}
	
	/**
	 * Reinicia el buffer de SMS del contacto.
	 */
	public final void refreshSms( Context context )
	{
		sms.reset( context, this );
	}

	// setter
	public final void setNotes( String inNotes )
	{
		notes = inNotes;
	}

	// setter
	public final void setLocked( boolean inLocked )
	{
		locked = inLocked;
	}

	/**
	 * Añade el mensaje al buffer de SMS del contacto y, si el buffer lo admite, lo guarda.
	 * @param 	applicContext El contexto de la aplicación, para poder persistir el buffer.
	 * @param 	message		  Mensaje a añadir.
	 * @return	false si el buffer rechaza el mensaje (código 2), true en otro caso.
	 */
	public final boolean sendMessage( Context applicContext, String message )
	{
		boolean	result;
		
		// Añadiendo el mensaje al buffer.
		int inmsg = sms.addPart( message );
		
		// addPart returns 0, 1 or 2 here: 2 rejects the message, and the last save argument is
		// true only for 0.
		if( 2 != inmsg )
		{
			sms.save( applicContext, this, message, 0 == inmsg );

			result = true;
		}
		else
		{
			// El buffer rechazó el mensaje.
			result = false;
		}
		
		return result;
	}
	
	// getter
	public final String getLabel()
	{
		return label;
	}

	// setter
	public final void setTwitterText( String inTwitterHandle )
	{
		// The list is reused when present so "TW" always holds exactly one handle after this call.
		ArrayList aux = twitterEntries();
		if( aux != null )
		{
			aux.clear();
		}
		else
		{
			aux = new ArrayList();
			channels.put( "TW", aux );
		}
		
		aux.add( inTwitterHandle );
	}

	// getter
	public final String getNotes()
	{
		return notes;
	}
	
	/**
	 * Indica si es el contacto genérico para remitentes desconocidos.
	 */
	public final boolean isNew()
	{
		return fresh;
	}

	// getter
	public final ArrayList getSmsList()
	{
		return (ArrayList)channels.get( "SMS" );
	}
	
	/**
	 * Dos contactos son el mismo si comparten la clave; si éste no tiene notas,
	 * deben compartir también el nombre.
	 */
	@Override
	public final boolean equals( Object other )
	{
		boolean result;
		// Contacts without notes must also match by name; with notes, the key alone is enough.
		if( !TextUtils.isEmpty( notes ) )
		{
			// The cast fails for objects that are not Contact; equals only works inside lists of
			// contacts.
			result = ((Contact)other).lookupKey.equals( lookupKey );
		}
		else
		{
			result = ((Contact)other).lookupKey.equals( lookupKey ) && ((Contact)other).label.equals( label );
		}
		
		return result;
	}
	
	/**
	 * Obtiene las notas que hubiera asociadas al contacto.
	 * @return	Un vector con una línea por nota; si no hay saltos de línea, un único elemento con las notas completas (posiblemente vacío).
	 */
	public final String[] getNoteLines()
	{
		String[] result;
		String candidateString = notes;
		
		// Note lines are expected to be separated by "\n"; StringTokenizer skips empty tokens, so
		// "a\n\nb" gives two lines, not three.
		if( candidateString.contains( "\n" ) )
		{
			StringTokenizer tokenizer = new StringTokenizer( candidateString, "\n" );
			
			// Llenando el resultado con las cadenas discretas
			result = new String[ tokenizer.countTokens() ];
			for( int i=0, last=tokenizer.countTokens(); i<last; i++ )
			{
				result[ i ] =  tokenizer.nextToken();
			}
		}
		else
		{
			/*
			 * Si no hay separadores para las notas, el resultado es una lista de un elemento: el string completo.
			 */
			result = new String[]{ notes };
		}
		
		return result;
	}
	
	/**
	 * Devuelve el identificador de Twitter de este contacto.
	 * Puede devolver null.
	 * @return 	La cadena, o null, si no hubiera ninguno.
	 */
	public final String getTwitterText()
	{
		return ( twitterEntries() != null ? (String)twitterEntries().get( 0 ) : null );
	}
	
	/**
	 * Marca el identificador de Twitter del contacto como no seleccionado,
	 * poniéndole delante un '#'.
	 */
	public final void hideTwitter()
	{
		// Requires an existing handle; the entry is replaced, so calling twice yields "##handle".
		setTwitterText( "#" + (String)twitterEntries().get( 0 ) );
	}
	
	/**
	 * Indica si el contacto tiene un identificador de Twitter seleccionado (que no empieza por '#').
	 * @return	true si está seleccionado, false en otro caso.
	 */
	public final boolean hasPendingTwitter()
	{
		// A handle stored with a leading '#' counts as hidden, and a missing handle counts as not
		// pending.
		return ( twitterEntries() != null && !((String)twitterEntries().get( 0 )).startsWith( "#" ) );
	}
	
	// Getter
	public final boolean isLocked()
	{
		return locked;
	}
	
	// getter
	public final SmsPartBuffer getSmsManager()
	{
		return sms;
	}
	
	/**
	 * Devuelve el texto completo del buffer de SMS.
	 */
	public final String getSmsDetail()
	{
		return sms.assemble();
	}
	
	/**
	 * Devuelve el resumen del buffer de SMS.
	 */
	public final String getSmsSummary()
	{
		return sms.getLastKey();
	}
}
