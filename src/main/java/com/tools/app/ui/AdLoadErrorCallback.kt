/*
 * Shows the ad-load error toast whenever invoked, ignoring the string it receives.
 */
package com.tools.app.ui

import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.showToast

internal object AdLoadErrorCallback : (String) -> Unit {
    override fun invoke(p1: String) {
        R.string.ad_load_error.showToast()
    }
}
