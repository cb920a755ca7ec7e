package com.jallatec.canlitv

/**
 * One channel of the list. logoUrl and nowTitle may be empty: no logo, no programme known.
 */
data class Channel(
    val name: String,
    val url: String,
    val logoUrl: String = "",
    val nowTitle: String = ""
)
