package cynoria.bodyguard.contacts;

import cynoria.bodyguard.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cynoria.bodyguard.ResIdPair;
import cynoria.bodyguard.twitter.TwitterSession;

/**
 * ContactPickAdapter es el adaptador de la lista en la que el usuario
 * selecciona contactos. No admite contactos repetidos.
 */
public class 
	ContactPickAdapter
	extends 
	ArrayAdapter
{
    private Context 
    	context;
    
    private ArrayList 
    	contacts;

    public ContactPickAdapter( Context inContext, int resourceId, ArrayList inContacts )
    {
        super( inContext, resourceId, inContacts );
        
        context = inContext;
        contacts = inContacts;
    }
    
	/**
	 * Agrega el contacto (no repetido) a la lista.
	 * @param contact		Contacto que se añade.
	 * @param position		Posición de (eventual) inserción.
	 */
	public final void addIfAbsent( Contact contact, int position )
	{
		boolean
			success = false;
		
		/* 
		 * Búsqueda lineal del repetido, usando el equals de contacto (un equals significa que dos
		 * contactos son el mismo).
		 */
		for( int i=0; i<contacts.size() && !success; i++ )
		{
			// Duplicates are detected with Contact.equals, so two contacts with the same key but
			// different names count as different only when the first has no notes.
			if( contact.equals( contacts.get( i ) ) )
			{
				success = true;
			}
		}
		
		if( !success )
		{
			// super.insert avoids recursing through the overridden insert.
			super.insert( contact, position );
		}
	}

    /* (sin Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parentView )
    {
        View 
        	rowView;
        TextView
        	contactLabel;
        ImageView
        	twAvatar,
        	contactAvatar;
        Contact
        	contact;

        rowView = convertView;
        if( null == rowView )
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            rowView = vi.inflate( R.layout.contactPickRow, null );
        }
 
        contact = (Contact)contacts.get( position );
        
       	contactLabel = (TextView)rowView.findViewById( R.id.pickLabel );
        twAvatar = (ImageView)rowView.findViewById( R.id.twitterIcon );
        contactAvatar = (ImageView)rowView.findViewById( R.id.pickAvatar );
     
        if( contact != null )
        {
        	/*
        	 * Pieza común...
        	 */
            contactLabel.setText( contact.getLabel() );
            // Both branches set the background because recycled rows keep the previous state
            // otherwise.
            if( contact.isLocked() )
            {
            	/*
            	 * Marcado.
            	 */
            	rowView.setBackgroundResource( ResIdPair.firstResId );
            }
            else
            {
            	/*
            	 * No marcado.
            	 */
            	rowView.setBackgroundResource( ResIdPair.secondResId );
            }
            
            if( contact.isNew() )
            {
                /*
                 * Delimitando la fila mediante el relleno.
                 */
                contactAvatar.setImageResource( R.drawable.anonymousContactIcon );
                twAvatar.setImageDrawable( null );

                // Padding is set in both branches since recycled views keep what the last row
                // used.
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
	public void insert( Object object, int index )
	{
		// All inserts skip contacts already in the list.
		addIfAbsent( (Contact)object, index );
	}
}
