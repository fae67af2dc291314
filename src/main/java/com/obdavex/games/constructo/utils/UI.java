/*
 * Static helpers used by activities: dialogs whose message is shown in a Roboto TextView, a
 * browser launch for web and help pages, showing or hiding a view by id, and dp/px conversion.
 * showQuestion and showAlert report the user's choice through a Callbackable. showAlertFinal
 * builds on showAlert to finish the activity once the alert is closed.
 */
package com.obdavex.games.constructo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.interfaces.Callbackable;

public class UI {

	/**
	 * Inflates the dialog message layout and loads the Roboto font from the app assets on every
	 * call. The returned view is set as a dialog's custom content.
	 */
	public static View generateTextViewRoboto(Activity activity, String message)
	{
		View customMessage = View.inflate(activity, R.layout.alert_dialog_message, null);
		TextView mMessage = (TextView) customMessage.findViewById(R.id.message);
		mMessage.setText(message);
		
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
		mMessage.setTypeface(font, Typeface.NORMAL);
		
		return customMessage;
	}
	
	/**
	 * The callback receives Boolean.TRUE for yes and Boolean.FALSE for no. It receives null if
	 * backButtonController is set and the back key is pressed.
	 */
	public static void showQuestion(final Activity activity, String title, String message, final Callbackable callback, final boolean backButtonController){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setInverseBackgroundForced(true);
		builder.setView(generateTextViewRoboto(activity, message));
		
		builder.setTitle(title)	
	       .setPositiveButton(activity.getText(R.string.yes), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   callback.callback(Boolean.TRUE);
	           }
	       })
	       .setNegativeButton(activity.getText(R.string.no), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   callback.callback(Boolean.FALSE);
	           }
	       });
		
		Dialog dialog = builder.create();
		
		if (backButtonController)
		{
			// The listener returns true for every key, so it consumes all key presses, and only
			// back dismisses the dialog and reports null. Without this listener, back cancels the
			// dialog by default and no callback runs.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		           @Override
		           public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {

		               if (keyCode == KeyEvent.KEYCODE_BACK) {
		                   dialog.dismiss();
		                   callback.callback(null);
		               }
		               return true;
		           }
			});
		}
		dialog.show();
		
	}
	
	public static void openWeb(Activity activity, String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	activity.startActivity(browserIntent);
	}
	
	public static void showHelp(Activity activity, String page)
	{
		// The page name becomes the URL fragment, so page intro opens the help URL followed by
		// #intro.
		openWeb(activity, activity.getString(R.string.url_help) 
                + "#" + 
                page);
	}	
	
	public static void showAlert(Activity activity, String title, String message)
	{
		showAlert(activity, title, message, null);
	}
    
    public static void showAlert(final Activity activity, final String title, final String message, final Callbackable callback)
    {
    	// The game thread reports failed saves here too; a dialog can only be built on the UI thread.
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		activity.runOnUiThread(new Runnable() {
    			public void run() {
    				showAlert(activity, title, message, callback);
    			}
    		});
    		return;
    	}
    	final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		alertDialog.setInverseBackgroundForced(true);		
        alertDialog.setTitle(title);
        // The dialog is not cancelable, so back and outside taps do nothing and the close button
        // is the only way out.
        alertDialog.setCancelable(false);
		
		alertDialog.setView(UI.generateTextViewRoboto(activity, message));
		
        String text = activity.getString(R.string.cerrar);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                if (callback != null)
                {
                	// The callback receives the activity itself, which showAlertFinal depends on
                	// when it casts the result.
                	callback.callback(activity);
                }
            } 
        });
 
        alertDialog.show();
        
    }    
    
    public static void showAlertFinal(Activity activity, String title, String message)
    {
    	showAlert(activity, title, message, new Callbackable() {
			
			@Override
			public void callback(Object result) {
		    	// The cast holds because showAlert passes the activity as the result.
		    	Activity ac = (Activity) result;
		    	ac.finish();
			}
		});
    }
		
   public static void showView(boolean isVisible, Activity activity, int resource){
    	View view = activity.findViewById(resource);
    	if (view != null)
    	{
    		// INVISIBLE keeps the view's layout space, and an unknown id is ignored. bringToFront
    		// makes a shown view draw above its siblings.
    		view.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
    		if (isVisible){
    			view.bringToFront();
    		}
    	}
    }
    
   public static float dpFromPx(Activity activity, float px) {
	   // Density is pixels per dp. At density 2.0, 48 px is 24 dp, and pxFromDp turns 24 dp back
	   // into 48 px.
	   return px / activity.getResources().getDisplayMetrics().density;
   }

   public static float pxFromDp(Activity activity, float dp) {
	   return dp * activity.getResources().getDisplayMetrics().density;
   }
}
