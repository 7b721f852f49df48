/*
 * Static helpers that hand content to other apps or services. They send a share or email Intent,
 * open a link, copy text to the clipboard, or post a status through twitter4j. shareToFriend tries
 * to attach an image written to external storage. If writing the file fails it falls back to a
 * text-only share.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class FlipbookUtils {
	/**
	 * 1000 * 60 * 30 = 1,800,000, which is thirty minutes when read as milliseconds.
	 */
	public static int SCREEN_TIME_OFF_OVERRIDE = 1000 * 60 * 30;

	public static void shareToFriend( Activity context, String subject, String message, int imageId ) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);        
        sendIntent.setType("text/plain");
        sendIntent.putExtra("forwarded_message",true);

        String path = null;
        
        try {
        	// The same fixed file is overwritten on every share.
        	path = "file:///sdcard/.flipbook.jpg";  
            FileOutputStream out = new FileOutputStream(new File(URI.create(path)));
            
            Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The type changes to JPEG and the stream is attached only after the file is written.
            // On either exception the share stays text/plain.
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));  	  
        } catch (FileNotFoundException e) {
            sendIntent.setType("text/plain");
        } catch (IOException e) {
            sendIntent.setType("text/plain");
        }
        
        // REQUEST_SHARE identifies this chooser's result in the caller's onActivityResult.
        context.startActivityForResult(Intent.createChooser(sendIntent, context.getString(R.string.title_share)), MainActivity.REQUEST_SHARE);		
	}
	
	public static void sendEmail( Context context, String to, String subject, String message) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:" + to));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The recipient is given both in the mailto URI and as the EXTRA_EMAIL array.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String [] { to });
		emailIntent.putExtra("forwarded_message",true);
		emailIntent.setType("text/plain");
		context.startActivity(emailIntent);
	}
	
	public static void openBrowser( Context context, String link ) {
		Uri uri = Uri.parse(link);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));		
	}
	
	public static void copyToClipboard( Context context, String text ){
	    ClipboardManager clipboard = (ClipboardManager) 
	    context.getSystemService(Context.CLIPBOARD_SERVICE); 
	    // Replaces whatever text the clipboard held.
	    clipboard.setText(text);		
	}
	
	public final static String EXTRA_TWITTER_MESSAGE ="extra_twitter_message";

	
	public static Status postOnTwitter(String username, String password, String text ) throws TwitterException {
		try {
			Twitter twitter = new Twitter(username, password);
			// Text is cut to 140 characters: a 150-character message posts only its first 140.
			if ( text.length() > 140 )
				text = text.substring(0, 140);
			return twitter.updateStatus(text);
		} 
		catch ( TwitterException te ) {
	        // Logs the failure at debug level, then rethrows the same exception so callers still
	        // handle it.
	        Log.d(FlipbookUtils.class.getSimpleName(), te.getMessage(), te);
			throw te;
		}        
	}
}
