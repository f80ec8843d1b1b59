package cynoria.bodyguard.twitter;

import cynoria.bodyguard.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ArrayAdapter;

import c.b.ao;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

import cynoria.bodyguard.BodyGuardActivity;
import cynoria.bodyguard.RescueCenterActivity;
import cynoria.bodyguard.contacts.Contact;

/**
 * Class with utility methods to work with Twitter
 * and to login and logout of Twitter.
 */

public final class TwitterSession {

    
    /**
     * Indicates if Twitter is enabled in the application.
     */
    public static boolean active = false;
    
    /**
     * Set by loadUserProfile; the result and error runnables read it to build their dialogs on the
     * UI thread.
     */
    static Context context;
    
    static ArrayAdapter adapter;
    
    
    /**
     * Shown by showAccountDialog and dismissed by both ShowResultRunnable and ErrorDialogRunnable,
     * so it must be set before either is posted.
     */
    static Dialog progressDialog;
    
    /**
     * Handler created together with the progress dialog.
     */
	private static Handler handler;
	
	
    static Drawable avatar;
    
    static String displayName;
    
    static String message;
    
    /**
     * Stored by SaveAccountListener as the account id under the contact's lookup key.
     */
    static Long userId;
    
    static String accountName;
    
    static boolean isFollower;
    
    static Contact account;
    
    
    /**
     * Task that shows the loaded profile.
     */
    private static Runnable showResultTask = new ShowResultRunnable();
    
    
    /**
     * Task that shows the error dialog.
     */
    private static Runnable errorTask = new ErrorDialogRunnable();
    
    
    /**
     * Twitter authorization configuration, containing 
     * application Id, secret, and token and tokenSecret for access.
     */
    private static c.b.d authConfig;
	
    /**
     * Null until createClient runs, so every method that uses it needs restoreSession or login
     * first.
     */
    static c.b.j twitter;

    
    /**
     * Find users on Twitter.
     *
     * @param contact The contact with the id in Twitter
     * @return The user in Twitter
     */
    
    public static ao findUser(final Contact contact) {
    	String user;
    	ao result = null;
    	// A contact without Twitter text yields null instead of a lookup.
    	if (contact.getTwitterText() != null) {
        	user = contact.getTwitterText();
        	// A leading "#" is stripped, so "#12345" and "12345" look up the same id.
        	if (user.startsWith("#")){
        		user = user.substring(1);
        	}
    	
        	// Long.parseLong throws NumberFormatException if the remaining text is not a plain
        	// number.
        	result = twitter.e().a(Long.parseLong(user));
    	}
    	
    	return result;
    }
    
    
    public static c.b.c_2 sendDirectMessage(
    		final Contact contact, final String text) {

    	ao user;
    	// The account is looked up as findUser does, so a leading "#" is stripped.
    	user = findUser(contact);
    	
    	return twitter.a(user.e(), text);
    }
    
    /**
     * Method that retrieves the selected account for the
     * received contact from preferences.
     * 
     * @param c
     *          The context of the activity.
     *          
     * @param contact
     *          The contact we need the account.
     *         
     * @return The selected account
     */
    
    public static String getPreference(final Context c, final Contact contact) {
    	SharedPreferences prefs = c.getSharedPreferences(
    			"PrefsTwitter", Context.MODE_PRIVATE);
        // Keys are contact lookup keys in the same file that holds the token entries; null means
        // no account chosen.
        return prefs.getString(contact.getLookupKey(), null);
    }
    
    public static List getReceivedMessages() {
    	return twitter.a();	
    }

    
    public static void restoreSession(final Context c) {
    	String token;
    	String tokenSecret;
    	SharedPreferences prefs = c.getSharedPreferences(
    								"PrefsTwitter", 
    								Context.MODE_PRIVATE);
        // The token is reloaded only when the saved flag is on, so after logout the client stays
        // unset until login.
        active = prefs.getBoolean("PrefTwActivo", 
        												   false);
        if (active) {
        	token = prefs.getString("pref_tw_token", null);
        	tokenSecret = prefs.getString("pref_tw_tokensecret", null);
        	createClient(token, tokenSecret);
        }
    }

    
    /**
     * Method that loads user data.
     * 
     * @param c
     *          The context the application is running-in
     * 
     * @param user
     *          The Twitter user to load
     */
    
    public static void loadUserProfile(final Context c, final String user) {
        // Runs on LoginThread; all UI work is posted through handler, created on the UI thread in
        // showAccountDialog.
        Drawable g = null;
        ao u = null;
        // Reset first so a failed load never shows the previous profile's avatar.
        avatar = null;
        isFollower = false;
        context = c;
       	try {
        	
        	u = twitter.e().b(user);
        } catch (c.b.p e) {
        	// A library error shows the error dialog; any other failure posts the result task,
        	// which shows the "not loaded" dialog because avatar is null.
        	handler.post(errorTask);
        	
        } catch (Exception e) {
        	handler.post(showResultTask);
        	
        }
        if (u != null) {
            try {
            	URL url = u.d().toURL();
				InputStream is = (InputStream) url.getContent();
			    g = Drawable.createFromStream( is, u.e());
			    is.close();
     
			    // A non-bitmap drawable throws ClassCastException here, caught below, leaving
			    // avatar null.
			    Bitmap img = ((BitmapDrawable) g).getBitmap();
			    float imgW = img.getWidth();
			    float imgH = img.getHeight();
			    // Avatar is forced to 150x150; e.g. a 48x48 image scales by 150/48 = 3.125 on each
			    // axis, so aspect ratio is not kept.
			    float avatarW = 150;
			    float avatarH = 150;
			    Matrix matrix = new Matrix();
			    float scaleW = avatarW / imgW;
			    float scaleH = avatarH / imgH;
			    matrix.postScale(scaleW, scaleH);
			    Bitmap scaled = Bitmap.createBitmap(img, 0, 0, 
						(int)imgW, (int)imgH, matrix, true);
			    
			    avatar = new BitmapDrawable(scaled);
            } catch (Exception e) {
            	// the avatar stays null
            }
            displayName = u.c() + " (" + u.e() + ")";
	
            message = u.a();
            userId = u.b();
            isFollower = twitter.e().c(user);
            
            // Posted only when u is not null; the catch branches above cover the null case.
            handler.post(showResultTask);
        } 
    }
    
