/*
 * The launcher activity owns its ViewModel store, starts the home data loading in MainViewModel
 * and hands a loaded ad to AdShowScheduler.
 */
package com.tools.app.ui

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.tools.app.common.AdHelper
import com.tools.app.mvi.MainViewModel

/** The launcher: loads the home screen's state, and an ad that shows 3 s after it has loaded. */
class MainActivity : Activity(), ViewModelStoreOwner {
    /**
     * A plain Activity keeps no store across recreation, so each new instance gets a new
     * MainViewModel; onDestroy clears the store.
     */
    override val viewModelStore = ViewModelStore()

    /**
     * This owner supplies no factory, so ViewModelProvider builds MainViewModel with its
     * no-argument constructor.
     */
    val viewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadInitialData()
        viewModel.loadHomeData(true)
        AdHelper.load(AdShowScheduler, AdLoadErrorCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModelStore.clear()
    }
}
