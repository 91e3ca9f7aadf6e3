package es.lanvevex.clinicadentalagudo.util

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Búsquedas perezosas de vistas: la vista se busca la primera vez que se lee la propiedad, cuando
 * el layout ya está inflado.
 */
fun <T : View> findView(activity: Activity, id: Int): Lazy<T> = lazy { activity.findViewById<T>(id) }

@JvmName("findActivityView")
fun <T : View> Activity.findView(id: Int): Lazy<T> = findView(this, id)

fun <T : View> Fragment.findView(id: Int): Lazy<T> = lazy { view!!.findViewById<T>(id) }

fun <T : View> View.findView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

fun <T : View> RecyclerView.ViewHolder.findView(id: Int): Lazy<T> = itemView.findView(id)
