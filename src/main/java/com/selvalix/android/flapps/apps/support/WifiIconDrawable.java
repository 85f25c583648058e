/*
 * Draws a Wi-Fi icon by stacking up to two bitmaps at the origin, all tinted with the theme's
 * accent colour. The constructor decodes a signal bitmap for levels 0 to 3, plus optional overlays
 * for the current network and for a locked one. draw paints the signal bitmap, then the current
 * overlay, and the lock overlay only when there is no current overlay.
 */
package com.selvalix.android.flapps.apps.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

public class WifiIconDrawable extends Drawable {

	private Paint paint = new Paint();
	private Bitmap signalBitmap = null;
	private Bitmap currentBitmap = null;
	private Bitmap lockBitmap = null;
	
	public WifiIconDrawable(FloatingApp app, int signal, boolean current, boolean locked) {
		
		int foregroundColor = app.getTheme().getAppAccent();
		// SRC_IN keeps each bitmap's alpha shape and replaces its colours with the accent colour,
		// so the resources act as masks.
		ColorFilter cf = new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(cf);
		
		// A signal outside 0 to 3 leaves signalBitmap null, and draw then paints nothing, overlays
		// included.
		if (signal == 0) {
			signalBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_0);
		}
		if (signal == 1) {
			signalBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_1);
		}
		if (signal == 2) {
			signalBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_2);
		}
		if (signal == 3) {
			signalBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_3);
		}
		
		if (current) {
			currentBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_current);
		}
		
		if (locked) {
			lockBitmap = BitmapFactory.decodeResource(app.getContext().getResources(), R.drawable.wifi_lock);
		}
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (signalBitmap != null) {
			canvas.drawBitmap(signalBitmap, 0, 0, paint);			
			// Current and lock overlays are exclusive here: a current locked network shows only
			// the current overlay.
			if (currentBitmap != null) {
				canvas.drawBitmap(currentBitmap, 0, 0, paint);
			} else {
				if (lockBitmap != null) {
					canvas.drawBitmap(lockBitmap, 0, 0, paint);
				}
			} 
		}
	}
	
	@Override
	public void setAlpha(int alpha) {}
	
	@Override
	public void setColorFilter(ColorFilter cf) {}
	
	@Override
	public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
