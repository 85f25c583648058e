package com.selvalix.tools.dragdrop;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of a DragListView: rows are dragged by the view with getHandlerId, and the list reports
 * the drag's start and its drop to it.
 */
public abstract class DragNDropAdapter<T> extends ArrayAdapter<T> {

    public DragNDropAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
    }

    public abstract int getHandlerId();

    public abstract void onItemDrag(DragListView listView, View itemView, int id, long handlerId);

    /**
     * The row at removeID was dropped so that it now stands at addID.
     */
    public abstract void onItemDrop(DragListView listView, View dropView, int removeID, int addID, long handlerId);
}
