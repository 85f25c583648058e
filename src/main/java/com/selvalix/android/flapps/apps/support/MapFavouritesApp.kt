/*
 * Keeps a list of named map positions for a host map app, shown in a floating window and stored in
 * a binary file under the configs directory. getView reloads the list from the file, builds
 * buttons that save the host's start marker, end marker or current location, and binds the list to
 * an adapter that reads the same positions list. Each add asks for a name in a text dialog, then
 * sorts the list, refreshes the list view and rewrites the whole file. A delete removes by row
 * index after confirmation and saves the same way. Tapping a row sends its coordinates to the host
 * and closes this window.
 */
package com.selvalix.android.flapps.apps.support

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.selvalix.android.flapps.AppSettings
import com.selvalix.android.flapps.ContextMenu
import com.selvalix.android.flapps.FloatingApp
import com.selvalix.android.flapps.MenuItem
import com.selvalix.android.flapps.apps.DirectionsMapApp
import com.selvalix.android.flapps.apps.dialogs.ConfirmHelper
import com.selvalix.android.flapps.apps.dialogs.TextInputDialog
import com.selvalix.android.flapps.common.StorageHelper
import com.selvalix.android.flappsfull.R
import com.selvalix.tools.log.FaLog
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

class MapFavouritesApp(private val host: DirectionsMapApp) : FloatingApp() {

    private lateinit var rootView: View

    /**
     * Set in getView. addPosition and removePosition cast its adapter, so they must only run after
     * getView has built the view.
     */
    private lateinit var listView: ListView

    data class FavouritePosition(val name: String, val lat: Double, val lng: Double)

    /**
     * PositionAdapter is built over this same list, so adds, removes, sorts and reloads show up in
     * the view once the adapter is notified.
     */
    private val positions: MutableList<FavouritePosition> = mutableListOf()

    /**
     * Adds the position to the list
     */
    private fun addPosition(name: String, latLng: LatLng) {

        /**
         * A blank name, such as an empty or all-space entry, is stored as the common no-name
         * string instead.
         */
        val nameToSave = if (name.isBlank()) {
            context.getString(R.string.common_noname)
        } else {
            name
        }

        positions.add(FavouritePosition(nameToSave, latLng.latitude, latLng.longitude))
        if (positions.size > 1) {
            // String.compareTo orders by character code, so the sort is case-sensitive: "Zoo"
            // lands before "apple" because uppercase letters have lower codes. A list with a
            // single entry needs no sort.
            positions.sortWith(kotlin.Comparator { o1, o2 ->  o1.name.compareTo(o2.name)})
        }

        (listView.adapter as BaseAdapter).notifyDataSetChanged()
        (listView.adapter as BaseAdapter).notifyDataSetInvalidated()

        /**
         * Each add rewrites the whole file from the in-memory list; a failed save is only logged.
         */
        savePositions()
    }

    private fun onAddStartClick(view: View, view1: View) {
        // Taps are ignored while the floating window is locked.
        if (window.isLocked()) return
        val dialog = TextInputDialog(view.context, this)
                .also { it.setTitle(view.context.getString(R.string.app_map_start)) }
                .also { it.setHint(view.context.getString(R.string.common_name)) }
                .also { it.setOnResultListener { onStartNameChosen(it) } }
        dialog.show()
    }

    private fun onStartNameChosen(result: Any?) {
        // Only a String result leads to an add; null or a result of any other type is ignored.
        if (result as? String != null) {
            // The start marker may have been cleared after the view was built, since the button
            // state is only set in getView; then nothing is added.
            val target = host.startMarker?.position ?: return
            addPosition(result, target)
        }
    }

    private fun onAddEndClick(view: View, view1: View) {
        if (window.isLocked()) return
        val dialog = TextInputDialog(view.context, this)
                .also { it.setTitle(view.context.getString(R.string.app_map_destination)) }
                .also { it.setHint(view.context.getString(R.string.common_name)) }
                .also { it.setOnResultListener { onEndNameChosen(it) } }
        dialog.show()
    }

    private fun onEndNameChosen(result: Any?) {
        if (result as? String != null) {
            val target = host.endMarker?.position ?: return
            addPosition(result, target)
        }
    }

