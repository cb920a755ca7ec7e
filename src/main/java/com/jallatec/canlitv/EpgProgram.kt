package com.jallatec.canlitv

/**
 * A programme of the EPG, as ChannelEpgInfo holds it.
 */
class EpgProgram
