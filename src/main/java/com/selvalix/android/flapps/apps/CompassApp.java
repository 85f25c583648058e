/*
 * Floating compass that fuses accelerometer and magnetometer readings into a heading and draws a
 * rotating dial. getView registers this object for both sensors, creates the CompassView and
 * starts a Timer that invalidates it every 50 ms. onSensorChanged smooths each reading, recomputes
 * the rotation matrix and writes azimuth and the accurate flag, which onDraw and
 * getCurrentDescription read. destroy unregisters the listener and cancels the timer, so it relies
 * on getView having run.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import java.util.Timer;
import java.util.TimerTask;

public class CompassApp extends FloatingApp implements SensorEventListener {


    private SensorManager sensorManager;
    /**
     * Both sensor fields stay null until getView runs.
     */
    Sensor accelerometer;
    Sensor magnetometer;

    CompassView compassView;
    /**
     * Null until the first successful rotation-matrix calculation; onDraw treats null as 0
     * degrees.
     */
    Float azimuth;

    private Timer timer = null;
    /**
     * Low-pass filtered sensor vectors; they start at zero, so the heading settles gradually over
     * the first readings.
     */
    float[] mGravity = new float[3];
    float[] mGeomagnetic = new float[3];
    /**
     * False while getRotationMatrix fails; drives the red warning overlay and the warning
     * description.
     */
    private boolean accurate = false;

    /**
     * Called from the Timer thread; the redraw is posted so invalidate runs on the UI thread.
     */
    private void invalidateCompass() {

        if (compassView == null) {
            return;
        }

        compassView.post(new Runnable() {
            @Override
            public void run() {
                compassView.invalidate();
            }
        });

    }

    @Override
    public void destroy() {

        sensorManager.unregisterListener(this);
        timer.cancel();
    }

    @Override
    public View getView() {


        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Same delay for both sensors so the two smoothed vectors are refreshed at a similar rate.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                invalidateCompass();
            }
        };

        // Redraws roughly 20 times a second, independent of how often sensor events arrive.
        timer.scheduleAtFixedRate(timerTask, 50L, 50L);

        compassView = new CompassView(getContext());

        return compassView;
    }

    @Override
    public ContextMenu getContextMenu() {

        ContextMenu menu = new ContextMenu(getContext(), this);
        menu.setShowDefaultItems(false);

        return menu;

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Locks on the app object while the shared vectors and azimuth are updated.
        synchronized (this) {
            // Exponential smoothing of both sensor readings
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Keeps 97% of the old value and adds 3% of the new one, for example 0 and a
                // reading of 10 gives 0.3.
                mGravity[0] = 0.97f * mGravity[0] + (1 - 0.97f) * event.values[0];
                mGravity[1] = 0.97f * mGravity[1] + (1 - 0.97f) * event.values[1];
                mGravity[2] = 0.97f * mGravity[2] + (1 - 0.97f) * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                mGeomagnetic[0] = 0.97f * mGeomagnetic[0] + (1 - 0.97f) * event.values[0];
                mGeomagnetic[1] = 0.97f * mGeomagnetic[1] + (1 - 0.97f) * event.values[1];
                mGeomagnetic[2] = 0.97f * mGeomagnetic[2] + (1 - 0.97f) * event.values[2];

            }

            // getRotationMatrix returns false when the vectors cannot give an orientation, for
            // example while both are still near zero.
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                azimuth = (float) Math.toDegrees(orientation[0]); // orientation contains: azimuth, pitch and roll

                // Maps the -180..180 result to 0..360, for example -90 becomes 270.
                azimuth = (azimuth + 360) % 360;

                accurate = true;
                ActivesWindow.refreshDescriptions(false);

            } else {
                accurate = false;
                ActivesWindow.refreshDescriptions(false);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public class CompassView extends View {
        Paint paint = new Paint();
        Paint textPaint = new Paint();
        Bitmap compassBitmap = null;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = null;
        /**
         * Tints the dial bitmap with the theme's accent colour, replacing its own colours while
         * keeping its alpha.
         */
        ColorFilter colorFilter = new PorterDuffColorFilter(getTheme().getAppAccent(), PorterDuff.Mode.SRC_IN);

        int bitmapWidth = 0;
        int bitmapHeight = 0;

        public CompassView(Context context) {
            super(context);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            compassBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.compass);
            bitmapWidth = compassBitmap.getWidth();
            bitmapHeight = compassBitmap.getHeight();
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        }


        /**
         * Draws the dial rotated so its north matches magnetic north for the current screen
         * rotation, then overlays a warning if the heading is unreliable.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            Float az = azimuth;
            if (az == null) {
                az = 0f;
            }
            int w = getWidth();
            int h = getHeight();
            int cx = w / 2;
            int cy = h / 2;

            // Screen rotation is added because the sensor azimuth is relative to the device's
            // natural orientation.
            int dr = windowManager.getDefaultDisplay().getRotation();
            int deg = 0;
            switch (dr) {
                case Surface.ROTATION_0:
                    deg = 0;
                    break;
                case Surface.ROTATION_90:
                    deg = 90;
                    break;
                case Surface.ROTATION_180:
                    deg = 180;
                    break;
                case Surface.ROTATION_270:
                    deg = 270;
                    break;
            }

            // Rotates opposite to the heading around the centre, for example azimuth 30 with
            // ROTATION_90 gives a -120 degree turn.
            canvas.rotate(-az - deg, cx, cy);

            // Fits the dial into the largest centred square; the shift binds after subtraction, so
            // for 150 by 160 the inset is 0 by 5 and the target rect is 0,5 to 150,155.
            int s = Math.min(w, h);
            int dx = w - s >> 1;
            int dy = h - s >> 1;


            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(compassBitmap, new Rect(0, 0, bitmapWidth, bitmapHeight), new Rect(dx, dy, w - dx, h - dy), paint);

            if (!accurate) {
                // Undoes the dial rotation so the overlay and the warning text are drawn upright.
                canvas.rotate(az + deg, cx, cy);

                textPaint.setColor(0xaaff0000);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(0, 0, w, h, textPaint);

                textPaint.setColor(Color.WHITE);

                windowManager.getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density; // screen density
                textPaint.setAntiAlias(true);
                // Text size is 18 dp converted to pixels using the current display density.
                textPaint.setTextSize(18.0f * density);
                textPaint.setStyle(Paint.Style.STROKE);
                String msg = getContext().getString(R.string.app_compass_not_accurate);
                float textWidth = textPaint.measureText(msg);
                // Centres the text horizontally; cy is the baseline, so the text sits just above
                // the vertical centre.
                canvas.drawText(msg, cx - textWidth / 2, cy, textPaint);
            }

        }

    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(150, 160, true);
    }

    @Override
    public String getCurrentDescription() {
        if (!accurate) {
            return getContext().getString(R.string.app_compass_not_accurate);
        }
        // Rounds the heading to a whole number of degrees before formatting it into the string
        // resource.
        return getContext().getString(R.string.app_compass_azimuth, String.valueOf(Math.round(azimuth)));
    }

}
