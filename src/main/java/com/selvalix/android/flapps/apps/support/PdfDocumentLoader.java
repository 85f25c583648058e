package com.selvalix.android.flapps.apps.support;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.selvalix.android.flapps.apps.filebrowser.documents.DocumentSource;
import com.selvalix.tools.log.FaLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads PDF document, either with the internal PdfRenderer or through the service
 * of an external PDF viewer app.
 */
public class PdfDocumentLoader {

    /**
     * bound is set only between onServiceConnected and onServiceDisconnected, and close sends the
     * document key only while it is set. close always unbinds.
     */
    private boolean bound = false;
    private Messenger serviceMessenger;
    private Messenger incomingMessenger = new Messenger(new IncomingHandler());
    private DocumentListener listener = null;

    boolean sdk21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    boolean sdk30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

    private DocumentSource source = null; // source of data
    private String documentPackage = null; // document package
    private Context context = null;
    private String documentKey = null; // for external renderer
    private int pageCount = -1; // doc pages
    private String outline = null;
    /**
     * Both handlers attach to the Looper of the thread that constructs the loader, so it must be
     * created on a Looper thread. Replies and the posted open request run there.
     */
    private Handler handler = new Handler();
    private PdfRendererWrapper renderer = null;

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Reply 50 carries the outline, page count and key. documentKey is later used in page
            // URIs and on close. A count of 0 reports onFinished instead of onLoaded.
            if (msg.what == 50) {

                Bundle data = msg.getData();

                outline = data.getString("outline");
                pageCount = data.getInt("pages");
                documentKey = data.getString("key");

                if (pageCount == 0) {
                    if (listener != null) listener.onFinished();
                } else {
                    if (listener != null) listener.onLoaded(pageCount, outline);
                }
            }

