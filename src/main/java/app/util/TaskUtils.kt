@file:JvmName("TaskUtils")

package app.util

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BulletSpan
import android.widget.TextView
import java.util.Locale
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Shows text in a bullet in a [TextView]
 *
 * @param context Context of the activity
 * @param tv The TextView to add the bulleted text to
 * @param resourceId The string resource that has the string to add
 */
fun showBulletText(context: Context?, tv: TextView?, resourceId: Int) {
    // Null context or TextView throws NullPointerException.
    val text = context!!.getString(resourceId)
    val spannable: SpannableString = SpannableString(text)
    // The bullet covers the whole string with a 15 pixel gap.
    spannable.setSpan(BulletSpan(15), 0, text.length, 0)
    tv!!.text = TextUtils.concat(spannable)
}

//Extensions
val KClass<*>.javaObjectType: Class<*>
    get() {
        var jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass
        }
        // Map primitive classes to their wrapper classes
        when (jClass.name) {
            "double" -> jClass = Class.forName("java.lang.Double")
            "int" -> jClass = Class.forName("java.lang.Integer")
            "byte" -> jClass = Class.forName("java.lang.Byte")
            "char" -> jClass = Class.forName("java.lang.Character")
            "long" -> jClass = Class.forName("java.lang.Long")
            "void" -> jClass = Class.forName("java.lang.Void")
            "boolean" -> jClass = Class.forName("java.lang.Boolean")
            "float" -> jClass = Class.forName("java.lang.Float")
            "short" -> jClass = Class.forName("java.lang.Short")
        }
        return jClass
    }

/**
 * Truncates toward zero rather than rounding: 2.9f gives "2" and -2.9f gives "-2".
 */
fun Float.formatFloatAsInt() = String.format(Locale.US, "%d", this.toInt())
