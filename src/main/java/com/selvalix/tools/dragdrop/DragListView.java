/*
 * Reorders a list's rows by touch. A press on a row's handle starts a drag, and later moves are
 * consumed. Lifting the finger tells the adapter where the row came from and where it landed.
 * Drags start only after setDragNDropAdapter, because plain setAdapter leaves the adapter field
 * null.
 */
package com.selvalix.tools.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows move by dragging their handle: the row goes where the finger is lifted.
 */
public class DragListView extends ListView {

    private DragNDropAdapter<?> adapter = null;
    private int dragged = INVALID_POSITION;
    private View draggedView = null;

    public DragListView(Context context) {
        super(context);
    }

    public void setDragNDropAdapter(DragNDropAdapter<?> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION && adapter != null) {
                    // The first visible position is subtracted from the adapter position to get
                    // the child index among the rows now on screen.
                    View row = getChildAt(position - getFirstVisiblePosition());
                    View handle = row.findViewById(adapter.getHandlerId());
                    Rect hit = new Rect();
                    if (handle != null && handle.getVisibility() == VISIBLE) {
                        handle.getHitRect(hit);
                        // The handle's rect is relative to its row, so it is shifted into list
                        // coordinates. Without a visible handle the rect stays empty, and the
                        // press goes on to the list.
                        hit.offset(row.getLeft(), row.getTop());
                    }
                    if (hit.contains(x, y)) {
                        dragged = position;
                        draggedView = row;
                        adapter.onItemDrag(this, row, position, adapter.getHandlerId());
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != INVALID_POSITION) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != INVALID_POSITION) {
                    int target = pointToPosition(x, y);
                    // A lift outside any row drops at position 0 when it is above the list, and at
                    // the last row otherwise.
                    if (target == INVALID_POSITION) target = y < 0 ? 0 : getCount() - 1;
                    int from = dragged;
                    // The drag is cleared before the callback. A cancel ends the drag without
                    // reporting a drop.
                    dragged = INVALID_POSITION;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        adapter.onItemDrop(this, draggedView, from, target, adapter.getHandlerId());
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
