/*
 * Answers a create-shortcut request by returning a "flashlight" shortcut that opens QLShortcut
 * with an APPID extra, then closes at once.
 */
package com.selvalix.android.flapps;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.selvalix.android.flapps.activities.QLShortcut;
import com.selvalix.android.flappsfull.R;

/**
 * 
 * Class representing an activity that will create a shortcut.
 *
 */
public class QuickLaunchCreateShortcut extends Activity {

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			ShortcutIconResource.fromContext(this,
					R.drawable.dico_addnote);

			Intent launchAppIntent = new Intent(this, QLShortcut.class);
			launchAppIntent.putExtra("APPID", "flashlight");

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchAppIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "flashlight");
			
			Drawable d = getResources().getDrawable(R.drawable.ai_main);
			// Only a BitmapDrawable yields a bitmap, so any other drawable leaves the shortcut
			// without an icon extra.
			if (d instanceof BitmapDrawable) {
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
						((BitmapDrawable) d).getBitmap());
			}

			// The result must be set before finish so the caller receives this intent with
			// RESULT_OK.
			setResult(RESULT_OK, intent);
			Toast.makeText(this, "shortcut created", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// On failure no result is set, so the caller gets the default canceled result.
			Log.e("FLOAT", "MESSAGE: " + e.getMessage());
			e.printStackTrace();
		}

		// Runs on both paths, so the activity never stays open.
		finish();
	}

}
