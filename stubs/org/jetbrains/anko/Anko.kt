// Stand-in for Anko 0.10 (org.jetbrains.anko, not served): only the members the app calls,
// the alert builder and the small layout DSL, built on the plain Android classes.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow

val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("write-only")
    set(value) = setBackgroundResource(value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("write-only")
    set(value) = setMargins(value, value, value, value)

class AlertBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)
    var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }

    fun positiveButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

open class _RelativeLayout(context: Context) : RelativeLayout(context) {
    fun <T : View> T.lparams(init: RelativeLayout.LayoutParams.() -> Unit): T {
        layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply(init)
        return this
    }
}

private fun <T : View> ViewGroup.add(view: T, init: T.() -> Unit): T {
    view.init()
    addView(view)
    return view
}

fun Context.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = _RelativeLayout(this).apply(init)

fun ViewGroup.tableLayout(init: TableLayout.() -> Unit): TableLayout = add(TableLayout(context), init)

fun TableLayout.tableRow(init: TableRow.() -> Unit): TableRow = add(TableRow(context), init)

fun ViewGroup.imageView(init: ImageView.() -> Unit): ImageView = add(ImageView(context), init)

class AnkoAsyncContext<T>(val weakRef: java.lang.ref.WeakReference<T>)

/** Runs the task on a background thread (errors are logged, as Anko's default handler does). */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): java.util.concurrent.Future<Unit> {
    val context = AnkoAsyncContext(java.lang.ref.WeakReference(this))
    return java.util.concurrent.Executors.newSingleThreadExecutor().submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            android.util.Log.e("Anko", "doAsync failed", e)
        }
    }
}

/** Runs f on the main thread while the receiver of doAsync is still there. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    android.os.Handler(android.os.Looper.getMainLooper()).post { f(ref) }
    return true
}
