/*
 * A dialog whose only view is one TextView with the id android.R.id.message, so callers can find
 * it by that id; setMessage returns the dialog for chaining.
 */
package com.tools.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView

class SuccessDialog(context: Context) : Dialog(context) {
    private val message = TextView(context).apply { id = android.R.id.message }

    init {
        setContentView(message)
    }

    fun setMessage(text: CharSequence) = apply { message.text = text }
}