    /**
     * Shows a progress dialog and loads the account profile
     * in a background thread.
     */

    public static void showAccountDialog(final Context context, 
								final String screenName, 
								final Contact contact, 
								final ArrayAdapter adapter) {
    	TwitterSession.account = contact;
    	TwitterSession.adapter = adapter;
    	accountName = screenName;
        progressDialog = new Dialog(context);
        progressDialog.setTitle(accountName + ": " + context.getText(R.string.loading));
        progressDialog.setContentView(R.layout.progressDialog);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Created here on the calling thread so posts from LoginThread run where the dialog lives.
        handler = new Handler();
        final Thread t = new LoginThread(context);
        t.start();
        	
    }

    
    public static void setSinceId(final Number sinceId) {
    	twitter.a(sinceId);
    }
    
    /**
     * Saves the access token after a successful login.
     * The authorization token is received from the twitter
     * login page loaded in an external web browser.
     * 
     * @param value
     *          The twitter authorization token
     *          
     * @param c
     *          The context the application is running-in
     */
    
    public static void saveAccessToken(final String value, 
    									final Context c) {
    
        
    	authConfig.a(value);
    	// tokens[0] is the access token and tokens[1] the token secret, matching the keys written
    	// below.
    	String[] tokens = authConfig.c();
    	
    	
    	SharedPreferences prefs = c.getSharedPreferences(
    			"PrefsTwitter", 
    								Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // Guardamos token y tokenSecret de Twitter
        editor.putString("pref_tw_token", 
                										tokens[0]);
        editor.putString(
        "pref_tw_tokensecret", tokens[1]);
        editor.putBoolean("PrefTwActivo", 
        		true);
        // The active flag and icons change only when the write succeeded.
        if (editor.commit()) {
        	
        	updateActive(true);
        }
    }
    
    private static void createClient(final String atoken, 
    							final String atokenSecret) {
    	authConfig = new c.b.d(
		"YOUR_TWITTER_CONSUMER_KEY", 
		"YOUR_TWITTER_CONSUMER_SECRET",
		    atoken, atokenSecret);
    
    	twitter = new c.b.j(authConfig);	
    }
    
    private static void updateActive(final boolean value) {
    	active = value;
    
    	try {
    		// Either activity may not exist yet; the resulting NullPointerException is swallowed.
    		BodyGuardActivity.refreshShareButton();
    		RescueCenterActivity.updateTwitterIcon();
    	} catch (NullPointerException e) {
    		// do nothing
    	}
    }
    
    public static List getSentMessages() {
    	return twitter.b();
    }
    
    /**
     * Initiates process of login in Twitter.
     * An external web browser is used to receive
     * the authorization token.
     *
     * @param c The context the application is running-in
     */
    
    public static void login(final Context c) {
        Intent i;
        URI url;
        SharedPreferences prefs = c.getSharedPreferences(
        		"PrefsTwitter", 
        		Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
       
        String token = prefs.getString("pref_tw_token", 
																   null);
        
        try {
        	// A stored token skips the browser step and just rebuilds the client.
        	if (token != null) {
        		// En la preferencias ya están almacenados token y tokenSecret
        		String tokenSecret = prefs.getString(
        				"pref_tw_tokensecret", null);
        		
        		createClient(token, tokenSecret);
        		editor = prefs.edit();
        		editor.putBoolean("PrefTwActivo", 
        											true);
        		if (editor.commit()) {
        			updateActive(true);
        		}

        	} else {
        		
        		/* Configuración de autentificación con Twitter. */
        		authConfig = 
        			new c.b.d("YOUR_TWITTER_CONSUMER_KEY", 
        				"YOUR_TWITTER_CONSUMER_SECRET", 
        				"bodyguard://twitter");
			
        		url = authConfig.a();

        		/* Lanzamos la URL de autorización. */
        		i = new Intent(Intent.ACTION_VIEW);
        		i.setData(Uri.parse(url.toString()));
        	
        		c.startActivity(i);
        	}
        } catch (c.b.p e) {
        	
        	showErrorDialog(c);
        	
        }
    }
    
    /**
     * Disable connection with Twitter from the application.
     * @param c The context the application is running-in
     */
    
    public static void logout(final Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
        		"PrefsTwitter", 
        		Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Tokens stay stored, so a later login reuses them without the browser.
        editor.putBoolean("PrefTwActivo", false);
        
        if (editor.commit()) {
        	updateActive(false);
        }
    }
    
    public static void showErrorDialog(final Context c) {
        AlertDialog.Builder errorDialog = 
        						new AlertDialog.Builder(c);
        errorDialog.setMessage(c.getText(
        		R.string.twitterError));
        // Not cancelable: only the accept button closes it.
        errorDialog.setCancelable(false);
        errorDialog.setPositiveButton(c.getText(
        		R.string.accept),
 		  new ErrorCancelListener()); 
        errorDialog.create().show();
    }
}
