package es.lanvevex.clinicadentalagudo.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import java.security.MessageDigest

/**
 * Extensión para convertir un String a SHA-1
 */
fun String.sha1(): String =
    MessageDigest.getInstance("SHA-1")
        .digest(this.toByteArray())
        .map { "%02x".format(it) }.reduce { acc, s -> acc + s }

/**
 * Extensión para simplificar el uso de Html en las Strings
 */
@Suppress("DEPRECATION")
fun String.html() = Html.fromHtml(this.replace("\r\n", "<br/>"))

/**
 * Mostrar la View
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Ocultar la View
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Ocultar la View
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * Extensión para un layoutinflater a partir de una view
 */
val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

/**
 * Extensión muy útil para nuevos Intents
 */
private inline fun <reified T : Activity> Context.intentFor() = Intent(this, T::class.java)


/**
 * Abrir una página web en un navegador.
 */
fun Context.openWebInBrowser(web: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(web)))
}

/**
 * Abrir el dialer con el número de teléfono especificado.
 */
fun Context.openDialer(phone: String) {
    // ACTION_DIAL only fills in the number in the dialer and does not place the call, so no call
    // permission is needed.
    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/**
 * Abre el mail con el email especificado.
 */
fun Context.openEmail(email: String, title: String) {
    val feedbackUri = Uri.fromParts("mailto", email, null)
    val emailIntent = Intent(Intent.ACTION_SENDTO, feedbackUri)
    // The chooser shows title as its heading and lets the user pick the mail app; only the
    // recipient is filled in.
    startActivity(Intent.createChooser(emailIntent, title))
}


@Suppress("DEPRECATION")
fun Activity.getDisplayMetrics(): DisplayMetrics {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics
}


fun AttributeSet.obtain(context: Context, styleable: IntArray): TypedArray {
    // The caller owns the returned TypedArray and must recycle it, for example through use.
    return context.obtainStyledAttributes(this, styleable)
}

/**
 * Ejecuta la función sobre el TypedArray y lo recicla después.
 */
fun TypedArray.use(function: TypedArray.() -> Unit) {
    // Recycling happens right after the block, so the TypedArray must not be read once this
    // returns.
    function()
    recycle()
}

// -1 se usa como marca de valor ausente
fun TypedArray.readColor(index: Int): Int? {
    // An attribute set to -1, which is opaque white 0xFFFFFFFF, is also read as absent and returns
    // null.
    return getColor(index, -1).takeIf { it != -1 }
}

fun TypedArray.readColor(index: Int, default: Int): Int {
    return getColor(index, default)
}

fun TypedArray.readString(index: Int): String? {
    return getString(index)
}

fun TypedArray.readString(index: Int, default: String): String {
    // The default applies when getString yields null, such as when the attribute is unset.
    return getString(index) ?: default
}

fun TypedArray.readInt(index: Int): Int? {
    // An explicit value of -1 cannot be told apart from a missing attribute; both return null.
    return getInt(index, -1).takeIf { it != -1 }
}

fun TypedArray.readInt(index: Int, default: Int): Int {
    return getInt(index, default)
}

fun TypedArray.readBoolean(index: Int, default: Boolean): Boolean {
    return getBoolean(index, default)
}

fun TypedArray.readFloat(index: Int): Float? {
    // As with readInt, a stored -1f returns null.
    return getFloat(index, -1f).takeIf { it != -1f }
}

fun TypedArray.readFloat(index: Int, default: Float): Float {
    return getFloat(index, default)
}

fun TypedArray.readDrawable(index: Int): Drawable? {
    return getDrawable(index)
}

fun TypedArray.readDrawable(index: Int, default: Drawable): Drawable {
    return getDrawable(index) ?: default
}

fun TypedArray.readColorStateList(index: Int): ColorStateList? {
    return getColorStateList(index)
}

fun TypedArray.readColorStateList(index: Int, default: ColorStateList): ColorStateList {
    return getColorStateList(index) ?: default
}
