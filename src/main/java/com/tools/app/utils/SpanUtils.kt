/*
 * start marks where the last append began, so setForegroundColor colours from there to the end.
 * For example, append("Got ") then append("100") colours positions 4 to 7; create hands back the
 * builder itself.
 */
package com.tools.app.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Builds styled text; each style applies to the part appended last. */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence) = apply {
        start = builder.length
        builder.append(text)
    }

    fun setForegroundColor(color: Int) = apply {
        // The part appended last must not be empty, because a zero-length SPAN_EXCLUSIVE_EXCLUSIVE
        // span makes setSpan throw.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun create(): CharSequence = builder
}
