/*
 * DramaConverter maps the SDK's dramas and the backend's dramas into Drama; the backend's name and
 * category become title and type.
 */
package com.tools.app.db

import com.bytedance.sdk.djx.model.DJXDrama
import com.tools.app.mvi.ApiDrama

data class Drama(val id: Long, val title: String, val type: String?)

object DramaConverter {
    fun fromDjx(drama: DJXDrama) = Drama(drama.id, drama.title, drama.type)

    fun fromApi(drama: ApiDrama) = Drama(drama.id, drama.name, drama.category)
}
