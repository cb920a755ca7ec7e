/*
 * Sends one GET to the URL in args[0], with no headers or body, through the shared DownloaderImpl,
 * then prints the status, the URL reached after any redirects, and the body.
 */
package com.jallatec.canlitv

import org.schabi.newpipe.extractor.downloader.Request

/**
 * Does the extractor's part: fetches the URL given on the command line through DownloaderImpl and
 * prints the code, the final URL and the body.
 */
fun main(args: Array<String>) {
    val response = DownloaderImpl.getInstance().execute(Request("GET", args[0], emptyMap(), null))
    println(response.responseCode())
    println(response.latestUrl())
    println(response.responseBody())
}
