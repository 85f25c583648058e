/*
 * Shows the saved tally counters as a filterable list in a floating window. loadCounters reads
 * every .json file in the counters storage directory through Counter, skipping files it cannot
 * read. CounterAdapter orders the rows newest first and keeps that full list as the source for
 * text filtering. Tapping a row brings an open window for that counter to the front or starts a
 * new counter window with the file's path. Long-press offers duplicate and delete, and the row's
 * delete button also deletes; each change rebuilds the list from disk through refreshList.
 * Preferences in the "General" group decide whether the list closes after opening a counter and
 * whether deletion asks first.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.apps.dialogs.ConfirmHelper;
import com.selvalix.android.flapps.apps.support.Counter;
import com.selvalix.android.flapps.cloud.CloudSync;
import com.selvalix.android.flapps.common.BooleanHolder;
import com.selvalix.android.flapps.common.ItemPopupMenu;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.StorageHelper;
import com.selvalix.android.flapps.design.IconFactory;
import com.selvalix.android.flappsfull.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import kotlin.Unit;

import app.floating.base.launch.ServiceStarter;

import org.apache.commons.io.FileUtils;

public class CounterListApp extends FloatingApp {

	/**
	 * Set by getView; refreshList and the adapter use listView and filterEdit, so they need
	 * getView to have run.
	 */
	private ListView listView = null;
	private EditText filterEdit = null;
	private View rootView = null;

	public CounterListApp() {
		
	}
	
	/**
	 * "tally_keep_open" defaults to false, so the list closes after launching a counter unless the
	 * user has turned keeping it open on.
	 */
	private void closeIfNotKeepOpen() {
		SharedPreferences prefs = Prefs.getPreferences(getContext(), "General");
		boolean close = !prefs.getBoolean("tally_keep_open", false);
		if (close) {
			closeWindow();
		}
	}
	
	/**
	 * Rebuilds the adapter from disk after a duplicate or a delete, filtered by the text still in
	 * the filter box. Any failure is swallowed, and the old adapter stays in place.
	 */
	public void refreshList() {
		try{
		CounterAdapter counters = new CounterAdapter(getContext());
		listView.setAdapter(counters);
		counters.getFilter().filter(filterEdit.getText());
		} catch (Exception e) {}
	}
	
	
	@Override
	public ContextMenu getContextMenu() {
		
		ContextMenu c = new ContextMenu(getContext(), this);
		
		SharedPreferences prefs = Prefs.getPreferences(getContext(), "General");
		
		// Type 9 starts a new counter; processContextMenu handles it the same way as the custom
		// add button.
		MenuItem i = new MenuItem(9, getContext().getString(R.string.app_counter_new_counter));
		c.addItem(i);

		
		i = new MenuItem(7, getContext().getString(R.string.app_notes_keep_open));
		i.setChecked(prefs.getBoolean("tally_keep_open", false));
		c.addItem(i);

		// Same type as "keep open", told apart by its tag
		i = new MenuItem(7, getContext().getString(R.string.app_notes_ask_delete));
		i.setChecked(prefs.getBoolean("tally_ask_before_deletion", true));
		i.setTag(8875);
		c.addItem(i);
		
		c.setShowDefaultItems(true);
		
		return c;
		
	}
	
	@Override
	public CustomButton getCustom1() {
		
		// The add button starts a counter window without APPDATA, that is a new counter rather
		// than a saved file.
		CustomButton but = new CustomButton();
		but.icon = IconFactory.Companion.getIcon(getContext(), R.drawable.ai_add);
		but.action = new ButtonAction() {
			
			@Override
			public void onClick() {
        		Intent intent = new Intent(getContext(), FloatingService.class);
        		intent.putExtra("APPID", "tally-counter");
        		ServiceStarter.start(getContext(), intent);
        		
				closeIfNotKeepOpen();
			}
		};
		
		return but;
		
	}
	
	@Override
	public AppSettings getSettings() {
		return new AppSettings(210, 250, true);
	}
	
	@Override
	public void processContextMenu(MenuItem item) {
		// The tag is checked before the type because the ask-before-delete item also has type 7
		// and would otherwise be saved as the keep-open setting.
		if (item.getTag() == 8875) {
			SharedPreferences prefs = Prefs.getPreferences(getContext(), "General");
			prefs.edit().putBoolean("tally_ask_before_deletion", item.isChecked()).apply();
			return;
		}
		
		if (item.getType() == 9) {
    		Intent intent = new Intent(getContext(), FloatingService.class);
    		intent.putExtra("APPID", "tally-counter");
    		ServiceStarter.start(getContext(), intent);
    		
		closeIfNotKeepOpen();
    		
		}

		if (item.getType() == 7) {
			SharedPreferences prefs = Prefs.getPreferences(getContext(), "General");
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("tally_keep_open", item.isChecked());
			edit.commit();
			
		}
		
	}
	
	@Override
	public View getView() {
        
		
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout's progress view is hidden at once because counters are loaded synchronously
		// below.
		rootView = vi.inflate(R.layout.app_28_bookmarks_view2, null);
		
		rootView.findViewById(R.id.app28_progress).setVisibility(View.GONE);
		rootView.findViewById(R.id.app28_mainView).setVisibility(View.VISIBLE);
        
        listView = (ListView)rootView.findViewById(R.id.app28_list);
        filterEdit = (EditText) rootView.findViewById(R.id.app28_filter);
        // Clearing the text triggers the filter watcher, which brings back the full list.
        rootView.findViewById(R.id.app28_filter_clear).setOnClickListener(v -> filterEdit.setText(""));
        
		
        listView.setDivider(null);
		listView.setBackgroundColor(getContext().getResources().getColor(R.color.fmenu_back));
        
		// A failure while loading counters is printed, and the list is left without an adapter.
		try{
		CounterAdapter counters = new CounterAdapter(getContext());
		listView.setAdapter(counters);
		} catch (Exception e) {
		    e.printStackTrace();
        }
		
		filterEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Each edit re-runs the adapter's filter; Filter computes the result in
			// performFiltering and hands it to publishResults.
			@Override
			public void afterTextChanged(Editable edt) {
				
				((CounterAdapter)listView.getAdapter()).getFilter().filter(edt);
				
			}
		});
		
		
      
		return rootView;
		
	}



	public void destroy() {
		
		
		
	}
	
	/**
	 * Returns an empty list when the directory is missing or cannot be listed. Files count as
	 * counters only when their name ends in ".json" in any letter case and Counter reports no read
	 * error. The order here is unsorted; CounterAdapter sorts it.
	 */
	public List<CounterItem> loadCounters() {
		
		List<CounterItem> items = new LinkedList<CounterItem>();
		
		File directory = StorageHelper.getDirectory(getContext(), "counters");
		
		if (directory.exists()) {
			
			File[] files = directory.listFiles();
			if (files != null) {
				for (File f : files) {
					
					if (!f.getName().toLowerCase().endsWith(".json")) {
						continue;
					}
					
					Counter c = new Counter(getContext(), f);
					if (!c.wasReadError()) {
							
						CounterItem item = new CounterItem();
						item.file = f;
						item.name = c.getSyntheticName(getContext());
						
						item.date = c.getFormattedDate();
						item.count = c.getCountAsString();
						
						items.add(item);
					}	
					
				}
			}
			
		} 
		
		return items;
		
	}

	/**
	 * Display fields are filled from Counter once, at load time; file identifies the counter on
	 * disk and is matched against open counter windows.
	 */
	public static class CounterItem {
		public File file = null;
		public String name = null;
		public String date = null;
		public String count = null;
		
	    /**
	     * Orders by modification time in whole seconds, reduced modulo Integer.MAX_VALUE to fit an
	     * int, newest first. For example, m = 100 and m2 = 200 give 100, so the other item,
	     * modified later, sorts before this one. Equal seconds fall back to comparing paths, so
	     * two files saved in the same second are not merged by the TreeSet.
	     */
	    public int compareRecency(CounterItem object2) {

	        int m = (int) (file.lastModified() / 1000 % Integer.MAX_VALUE);
	        int m2 = (int) (object2.file.lastModified() / 1000 % Integer.MAX_VALUE);
	        if (m == m2) return file.compareTo(object2.file);
	        return (m2 - m);

	    }		
		
	}
	
	
	
	class CounterAdapter extends ArrayAdapter<CounterItem> {
		
		/**
		 * One filter instance serves every filter call on this adapter.
		 */
		private CounterFilter filter = new CounterFilter();
		private List<CounterItem> items = null;
		
		/**
		 * items is kept apart from the list the adapter shows. Sorting and filtering call clear()
		 * and add() on the shown rows, while items, set by sortAndRefresh, stays the full,
		 * unfiltered, newest-first source that every filter pass starts from.
		 */
		public CounterAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1, loadCounters());
			sortAndRefresh();
		}
		
		private class CounterFilter extends Filter {
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Replaces only the shown rows with the filter's result; items is left as the full
				// source.
				notifyDataSetChanged();
				clear();
				for(CounterItem s : (ArrayList<CounterItem>)results.values) {
					add(s);
				}
				notifyDataSetInvalidated();
				
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				// A null constraint counts as empty. The text is lowercased and trimmed, so "  Run
				// " keeps names containing "run". An empty filter shows a copy of all items.
				if (constraint == null) constraint = "";
				String filterString = constraint.toString().toLowerCase().trim();
				
				FilterResults results = new FilterResults();
				
				if (filterString != null && filterString.length() > 0) {
					
					ArrayList<CounterItem> filterList = new ArrayList<CounterItem>();
					for(CounterItem counter : items) {
						
						if (counter.name != null && counter.name.toLowerCase().contains(filterString)) {
							filterList.add(counter);
						}
						
					}
					results.count = filterList.size();
					results.values = new ArrayList<CounterItem>(filterList);
					
				} else {
					
					results.count = items.size();
					results.values = new ArrayList<CounterItem>(items);
					
				}
				return results;
			}
		}
		
		/**
		 * Copies the adapter's current rows into a TreeSet ordered by compareRecency, then
		 * rewrites the rows in that order and scrolls the list back to the top.
		 */
		private void sortAndRefresh() {
			
			
		    
		    TreeSet<CounterItem> sortedSet = new TreeSet<CounterItem>(new Comparator<CounterItem>() {
		    	
		        @Override
		        public int compare(CounterItem object1, CounterItem object2) {

		        	return object1.compareRecency(object2);
		        	
		        }
		        
		    });

		    for (int i = 0; i < getCount(); i++) {
		        sortedSet.add(getItem(i));
		    }

		    notifyDataSetChanged();
		    this.clear();

		    for (CounterItem counter : sortedSet)
		    {
		        this.add(counter);
		    }
		    // The filter starts from the same newest-first order.
		    items = new ArrayList<CounterItem>(sortedSet);
		    notifyDataSetInvalidated();
			listView.setSelection(0);

	    	
		}
		
		@Override
		public Filter getFilter() {
			return filter;
		}
		
		  @Override
		    public View getView(final int position, View convertView, ViewGroup parent) {

				// Rows reuse convertView, so every field, including the description's visibility,
				// is set again for each item.
				CounterItem item = getItem(position);

				
				View view = convertView;
				if (view == null) {
	                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                view = vi.inflate(R.layout.app_21_actives_oneapp, null);
				}
				
				((TextView)view.findViewById(R.id.app1_name2)).setText(item.name);
				((ImageView)view.findViewById(R.id.app1_icon)).setImageResource(R.drawable.ico_tallycounter);
				
				((ImageView)view.findViewById(R.id.app1_icon)).setColorFilter(getTheme().getAppAccent(), PorterDuff.Mode.SRC_IN);
				
				TextView desc = ((TextView)view.findViewById(R.id.app1_desc));
				// With a date the description reads "count - date", for example "12 - " followed
				// by the formatted date; without one the description is hidden.
				if (item.date != null) {
					desc.setText(item.count + " - " + item.date);
					desc.setVisibility(View.VISIBLE);
				} else {
					desc.setVisibility(View.GONE);
				}
				
				view.findViewById(R.id.app1_name1).setVisibility(View.GONE);
				view.findViewById(R.id.app1_name2view).setVisibility(View.VISIBLE);

				
				view.setLongClickable(true);
				
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View row) {
						
						// Popup with duplicate (tag 1) and delete (tag 2); the handler below tells
						// them apart by tag.
						ItemPopupMenu menu = new ItemPopupMenu(getOuter(), row, items -> {

                            MenuItem i = new MenuItem(17, getContext().getString(R.string.app_notes_duplicate));
                            i.setTag(1);
                            items.addItem(i);
                            i = new MenuItem(11, getContext().getString(R.string.common_delete));
                            i.setTag(2);
                            items.addItem(i);
                            return Unit.INSTANCE;
                        });
						
						menu.setOnItemSelected(selected -> {
							if (selected.getTag() == 1) {
								try {
									// The copy is named from the current epoch seconds plus a
									// random number from 0 to 99999, giving
									// counter_<seconds>-<n>.json, and shows up as a separate
									// counter after the reload. An IO error is printed and the
									// list is not reloaded.
									FileUtils.copyFile(item.file, StorageHelper.getFile(getContext(), "counters", "counter_" + (System.currentTimeMillis() / 1000L) + "-" + (new Random().nextInt(100000)) + ".json"));
									refreshList();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							if (selected.getTag() == 2) {
	        						
	        						// The third argument is true when the ask-before-delete
	        						// preference, which defaults to true, has been turned off.
	        						ConfirmHelper.confirm(
	        							CounterAdapter.this.getContext(),
	        							getOuter(), 
	        							!Prefs.getPreferences(CounterAdapter.this.getContext(), "General").getBoolean("tally_ask_before_deletion", true),
	        							() -> {
	        								
	        								// Close an open window of the counter being deleted
	        								WindowRegistry.forEachWindow(overlay -> {
	        									FloatingApp app = overlay.info.app;
	        									if (app instanceof CounterApp && item.file.equals(((CounterApp) app).getFile())) {
	        										app.closeWindow();
	        									}
	        								});
											// Open windows on this file are closed before it is
											// deleted; then a sync is requested and the list is
											// reloaded without it.
											item.file.delete();
											CloudSync.requestSync(CounterAdapter.this.getContext(), false);
											
											refreshList();

	        								
	        							}
	        						);
	        						
							}
							return Unit.INSTANCE;
						});
						
						menu.show();
						
						return true;
					}
				});
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Stays true unless a window already shows this counter
						BooleanHolder openNew = new BooleanHolder(true);
						
						// Visits every open window; a counter window showing the same file is
						// brought to the front.
						WindowRegistry.forEachWindow(new WindowRegistry.WindowVisitor() {
							@Override
							public void visit(FloatingWindow overlay) {
								FloatingApp app = overlay.info.app;
								if (app instanceof CounterApp) {
									CounterApp counter = (CounterApp)app;
									
									File f1 = counter.getFile();
									File f2 = item.file;
									
									if (f2.equals(f1)) {
										overlay.bringToFront();
										openNew.set(false);
									}
								}
							}
						});
						
						if (!openNew.get()) return;
						
			        	Intent intent = new Intent(getContext(), FloatingService.class);
			        	intent.putExtra("APPID", "tally-counter");
			        	// APPDATA carries the absolute path, so the new window opens this saved
			        	// counter instead of a fresh one.
			        	intent.putExtra("APPDATA", item.file.getAbsolutePath());
			        	ServiceStarter.start(getContext(), intent);
						closeIfNotKeepOpen();
						
					}
				});
				
				// The row's delete button runs the same confirm, close, delete, sync and reload
				// sequence as the long-press delete.
				view.findViewById(R.id.app1_delete).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						

						ConfirmHelper.confirm(
							CounterAdapter.this.getContext(), 
							CounterAdapter.this.getOuter(), 
							!Prefs.getPreferences(CounterAdapter.this.getContext(), "General").getBoolean("tally_ask_before_deletion", true),
							() -> {
								
								// Close an open window of the counter being deleted
								WindowRegistry.forEachWindow(overlay -> {
									FloatingApp app = overlay.info.app;
									if (app instanceof CounterApp && item.file.equals(((CounterApp) app).getFile())) {
										app.closeWindow();
									}
								});
								item.file.delete();
								CloudSync.requestSync(CounterAdapter.this.getContext(), false);
								refreshList();

								
							}
						);
						
					}
				});
				
				return view;
				
		    }
		  
		  /**
		   * Lets the nested listeners reach the enclosing app, since this inside them refers to
		   * the listener.
		   */
		  CounterListApp getOuter() { return CounterListApp.this; }
	}


}
