/*
 * Builds copy, cut, paste and web-search items for a WebView context menu and carries out their
 * actions on Jelly Bean and later; below that, the version-checked methods change nothing and
 * return false. Copy and search work in two steps. onMenuItemClicked injects JavaScript that
 * raises an alert holding the page selection behind a BCTC: or BCTW: prefix, and the caller passes
 * that alert text back to handleBrowserMessage, which copies or searches it. A BCT: message only
 * enables or disables copy and cut. addMenuItemsFor must run first so the context and items exist,
 * and setWebView must run before copy or search do anything.
 */
package com.selvalix.android.flapps.apps.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import common.web.search.tools.WebSearch;

public class BrowserClipboardMenu {
	
	/**
	 * Called from onMenuItemClicked: onCut for the cut item, and onPaste for the paste item when
	 * the menu was built as editable.
	 */
	public interface ClipboardListener {
		public void onCut();
		public void onPaste();
	}
	
	private MenuItem copyItem = null;
	private MenuItem cutItem = null;
	private MenuItem pasteItem = null;
	private MenuItem searchItem = null;
	private WebView webView = null;
	private Context context = null;
	private ClipboardListener listener = null;
	/**
	 * Set by addMenuItemsFor; decides whether paste goes to the listener or is typed in through
	 * simulated key input.
	 */
	private boolean editable = false;
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addMenuItems(Context con, ContextMenu contextMenu, boolean isEditable) {
		addMenuItemsFor(con, contextMenu, isEditable, true);
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addMenuItemsFor(Context con, ContextMenu contextMenu, boolean isEditable, boolean isForHTML5) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			context = con;
			editable = isEditable;
			
			// The search item gets its action but is not added to the menu; callers reach it
			// through getSearchItem.
			searchItem = new MenuItem(42, con.getString(R.string.common_search_on_web));
			searchItem.setAction(336);
			
			copyItem = new MenuItem(17, con.getString(R.string.common_copy));
			copyItem.setAction(333);
			copyItem.setDisabled(false);
			contextMenu.addItem(copyItem);
			
			if (isEditable) {
				cutItem = new MenuItem(18, con.getString(R.string.common_cut));
				cutItem.setAction(334);
				cutItem.setDisabled(false);
				contextMenu.addItem(cutItem);
			}
			
			// Paste is added whenever isForHTML5 is true, whatever isEditable says; addMenuItems
			// always passes true.
			if (isForHTML5) {
				pasteItem = new MenuItem(19, con.getString(R.string.common_paste));
				pasteItem.setAction(335);
				pasteItem.setDisabled(false);
				contextMenu.addItem(pasteItem);				
			}
			
		}
	}
	
	public MenuItem getCopyItem() { return copyItem; }
	public MenuItem getPasteItem() { return pasteItem; }
	public MenuItem getSearchItem() { return searchItem; }
	
	/**
	 * Returns true when the message carries one of the three prefixes and was consumed here, false
	 * otherwise so the caller can handle it.
	 */
	public boolean handleBrowserMessage(String message) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (message != null) {
				
				if (message.startsWith("BCTW:")) {
					
					try {
						
						// Example: the payload "one\ntwo", with quotes and a literal backslash-n,
						// becomes one, a newline, two before it is searched.
						String all = message.substring("BCTW:".length());
						
						// strip surrounding quotes
						if (all.startsWith("\"")) {
							all = all.substring(1);
						}
						if (all.endsWith("\"")) {
							all = all.substring(0, all.length() - 1);
						}
						
						all = all.replace("\\n", "\n");
						
						// A blank or whitespace-only selection shows a toast instead of a search;
						// context comes from addMenuItemsFor.
						if (all.trim().length() == 0) {							
							Toast.makeText(context, context.getString(R.string.common_no_text_selected), Toast.LENGTH_SHORT).show();
							
						} else {
							
							WebSearch.search(context, all);
							
						}
						
					} catch (Exception e) {
						FaLog.warn("Cannot copy data from browser.", e);
					}
					return true;
					
				}
				
				
				
				if (message.startsWith("BCTC:")) {
					
					// Uses the text-only android.text.ClipboardManager, which is why the
					// deprecation warning is suppressed.
					final ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					try {
						
						String all = message.substring("BCTC:".length());
						
						// strip surrounding quotes
						if (all.startsWith("\"")) {
							all = all.substring(1);
						}
						if (all.endsWith("\"")) {
							all = all.substring(0, all.length() - 1);
						}
						
						all = all.replace("\\n", "\n");
						
						if (all.trim().length() == 0) {							
							Toast.makeText(context, context.getString(R.string.common_no_text_selected), Toast.LENGTH_SHORT).show();
							
						} else {
							
							// The copied toast is shown only after the clipboard write succeeds; a
							// failure goes to the catch and is only logged.
							clipboard.setText(all);
							if (context != null) {
								Toast.makeText(context, context.getString(R.string.common_copied), Toast.LENGTH_SHORT).show();
							}
							
						}
						
					} catch (Exception e) {
						FaLog.warn("Cannot copy data from browser.", e);
					}
					return true;
					
				}
				
				
				// Reports whether a selection exists: an empty or whitespace payload, or just a
				// pair of double quotes, disables copy and cut, and anything else enables them;
				// items never created are skipped.
				if (message.startsWith("BCT:")) {

					String all = message.substring("BCT:".length());
					boolean toggle = true;
					if (all == null) {
						toggle = false;
					}
					if (all.trim().length() == 0) {
						toggle = false;
					}
					if (all.equals("\"\"")) {
						toggle = false;
					}					
					
					if (toggle) {
						if (copyItem != null) {
							copyItem.setDisabled(false);
						}
						if (cutItem != null) {
							cutItem.setDisabled(false);
						}
					} else {
						if (copyItem != null) {
							copyItem.setDisabled(true);
						}
						if (cutItem != null) {
							cutItem.setDisabled(true);
						}
					}
					
					return true;
					
				}
				
			}
			
		}
		return false;
	}
	
	/**
	 * Returns true once a known action is handled, including when no web view is set. It returns
	 * false for unknown actions, for cut without a listener, and for editable paste without a
	 * listener.
	 */
	public boolean onMenuItemClicked(MenuItem item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			if (item.getAction() == 334) {
				if (listener != null) {
					listener.onCut();
					return true;
				}
			}
			
			if (item.getAction() == 336) {
				
				if (webView == null) {
					return true;
				}
				
				// The script runs on the view's own thread; its result arrives later as a BCTW:
				// alert message for handleBrowserMessage, not as a return value.
				webView.post(new Runnable() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void run() {
						webView.loadUrl("javascript:alert('BCTW:' + window.getSelection().toString());");
					}
				});
				return true;
				
			}

			if (item.getAction() == 335) {
				if (editable) {
					if (listener != null) {
						listener.onPaste();
						return true;
					}
				} else {
					// In non-editable mode the clipboard text is replayed as key input through
					// FloatingApp.simulateKey; an empty clipboard shows a toast instead.
					try {
						ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						CharSequence clipboardData = clipboard.getText();
						if (clipboardData == null) {
							Toast.makeText(context, R.string.common_clipboard_no_text, Toast.LENGTH_SHORT).show();
						} else {
							FloatingApp.simulateKey(clipboardData.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			
			if (item.getAction() == 333) {
				if (webView == null) {
					return true;
				}
				// Same round trip as search, but the alert is tagged BCTC: so handleBrowserMessage
				// copies the text instead of searching it.
				webView.post(new Runnable() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void run() {
						webView.loadUrl("javascript:alert('BCTC:' + window.getSelection().toString());");
					}
				});
				return true;
			}
						
		}

		return false;
	}

	public void release() {
		
	}
	
	public void setListener(ClipboardListener list) {
		listener = list;
	}
	
	/**
	 * Ignored below Jelly Bean, so copy and search stay inactive there.
	 */
	public void setWebView(WebView web) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView = web;
		}
	}
	
}
