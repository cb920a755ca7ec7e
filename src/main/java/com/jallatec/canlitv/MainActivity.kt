/*
 * Reads an M3U playlist from the intent's data URI, turns it into Channel rows, and shows them
 * through a ChannelAdapter. The adapter is given shownChannels and favoriteUrls themselves, so
 * this class changes them in place and then tells the adapter what changed. A click marks that
 * row's url as playing. A long click stars or unstars the url. Each edit of the search field
 * filters the full list again.
 */
package com.jallatec.canlitv

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The launcher: lists the channels of the M3U playlist it was opened with in the sidebar.
 */
class MainActivity : Activity() {

    /**
     * Stars are kept by url, so two channels with the same url are starred and unstarred together.
     */
    private val favoriteUrls = mutableSetOf<String>()
    /**
     * Holds the whole parsed playlist. Search always filters from this list, so a narrowed result
     * never loses channels for the next search.
     */
    private var allChannels = listOf<Channel>()
    /**
     * This list is the adapter's own data, so it is cleared and refilled in place and never
     * replaced.
     */
    private val shownChannels = mutableListOf<Channel>()
    private lateinit var adapter: ChannelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The content resolver opens file: and content: URIs alike.
        allChannels = intent.data?.let { uri ->
            contentResolver.openInputStream(uri)?.bufferedReader()?.use { parsePlaylist(it.readLines()) }
        } ?: listOf()
        // This is a separate list from allChannels, so clearing it during a search leaves the full
        // playlist intact.
        shownChannels.addAll(allChannels)

        // The lambdas use the lateinit adapter, but they run only on a click, and by then it has
        // been assigned.
        adapter = ChannelAdapter(
            shownChannels, favoriteUrls, isVertical = true,
            onClick = { channel, _ -> adapter.setPlayingUrl(channel.url) },
            onLongClick = { channel, _ -> toggleFavorite(channel) }
        )
        val list = findViewById<RecyclerView>(R.id.rv_sidebar_channels)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search(s.toString())
        })
    }

    private fun toggleFavorite(channel: Channel) {
        // remove returns false when the url was not starred, and then it is added, so one call
        // flips the state.
        if (!favoriteUrls.remove(channel.url)) favoriteUrls.add(channel.url)
        // indexOf uses data-class equality on all four fields, so the first equal row on screen is
        // rebound.
        adapter.notifyItemChanged(shownChannels.indexOf(channel))
    }

    /** The adapter's list changes first: applyDiff rebinds rows from it. */
    private fun search(text: String) {
        // Take a snapshot before clearing, because old must describe the rows the adapter still
        // shows.
        val old = shownChannels.toList()
        // An empty text is contained in every name, so clearing the field brings back every
        // channel.
        val found = allChannels.filter { it.name.contains(text, ignoreCase = true) }
        shownChannels.clear()
        shownChannels.addAll(found)
        adapter.applyDiff(old, found)
    }

    /**
     * Each #EXTINF line names a channel (the text after its comma), with its tvg-logo where given;
     * the next line that is not a comment is that channel's url.
     */
    private fun parsePlaylist(lines: List<String>): List<Channel> {
        val channels = mutableListOf<Channel>()
        var info: String? = null
        // Trimming lets indented lines and lines with trailing spaces still match the prefixes
        // below.
        for (line in lines.map { it.trim() }) {
            // If a second #EXTINF comes before a url, it replaces the first, and the first entry
            // is dropped.
            if (line.startsWith("#EXTINF")) {
                info = line
            } else if (info != null && line.isNotEmpty() && !line.startsWith("#")) {
                val logo = TVG_LOGO.find(info)?.groupValues?.get(1) ?: ""
                // For example, `#EXTINF:-1 tvg-logo="a.png",News One` becomes name "News One" and
                // logo "a.png". A line with no comma keeps the whole line as the name.
                channels.add(Channel(info.substringAfter(','), line, logo))
                info = null
            }
        }
        return channels
    }

    companion object {
        /**
         * Group 1 is the text between the quotes, so tvg-logo="" gives an empty logo.
         */
        private val TVG_LOGO = Regex("tvg-logo=\"([^\"]*)\"")
    }
}
