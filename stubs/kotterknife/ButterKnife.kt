// Stand-in for kotterknife (view-binding property delegates, not served by any registry):
// bindView / bindOptionalView on Activity, support Fragment and RecyclerView.ViewHolder.
// The view is looked up by id on the first read (the activity's window, the fragment's view,
// the holder's itemView) and kept afterwards.
package kotterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        required(id) { findViewById<V>(it) }

fun <V : View> Activity.bindOptionalView(id: Int): ReadOnlyProperty<Activity, V?> =
        optional { findViewById<V>(id) }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        required(id) { view?.findViewById<V>(it) }

fun <V : View> Fragment.bindOptionalView(id: Int): ReadOnlyProperty<Fragment, V?> =
        optional { view?.findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        required(id) { itemView.findViewById<V>(it) }

private fun <T, V : View> required(id: Int, find: (Int) -> V?) = Lazy<T, V> { property ->
    find(id) ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
}

private fun <T, V : View> optional(find: () -> V?) = Lazy<T, V?> { find() }

/** Runs the lookup on the first read and returns the same result on every later read. */
private class Lazy<T, V>(private val lookup: (KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var found = false
    private var value: V? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (!found) {
            value = lookup(property)
            found = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
