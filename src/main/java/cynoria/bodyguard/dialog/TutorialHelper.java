package cynoria.bodyguard.dialog;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;


/**
 * Utilidades del tutorial: pasos ya mostrados, diálogos de cada paso y páginas de ayuda.
 */
public final class TutorialHelper 
{
	/*
	 * Índice del tutorial que se muestra.
	 */
	static int
		step = 0;
	static private ArrayList
		shownSteps;
	static private SharedPreferences
		prefs = null;
	/*
	 * Imágenes y textos del tutorial que se muestra.
	 */
	static Drawable
		image1,
		image2,
		image3,
		image4;
	static Spanned
		titleText,
		text1,
		text2,
		text3,
		text4,
		text5,
		text6,
		text7,
		text8,
		text9,
		text10,
		text11,
		text12,
		text13,
		text14;

	/*
	 * Contexto con el que se crea el diálogo del tutorial.
	 */
	static Context
		dialogContext;
	
	/*
	 * Diálogo de carga y diálogo del tutorial.
	 */
	static Dialog
		introDialog,
		stepDialog;
	
	static Handler
		handler;

	/*
	 * Evita abrir un diálogo de paso mientras hay otro abierto.
	 */
	static boolean
		showing = false;
	
	static Runnable
		stepTask = new TutorialDialogTask();
	
	/**
	 * Muestra un diálogo de carga y arranca el hilo que carga los textos del tutorial indicado.
	 * @param  index	Indice del tutorial.
	 */
	public static void showProgress( int index, Context context )
	{
		introDialog = new Dialog( context );
		introDialog.setTitle( context.getText( R.string.loadingTitle ) );
		introDialog.setContentView( R.layout.loadingDialog );
		introDialog.setCancelable( true );
		introDialog.show();
		
		handler = new Handler();
		(new TextLoaderThread( index, context )).start();
	}

	/**
	 * Carga de las preferencias los pasos ya mostrados, si aún no se cargaron.
	 */
	public static void loadShownSteps( Context context )
	{
		if( null == prefs )
		{
			// Preferences are read once; later calls reuse the cached list until resetShownSteps
			// clears prefs.
			prefs = context.getSharedPreferences( "PrefsTutorial", Context.MODE_PRIVATE );
			ArrayList result = new ArrayList();
			Map map = prefs.getAll();
			Iterator iterator = map.keySet().iterator();
			for( int i=0; i<map.size(); i++ )
			{
				String aux = (String)iterator.next();
				// Every stored value is assumed to be a Boolean; another type would throw here.
				if( (Boolean)map.get( aux ) )
				{
					result.add( aux );
				}
			}
			
			shownSteps = result;
		}
	}
	
	public static void openHelpPageByIndex( Context context, int index )
	{
		String
			link = "/";
		// An index outside 0..6 leaves the link as "/", opening the base help URL.
		switch( index )
		{
			case 0:
			{
				link += context.getText( R.string.helpPathIntro ).toString();
				break;
			}
			
			case 1:
			{
				link += context.getText( R.string.helpPathModes ).toString();
				break;
			}
	
			case 2:
			{
				link += context.getText( R.string.helpPathReplies ).toString();
				break;
			}
			
			case 3:
			{
				link += context.getText( R.string.helpPathVersions ).toString();
				break;
			}
			
			case 4:
			{
				link += context.getText( R.string.helpPathConfiguration ).toString();
				break;
			}
		
			case 5:
			{
				link += context.getText( R.string.helpPathTricks ).toString();
				break;
			}
	
			case 6:
			{
				link += context.getText( R.string.helpPathExtras ).toString();
				break;
			}
		}

		// Abrir el enlace en el navegador.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString( R.string.helpBaseUrl ) + link)));
	}
	
