/*
 * Holds a channel's current and next EPG programme, each defaulting to null.
 */
package com.jallatec.canlitv

data class ChannelEpgInfo(
    val now: EpgProgram? = null,
    val next: EpgProgram? = null
)
