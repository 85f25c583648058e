/*
 * Builds a floating window for entering a new contact: a name field plus a growing list of rows,
 * each holding a value and a type tag. getView inflates the layout and wires every listener, and
 * it must run first because the other view code reads inflater and rootView. addContactRow pairs
 * each inflated row with a ContactEntry kept in entries. A row's type button opens a shared
 * picker, and tagClickListener writes the chosen tag back into that row through selectedEntry. On
 * save, saveContact maps each entry to a contacts data row and applies all of them in one batch;
 * after a success the window closes itself 2500 ms later.
 */
package com.selvalix.android.flapps.apps;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.apps.support.TextContextMenu;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ContactApp extends FloatingApp {

	/**
	 * inflater and rootView are set only by getView, and addContactRow, saveContact and
	 * tintButtonIcons read them, so those depend on getView having run.
	 */
	private LayoutInflater inflater = null;
	private View rootView = null;
	/**
	 * Latest text of the name field, updated on every change and returned through
	 * getCurrentDescription.
	 */
	private String description = null;
	
	public ContactApp() {
		
	}
	
	/**
	 * All nine picker buttons share this listener, and each button's view tag is its type string,
	 * for example "PHONE_WORK". The tag is stored on the entry whose type button opened the
	 * picker, and the row's icon is chosen by prefix alone, so "PHONE_HOME" and "PHONE_WORK" get
	 * the same call icon.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns without effect when no row has opened the picker yet or the clicked view
			// carries no tag.
			if (selectedEntry == null) return;
			String tag = (String)v.getTag();
			if (tag == null) return;
			
			selectedEntry.type = tag;
			
			int tagimage = 0;
			
			if (tag.startsWith("PHONE")) {
				tagimage = R.drawable.icon_call;
			}
			if (tag.startsWith("EMAIL")) {
				tagimage = R.drawable.icon_email;
			}
			if (tag.startsWith("WEB")) {
				tagimage = R.drawable.icon_globe;
			}
			
			((ImageButton)selectedEntry.view.findViewById(R.id.contact_type)).setImageResource(tagimage);
			
			// The picker closes after a choice, but selectedEntry stays set to the same row until
			// another row's type button is pressed.
			rootView.findViewById(R.id.contact_typer).setVisibility(View.GONE);
			
		}
	};
	
	/**
	 * Rows in the order they were added, which is also the order saveContact writes their data
	 * rows; the delete handler removes an entry and its view together.
	 */
	private Vector<ContactEntry> entries = new Vector<ContactEntry>();
	private ContactEntry selectedEntry = null;
	
	/**
	 * One editable row: type is a tag string whose prefix picks the data kind and whose suffix
	 * picks the subtype, starting as a mobile phone.
	 */
	private class ContactEntry {
		String value = null;
		String type = "PHONE_MOBILE";
		View view = null;
	}
	
	/**
	 * Inflates one row, records its entry and appends the row to viewGroup. Every listener closes
	 * over this row's own view and entry, so deleting or retyping one row leaves the others
	 * untouched.
	 */
	private void addContactRow(final ViewGroup viewGroup) {
		
		final View v = inflater.inflate(R.layout.app_26_contact_item, null);
		final ContactEntry entry = new ContactEntry();
		entry.view = v;
		entries.add(entry);
		
	    EditText et = (EditText)v.findViewById(R.id.contact_value);
	    TextContextMenu.attachContextMenu(et, ContactApp.this, getContext());
		
		v.findViewById(R.id.contact_value).setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only a running copy of the text: saveContact reads the field again before
				// writing.
				EditText et = (EditText)v;
				entry.value = et.getText().toString();
				
				return false;
				
			}
		});
		
		v.findViewById(R.id.contact_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v2) {
				
				// Removing from both the layout and entries keeps the deleted row out of the saved
				// contact.
				viewGroup.removeView(v);
				entries.remove(entry);
				
			}
		});
		
		v.findViewById(R.id.contact_type).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v2) {
				
				// Marks this row as the target of the next picker choice before showing the shared
				// picker.
				selectedEntry = entry;
				
				rootView.findViewById(R.id.contact_typer).setVisibility(View.VISIBLE);
				
			}
		});
		
		viewGroup.addView(v);
		
	}
	
	/**
	 * Writes one raw contact with no account, its display name and one data row per entry, all in
	 * a single applyBatch call. Returns false when the contacts provider refused it.
	 */
	private boolean saveContact() {
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation> ();
		// The raw contact insert is the first operation, so this index is 0. Every later data
		// insert passes it as a back reference, letting the provider fill in the new raw contact
		// id within the same batch.
		int rawContactInsertIndex = ops.size();
	    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	             .withValue(RawContacts.ACCOUNT_TYPE, null)
	             .withValue(RawContacts.ACCOUNT_NAME, null)
	             .build());

	    // The name row is added even when the name field is empty.
	    addNameOperation(ops, rawContactInsertIndex, ((EditText)rootView.findViewById(R.id.contact_name)).getText().toString());
	    
	    for (ContactEntry entry : entries) {
	    	
	    	try {
	    		// Re-reads the field so text typed without key events is still saved; if the read
	    		// throws, the value stored earlier is kept.
	    		entry.value = ((EditText)entry.view.findViewById(R.id.contact_value)).getText().toString();
	    	} catch (Exception e) {
	    		
	    	}
	    	
	    	// An entry that still has no value adds no data row.
	    	if (entry.value == null) continue;
	    	
		    String column = null, mime = null, typeColumn = null;
		    int typeValue = 0;
		    
		    // Prefix picks the data kind and suffix the subtype. For example, "EMAIL_WORK" skips
		    // this block, then sets Email.ADDRESS, Email's content type and Email.TYPE_WORK in the
		    // next one. A suffix that none of the checks list leaves typeValue at 0.
		    if (entry.type.startsWith("PHONE")) {
		    	column = Phone.NUMBER;
			    mime = Phone.CONTENT_ITEM_TYPE;
			    typeColumn = Phone.TYPE;

			    if (entry.type.endsWith("_WORK")) {
			    	typeValue = Phone.TYPE_WORK;
			    }
			    if (entry.type.endsWith("_MOBILE")) {
			    	typeValue = Phone.TYPE_MOBILE;
			    }
			    if (entry.type.endsWith("_HOME")) {
			    	typeValue = Phone.TYPE_HOME;
			    }

		    }
		    
		    if (entry.type.startsWith("EMAIL")) {
			    column = Email.ADDRESS;
			    mime = Email.CONTENT_ITEM_TYPE;
			    typeColumn = Email.TYPE;

			    if (entry.type.endsWith("_WORK")) {
			    	typeValue = Email.TYPE_WORK;
			    }
			    if (entry.type.endsWith("_MOBILE")) {
			    	typeValue = Email.TYPE_MOBILE;
			    }
			    if (entry.type.endsWith("_HOME")) {
			    	typeValue = Email.TYPE_HOME;
			    }

		    }	    
		    
		    if (entry.type.startsWith("WEB")) {
			    column = Website.URL;
			    mime = Website.CONTENT_ITEM_TYPE;
			    typeColumn = Website.TYPE;

			    if (entry.type.endsWith("_BLOG")) {
			    	typeValue = Website.TYPE_BLOG;
			    }
			    if (entry.type.endsWith("_WORK")) {
			    	typeValue = Website.TYPE_WORK;
			    }
			    if (entry.type.endsWith("_HOME")) {
			    	// The "_HOME" tag maps to the website homepage type rather than a home type.
			    	typeValue = Website.TYPE_HOMEPAGE;
			    }

		    }	    

		    addDataOperation(ops, rawContactInsertIndex, mime, column, entry.value, typeColumn, typeValue);
		    
	    }
	    
	    try {
	    	// Any exception from the provider, for example a denied contacts permission, is
	    	// printed and makes the save report false.
	    	getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    return true;
		
	}
	
	/**
	 * Appends a structured-name data row bound to the raw contact at rawContactInsertIndex by back
	 * reference, storing the text only as DISPLAY_NAME.
	 */
	private void addNameOperation(ArrayList<ContentProviderOperation> ops, int rawContactInsertIndex, String name) {

	    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,         
	                    rawContactInsertIndex).withValue(ContactsContract.Data.MIMETYPE,        
	                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
	            .build());

	}    
	
	/**
	 * Generic data-row insert: mimeType selects the kind, columnData receives the value (the
	 * parameter named number also carries emails and URLs) and columnType the integer subtype.
	 * Phone.RAW_CONTACT_ID names the raw contact column shared by all data kinds, so it serves
	 * emails and websites too.
	 */
	private void addDataOperation(ArrayList<ContentProviderOperation> ops, int rawContactInsertIndex, String mimeType, String columnData, String number, String columnType, int type) {

		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 
				rawContactInsertIndex).withValue(ContactsContract.Data.MIMETYPE, mimeType)
				.withValue(columnData, number)
				.withValue(columnType, type).build());

	
	}    
	
	
	@Override
	public ContextMenu getContextMenu() {
		
		// Menu item type 49 is handled in processContextMenu, which opens the contact search app;
		// the default items are shown as well.
		ContextMenu c = new ContextMenu(getContext(), this);
		
		MenuItem i = new MenuItem(49, getContext().getString(R.string.app_contacts_show_contacts));
		c.addItem(i);
		
		c.setShowDefaultItems(true);
		
		return c;
		
	}
	

	@Override
	public View getView() {
        
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.app_26_contact_view, null);
		
	    EditText et = (EditText)rootView.findViewById(R.id.contact_name);
	    TextContextMenu.attachContextMenu(et, ContactApp.this, getContext());
	    
	    ((EditText)rootView.findViewById(R.id.contact_name)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each edit of the name updates description and asks the window list to refresh,
				// so the window's label follows the typed name.
				description = s.toString();
				
				ActivesWindow.refreshDescriptions(true);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    
	    rootView.findViewById(R.id.contact_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				addContactRow((ViewGroup)rootView.findViewById(R.id.contact_list));
				
			}
		});
	    
	    
	    rootView.findViewById(R.id.contact_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// A refused save keeps the window open with its entries, so it can be tried again.
				if (!saveContact()) {
					Toast.makeText(getContext(), R.string.app_contacts_error_action, Toast.LENGTH_LONG).show();
					return;
				}
				
				// On success the save button is hidden and the done marker shown. The Timer runs
				// its task on its own thread, so closeWindow is posted back through rootView
				// instead of being called directly.
				rootView.findViewById(R.id.contact_done).setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				
				new Timer().schedule(new TimerTask() {
					public void run() {
						rootView.post(new Runnable() {
							@Override
							public void run() {
								closeWindow();
							}
						});
					}
				}, 2500);
				
			}
		});
	    
	    // The picker buttons' tags carry the type strings that tagClickListener stores.
	    rootView.findViewById(R.id.contact_type_phone_home).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_phone_mobile).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_phone_work).setOnClickListener(tagClickListener);

	    rootView.findViewById(R.id.contact_type_email_home).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_email_mobile).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_email_work).setOnClickListener(tagClickListener);

	    rootView.findViewById(R.id.contact_type_web_home).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_web_blog).setOnClickListener(tagClickListener);
	    rootView.findViewById(R.id.contact_type_web_work).setOnClickListener(tagClickListener);

	    tintButtonIcons(R.id.contact_type_phone_home);
	    tintButtonIcons(R.id.contact_type_phone_mobile);
	    tintButtonIcons(R.id.contact_type_phone_work);
	    tintButtonIcons(R.id.contact_type_email_home);
	    tintButtonIcons(R.id.contact_type_email_mobile);
	    tintButtonIcons(R.id.contact_type_email_work);
	    tintButtonIcons(R.id.contact_type_web_home);
	    tintButtonIcons(R.id.contact_type_web_blog);
	    tintButtonIcons(R.id.contact_type_web_work);
	    
	    // Prefill one row with the value the window was opened with
	    if (getWindowSettings().appData != null) {
	    	
	    	addContactRow((ViewGroup)rootView.findViewById(R.id.contact_list));
	    	ContactEntry entry = entries.lastElement();
	    	entry.value = getWindowSettings().appData;
	    	((EditText)entry.view.findViewById(R.id.contact_value)).setText(entry.value);
	    	
	    }
	    
		return rootView;
		
	}
	
	
	/**
	 * Recolours every non-null compound drawable of a picker button with the theme's text colour.
	 * SRC_IN keeps the icon's shape and replaces its colour; sides without an icon are null and
	 * skipped.
	 */
	private void tintButtonIcons(int resId) {
		
		Button but = (Button)rootView.findViewById(resId);
		Drawable[] drawables = but.getCompoundDrawables();
		if (drawables == null) return;
		for (int i = 0; i < drawables.length; i++) {
			if (drawables[i] == null) continue;
			drawables[i].setColorFilter(getTheme().getAppText(), PorterDuff.Mode.SRC_IN);
		}
		
	}
	
	
	@Override
	public void processContextMenu(MenuItem item) {
		
		// Type 49 starts the floating service with APPID "findcontact", the same id that
		// getInternalForBackButton returns.
		if (item.getType() == 49) {
			Intent intent = new Intent(getContext(), FloatingService.class);
    		intent.putExtra("APPID", "findcontact");
    		ServiceStarter.start(getContext(), intent);
		}
		
	}

	public void destroy() {
		
		
		
	}
	
	public String getInternalForBackButton() {
		return "findcontact";
	}

	
	@Override
	public String getCurrentDescription() {

		// Returns null both when nothing was typed and when the name is only whitespace, such as "
		// ".
		if (description == null) return null;
		if (description.trim().length() == 0) return null;
		
		return description;
		
	}
	

	@Override
	public AppSettings getSettings() {
		
		return new AppSettings(250, 250, true);
		
	}
	
}
