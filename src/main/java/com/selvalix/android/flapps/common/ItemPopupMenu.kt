package com.selvalix.android.flapps.common

import android.view.View
import com.selvalix.android.flapps.ContextMenu
import com.selvalix.android.flapps.FloatingApp
import com.selvalix.android.flapps.MenuItem

/**
 * A menu for one row of a list, shown at the row: build fills it, the chosen item goes to the
 * listener given with setOnItemSelected.
 */
class ItemPopupMenu(private val app: FloatingApp, private val anchor: View, private val build: (ContextMenu) -> Unit) {

    private var listener: ((MenuItem) -> Unit)? = null

    fun setOnItemSelected(listener: (MenuItem) -> Unit) {
        this.listener = listener
    }

    fun show() {
        val menu = ContextMenu(app.context, app, false)
        build(menu)
        menu.setOnItemSelectedListener { item -> listener?.invoke(item) }
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val density = app.context.resources.displayMetrics.density
        menu.show(location[0] + anchor.width / 3, location[1], maxOf((160 * density).toInt(), anchor.width * 2 / 3))
    }
}