    private fun onAddCurrentClick(view: View, view1: View) {
        if (window.isLocked()) return
        val dialog = TextInputDialog(view.context, this)
                .also { it.setTitle(view.context.getString(R.string.app_map_current)) }
                .also { it.setHint(view.context.getString(R.string.common_name)) }
                .also { it.setOnResultListener { onCurrentNameChosen(it) } }
        dialog.show()
    }

    private fun onCurrentNameChosen(result: Any?) {
        if (result as? String != null) {
            // The location is read when the name is confirmed, not when the button was pressed, so
            // a location that has since become null adds nothing.
            val target = host.currentLocation ?: return
            addPosition(result, target)
        }
    }

    override fun destroy() {
        // Hands control back to the host: its window is told it has no child app and is then
        // redrawn.
        host.window.setChildApp(null)
        host.window.refresh()
    }

    override fun getContextMenu(): ContextMenu? {
        val menu = ContextMenu(context, this)
        // Only the default items are shown; processContextMenu below handles no items.
        menu.setShowDefaultItems(true)
        return menu
    }

    override fun processContextMenu(item: MenuItem) {
    }

    override fun getSettings(): AppSettings {
        return AppSettings(280, 300, true)
    }

    override fun getView(): View? {

        // The list is re-read from disk each time the view is built, replacing what was in memory
        // when the read succeeds.
        loadPositions()

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = layoutInflater.inflate(R.layout.app_38_maps_favorite, null)

        // Register new start
        val startBtn = rootView.findViewById<View>(R.id.app38_add_start)
        // A button whose source is missing when the view is built is dimmed to 40% opacity and
        // disabled.
        if (host.startMarker == null) {
            startBtn.alpha = 0.4f
            startBtn.isEnabled = false
        } else {
            startBtn.alpha = 1f
            startBtn.isEnabled = true
        }
        startBtn.setOnClickListener { onAddStartClick(startBtn, it) }

        // Register new destination
        val endBtn = rootView.findViewById<View>(R.id.app38_add_end)
        if (host.endMarker == null) {
            endBtn.alpha = 0.4f
            endBtn.isEnabled = false
        } else {
            endBtn.alpha = 1f
            endBtn.isEnabled = true
        }
        endBtn.setOnClickListener { onAddEndClick(endBtn, it) }

        // Register new current
        val currentBtn = rootView.findViewById<View>(R.id.app38_add_current)
        if (host.currentLocation == null) {
            currentBtn.alpha = 0.4f
            currentBtn.isEnabled = false
        } else {
            currentBtn.alpha = 1f
            currentBtn.isEnabled = true
        }
        currentBtn.setOnClickListener { onAddCurrentClick(currentBtn, it) }

        // Load the list
        listView = rootView.findViewById<ListView>(R.id.app28_list)
        listView.divider = null
        try {
            listView.adapter = PositionAdapter()
        } catch (e: Exception) {
        }

        return rootView
    }

    /**
     * Loads the positions from config file
     */
    private fun loadPositions() {
         try {
             // Locks on this app so that a load and a save from this instance cannot interleave on
             // the file.
             synchronized(this) {
                 // File layout: a big-endian int count, then for each entry a modified-UTF-8 name
                 // with a two-byte length prefix and two 8-byte doubles for latitude and
                 // longitude. For example, one entry named "Home" takes 4 + 2 + 4 + 8 + 8 = 26
                 // bytes.
                 val file = StorageHelper.getFile(context, "configs", "items.gmap")
                 val input = DataInputStream(FileInputStream(file))
                 input.use {
                     // The list is cleared only after the file opens, so a missing file throws
                     // before this point, leaves the current list untouched, and the exception is
                     // just logged.
                     positions.clear()
                     val count = input.readInt()
                     // A count of zero leaves the list empty; a file shorter than its count ends
                     // in an exception, keeping the entries read so far.
                     for (x in 0 until count) {
                         val name = input.readUTF()
                         val lat = input.readDouble()
                         val lng = input.readDouble()
                         positions.add(FavouritePosition(name, lat, lng))
                     }
                 }
             }
         } catch (e: Exception) {
             FaLog.warn("Cannot load favourite positions.", e)
         }
    }

