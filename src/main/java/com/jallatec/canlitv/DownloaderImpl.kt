/*
 * Implements the NewPipe extractor's Downloader interface on top of OkHttp. It copies the
 * extractor request's URL, headers, method and body into an OkHttp request, runs it synchronously,
 * and wraps the status, headers, body text and final URL in an extractor Response. getInstance
 * lazily creates one shared instance, with 30-second connect and read timeouts, and returns it on
 * every later call. execute blocks the calling thread until the whole body has been read.
 */
package com.jallatec.canlitv

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response

class DownloaderImpl private constructor(private val client: OkHttpClient) : Downloader() {

    @Throws(IOException::class)
    override fun execute(request: Request): Response {
        val requestBuilder = okhttp3.Request.Builder()
            .url(request.url())

        // addHeader is used instead of header so that every value of a multi-valued header is
        // sent, not just the last one.
        for ((key, values) in request.headers()) {
            for (value in values) {
                requestBuilder.addHeader(key, value)
            }
        }

        // Only POST and HEAD get special handling. Every other method string is sent as GET.
        when (request.httpMethod()) {
            "POST" -> {
                val body = request.dataToSend()
                // A null body becomes an empty byte array, because OkHttp's post needs a body.
                requestBuilder.post((body ?: ByteArray(0)).toRequestBody())
            }
            "HEAD" -> {
                requestBuilder.head()
            }
            else -> {
                requestBuilder.get()
            }
        }

        val httpRequest = requestBuilder.build()
        // The call is synchronous and throws IOException on connection or timeout failures. That
        // exception propagates to the extractor as declared by @Throws.
        val response = client.newCall(httpRequest).execute()

        // The body is read fully into a string. The last argument is the URL of the final request,
        // which differs from the requested one after redirects.
        return Response(
            response.code,
            response.message,
            response.headers.toMultimap(),
            response.body?.string(),
            response.request.url.toString()
        )
    }

    companion object {
        /**
         * Holds the shared instance created on the first call to getInstance.
         */
        private var instance: DownloaderImpl? = null
        
        fun getInstance(): DownloaderImpl {
            if (instance == null) {
                instance = DownloaderImpl(
                    OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build()
                )
            }
            return instance!!
        }
    }
}