            // Reply 90 ends the session through onFinished.
            if (msg.what == 90) {
                if (listener != null) listener.onFinished();
            }
        }
    }

    public interface DocumentListener {
        // pdf is ready for rendering
        void onLoaded(int pageCount, String outline);

        // page is rendered by the internal renderer
        void onPageRendered(Bitmap bitmap, Object tag);

        // page data stream from the external viewer is ready
        void onStreamReady(InputStream is, Object tag);

        // pdf viewer service cannot be used
        void onError();

        // document cannot be rendered or the viewer is done
        void onFinished();
    }

    /**
     * Prepares PDF document loader
     *
     * @param context context
     * @param pkg package
     * @param source source
     * @param listener listener
     */
    public PdfDocumentLoader(Context context, String pkg, DocumentSource source, DocumentListener listener) {

        this.context = context;
        this.source = source;
        this.listener = listener;
        this.documentPackage = pkg;

        // The internal path opens at once, while the external path opens only after the service
        // connects.
        if(usesInternalRenderer(context)) {

            openDocument(source);

        } else {
            // using service from pdf viewer app
            try {

                Intent verify = new Intent();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".Viewer"));
                intent.putExtra("verify", PendingIntent.getService(context, 1, verify, PendingIntent.FLAG_IMMUTABLE));

                // If bindService returns false or throws, onError is reported and no document is
                // opened.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    if (listener != null) listener.onError();
                }
            } catch (Exception e) {
                FaLog.warn("Cannot bind service.", e);

                if (listener != null) listener.onError();
            }
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            bound = true;

            serviceMessenger = new Messenger(service);

            try {
                // Sending the open request needs serviceMessenger, so it waits for the connection.
                openDocument(source);
            } catch (Exception e) {
                FaLog.warn("Cannot send message to service.", e);
                if (listener != null) listener.onError();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            bound = false;
        }
    };

    /**
     * Sends key to pdf viewer for closing doc.
     *
     * @param key document id
     */
    private void sendKey(String key) {

        if(!usesInternalRenderer(context)) {

            // Message 51 carries the document key so the viewer can close it. It is sent only on
            // the external path.
            Message msg = Message.obtain(null, 51, 0, 0);

            Bundle bundle = new Bundle();
            bundle.putString("key", key);

            msg.setData(bundle);
            msg.replyTo = incomingMessenger;

            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Opens document
     */
    private void openDocument(DocumentSource source) {

        if(usesInternalRenderer(context)) {
            // PdfRenderer exists from API 21, so on older versions this path opens nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {

                    renderer = new PdfRendererWrapper(context, source);

                    if (listener != null) {
                        listener.onLoaded(renderer.getPageCount(), null);
                    }
                } catch (Exception e) {
                    FaLog.warn("Cannot open PDF renderer.", e);
                    if (listener != null) listener.onFinished();
                }
            }

        } else {

            // ask external viewer for data
            // the file descriptor is opened on a background thread
            new Thread(() -> {

                try {

                    // Opening the descriptor can block on a content provider, hence the background
                    // thread. A null descriptor is turned into onError.
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(source.getUri(), "r");

                    if (pfd == null) {
                        throw new Exception("Null PFD");
                    }

                    // must be executed on main thread
                    handler.post(() -> {

                        // asking pdf viewer for rendering this file
                        Message msg = Message.obtain(null, 21, 0, 0);

                        String fId = source.getUri().toString();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("requestOutline", true);
                        bundle.putParcelable("fd", pfd);

                        // create full file address. Pass only for local files, no data pipes
                        boolean simple = true;
                        for(int i=0; i<fId.length(); i++) {
                            if(fId.charAt(i) > 127) simple = false;
                            if(fId.charAt(i) == '%') simple = false;
                        }

                        if (simple && (!fId.contains("://") || fId.startsWith("file://"))) {
                            bundle.putString("ff", fId.replace("file://", ""));
                        }

                        msg.setData(bundle);
                        msg.replyTo = incomingMessenger;

                        try {
                            serviceMessenger.send(msg);
                        } catch (RemoteException e) {
                            if (listener != null) listener.onError();
                        } finally {
                            // the viewer gets its own copy of the descriptor with the message
                            try { pfd.close(); } catch (IOException e) { }
                        }
                    });

                } catch (Exception e) {
                    if (listener != null) listener.onError();
                }

            }).start();
        }
    }

    /**
     * Returns true if it uses internal renderer, or pdf viewer app.
     *
     * @return true if internal renderer
     */
    private boolean usesInternalRenderer(Context context) {

        // On API 30+, the internal renderer always handles this package. Below that, an installed
        // viewer package takes over, and the internal renderer is used only when it is missing on
        // API 21+. Any other package always uses the external service. For example, API 29 with
        // the viewer installed goes external.
        if(documentPackage.equals("com.selvalix.android.flapps.pdf")) {
            if(sdk30) return true;
        }

        try {
            // an installed pdf viewer app is used as external renderer
            context.getPackageManager().getPackageInfo("com.selvalix.android.flapps.pdf", PackageManager.GET_ACTIVITIES);
            return false;

        } catch (Exception e) {
            if(sdk21 && documentPackage.equals("com.selvalix.android.flapps.pdf")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Closes document
     */
    public void close() {

        if(usesInternalRenderer(context)) {

            if (renderer != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                renderer.close();
            }

        } else {

            try {
                if (bound) {
                    sendKey(documentKey);
                }
                context.unbindService(connection);
            } catch (Exception e) { }
        }
    }

    /**
     * Starts page rendering.
     *
     * @param pageNumber page number
     */
    public void renderPage(int pageNumber, Object tag) {

        if(usesInternalRenderer(context)) {

            // internal renderer is used, hardcoded for SDK21 and above

            try {
                if (listener != null) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        listener.onPageRendered(renderer.renderBitmap(pageNumber), tag);
                    }
                }
            } catch (Exception e) {
                FaLog.warn("Problem rendering page.", e);
                listener.onFinished();
            }
        } else {

            // external renderer is used.
            InputStream is = null;

            try {

                // request page data
                is = context.getContentResolver().openInputStream(Uri.parse("content://" + documentPackage + "/" + documentKey + "/" + pageNumber));

                // Once onStreamReady is called, the listener holds the stream. A null stream ends
                // the document through onFinished.
                if (listener != null) {

                    if (is == null) {
                        listener.onFinished();
                    } else {
                        listener.onStreamReady(is, tag);
                    }
                    return;
                }

            } catch (Exception e) {
                FaLog.warn("Cannot process page data.", e);
                if (listener != null) listener.onFinished();
                return;
            }

            // nobody takes the stream, close it
            try {
                is.close();
            } catch (Exception e) { }
        }

    }

    /**
     * Internal PDF document wrapper.
     */
    class PdfRendererWrapper {
        private PdfRenderer renderer;

        private Context context = null;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        PdfRendererWrapper(Context context, DocumentSource source) throws IOException {
            this.context = context;
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(source.getUri(), "r");
            try {
                renderer = new PdfRenderer(pfd);
            } catch (IOException | RuntimeException e) {
                // a corrupt or protected document: the renderer never took the descriptor
                if (pfd != null) pfd.close();
                throw e;
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        void close() {
            try {
                renderer.close();
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        int getPageCount() {
            return renderer.getPageCount();
        }

        /**
         * Renders bitmap
         * @param pageNumber page number to render
         * @return bitmap with single page
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        Bitmap renderBitmap(int pageNumber) {

            PdfRenderer.Page page = renderer.openPage(pageNumber);

            // Scales page size by densityDpi/172. At 344 dpi, a 612-wide page gives 344*612/172 =
            // 1224 px, twice the page width.
            int scaledWidth = context.getResources().getDisplayMetrics().densityDpi * page.getWidth() / 172;
            int scaledHeight = context.getResources().getDisplayMetrics().densityDpi * page.getHeight() / 172;

            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

            // A new ARGB_8888 bitmap starts fully transparent, so the page is drawn over opaque
            // white.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so the page is closed before the
            // next renderBitmap call.
            page.close();

            return bitmap;
        }
    }
}