    /**
     * Saves the positions to config file
     */
    private fun savePositions() {
        try {
            synchronized(this) {
                val file = StorageHelper.getFile(context, "configs", "items.gmap")
                // FileOutputStream truncates the file first, then the list is written in the same
                // order and layout that loadPositions reads.
                DataOutputStream(FileOutputStream(file)).use { output ->
                    output.writeInt(positions.size)
                    for (position in positions) {
                        // writeUTF throws when a name encodes to more than 65535 bytes; that
                        // exception ends the save and is logged.
                        output.writeUTF(position.name)
                        output.writeDouble(position.lat)
                        output.writeDouble(position.lng)
                    }
                }
            }
        } catch (e: Exception) {
            FaLog.warn("Cannot save favourite positions.", e)
        }
    }

    /**
     * Removes selected position
     */
    private fun removePosition(index: Int) {
        // The index is the row position captured when the adapter bound that row; the refresh and
        // save then follow the same steps as addPosition.
        positions.removeAt(index)

        (listView.adapter as BaseAdapter).notifyDataSetChanged()
        (listView.adapter as BaseAdapter).notifyDataSetInvalidated()

        savePositions()
    }

    override fun getIsMinimize(): Boolean {
        return false
    }

    override fun getOverrideBackButtonAction(): String {
        return "close"
    }

    /**
     * Built over positions itself, with resource 0, because getView below inflates its own row
     * layout instead of using an ArrayAdapter default.
     */
    inner class PositionAdapter : ArrayAdapter<FavouritePosition>(context, 0, positions) {

        private val inflater: LayoutInflater
        init {
            inflater = LayoutInflater.from(context)
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reads straight from positions rather than through getItem; both refer to the same
            // list.
            val item = positions[position]

            // A recycled row is reused as it is, and every view touched below is set again on each
            // bind, so nothing from the previous item stays.
            val view = convertView ?: inflater.inflate(R.layout.app_21_actives_oneapp, null)

            // Position icon
            val icon = view.findViewById<ImageView>(R.id.app1_icon)
            icon.setImageResource(R.drawable.menu_rate)
            // SRC_IN keeps the drawable's shape and replaces its colour with the theme accent.
            icon.setColorFilter(theme.getAppAccent(), PorterDuff.Mode.SRC_IN)

            // Position name
            val appName = view.findViewById<TextView>(R.id.app1_name2)
            appName.text = item.name

            // Subtitle
            val subtitle = view.findViewById<TextView>(R.id.app1_desc)
            // Locale.ENGLISH forces a dot as the decimal separator whatever the device locale. For
            // example, lat 51.50736 and lng -0.12776 show as "51.5074, -0.1278".
            subtitle.text = "${String.format(Locale.ENGLISH, "%.4f", item.lat)}, ${String.format(Locale.ENGLISH, "%.4f", item.lng)}"

            // Subtitle icon
            val subicon = view.findViewById<ImageView>(R.id.app1_desc_icon)
            subicon.visibility = View.VISIBLE
            subicon.setImageResource(R.drawable.icon_mylocation)
            subicon.setColorFilter(theme.getAppAccent(), PorterDuff.Mode.SRC_IN)

            // The shared row layout has two name slots; here the first is hidden and the name2
            // view group is shown.
            view.findViewById<View>(R.id.app1_name1).visibility = View.GONE
            view.findViewById<View>(R.id.app1_name2view).visibility = View.VISIBLE

            // Handle click
            view.setOnClickListener { onPositionClick(item, it) }

            // Delete button
            val btn = view.findViewById<View>(R.id.app1_delete)
            // The row index captured here is the one removePosition later removes.
            btn.setOnClickListener { onDeleteClick(position, it) }

            return view
        }

        /**
         * When the position is clicked, show it on map.
         */
        private fun onPositionClick(item: FavouritePosition, view: View) {
            // Every favourite goes to the host's showDestination, including ones saved from the
            // start marker or the current location.
            host.showDestination(item.lat, item.lng)
            closeWindow()
        }

        /**
         * When the delete button is clicked on item, confirm the deletion request.
         */
        private fun onDeleteClick(position: Int, view: View) {
            // removePosition runs from the confirmation callback, not directly on tap.
            ConfirmHelper.confirmDelete(context, this@MapFavouritesApp) { removePosition(position) }
        }
    }
}
