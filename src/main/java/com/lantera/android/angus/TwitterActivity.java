/*
 * Shows a compose screen prefilled with a message from the launching Intent and the last used
 * username, then posts the text to Twitter in the background. Post saves the username to the
 * default SharedPreferences and starts a PostOnTwitterTask with the username, password and text.
 * It then finishes the activity at once with RESULT_OK, and the task reports success or failure
 * later as a Toast. Cancel finishes with RESULT_CANCELED without posting.
 */
package com.lantera.android.angus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.UnknownHostException;

import org.apache.http.auth.AuthenticationException;

import twitter4j.TwitterException;

public class TwitterActivity extends Activity {

	private Button cancelButton, postButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_twitter_post);
		
		// Callers must supply this extra, because its length is read below without a null check.
		String tMessage = getIntent().getStringExtra(FlipbookUtils.EXTRA_TWITTER_MESSAGE);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText message = (EditText) findViewById(R.id.text);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		postButton = (Button) findViewById(R.id.button_post);
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Truncate the message to 140 characters.
		if (tMessage.length() > 140) {
			tMessage = tMessage.substring(0, 140);
		}
		message.setText(tMessage);
		
		// Post writes the same key, so the field shows the last submitted username, or stays empty
		// if none was submitted.
		String uname = sharedPreferences.getString("lantera_twitter_username", "");
		username.setText(uname);
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == postButton) {
					// The username is saved before the post runs, whatever its outcome. Only the
					// username goes into preferences; the password does not.
					sharedPreferences.edit().putString("lantera_twitter_username", username.getText().toString()).commit();
					// The task keeps running after this activity finishes on the next lines. It
					// shows its Toasts through the activity passed in as its context.
					new PostOnTwitterTask(TwitterActivity.this, username.getEditableText().toString(),
							password.getEditableText().toString(), message.getEditableText().toString()).execute();
					setResult(RESULT_OK);
					finish();
				} else if (v == cancelButton) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};
		
		postButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Runs the post off the UI thread and returns any exception as its result, with null meaning
	 * success. onPostExecute, on the UI thread, uses that result to pick the message.
	 */
	public class PostOnTwitterTask extends AsyncTask<Object, Object, Exception> {
		
		private Context context;
		private String username, password, message;
		
		public PostOnTwitterTask(Context context, String username, String password, String message) {
			this.context = context;
			this.username = username;
			this.password = password;
			this.message = message;
		}

		@Override
		protected Exception doInBackground(Object... params) {
			Exception e = null;
			try {
				FlipbookUtils.postOnTwitter(username, password, message);
			} catch (TwitterException te) {
				e = te;
			} catch (Exception e1) {
				e = e1;
				Log.d(getClass().getSimpleName(), "Unable to post Twitter message. Reason: " + e.getMessage());
			}
			return e;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			if (result == null) {
				Toast.makeText(context, context.getString(R.string.message_twitter_status_updated), Toast.LENGTH_SHORT).show();
			} else {
				// An exception with a cause is classified by the cause's exact class.
				// UnknownHostException means no network. AuthenticationException, or a message
				// starting with the 401 credentials text, means a bad login. Anything else shows
				// the exception's own localized message. String.valueOf turns a null message into
				// "null", so startsWith cannot throw.
				if (result.getCause() != null) {
					if (result.getCause().getClass() == UnknownHostException.class) {
						Toast.makeText(context, context.getString(R.string.error_twitter_no_network_connection), Toast.LENGTH_SHORT).show();
					} else if (result.getCause().getClass() == AuthenticationException.class ||
							String.valueOf(result.getMessage()).startsWith("401:Authentication credentials were missing or incorrect")) {
						Toast.makeText(context, context.getString(R.string.error_twitter_invalid_username_password), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, result.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (String.valueOf(result.getMessage()).startsWith("401:Authentication credentials were missing or incorrect")) {
					Toast.makeText(context, context.getString(R.string.error_twitter_invalid_username_password), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.error_twitter_unable_to_post_message), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
