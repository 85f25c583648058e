/*
 * Handles a launcher request in one of two ways. When this activity's meta data sets ACTTYPE to
 * SHORT, it returns an install-shortcut result whose inner intent starts QLShortcut with the app
 * id. That shortcut uses the app's name and desktop icon, or the floating menu's label and icon
 * for "fmenu". In every other case it starts FloatingService with the app id, taken from the APPID
 * extra or from the meta data.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppList;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;

public class QLAddShortcut extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			String appId = getIntent().getStringExtra("APPID");
			
			// No app given: the app and the action come from this activity's meta data
			if (appId == null) {
				ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
				Bundle bundle = info.metaData;
				appId = bundle.getString("APPID");
				// A missing ACTTYPE entry or missing meta data throws here; the catch below
				// absorbs it and the activity just finishes.
				if (bundle.getString("ACTTYPE").equals("SHORT")) {
				
					AppDescriptor app = AppList.get(this, appId);
					if (app != null) {
			
						Toast.makeText(getApplicationContext(), "Shortcut added.", Toast.LENGTH_SHORT).show();
			
						ShortcutIconResource icon;

						icon = ShortcutIconResource.fromContext(this, app.getDesktopIcon());
					
		
						Intent intent = new Intent(this, QLShortcut.class);
						intent.putExtra("APPID", appId);
		
						Intent shortcut = new Intent();
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.getName());
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
						shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		
						// The launcher that asked for the shortcut gets this result; tapping the
						// shortcut later starts QLShortcut with the same APPID.
						setResult(RESULT_OK, shortcut);
			
						finish();
					} else if (appId.equals("fmenu")) {
						Toast.makeText(getApplicationContext(), "Shortcut added.", Toast.LENGTH_SHORT).show();
						
						ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.dico_allapps);
		
						Intent intent = new Intent(this, QLShortcut.class);
						intent.putExtra("APPID", appId);
		
						Intent shortcut = new Intent();
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_floating_menu));
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
						shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		
						setResult(RESULT_OK, shortcut);
			
						finish();
						
					} else {
						// For an unknown id the activity finishes with no result set, so the
						// launcher adds nothing.
						finish();
					}
					// Returning here skips the service start, so a shortcut request never opens
					// FloatingService.
					return;
				}
			}
		
			// This is reached when APPID came as an extra, or when ACTTYPE is not SHORT.
			Intent serviceIntent = new Intent(this, FloatingService.class);
			serviceIntent.putExtra("APPID", appId);
			ServiceStarter.start(this, serviceIntent);
		
		} catch (Exception e) {
		}
		
		// The activity shows no screen of its own. It closes after starting the service or after
		// any exception.
		finish();
		
	}
	

}
