/*
 * Replaces the loading dialog with the tutorial dialog for TutorialHelper.step and shows it. All
 * of its input comes from TutorialHelper's static fields: the step index, the dialog context, the
 * loading dialog, and the texts and images of the step. These must be filled before run is called.
 * introDialog must also already exist, since it is dismissed first. The new dialog is stored in
 * TutorialHelper.stepDialog, which the close button's listener cancels. The action button gets a
 * SelectClickListener that carries the index of the next tutorial.
 */
package cynoria.bodyguard.dialog;

import cynoria.bodyguard.R;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * Esta clase crea y muestra el diálogo del tutorial una vez cargados sus textos e imágenes.
 */
final class TutorialDialogTask implements Runnable
{
	@Override
	public final void run()
	{
		Dialog
			dialog;
		
		int
			nextIndex = 0;
		
		/*
		 * Se cierra el diálogo de carga y se crea el del tutorial.
		 */
		TutorialHelper.introDialog.dismiss();
		dialog = new Dialog( TutorialHelper.dialogContext );
		// TutorialCancelListener closes the dialog through this static field rather than through a
		// reference of its own, so the field must be set before any button can be pressed.
		TutorialHelper.stepDialog = dialog;

		// Each case loads a different layout and fills only the view ids that layout contains;
		// every case reads the same static text fields, so what each field holds depends on the
		// step.
		switch( TutorialHelper.step )
		{
			case 0:
			{
				dialog.setContentView( R.layout.tutorialIntro );
				dialog.setTitle( R.string.tutorialIntroTitle );
				
				ImageView
					image1 = (ImageView)dialog.findViewById( R.id.tutorialImage1 );
				TextView
					tittle = (TextView)dialog.findViewById( R.id.tutorialText1 ),
					text1 = (TextView)dialog.findViewById( R.id.tutorialText2 ),
					text2 = (TextView)dialog.findViewById( R.id.tutorialText3 );
				
				// Here titleText fills the first body view, while the window title comes from a
				// fixed string resource.
				tittle.setText( TutorialHelper.titleText );
				text1.setText( TutorialHelper.text1 );
				text2.setText( TutorialHelper.text2 );
				
				image1.setImageDrawable( TutorialHelper.image1 );
				
				// nextIndex is the index passed to the action button, here the next tutorial to
				// open.
				nextIndex = 1;
				break;
			}
		
			case 1:
			{
				dialog.setContentView( R.layout.tutorialModes );
				dialog.setTitle( R.string.tutorialModesTitle );
				
				ImageView
					image1 = (ImageView)dialog.findViewById( R.id.modesImage1 ),
					image2 = (ImageView)dialog.findViewById( R.id.modesImage2 ),
					image3 = (ImageView)dialog.findViewById( R.id.modesImage3 ),
					image4 = (ImageView)dialog.findViewById( R.id.modesImage4 );
				TextView
					tittle = (TextView)dialog.findViewById( R.id.modesTitleText ),
					text1 = (TextView)dialog.findViewById( R.id.modesText1 ),
					text2 = (TextView)dialog.findViewById( R.id.modesText2 ),
					text3 = (TextView)dialog.findViewById( R.id.tutorialText4 ),
					text4 = (TextView)dialog.findViewById( R.id.tutorialText5 ),
					text5 = (TextView)dialog.findViewById( R.id.modesText3 ),
					text6 = (TextView)dialog.findViewById( R.id.modesText4 ),
					text7 = (TextView)dialog.findViewById( R.id.modesText5 ),
					text8 = (TextView)dialog.findViewById( R.id.modesText6 ),
					text9 = (TextView)dialog.findViewById( R.id.modesText7 ),
				textModoCR = (TextView)dialog.findViewById( R.id.modeCrText ),
				textModoHR = (TextView)dialog.findViewById( R.id.modeHrText ),
				textModoSS = (TextView)dialog.findViewById( R.id.modeSsText ),
				textModoHS = (TextView)dialog.findViewById( R.id.modeHsText ),
				textModoLL = (TextView)dialog.findViewById( R.id.modeLlText );
			
				// text1 to text9 fill the descriptive views, and text10 to text14 label the five
				// modes in this order.
				tittle.setText( TutorialHelper.titleText );
				text1.setText( TutorialHelper.text1 );
				text2.setText( TutorialHelper.text2 );
				text3.setText( TutorialHelper.text3 );
				text4.setText( TutorialHelper.text4 );
				text5.setText( TutorialHelper.text5 );
				text6.setText( TutorialHelper.text6 );
				text7.setText( TutorialHelper.text7 );
				text8.setText( TutorialHelper.text8 );
				text9.setText( TutorialHelper.text9 );
				textModoCR.setText( TutorialHelper.text10 );
				textModoHR.setText( TutorialHelper.text11 );
				textModoSS.setText( TutorialHelper.text12 );
				textModoHS.setText( TutorialHelper.text13 );
				textModoLL.setText( TutorialHelper.text14 );
				
				image1.setImageDrawable( TutorialHelper.image1 );
				image2.setImageDrawable( TutorialHelper.image2 );
				image3.setImageDrawable( TutorialHelper.image3 );
				image4.setImageDrawable( TutorialHelper.image4 );
				
				nextIndex = 2;
				break;
			}

			case 2:
			{
				dialog.setContentView( R.layout.tutorialReplies );
				// Unlike steps 0 and 1, the window title here is the loaded titleText, so the body
				// views start from text1 instead.
				dialog.setTitle( TutorialHelper.titleText );
				
				ImageView
					image1 = (ImageView)dialog.findViewById( R.id.tutorialImage1 ),
					image2 = (ImageView)dialog.findViewById( R.id.tutorialImage2 ),
					image3 = (ImageView)dialog.findViewById( R.id.tutorialImage3 );
				TextView
					tittle = (TextView)dialog.findViewById( R.id.tutorialText1 ),
					text1 = (TextView)dialog.findViewById( R.id.tutorialText2 ),
					text2 = (TextView)dialog.findViewById( R.id.tutorialText3 ),
					text3 = (TextView)dialog.findViewById( R.id.tutorialText4 ),
					text4 = (TextView)dialog.findViewById( R.id.tutorialText5 );
				
				// Because titleText is used as the window title, each text moves down one view:
				// text1 fills the first body view, where step 0 puts titleText.
				tittle.setText( TutorialHelper.text1 );
				text1.setText( TutorialHelper.text2 );
				text2.setText( TutorialHelper.text3 );
				text3.setText( TutorialHelper.text4 );
				text4.setText( TutorialHelper.text5 );
				
				image1.setImageDrawable( TutorialHelper.image1 );
				image2.setImageDrawable( TutorialHelper.image2 );
				// This last case sets no next index, so nextIndex stays 0.
				image3.setImageDrawable( TutorialHelper.image3 );
			}
		}
		
		// Y ahora los botones; el segundo depende del nextIndex.
		Button
			thesame = (Button)dialog.findViewById( R.id.tutorialCloseButton ),
			gotoButton = (Button)dialog.findViewById( R.id.tutorialActionButton );

		thesame.setOnClickListener( new TutorialCancelListener( this ) );
		// Step 2, the last, has no next tutorial, so its action button is hidden.
		if( 2 == TutorialHelper.step )
		{
			gotoButton.setVisibility( View.GONE );
		}
		else
		{
			// The index follows the step: step 0 passes 1 and step 1 passes 2.
			gotoButton.setOnClickListener( new SelectClickListener( this, nextIndex ) );
		}
		
		// The dialog is shown only after both buttons are wired, so no click can reach a button
		// that has no listener.
		dialog.show();
	}
}
