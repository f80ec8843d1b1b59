package cynoria.bodyguard.contacts;

import cynoria.bodyguard.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import cynoria.bodyguard.twitter.TwitterSession;

/**
 * Proporciona una familia de métodos para que el resto de componentes
 * trabajen con la lista de contactos.
 * 
 * Un contacto que ya esté en la lista (según equals) no se añade de nuevo:
 * se le suman las notas del nuevo.
 */
public final class ContactAdapter extends ArrayAdapter
{
	private Context context;
	private ArrayList contacts;
	
	/**
	 * Constructor.
	 */
	public ContactAdapter( Context inContext, int resId, ArrayList inContacts )
	{
		super( inContext, resId, inContacts );
		
		context = inContext;
		contacts = inContacts;
	}
	
	/**
	 * Si el contacto contiene la nota especificada, elimina dicha nota.
	 * 
	 * @param 	keyLabel	clave del contacto en el teléfono.
	 * @param 	noteline	linea de texto sin saltos, que indica la nota.
	 * 
	 */
	public final void removeNoteFromContact( String keyLabel, String noteline )
	{
		String
			remainder;
		
		for( int i=0; i<contacts.size(); i++ )
		{
			if( keyLabel.equals( ((Contact)contacts.get( i )).getLookupKey() ) )
			{
				if( Arrays.asList( ((Contact)contacts.get( i )).getNoteLines() ).contains( noteline ) )
				{
					int
						posini, posfin;

					remainder = "";
					// Only the first whole line equal to the note is removed; the same text inside a
					// longer line is not matched.
					posini = ( "\n" + ((Contact)contacts.get( i )).getNotes() + "\n" ).indexOf( "\n" + noteline + "\n" );
					if( 0 == posini )
					/*
					 * 		La nota es la primera línea: queda lo que hay tras su salto de línea.
					 */
					{
						try
						{
							// substring skips the note and its following newline; if the note is
							// the whole text, length+1 overflows and the exception leaves the
							// remainder empty.
							remainder = ((Contact)contacts.get( i )).getNotes().substring( noteline.length()+1 );
						}
						catch( StringIndexOutOfBoundsException ex )
						{
							// Era la única línea: no queda nada.
						}
					}
					else
					{
						/*
						 * 	Se une lo anterior a la nota (sin su salto de línea) con lo que
						 *  sigue a la nota, si lo hubiera.
						 */
						posini--;
						// After the decrement posini points at the preceding newline; posfin is
						// the position right after the note.
						posfin = posini + noteline.length()+1;
						
						remainder = ((Contact)contacts.get( i )).getNotes().substring(0,posini);
						// Y ahora el otro
						if( posfin < ((Contact)contacts.get( i )).getNotes().length() )
						{
							// For notes "a\nb\nc" removing "b": posini 1, posfin 3, giving "a" +
							// "\n" + substring(4) = "a\nc".
							remainder = remainder + "\n" + ((Contact)contacts.get( i )).getNotes().substring( posfin+1 );
						}
					}
					
					((Contact)contacts.get( i )).setNotes( remainder );
				}

				// Ya se encontró el contacto.
				break;
			}
		}
	}
	
	/**
	 * Añade el contacto o, si ya existe uno igual (según equals), le añade sus notas.
	 */
	public final void addOrMergeContact( Contact toAdd, int idx )
	{
		boolean
			success = false;
		
		for( int i=0; i<contacts.size() && !success; i++ )
		{
			if( toAdd.equals( contacts.get( i ) ) )
			{
				// The new notes are appended only if they are not already one of its lines, which
				// keeps repeated merges from duplicating text.
				if( !Arrays.asList( ((Contact)contacts.get( i )).getNoteLines() ).contains( toAdd.getNotes() ) )
				{
					((Contact)contacts.get( i )).setNotes( TextUtils.isEmpty( ((Contact)contacts.get( i )).getNotes() ) ? toAdd.getNotes() : ((Contact)contacts.get( i )).getNotes() + "\n" + toAdd.getNotes() );
				}
				
				success = true;
				// A merge changes no list size, so the adapter is notified by hand to redraw the
				// merged row.
				notifyDataSetChanged();
			}
		}
		
		if( !success )
		{
			// super.insert is used so the overridden insert does not recurse back here.
			super.insert( toAdd, idx );
		}
	}

	/**
	 * Indica si hay más de un contacto.
	 */
	public final boolean hasMultipleContacts()
	{
		return contacts.size() > 1;
	}
	
	/* (sin Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView( int position, View convertView, ViewGroup parentView )
	{
		TextView
			contactLabel;
		ImageView
			twAvatar, contactAvatar;
		Contact
			contact;
		
		View
			rowView = convertView;
		
		if( rowView == null )
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			rowView = vi.inflate( R.layout.contactRow, null );
		}
		
		contact = (Contact)contacts.get( position );
		
		contactLabel = (TextView)rowView.findViewById( R.id.contactLabel );
		twAvatar = (ImageView)rowView.findViewById( R.id.twitterIcon );
		contactAvatar = (ImageView)rowView.findViewById( R.id.contactAvatar );
	
		if( contact != null )
		{
			contactLabel.setText( contact.getLabel() );
			if( contact.isNew() )
			{
				/*
				 * Delimitando la fila mediante el relleno.
				 */
				contactAvatar.setImageResource( R.drawable.anonymousContactIcon );
				twAvatar.setImageDrawable( null );

				// The anonymous row gets 20 of vertical padding to set it apart; other rows reset
				// it to 0 because row views are recycled.
				rowView.setPadding( rowView.getPaddingLeft(), 20, rowView.getPaddingRight(), 20 );
			}
			else
			{
				contactAvatar.setImageResource( R.drawable.contactIcon );
				
				// Normal, como en el resto de las filas.
				twAvatar.setImageResource( ( TwitterSession.active && contact.hasPendingTwitter() ) ? R.drawable.twitterOnIcon : R.drawable.twitterOffIcon );
				
				rowView.setPadding( rowView.getPaddingLeft(), 0, rowView.getPaddingRight(), 0 );
			}
		}
		
		return rowView;
	}
	
	/* (sin Javadoc)
	 * @see android.widget.ArrayAdapter#insert(java.lang.Object, int)
	 */
	@Override
	public final void insert( Object object, int index )
	{
		// Every insert through the adapter goes through merging, so duplicates never enter the
		// list this way.
		addOrMergeContact( (Contact)object, index );
	}
}
