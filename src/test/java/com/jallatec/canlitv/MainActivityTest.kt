/*
 * Robolectric tests that start MainActivity from a VIEW intent whose data is a temporary M3U file,
 * or null. Before each test, Coil is set to load on the calling thread. startWithPlaylist writes
 * an 8 by 8 red PNG and a three-channel playlist that points at it. The tests read rows on screen
 * to check names, the logo, the active bar, stars, search results, D-pad moves and the focus
 * colour.
 */
package com.jallatec.canlitv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import kotlinx.coroutines.Dispatchers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * This is set by start, so each test calls start or startWithPlaylist before using it.
     */
    private lateinit var activity: MainActivity

    /** Logos load on the calling thread, so a test sees them once the main looper is idle. */
    @Before
    fun loadImagesInline() {
        val context = RuntimeEnvironment.getApplication()
        // This is set before any activity starts, so the first logo request already uses the
        // inline loader.
        Coil.setImageLoader(ImageLoader.Builder(context).dispatcher(Dispatchers.Unconfined).build())
    }

    private fun start(playlist: Uri?): RecyclerView {
        // A null playlist gives an intent with no data, and MainActivity then shows no channels.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(playlist, "audio/x-mpegurl")
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity.findViewById(R.id.rv_sidebar_channels)
    }

    private fun startWithPlaylist(): RecyclerView {
        // The logo is a local file, and the playlist refers to it by file: URI, so loading it
        // needs no network.
        val logo = folder.newFile("logo.png")
        logo.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val playlist = folder.newFile("list.m3u")
        // The Sports entry has an #EXTVLCOPT line between its #EXTINF and its url, and the parser
        // must skip it.
        playlist.writeText(
            """
            #EXTM3U
            #EXTINF:-1 tvg-logo="${Uri.fromFile(logo)}" group-title="News",News One
            http://127.0.0.1:1/news.m3u8
            #EXTINF:-1,Sports
            #EXTVLCOPT:http-user-agent=Test
            http://127.0.0.1:1/sports.m3u8
            #EXTINF:-1,Movies
            http://127.0.0.1:1/movies.m3u8
            """.trimIndent()
        )
        return start(Uri.fromFile(playlist))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(rv: RecyclerView, position: Int) =
        rv.findViewHolderForAdapterPosition(position) as ChannelAdapter.ChannelViewHolder

    /**
     * This reads every row, so all rows must be laid out. Three rows fit on the screen.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { row(rv, it).tvName.text.toString() }

    /**
     * The cast assumes each row's background is a ColorDrawable.
     */
    private fun background(view: View) = (view.background as ColorDrawable).color

    @Test
    fun showsThePlaylistsChannelsWithTheirLogo() {
        val rv = startWithPlaylist()
        // The attributes before the comma are dropped, so the first name is "News One".
        assertEquals(listOf("News One", "Sports", "Movies"), names(rv))
        val logo = (row(rv, 0).imgLogo.drawable as BitmapDrawable).bitmap
        // The centre pixel is red, so the logo really came from the file named in tvg-logo.
        assertEquals(Color.RED, logo.getPixel(logo.width / 2, logo.height / 2))
    }

    @Test
    fun startedWithNoPlaylistTheListIsEmpty() {
        assertEquals(0, start(null).adapter!!.itemCount)
    }

    @Test
    fun aClickMovesTheActiveBar() {
        val rv = startWithPlaylist()
        row(rv, 0).itemView.performClick()
        idle()
        assertEquals(View.VISIBLE, row(rv, 0).viewActiveBar!!.visibility)
        row(rv, 2).itemView.performClick()
        idle()
        // The previous row's bar becomes INVISIBLE, not GONE, while the bar moves to the clicked
        // row.
        assertEquals(View.INVISIBLE, row(rv, 0).viewActiveBar!!.visibility)
        assertEquals(View.VISIBLE, row(rv, 2).viewActiveBar!!.visibility)
    }

    @Test
    fun aLongClickTogglesTheStar() {
        val rv = startWithPlaylist()
        row(rv, 1).itemView.performLongClick()
        idle()
        assertEquals(View.VISIBLE, row(rv, 1).tvStar.visibility)
        // Starring row 1 leaves the other rows without a star.
        assertEquals(View.GONE, row(rv, 0).tvStar.visibility)
        row(rv, 1).itemView.performLongClick()
        idle()
        assertEquals(View.GONE, row(rv, 1).tvStar.visibility)
    }

    @Test
    fun searchNarrowsTheRowsAndClearingItBringsAllBack() {
        val rv = startWithPlaylist()
        val search = activity.findViewById<EditText>(R.id.et_search)
        // "SPO" matches "Sports" because the match ignores case.
        search.setText("SPO")
        idle()
        assertEquals(listOf("Sports"), names(rv))
        search.setText("")
        idle()
        assertEquals(listOf("News One", "Sports", "Movies"), names(rv))
    }

    @Test
    fun upOnTheFirstRowFocusesSearchAndRightFocusesMultiview() {
        val rv = startWithPlaylist()
        val first = row(rv, 0).itemView
        assertTrue(first.requestFocus())
        // Here the search field is visible, so up on the first row moves focus into it.
        first.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(activity.findViewById<View>(R.id.et_search).isFocused)
        assertTrue(first.requestFocus())
        // Right on a row moves focus to btn_overlay_multiview in the activity's layout.
        first.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(activity.findViewById<View>(R.id.btn_overlay_multiview).isFocused)
    }

    @Test
    fun aFocusedRowTakesTheFocusColourAndGivesItBack() {
        val rv = startWithPlaylist()
        val second = row(rv, 1).itemView
        assertTrue(second.requestFocus())
        // A focused row takes the colour #993498DB, which is 0x99 alpha over 3498DB. When focus
        // moves away, the background goes back to transparent.
        assertEquals(Color.parseColor("#993498DB"), background(second))
        assertTrue(row(rv, 0).itemView.requestFocus())
        assertEquals(Color.TRANSPARENT, background(second))
    }
}
