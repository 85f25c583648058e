/*
 * Replaces the long-press action of an EditText with the app's own floating ContextMenu. The three
 * public attach methods differ only in the file-field flag and the result listener they pass to
 * attachContextMenuFull. On each long press, that method records the selection, works out the
 * field's position in the window, builds the items and shows the menu at that spot. The chosen
 * item's action number (0 to 8) decides what the single OnItemSelectedListener does to the field,
 * the clipboard or a new browser window.
 */
package com.selvalix.android.flapps.apps.support;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;

import java.net.URLEncoder;

public class TextContextMenu {

    /**
     * Attaches the plain menu with no listener, so "paste and go" is not offered.
     */
    public static void attachContextMenu(final EditText editText, final FloatingApp app, final Context context) {
        attachContextMenuFull(editText, app, context, false, null);
    }

    /**
     * With a listener, the non-file menu also offers "paste and go", which passes the pasted text
     * to the listener.
     */
    public static void attachContextMenuWithCallback(final EditText editText, final FloatingApp app, final Context context, final TextResultListener listener) {
        attachContextMenuFull(editText, app, context, false, listener);
    }

    public interface TextResultListener {
        /**
         * For "paste and go", this gets the clipboard text. For "select name" and "select
         * extension", it gets an empty string.
         */
        void onTextPicked(String text);
    }

    /**
     * The file-field variant adds the name and extension items and leaves out "paste and go", even
     * when a listener is given.
     */
    public static void attachFileContextMenu(final EditText editText, final FloatingApp app, final Context context, final TextResultListener listener) {
        attachContextMenuFull(editText, app, context, true, listener);
    }

