/*
 * Opens the file named by -Dplaylist as the data of a VIEW intent and prints one line per channel:
 * its name, the star text if the star is visible, and " | now: " plus the title if that line is
 * visible. For example, a channel with no star might print "Sports | now: Evening news".
 */
package com.jallatec.canlitv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test (the default test run leaves it out): starts MainActivity in Robolectric, the host
 * here, with the playlist given as -Dplaylist=FILE, and prints each sidebar row as the screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        // absoluteFile resolves a relative path from the working directory.
        val playlist = Uri.fromFile(File(System.getProperty("playlist")).absoluteFile)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(playlist, "audio/x-mpegurl")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_sidebar_channels)
        val adapter = list.adapter as ChannelAdapter
        for (position in 0 until adapter.itemCount) {
            // Each position gets a new holder rather than a laid-out row, so channels beyond the
            // screen are printed too.
            val row = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(row, position)
            val star = if (row.tvStar.visibility == View.VISIBLE) " ${row.tvStar.text}" else ""
            // tvNowProgram can be null, as in horizontal rows, and then nothing is added.
            val now = row.tvNowProgram?.takeIf { it.visibility == View.VISIBLE }?.let { " | now: ${it.text}" } ?: ""
            println("${row.tvName.text}$star$now")
        }
    }
}
