/*
 * With no replay, only collectors subscribed at post time get an event, and tryEmit drops it when
 * 16 buffered events are still waiting for a slow collector.
 */
package com.tools.app.flowbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The app's event bus: post emits the event on events, to whoever collects it then. */
object FlowBus {
    private val flow = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    val events = flow.asSharedFlow()

    fun post(event: Any) {
        flow.tryEmit(event)
    }
}
