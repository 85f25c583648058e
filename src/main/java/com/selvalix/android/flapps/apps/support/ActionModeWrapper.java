/*
 * Stands in for a platform ActionMode that belongs to one view. Every call is logged. The menu,
 * title, subtitle and custom view all come back as null, and the setters change nothing. Only two
 * methods do real work: finish() hands this object to the callback's onDestroyActionMode, and
 * getMenuInflater() builds a SimpleMenuInflater from the wrapped view's context.
 */
package com.selvalix.android.flapps.apps.support;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.selvalix.tools.log.FaLog;

import common.view.menu.SimpleMenuInflater;

public class ActionModeWrapper extends ActionMode {

	private View view = null;
	private ActionMode.Callback callback = null;
	
	/**
	 * Both arguments are stored as given: the view is used only by getMenuInflater and the
	 * callback only by finish.
	 */
	public ActionModeWrapper(View v, ActionMode.Callback cb) {
		
		view = v;
		callback = cb;
		
		FaLog.info("ActionMode.constructor: {}", v);
		
	}
	
	@Override public void finish() { 
		try {
			// An exception thrown by the callback is caught and dropped, so the log line below
			// still runs.
			callback.onDestroyActionMode(this);
		} catch (Exception e) {}

		FaLog.info("ActionMode.finish");
		
	}
	
	@Override public View getCustomView() { 
		FaLog.info("ActionMode.getCustomView");
		return null; 
	}
	
	@Override public Menu getMenu() { 
		FaLog.info("ActionMode.getMenu");
		return null; 
	}
	
	@Override public MenuInflater getMenuInflater() { 
		FaLog.info("ActionMode.getMenuInflater");
		return new SimpleMenuInflater(view.getContext()); 
	}
	
	@Override public CharSequence getSubtitle() { 
		FaLog.info("ActionMode.getSubtitle");
		return null; 
	}
	
	@Override public CharSequence getTitle() { 
		FaLog.info("ActionMode.getTitle");
		return null; 
	}
	
	@Override public void invalidate() {
		FaLog.info("ActionMode.invalidated");
		
	}
	
	@Override public void setCustomView(View v) {
		FaLog.info("ActionMode.setCustomView: {}", v);
	}
	
	@Override public void setSubtitle(int r) {
		FaLog.info("ActionMode.setSubtitle: {}", r);
	}
	
	@Override public void setTitle(int r) {
		FaLog.info("ActionMode.setTitle: {}", r);
	}
	
	@Override public void setSubtitle(CharSequence c) {
		FaLog.info("ActionMode.setSubtitle: {}", c);
	}

	@Override public void setTitle(CharSequence c) { 
		FaLog.info("ActionMode.setTitle: {}", c);
	}
	
}
