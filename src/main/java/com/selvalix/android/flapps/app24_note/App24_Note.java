/*
 * Shows one note, made of one or more text pages, in a floating window with a name field, pager
 * buttons and a WebView that runs a local HTML editor. Java drives the page through javascript:
 * URLs (set, store, paste, cut, settings). The page answers through alert messages handled in
 * onJsAlert (INIT, CHANGE, STORE:key:text, CUT:text). Any action that needs the current page text
 * goes through runInEditor, which files the action under a random key and asks the page to store.
 * When the matching STORE reply arrives, the text goes into NoteStore, the note is saved, and the
 * action runs. Each save reloads open "notes" windows and marks listing windows changed.
 */
package com.selvalix.android.flapps.app24_note;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalix.android.flapps.FlapAppBase;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.MenuEntry;
import com.selvalix.android.flapps.ActionMenu;
import com.selvalix.android.flapps.QuickLaunchShareText;
import com.selvalix.android.flapps.WindowInstance;
import com.selvalix.android.flapps.WindowSpec;
import com.selvalix.android.flapps.app25_notes.App25_Notes;
import com.selvalix.android.flapps.editor.EditorBinder;
import com.selvalix.android.flapps.editor.WebEditorHelper;
import com.selvalix.android.flapps.windows.WindowRegistry;
import com.selvalix.android.flappsfull.R;
import com.selvalix.android.log.FaLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Pojedyńcza notatka. 
 * 
 *
 */
public class App24_Note extends FlapAppBase {

	/** mapa zawierająca akcje czekające na klucz */
	private HashMap<String, NoteAction> pendingActions = new HashMap<>();

	/**
	 * Work held back until the editor has sent the current page text. runInEditor files it under a
	 * key, and the STORE branch of onJsAlert runs it once.
	 */
	public interface NoteAction {
		void execute();
	}

