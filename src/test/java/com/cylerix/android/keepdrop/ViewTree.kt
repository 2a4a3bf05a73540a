package com.cylerix.android.keepdrop

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A view and all views under it, depth first. */
internal fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/** The texts a user sees in a view and the views under it. */
internal fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** The row of a list whose shown texts include text. */
internal fun row(rv: RecyclerView, text: String) = (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(text) }