	/**
	 * Abre en el navegador la página de ayuda que corresponde al paso indicado.
	 * 
	 * @param context
	 * @param step		Nombre del paso.
	 */
	public static void openHelpPageByStep( Context context, String step )
	{
		String
			link = "/";
		
		if( "pasoIntroBG".equals( step ) )
		{
			link += context.getText( R.string.helpPathIntro ).toString();
		}
		
		else if(
			"pasoModos".equals( step )
			|| "pasoCR".equals( step )
			|| "pasoHR".equals( step )
			|| "pasoHS".equals( step )
			|| "pasoSS".equals( step )
			|| "pasoLL".equals( step )
		)
		{
			link += context.getText( R.string.helpPathModes ).toString();
		}

		else if( "pasoIntroRC".equals( step ) )
		{
			link += context.getText( R.string.helpPathReplies ).toString();
		}
		
		else if(
			"pasoConfiguracion".equals( step )
			|| "pasoProtectores".equals( step )
			|| "pasoProtegidos".equals( step )
			)
		{
			link += context.getText( R.string.helpPathConfiguration ).toString();
		}
		else if( "pasoVersiones".equals( step ) )
		{
			link += context.getText( R.string.helpPathVersions ).toString();
		}

		// This is a separate if, not an else-if; an unknown step still opens the base URL with
		// "/".
		if( "pasoTricks".equals( step ) )
		{
			link += context.getText( R.string.helpPathTricks ).toString();
		}
		
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString( R.string.helpBaseUrl ) + link)));
    }

    /**
   	 * Muestra el diálogo del paso indicado, sin numerar y con la opción negativa.
   	 * 
     * @param ndex			Nombre del paso.
     * @param onActivity	Contexto del diálogo.
   	 */
    public static void showStep( String ndex, Context onActivity )
   	{
   		showStepDialog( ndex, onActivity, false, true );
   	}

   	/**
   	 * Muestra el diálogo del paso indicado.
   	 * @param ndx				Nombre del paso.
   	 * @param enumerate			Si el título lleva delante el número del paso.
   	 * @param optOutable		Si el diálogo tiene botón negativo.
   	 */
    public static void showStepDialog( String ndx, Context context, boolean enumerate, boolean optOutable )
   	{
   		// Only one step dialog at a time; showing must be cleared with resetShowing, or later
   		// calls are ignored.
   		if( !showing )
   		{
	   		showing = true;

	   		AlertDialog.Builder
	   			builder;
	   		AlertDialog
	   			alert;
	   		
			String
				mainTitle = null,
				info = null,
				sugar = null;
			Spanned
				htmlString = null;

			if( "pasoIntroBG".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.introBgTitle ).toString();
				info = context.getText( R.string.introBgText ).toString();
				sugar = context.getText( R.string.introBgStepNumber ).toString();
			}
			
			
			else if( "pasoModos".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.modesTitle ).toString();
				info = context.getText( R.string.modesText ).toString();
				sugar = context.getText( R.string.modesStepNumber ).toString();
			}
			else if( "pasoCR".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.crTitle ).toString();
				info = context.getText( R.string.crText ).toString();
				sugar = context.getText( R.string.crStepNumber ).toString();
			}
			else if( "pasoHR".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.hrTitle ).toString();
				info = context.getText( R.string.hrText ).toString();
				sugar = context.getText( R.string.hrStepNumber ).toString();
			}
			else if( "pasoSS".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.ssTitle ).toString();
				info = context.getText( R.string.ssText ).toString();
				sugar = context.getText( R.string.ssStepNumber ).toString();
			}
			else if( "pasoHS".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.hsTitle ).toString();
				info = context.getText( R.string.hsText ).toString();
				sugar = context.getText( R.string.hsStepNumber ).toString();
			}
			else if( "pasoLL".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.llTitle ).toString();
				info = context.getText( R.string.llText ).toString();
				sugar = context.getText( R.string.llStepNumber ).toString();
			}
			
			else if( "pasoIntroRC".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.introRcTitle ).toString();
				info = context.getText( R.string.introRcText ).toString();
				sugar = context.getText( R.string.introRcStepNumber ).toString();
			}
			
			else if( "pasoConfiguracion".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.configurationTitle ).toString();
				info = context.getText( R.string.configurationText ).toString();
				sugar = context.getText( R.string.configurationStepNumber ).toString();
			}
			else if( "pasoProtectores".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.protectorsTitle ).toString();
				info = context.getText( R.string.protectorsText ).toString();
				sugar = context.getText( R.string.protectorsStepNumber ).toString();
			}
			else if( "pasoProtegidos".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.protectedTitle ).toString();
				info = context.getText( R.string.protectedText ).toString();
				sugar = context.getText( R.string.protectedStepNumber ).toString();
			}
	
			else if( "pasoVersiones".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.versionsTitle ).toString();
				info = context.getText( R.string.versionsText ).toString();
				sugar = context.getText( R.string.versionsStepNumber ).toString();
			}
			
			else if( "pasoTricks".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.tricksTitle ).toString();
				info = context.getText( R.string.tricksText ).toString();
				sugar = context.getText( R.string.tricksStepNumber ).toString();
			}
			
			else if( "pasoLocalizacion".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.locationTitle ).toString();
				info = context.getText( R.string.locationText ).toString();
				sugar = context.getText( R.string.locationStepNumber ).toString();
			}
			
			else if( "pasoDisclaimer".equals( ndx ) )
			{
				mainTitle = context.getText( R.string.disclaimerTitle ).toString();
				info = context.getText( R.string.disclaimerText ).toString();
				sugar = context.getText( R.string.disclaimerStepNumber ).toString();
			}
			
			// Unknown step names leave info null, so only the listed names should be passed.
			htmlString = Html.fromHtml( info );
	   		builder = new AlertDialog.Builder( context );
			// With enumerate the title reads like "3.- Title", using the step's number string.
			builder.setTitle( enumerate ? sugar + ".- " + mainTitle : mainTitle )
				.setMessage( htmlString )
				.setCancelable( false )
				.setPositiveButton( R.string.acceptLabel, new ConfirmClickListener( enumerate, ndx, context ) );
			if( optOutable )
			{
				builder.setNegativeButton( R.string.declineLabel, new ConfirmAndNotifyListener( enumerate, ndx, context ) );
			}
			alert = builder.create();
			alert.show();
			
			// Permite abrir los enlaces del mensaje.
			((TextView)alert.findViewById( android.R.id.message )).setMovementMethod( LinkMovementMethod.getInstance() );
   		}
   	}
   	
   	/**
   	 * Indica si el paso ya se mostró.
   	 */
   	public static boolean isStepShown( String aka )
   	{
   		// Requires loadShownSteps to have run first, or shownSteps is null.
   		return shownSteps.contains(aka);
   	}

   	/**
   	 * Vuelve a cargar de las preferencias los pasos mostrados.
   	 */
   	public static void resetShownSteps( Context context )
	{
		prefs = null;
		loadShownSteps( context );
	}
   	
   	/**
   	 * Marca el paso indicado como mostrado.
   	 */
   	public static void markStepShown( String ndx )
   	{
	   	// Requires prefs to be loaded; before that this throws.
	   	SharedPreferences.Editor
	   		editor = prefs.edit();

   		editor.putBoolean( ndx, true );
   		// The in-memory list is only updated when the write succeeded, keeping it consistent with
   		// storage.
   		if( editor.commit() )
   		{
   			shownSteps.add( ndx );
   		}
   	}

   	/**
   	 * Marca como mostrado el paso indicado; tras la introducción se abre el paso de configuración.
   	 */
   	static void completeStep( String ndx, Context context )
   	{
   		if( "pasoIntroBG".equals( ndx ) )
   		{
   			markStepShown( "pasoIntroBG" );
   			// After the intro, the configuration step opens at once, so showing must already be
   			// cleared by the caller.
   			showStepDialog( "pasoConfiguracion", context, false, true );
   		}
   		else if( "pasoCR".equals( ndx ) )
   		{
   			markStepShown( "pasoCR" );
   		}
   		else if( "pasoHR".equals( ndx ) )
   		{
   			markStepShown( "pasoHR" );
   		}
   		else if( "pasoHS".equals( ndx ) )
   		{
   			markStepShown( "pasoHS" );
   		}
   		else if( "pasoSS".equals( ndx ) )
   		{
   			markStepShown( "pasoSS" );
   		}
   		else if( "pasoIntroRC".equals( ndx ) )
   		{
   			markStepShown( "pasoIntroRC" );
   		}
   		else if( "pasoLL".equals( ndx ) )
   		{
   			markStepShown( "pasoLL" );
   		}
   	}

   	/**
   	 * Permite volver a mostrar un diálogo de paso.
   	 */
   	static void resetShowing()
   	{
   		showing = false;
   	}
}
