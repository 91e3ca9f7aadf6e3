/*
 * Keeps a mutable list behind a RecyclerView adapter: each mutator changes the list and then sends
 * the matching insert or remove notice, and binding hands the item at each position, with that
 * position, to its holder. Subclasses only build holders.
 */
package es.lanvevex.clinicadentalagudo.util

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class RecyclerAdapter<T, VH : RecyclerHolder<T>>(private val list: MutableList<T> = mutableListOf()) : RecyclerView.Adapter<VH>() {

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(get(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createHolder(parent, viewType)

    abstract protected fun createHolder(parent: ViewGroup, viewType: Int): VH

    fun add(item: T) {
        list.add(item)
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Inserts at position, shifting later items down, rather than replacing the item there.
     */
    fun set(item: T, position: Int) {
        list.add(position, item)
        notifyItemInserted(position)
    }

    fun addAll(items: Collection<T>) {
        // The old size is the first new index; with 3 items and 2 added,
        // notifyItemRangeInserted(3, 2).
        val lastItemCount = itemCount
        list.addAll(items)
        notifyItemRangeInserted(lastItemCount, items.size)
    }

    fun set(items: Collection<T>, position: Int) {
        list.addAll(position, items)
        notifyItemRangeInserted(position, items.size)
    }

    fun remove(item: T) {
        // Position is found before removal so the notice names where the item was; an absent item
        // changes nothing.
        val i = list.indexOf(item)
        if (i != -1) {
            list.remove(item)
            notifyItemRemoved(i)
        }
    }

    fun remove(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    operator fun get(position: Int) = list[position]

    operator fun get(item: T) = list.indexOf(item)

    val items get() = list

    fun clear() {
        // Count is read before clearing, since afterwards it would be 0.
        val itemCount = itemCount
        list.clear()
        notifyItemRangeRemoved(0, itemCount)
    }

    val isEmpty get() = list.isEmpty()

    operator fun contains(item: T) = item in list
}
