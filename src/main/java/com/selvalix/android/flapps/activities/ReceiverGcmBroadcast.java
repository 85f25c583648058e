/*
 * Handles push message broadcasts. A message is skipped when its "id" matches the last one stored
 * in the "Cloud" preferences; otherwise that id is recorded. When both title and subtitle are
 * present, the dialog fields are saved to the same preferences. A background thread holding a
 * partial wake lock then optionally downloads an image into the external cache, builds a
 * notification that opens ActivityMain, records its id under a "pushHideId_" key and posts it.
 * Errors are printed and swallowed.
 */
package com.selvalix.android.flapps.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flappsfull.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class ReceiverGcmBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				final String id = extras.getString("id");
				if (id != null) {
					SharedPreferences settings = Prefs.getPreferences(context, "Cloud");
					String last = settings.getString("pushLastId", "");
					// The id is committed before the title check, so a message lacking title or
					// subtitle still uses up its id, and a repeat of it is ignored.
					if (!last.equals(id)) {
						Editor editor = settings.edit();
						editor.putString("pushLastId", id);
						editor.commit();

						String  title = extras.getString("title"),
								subtitle = extras.getString("subtitle"),
								subtitleLong = extras.getString("subtitle_long"),
								url = extras.getString("url"),
								urlButton = extras.getString("url_button"),
								urlImage = extras.getString("url_image");

						
						// Both title and subtitle are required; a missing long subtitle falls back
						// to the short one.
						if (title != null && subtitle != null) {
							if (subtitleLong == null) {
								subtitleLong = subtitle;
							}

							Editor edit = settings.edit();
							edit.putBoolean("pushDialogShow", true);
							edit.putString("pushDialogId", id);
							edit.putString("pushDialogTitle", title);
							edit.putString("pushDialogSubtitle", subtitle);
							edit.putString("pushDialogSubtitleLong", subtitleLong);
							// A missing url or button text is stored as "-", so these keys always
							// hold a string.
							edit.putString("pushDialogUrl", url == null ? "-" : url);
							edit.putString("pushDialogButton", urlButton == null ? "-" : urlButton);
							edit.commit();
							
							(new Thread(new Runnable() {
								@Override
								public void run() {
	
									PowerManager.WakeLock wakeLock = null;
									try {
										// Gives this new thread a Looper; each message starts its
										// own Thread, so prepare runs once per thread.
										Looper.prepare();
                                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
										// Keeps the CPU awake through the download and posting;
										// the finally block releases it.
										wakeLock.acquire();
										
										File cacheDir = context.getExternalCacheDir();
										// The file name comes from the payload id, so the path is
										// checked to stay inside the cache directory before
										// anything is written.
										File filePath = new File(cacheDir, id + "_lg.png");

										boolean success = true;
										if (urlImage != null) {
											// If the path check or the download fails, success
											// becomes false and no notification is posted.
											success &= isInsideDir(cacheDir, filePath) && downloadToFile(urlImage, filePath);
										}
										if (success) {
											Notification notification = null;
											Notification.Builder builder = new Notification.Builder(context);
											builder.setSmallIcon(R.drawable.ai_main_bw);
											if (urlImage == null) {
												builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ai_main));
											} else {
												builder.setLargeIcon(BitmapFactory.decodeFile(filePath.getAbsolutePath()));
											}
											builder.setContentText(subtitle);
											builder.setContentTitle(title);
											builder.setAutoCancel(true);

											// Seconds since the epoch cast to int, e.g. 12,345,678
											// ms gives 12345; two messages in the same second
											// share an id, so the later notification replaces the
											// earlier one.
											int notificationId = (int)(System.currentTimeMillis() / 1000);

											// Record the notification id in the preferences
											Editor editor = Prefs.getPreferences(context, "Cloud").edit();
											// Writes, for example, key "pushHideId_12345" with
											// value 12345.
											editor.putInt("pushHideId_".concat(String.valueOf(notificationId)), notificationId);
											editor.commit();
											
											Intent resultIntent = new Intent(context, ActivityMain.class);
											resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											// The notification id doubles as the request code, so
											// each notification gets its own PendingIntent.
											builder.setContentIntent(PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

											
											// build() exists from API 16; older devices use
											// getNotification().
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
												notification = builder.build();
											} else {
												notification = builder.getNotification();
											}
											
											((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
										}
									} catch (Exception | Error e) {
										e.printStackTrace();
									} finally {
										// wakeLock stays null if setup failed before acquiring it;
										// errors from release are ignored.
										if (wakeLock != null) {
											try {
                                                wakeLock.release();
                                            } catch (Exception e) {}
										}
									}
								}
							})).start();
						}
					}
				}
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Compares canonical paths, so ".." segments are resolved first. A trailing separator is added
     * so "/cache" does not match "/cache2/x". A null dir means the current working directory, and
     * any IO error returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the response body in 4096-byte chunks and returns true only when the copy finishes. A
     * bad URL, connection failure or an exception from getInputStream returns false, and the
     * connection is always disconnected.
     */
    private boolean downloadToFile(String sUrl, File filePath) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[4096];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                   outputStream.write(buffer, 0, bufferLength);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

}