	/** 
	 * Pobranie wymaganych uprawnień Androida
	 */
	@Override
	public List<String> requiredPermissions() {
		List<String> permissions = new LinkedList<String>();
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		return permissions;
	}

	
    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.app_addnote);
    }

    @Override
    public boolean isFloatable() {
        return true;
    }

    @Override
    public int getIndex() {
        return 24;
    }

    @Override
    public String getAppId() {
        // This id differs from "notes", which saveNote and the menu use to reach the note list
        // app.
        return "quicknote";
    }

    @Override
    public WindowSpec getWindowSpec() {
        return new WindowSpec(250, 250, true);
    }

	private Context context = null;
	private String newNoteHint = null;
	/**
	 * Set in createView, either from the launch path or from the file that a new NoteStore picked;
	 * getNoteFile returns it.
	 */
	private File noteFile = null;
	/**
	 * Set on title edits, CHANGE messages and page add or remove. It is cleared after each
	 * successful save and at the end of createView.
	 */
	private boolean modified = false;
	/**
	 * Sees editor alerts and menu entries before this class does. onJsAlert and onMenuItemSelected
	 * stop early when it claims one.
	 */
	private WebEditorHelper editorHelper = new WebEditorHelper();
	
	private WebView webView = null;
	
	private EditText nameField = null;
	private TextView pagerText = null;
	private Button removePageButton = null;
	private Button addPageButton = null;
	private Button nextPageButton = null;
	private Button prevPageButton = null;
	
	/**
	 * Holds the note name, the list of page texts and the 0-based current page index. Every page
	 * operation and every save goes through it.
	 */
	private NoteStore noteStore = null;

    @Override
    public String getNoteTitle() {
        return noteStore.getTitle(context);
    }

    @Override
	public View createView(final Context theContext) {

		// A launch path means an existing note is opened from that file. Without one, NoteStore
		// starts a new note and the file comes from it.
		if (this.getLaunchParams().filePath != null) {
            noteFile = new File(this.getLaunchParams().filePath);
            this.noteStore = new NoteStore(theContext, this.noteFile);
		} else { 
			// nowa notatka
			this.noteStore = new NoteStore(theContext);
			this.noteFile = this.noteStore.getFile();

		}

		// Kept for toasts, clipboard access and starting activities or services from the callbacks
		// below.
		this.context = theContext;

		this.newNoteHint = theContext.getString(R.string.app_notes_new_note);

		LayoutInflater inflater = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.app_24_note_view, null);

            this.nameField = (EditText)v.findViewById(R.id.app24_name);

            this.pagerText = (TextView)v.findViewById(R.id.app24_pager);
            this.removePageButton = (Button)v.findViewById(R.id.app24_page_remove);
            this.addPageButton = (Button)v.findViewById(R.id.app24_page_add);
            this.nextPageButton = (Button)v.findViewById(R.id.app24_page_next);
            this.prevPageButton = (Button)v.findViewById(R.id.app24_page_prev);


            this.nameField.setHint(this.newNoteHint);
            // The name is filled in before the listener below is attached, so loading an existing
            // name does not trigger a save.
            if (this.getLaunchParams().filePath != null) {
                this.nameField.setText(noteStore.getName());
            }

            // sprawdzanie zmian w tytule
            this.nameField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change to the title updates the name at once, then queues a save
                    // through runInEditor, so the page text is fetched from the editor before the
                    // file is written.
                    noteStore.setName(nameField.getText().toString());
                    modified = true;
                    runInEditor(new NoteAction() {
                        @Override
                        public void execute() {
                            try {
                                saveNote();
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }); 
            
            // Shows for example "1 / 1" for a new note; current page index 2 of 5 pages shows "3 /
            // 5".
            this.updatePager();
            this.addPageButton.setOnClickListener(this.addPageListener);
            this.nextPageButton.setOnClickListener(this.nextPageListener);
            this.prevPageButton.setOnClickListener(this.prevPageListener);
            this.removePageButton.setOnClickListener(this.removePageListener);

            webView  = (WebView)v.findViewById(R.id.app24_ww);
            // JavaScript must be on, because every exchange with the page uses javascript: URLs
            // and alerts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("file:///android_asset/note/note.html");

            webView.setWebChromeClient(new WebChromeClient() {


                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Forwards the page's console output to the app log with its source and line.
                    FaLog.info("Javascript [{}:{}]: {}", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                    return super.onConsoleMessage(consoleMessage);
                }

                // okno alertu to mój interfejs do komunikacji ze stroną
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                    // The helper sees each alert first. If it claims one, the alert is confirmed
                    // and none of the branches below run.
                    if (editorHelper.handleAlert(message)) {
                        result.confirm();
                        return true;
                    }

                    // INIT arrives once the page is ready, and only then are the theme and any
                    // stored content sent to it.
                    if (message.equals("INIT")) {

                        TypedValue attrContent = new TypedValue();
                        TypedValue attrText = new TypedValue();
                        TypedValue attrSecond = new TypedValue();

                        // pobranie motywu
                        Resources.Theme theme = FloatingService.getThemedContext(theContext).getTheme();
                        theme.resolveAttribute(R.attr.appContent, attrContent, true);
                        // The mask drops the alpha byte of the resolved ARGB colour, so 0xFF202020
                        // becomes 0x202020.
                        int rgbBackColor = (0x00FFFFFF & attrContent.data);

                        theme.resolveAttribute(R.attr.appText, attrText, true);
                        int rgbFontColor = (0x00FFFFFF & attrText.data);

                        theme.resolveAttribute(R.attr.appSecond, attrSecond, true);
                        int rgbSecondColor = (0x00FFFFFF & attrSecond.data);

                        // zawsze sześć cyfr szesnastkowych
                        String backColor = String.format("#%06x", rgbBackColor);
                        // A value such as 0x00ff00 formats as "#00ff00" rather than "#ff00".
                        String fontColor = String.format("#%06x", rgbFontColor);
                        String secondColor = String.format("#%06x", rgbSecondColor);

                        applyEditorTheme(backColor, fontColor, secondColor);

                        // jeśli edycja istniejącej, to wstaw zawartość
                        if (App24_Note.this.getLaunchParams().filePath != null) {
                            // Only an existing note sends its current page; a new note sends
                            // nothing here.
                            setEditorText(noteStore.getPages().get(noteStore.getCurrentPage()), true);
                        }

                    }

                    // CHANGE only marks the note modified; it does not save.
                    if (message.equals("CHANGE")) {
                        modified = true;
                    }

                    if (message.startsWith("STORE:")) {
                        // "STORE:" is six characters. The rest is split at the first colon, so the
                        // text itself may hold colons: "STORE:k1:a:b" gives key "k1" and text
                        // "a:b". Without a colon, the message is ignored and any pending action
                        // stays in the map.
                        message = message.substring(6);
                        int delimiterPos = message.indexOf(":");
                        if (delimiterPos != -1) {
                            String key = message.substring(0, delimiterPos);
                            message = message.substring(delimiterPos + 1);
                            // The text replaces whichever page is current now, so the page index
                            // must not change between the store request and this reply.
                            noteStore.getPages().set(noteStore.getCurrentPage(), message);

                            // to jest później, więc jak skończyłem aktualizację tekstu
                            nameField.post(new Runnable() {
                                @Override
                                public void run() {

                                    // zapamiętaj tytuł
                                    String t = nameField.getText().toString();
                                    noteStore.setName(t);
                                    // Tells listing windows to refresh so they show the title as
                                    // it stands after the editor update.
                                    WindowRegistry.notifyChanged(true);
                                }
                            });

                            // The save happens before the pending action runs, so page switches
                            // and sharing act on the stored text of the page being left.
                            try {
                                saveNote();
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
                            }

                            // The key is removed, so each action runs at most once; a reply with
                            // an unknown key only saves.
                            NoteAction na = pendingActions.get(key);
                            pendingActions.remove(key);
                            if (na != null) {
                                na.execute();
                            }

                        }

                    }

                    if (message.startsWith("CUT:")) {
                        ClipboardManager clipboard = (ClipboardManager) theContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        try {
                            // The cut text may come wrapped in quotes and with line breaks written
                            // as a backslash followed by n. The quotes are trimmed and each such
                            // pair becomes a real line break, so "a\nb" in quotes becomes a,
                            // newline, b. Any failure here is ignored.
                            String n = message.substring(4);
                            if (n.startsWith("\"")) {
                                n = n.substring(1);
                            }
                            if (n.endsWith("\"")) {
                                n = n.substring(0, n.length() - 1);
                            }
                            n = n.replace("\\n", "\n");
                            clipboard.setText(n);
                            if (theContext != null) {
                                Toast.makeText(theContext, theContext.getString(R.string.common_copied), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        }
                    }
                    // Every message is for the app, so none is shown to the user or left blocking
                    // the page.
                    result.confirm();
                    return true;
                }
            });

            // Lets the helper work with the same WebView that this class loads and drives.
            editorHelper.attach(webView);


		EditorBinder.bind(this.nameField, this, theContext);

            // Cleared after setup, so a freshly built view starts as unmodified.
            modified = false;

            /** obsługa  zdarzeń edytora **/
            editorHelper.setEditorCallback(new WebEditorHelper.EditorCallback() {

                @Override
                public void onPaste() {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence clip = clipboard.getText();
                        // A missing clip or clip text shows a notice instead of pasting.
                        String text = clip == null ? null : clip.toString();
                        if (text == null) {
                            Toast.makeText(context, R.string.common_clipboard_no_text, Toast.LENGTH_SHORT).show();
                        } else {
                            pasteIntoEditor(text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCut() {
                    cutFromEditor();
                }
            });

        return v;
	}

    /**
     * Builds a single-quoted JavaScript string literal. Backslashes are doubled first, because
     * doubling them after adding the quote and newline escapes would double those escapes too. For
     * example, it's becomes it\'s and a line break becomes \n. Posting runs the call on the
     * WebView's thread.
     */
    private void pasteIntoEditor(final String contents) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String n = contents;
                    n = n.replace("\\", "\\\\");
                    n = n.replace("'", "\\'");
                    n = n.replace("\n", "\\n");
                    n = n.replace("\r", "\\r");
                    webView.loadUrl("javascript:paste('"+n+"')");
                } catch (Exception e) {
                    FaLog.warn("Cannot send message to editor.", e);
                }
            }
        });


    }

    /*
     * zapisz notatkę do pliku
     */
	private void saveNote(
	) {
        // Exceptions from save propagate, and every caller here catches them and tells the user.
        this.noteStore.save();

        // Each window whose app id is "notes" is cast to App25_Notes and reloaded, so the note
        // list shows what was just written.
        WindowRegistry.forEach(new WindowRegistry.WindowListener() {
            @Override
            public void onWindow(WindowInstance ww) {
                if (ww.details.app.getAppId().equals("notes")) {
                    App25_Notes notes = (App25_Notes) ww.details.app;
                    // będzie przeładowanie
                    notes.reload();
                }

            }
        });
        //jeśli zmodyfikowano notatkę to unieważnij ekrany listujące 
        WindowRegistry.notifyChanged(true);

		// Reached only when save did not throw, so a failed save leaves the note marked modified.
		this.modified = false;
	}

    /** aktualizuje licznik pagera **/
    private void updatePager() {
        // The index is shown 1-based against the page count.
        this.pagerText.setText((noteStore.getCurrentPage()+1)+" / "+ noteStore.getPages().size());
    }

    /**
     * Goes through runInEditor, so the page being left is stored first. Then an empty page is
     * appended, made current, sent to the editor with false, counted in the pager and saved.
     */
    private View.OnClickListener addPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runInEditor(new NoteAction() {
                @Override
                public void execute() {

                    noteStore.getPages().add("");
                    noteStore.setCurrentPage(noteStore.getPages().size() - 1);
                    setEditorText(noteStore.getPages().get(noteStore.getCurrentPage()), false);
                    updatePager();
                    modified = true;
                    try {
                        saveNote();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    };

    private View.OnClickListener prevPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            runInEditor(new NoteAction() {
                @Override
                public void execute() {
                    // On the first page the index stays put, and the same page is sent again and
                    // saved.
                    if (noteStore.getCurrentPage() > 0) {
                        noteStore.setCurrentPage(noteStore.getCurrentPage() - 1);
                    }
                    setEditorText(noteStore.getPages().get(noteStore.getCurrentPage()), true);
                    updatePager();
                    try {
                        saveNote();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    };
    private View.OnClickListener nextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            runInEditor(new NoteAction() {
                @Override
                public void execute() {
                    // On the last page the index stays put, and the same page is sent again and
                    // saved.
                    if (noteStore.getCurrentPage() < noteStore.getPages().size() - 1) {
                        noteStore.setCurrentPage(noteStore.getCurrentPage() + 1);
                    }
                    setEditorText(noteStore.getPages().get(noteStore.getCurrentPage()), true);
                    updatePager();
                    try {
                        saveNote();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    };
    private View.OnClickListener removePageListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {


            // At least one page always remains; with a single page the click does nothing.
            if (noteStore.getPages().size() == 1) {
                // usuwaj strony, ale zostaw co najmniej jedną
                return;
            }

            // No store round trip is made, so the current page is dropped together with any
            // unsaved editor text on it.
            noteStore.getPages().remove(noteStore.getCurrentPage());
            // This only moves when the last page was removed. With 3 pages at index 2, removal
            // leaves 2 pages and the index steps back to 1. Removing a middle page keeps the
            // index, which then points at the following page.
            while (noteStore.getCurrentPage() > noteStore.getPages().size()-1) {
                noteStore.setCurrentPage(noteStore.getCurrentPage() - 1);
            }
            setEditorText(noteStore.getPages().get(noteStore.getCurrentPage()), true);
            updatePager();
            modified = true;
            try {
                saveNote();
            } catch (Exception e) {
                Toast.makeText(context, R.string.common_error, Toast.LENGTH_SHORT).show();
            }

        }
    };



    /**
     * Uses the same escaping as pasteIntoEditor. responseRequired is written into the call as the
     * JavaScript literal true or false.
     */
    private void setEditorText(final String text, final boolean responseRequired) {
        // pamiętaj, że wstawiamy tu tekst do edycji, a zmiany są wyłapywane przez listenery
        // więc idzie nam modyfikacja...
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String n = text;
                    n = n.replace("\\", "\\\\");
                    n = n.replace("'", "\\'");
                    n = n.replace("\n", "\\n");
                    n = n.replace("\r", "\\r");
                    webView.loadUrl("javascript:set("+(responseRequired ? "true" : "false")+", '"+n+"')");
                } catch (Exception e) {
                    FaLog.warn("Cannot send message to editor.", e);
                }
            }
        });
    }

    /**
     * The action is filed before the store request is posted, so the STORE reply cannot arrive
     * before its key is known. Random UUID keys let several requests be outstanding at once.
     */
    private void runInEditor(final NoteAction noteAction) {


        final String key = UUID.randomUUID().toString();
        pendingActions.put(key, noteAction);
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:store('" + key + "')");
                } catch (Exception e) {
                    // If the request cannot be sent, the key is dropped, so that action never
                    // runs.
                    pendingActions.remove(key);
                    FaLog.warn("Cannot send message to editor.", e);
                }
            }
        });


    }

    private void cutFromEditor() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:cut()");
                } catch (Exception e) {
                    FaLog.warn("Cannot send message to editor.", e);
                }
            }
        });
    }

    /**
     * The colours are #rrggbb strings built in onJsAlert, so they go into the quoted arguments
     * without escaping.
     */
    private void applyEditorTheme(final String backColor, final String fontColor, final String secondColor) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:settings('"+backColor+"', '"+fontColor+"', '"+secondColor+"')");
                } catch (Exception e) {
                    FaLog.warn("Cannot send message to editor.", e);
                }
            }
        });
    }

    @Override
    public void pauseWebView() {

        // Failures of either pause step are ignored. WebView.onPause is reached by reflection, and
        // a null WebView is skipped.
        try {
            editorHelper.pause();
        } catch (Exception e) {

        }
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ico_note;
    }

    public File getNoteFile() {
        return noteFile;
    }

	@Override
	public ActionMenu createMenu(Context ctx) {

		// Type 5 entries share either the current page (id 0) or all pages (id 1). The type 6
		// entry with id 0 opens the note list, so entries with the same id are told apart by type.
		ActionMenu aMenu = new ActionMenu(ctx, this);
		editorHelper.addMenuItems(ctx, aMenu, true);
		aMenu.add(new MenuEntry(5, ctx.getString(R.string.app_notes_share_page))
			.setId(0));
		aMenu.add(new MenuEntry(5, ctx.getString(R.string.app_notes_share_all))
			.setId(1));
        aMenu.add(new MenuEntry(6, ctx.getString(R.string.app_notes_show_notes))
			.setId(0));
        aMenu.setDefaultItems(true);
		return aMenu;
	}

	@Override
	public void onMenuItemSelected(final MenuEntry entry) {
        // Entries claimed by the editor helper are not handled here.
        if (editorHelper.handleMenuItem(entry)) {
            return;
        }
		
		if (entry.getType() == 5) {
			// Sharing first stores the editor text, so the shared page or whole note is current.
			// The text then goes to QuickLaunchShareText in a new task, and this window closes.
			runInEditor(new NoteAction() {
                @Override
                public void execute() {
                    Intent i = new Intent(App24_Note.this.context, QuickLaunchShareText.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (entry.getId() == 0) {
                        i.putExtra("text", noteStore.getPages().get(noteStore.getCurrentPage()));
                    }
                    if (entry.getId() == 1) {
                        i.putExtra("text", noteStore.getAllText());
                    }
                    context.startActivity(i);
                    getWindow().close();
                }
            });
		}

        if (entry.getType() == 6 && entry.getId() == 0) {
            // Asks FloatingService to open the app whose id is "notes".
            Intent intent = new Intent(this.context, FloatingService.class);
            intent.putExtra("APPID", "notes");
            context.startService(intent);
        }
	}

}
