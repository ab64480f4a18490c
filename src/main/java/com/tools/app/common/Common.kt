/*
 * Shared helpers for coroutines, JSON and toasts; one Gson is created for the whole app and gson()
 * hands out that same instance.
 */
package com.tools.app.common

import android.widget.Toast
import com.google.gson.Gson
import com.tools.app.App
import kotlinx.coroutines.CancellableContinuation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.coroutines.resume

/** Resumes the continuation unless it has resumed or been cancelled already. */
fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    // A second resume would throw IllegalStateException; isActive is false once the continuation
    // is resumed or cancelled, so later calls do nothing.
    if (isActive) resume(value)
}

private val gson = Gson()

fun gson() = gson

/** The type List<clazz>, for Gson. */
class ParameterizedTypeImpl(private val clazz: Class<*>) : ParameterizedType {
    override fun getRawType(): Type = List::class.java

    override fun getActualTypeArguments(): Array<Type> = arrayOf(clazz)

    override fun getOwnerType(): Type? = null
}

/**
 * The Int is a string resource id, and the toast uses the application as its context.
 */
fun Int.showToast() = Toast.makeText(App.instance(), this, Toast.LENGTH_SHORT).show()
