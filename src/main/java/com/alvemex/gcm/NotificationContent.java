/*
 * Shows the text carried by a notification intent in a single TextView. onNewIntent stores the
 * incoming intent so that the following onResume reads it. processIntent then decrements the
 * shared counter in GcmIntentService and shows the text extra.
 */
package com.alvemex.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alvemex.R;

public class NotificationContent extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_content);
		setTitle("Notificari");
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		setTitle("Notificari");
		// onResume follows and shows the new intent.
		setIntent(intent);
	}
    @Override
    public void onBackPressed() {
        finish();
    }
	@Override
	public void onResume()
	{
		processIntent(getIntent());
		super.onResume();
	}

	/**
	 * An intent without extras leaves the view unchanged. A missing text extra shows as the word
	 * null because of the string concatenation.
	 */
	private void processIntent(Intent intent)
	{
		if (intent.getExtras() != null)
		{
			GcmIntentService.notificationCounter.decrementAndGet();
			String text = intent.getExtras().getString("text");
			TextView tv = (TextView) findViewById (R.id.text);
			tv.setText(""+text);
		}
	}
}