    /**
     * Custom context menu for text field
     *
     * @param editText editText to attach menu to it
     * @param app owner
     * @param context context
     * @param isFileField adds file name related items
     * @param listener receives picked text
     */
    public static void attachContextMenuFull(final EditText editText, final FloatingApp app, final Context context, final boolean isFileField, final TextResultListener listener) {

        editText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // The selection is captured when the menu opens, and paste uses these bounds even
                // if the selection changes later. An end of -1 collapses to the start, so paste
                // then inserts rather than replaces. A field with no cursor pastes at its end, and
                // a selection made backwards is put in order.
                int start = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();

                if(selectionEnd == -1) {
                    selectionEnd = start;
                }
                if(start == -1) {
                    start = selectionEnd = editText.getText().length();
                }

                // Example: a selection dragged from 7 back to 3 gives selectionStart 3 and
                // endPosition 7.
                final int selectionStart = Math.min(start, selectionEnd);
                final int endPosition = Math.max(start, selectionEnd);

                // finds the position of the field within the window
                int left = 0;
                int top = 0;

                View parent = editText;

                // Adds each view's top and left offset within its parent, climbing until a parent
                // is not a View. The result is the field's offset from the window's root view.
                do {

                    top += parent.getTop();
                    left += parent.getLeft();

                    // A ScrollView parent shifts its content by its scroll amount, so the scroll
                    // is subtracted. For example, a top of 300 inside a ScrollView scrolled by 120
                    // counts as 180.
                    if(parent.getParent() instanceof ScrollView) {

                        ScrollView sv = (ScrollView)parent.getParent();

                        // substract scrolled pixels
                        left -= sv.getScrollX();
                        top -= sv.getScrollY();
                        parent = (View)parent.getParent();

                    } else if(parent.getParent() instanceof View)
                        parent = (View) parent.getParent();
                    else {
                        parent = null;
                    }

                } while (parent != null);

                DisplayMetrics metrics = new DisplayMetrics();
                // The display density comes from the app window's display and turns the 4dp margin
                // into pixels.
                app.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // small offset of 4dp
                final int margin = (int)(metrics.density * 4);

                // With density 2.0, margin is 8, so the menu opens 8px right of and below the
                // field's top-left corner.
                int offsetX = left + margin;
                int offsetY = top + margin;

                ContextMenu contextMenu = new ContextMenu(context, app, false);

                final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                MenuItem pasteItem = new MenuItem(19, context.getString(R.string.common_paste));
                // Paste items are disabled when the clipboard has no text. Copy all, clear and web
                // search are disabled below when the field is empty.
                pasteItem.setDisabled(!clipboard.hasText());
                pasteItem.setAction(0);
                contextMenu.addItem(pasteItem);

                if(listener != null && !isFileField) {
                    MenuItem pasteAndGoItem = new MenuItem(19, context.getString(R.string.common_paste_and_go));
                    pasteAndGoItem.setDisabled(!clipboard.hasText());
                    pasteAndGoItem.setAction(1);
                    contextMenu.addItem(pasteAndGoItem);
                }

                if(isFileField) {

                    MenuItem selectNameItem = new MenuItem(25, context.getString(R.string.common_select_name));
                    selectNameItem.setAction(4);
                    contextMenu.addItem(selectNameItem);

                    MenuItem selectExtItem = new MenuItem(25, context.getString(R.string.common_select_extension));
                    selectExtItem.setAction(5);
                    contextMenu.addItem(selectExtItem);

                    MenuItem copyNameItem = new MenuItem(17, context.getString(R.string.common_copy_name));
                    copyNameItem.setAction(6);
                    contextMenu.addItem(copyNameItem);
                }

                MenuItem copyAllItem = new MenuItem(17, context.getString(R.string.common_copy_all));
                copyAllItem.setDisabled(editText.getText().length() == 0);
                copyAllItem.setAction(2);
                contextMenu.addItem(copyAllItem);

                if(isFileField) {
                    MenuItem clearNameItem = new MenuItem(11, context.getString(R.string.common_clear_name));
                    clearNameItem.setAction(7);
                    contextMenu.addItem(clearNameItem);
                }

                MenuItem clearItem = new MenuItem(11, context.getString(R.string.common_clear));
                clearItem.setDisabled(editText.getText().length() == 0);
                clearItem.setAction(3);
                contextMenu.addItem(clearItem);

                MenuItem browserItem = new MenuItem(22, context.getString(R.string.common_search_on_web));
                browserItem.setDisabled(editText.getText().length() == 0);
                browserItem.setAction(8);
                contextMenu.addItem(browserItem);

                // Each action number is checked separately, so action 1 runs both the paste block
                // and the "paste and go" block, in that order.
                contextMenu.setOnItemSelectedListener(new ContextMenu.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MenuItem menuItem) {

                        // paste at cursor
                        if(menuItem.getAction() == 0 || menuItem.getAction() == 1) {
                            try {
                                String txt = clipboard.getText().toString();
                                if(txt != null) {
                                    // Rebuilds the text with the captured range replaced. For
                                    // example, "hello world" with range 6 to 11 and clipboard
                                    // "there" becomes "hello there", with the cursor at 11.
                                    editText.setText(editText.getText().subSequence(0, selectionStart) + txt + editText.getText().subSequence(endPosition, editText.getText().length()));
                                    editText.setSelection(selectionStart + txt.length());
                                }
                            } catch (Exception e) { }
                        }

                        if(menuItem.getAction() == 1) {

                            // paste full field and process text
                            try {
                                String txt = clipboard.getText().toString();
                                if(txt != null) {
                                    // After the paste above, the whole field is replaced by the
                                    // clipboard text alone, and that text is passed to the
                                    // listener.
                                    editText.setText(txt);
                                }

                                if(listener != null) listener.onTextPicked(txt);
                            } catch (Exception e) { }
                        }

                        // copy all
                        if(menuItem.getAction() == 2) {
                            try {
                                clipboard.setText(editText.getText().toString());
                                Toast.makeText(context, context.getString(R.string.common_copied), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                        }

                        // clear all
                        if(menuItem.getAction() == 3) {
                            try {
                                editText.setText("");
                            } catch (Exception e) { }
                        }

                        // select name
                        if(menuItem.getAction() == 4) {
                            try {
                                String text = editText.getText().toString();
                                // The last dot splits name from extension. For example, "a.b.txt"
                                // selects "a.b", and text with no dot is fully selected.
                                int pos = text.lastIndexOf(".");
                                if(pos == -1) {
                                    editText.setSelection(0, text.length());
                                } else {
                                    editText.setSelection(0, pos);
                                }
                            } catch (Exception e) { }

                            if(listener != null) listener.onTextPicked("");
                        }

                        // select extension
                        if(menuItem.getAction() == 5) {
                            try {
                                String text = editText.getText().toString();
                                int pos = text.lastIndexOf(".");
                                // For "a.b.txt", this selects "txt". Text with no dot keeps its
                                // current selection.
                                if(pos != -1) {
                                    editText.setSelection(pos+1, text.length());
                                }
                            } catch (Exception e) { }

                            if(listener != null) listener.onTextPicked("");
                        }

                        // copy name
                        if(menuItem.getAction() == 6) {
                            try {
                                String text = editText.getText().toString();
                                int pos = text.lastIndexOf(".");
                                // Copies the text before the last dot, or the whole text when
                                // there is no dot.
                                String toCopy = pos == -1 ? text : text.substring(0, pos);
                                clipboard.setText(toCopy);
                                Toast.makeText(context, context.getString(R.string.common_copied), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) { }
                        }

                        // clear name
                        if(menuItem.getAction() == 7) {
                            try {
                                String text = editText.getText().toString();
                                int pos = text.lastIndexOf(".");
                                if(pos == -1) {
                                    editText.setText("");
                                } else {
                                    // Keeps the extension with its dot and puts the cursor before
                                    // it. For example, "photo.jpg" becomes ".jpg" with the cursor
                                    // at 0, and text with no dot is emptied.
                                    editText.setText(text.substring(pos));
                                    editText.setSelection(0);
                                }
                            } catch (Exception e) { }
                        }

                        // search on web
                        if(menuItem.getAction() == 8) {
                            try {
                                // The field text is URL-encoded as UTF-8 into a web search query,
                                // so "a b" becomes "a+b".
                                String url = "https://www.google.com/search?q=" + URLEncoder.encode(editText.getText().toString(), "UTF-8");

                                Intent serviceIntent = new Intent(context, FloatingService.class);
                                // The floating service gets the target app id "browser" and the
                                // URL as its data.
                                serviceIntent.putExtra("APPID", "browser");
                                serviceIntent.putExtra("APPDATA", url);
                                ServiceStarter.start(context, serviceIntent);

                            } catch (Exception e) { }
                        }
                    }
                });

                // The offsets are relative to the app window, so the window's screen position is
                // added to place the menu on screen.
                contextMenu.show(app.getWindow().getWindowX() + offsetX, app.getWindow().getWindowY() + offsetY, 500);

                // Returning true consumes the long press.
                return true;
            }
        });

    }

}
