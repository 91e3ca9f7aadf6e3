package es.lanvevex.clinicadentalagudo.util

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * ViewHolder que pinta un elemento de tipo [T] de un [RecyclerAdapter].
 */
abstract class RecyclerHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val context: Context get() = itemView.context

    abstract fun bind(item: T, position: Int)
}
