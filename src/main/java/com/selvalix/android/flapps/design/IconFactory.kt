package com.selvalix.android.flapps.design

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Icons of the title bars and menus.
 */
class IconFactory {
    companion object {
        @Suppress("DEPRECATION")
        fun getIcon(context: Context, resId: Int): Drawable = context.resources.getDrawable(resId)
    }
}
