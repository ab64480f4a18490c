/*
 * Holds the home screen's state together with its banners and categories. DramaState and Banner
 * compare by value, while Category compares by name alone.
 */
package com.tools.app.mvi

import com.tools.app.db.Drama

data class DramaState(
    val page: Int = 1,
    val dramas: List<Drama> = emptyList(),
    val banners: List<Banner> = emptyList(),
    val hotSearch: List<Drama> = emptyList(),
    val history: List<Drama> = emptyList(),
    val favorites: List<Drama> = emptyList(),
    val recommend: List<Drama> = emptyList(),
)

/** A home banner: its image and the link it opens. */
data class Banner(val image: String = "", val link: String = "") {
    companion object {
        /** The built-in banner, first in every list: no image (the app's placeholder) and no link. */
        fun fallback() = Banner()
    }
}

/** A category and the dramas shown under it; two categories of one name are equal. */
class Category(val name: String = "", val dramas: MutableList<Drama> = mutableListOf()) {
    /**
     * dramas is left out, so Category("Label") equals a Label category holding any dramas, and
     * distinct() or a set keeps only the first category of each name.
     */
    override fun equals(other: Any?) = other is Category && other.name == name

    override fun hashCode() = name.hashCode()

    companion object {
        fun fromName(name: String) = Category(name)
    }
}
