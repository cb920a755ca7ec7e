/*
 * Robolectric tests that run ChannelAdapter inside a plain Activity, so no MainActivity behaviour
 * is involved. The adapter helper records the position of each click and counts onLeftKey calls.
 * show attaches the adapter to a RecyclerView and idles the main looper so rows are laid out and
 * bound. press gives a row focus before sending a key. The tests cover D-pad moves in both
 * orientations, position numbers, positions after a diff, logos, and the now line.
 */
package com.jallatec.canlitv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import kotlinx.coroutines.Dispatchers

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelAdapterTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and counters.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val channels = listOf(Channel("One", "u1"), Channel("Two", "u2"), Channel("Three", "u3"))
    private var leftKeys = 0
    private var clickedPosition = -1

    init {
        // Logos load on the calling thread, so a test sees them once the main looper is idle.
        Coil.setImageLoader(ImageLoader.Builder(activity).dispatcher(Dispatchers.Unconfined).build())
    }

    private fun adapter(list: List<Channel> = channels, vertical: Boolean = true, numbers: Boolean = false) =
        ChannelAdapter(list, emptySet(), vertical, numbers, { _, position -> clickedPosition = position }, { _, _ -> }, { leftKeys++ })

    private fun show(adapter: ChannelAdapter, vertical: Boolean = true): RecyclerView {
        val rv = RecyclerView(activity)
        // The layout direction is passed separately, and it should match the adapter's vertical
        // flag.
        rv.layoutManager = LinearLayoutManager(activity, if (vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        rv.adapter = adapter
        activity.setContentView(rv)
        // Without idling, layout has not run and findViewHolderForAdapterPosition finds no rows.
        idle()
        return rv
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * This finds only rows that are laid out. A position off screen gives null, and the cast then
     * fails.
     */
    private fun row(rv: RecyclerView, position: Int) =
        rv.findViewHolderForAdapterPosition(position) as ChannelAdapter.ChannelViewHolder

    /** Keys go to the focused view, as on a TV: the row takes focus first. */
    private fun press(view: View, keyCode: Int): Boolean {
        assertTrue(view.requestFocus())
        return view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }

    /**
     * getPixels copies row by row with a stride of one width, so two bitmaps compare equal only if
     * every ARGB value matches.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    @Test
    fun horizontalRowMovesFocusSidewaysConsumesDownAndLeavesUp() {
        val rv = show(adapter(vertical = false), vertical = false)
        val first = row(rv, 0)
        // Horizontal rows have no now-programme line and no active bar, so those views are null.
        assertNull(first.tvNowProgram)
        assertNull(first.viewActiveBar)
        assertTrue(press(first.itemView, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(row(rv, 1).itemView.isFocused)
        assertTrue(press(row(rv, 1).itemView, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(first.itemView.isFocused)
        // Down is consumed without moving focus, and up is not consumed, so its parent can handle
        // it.
        assertTrue(press(first.itemView, KeyEvent.KEYCODE_DPAD_DOWN))
        assertFalse(press(first.itemView, KeyEvent.KEYCODE_DPAD_UP))
        assertEquals(0, leftKeys)
    }

    @Test
    fun numbersArePrefixedAndCanBeTurnedOff() {
        val adapter = adapter(numbers = true)
        val rv = show(adapter)
        assertEquals("1. One", row(rv, 0).tvName.text.toString())
        assertEquals("2. Two", row(rv, 1).tvName.text.toString())
        // updateShowNumbers rebinds the rows, so idle before reading the text again.
        adapter.updateShowNumbers(false)
        idle()
        assertEquals("One", row(rv, 0).tvName.text.toString())
        adapter.updateShowNumbers(true)
        idle()
        assertEquals("3. Three", row(rv, 2).tvName.text.toString())
    }

    @Test
    fun rowMovedByADiffClicksAndNumbersWithItsCurrentPosition() {
        for (numbers in listOf(false, true)) {
            val list = channels.toMutableList()
            val adapter = adapter(list, numbers = numbers)
            val rv = show(adapter)
            // list is the adapter's own list, so inserting here and then calling applyDiff with
            // the old snapshot moves "One" from position 0 to 1.
            list.add(0, Channel("Zero", "u0"))
            adapter.applyDiff(channels, list.toList())
            idle()
            val one = row(rv, 1)
            // The number follows the new position: "2. One", not the "1. One" it showed when first
            // bound.
            assertEquals(if (numbers) "2. One" else "One", one.tvName.text.toString())
            one.itemView.performClick()
            // The click reports 1, so the position is read when the click happens, not when the
            // row was bound.
            assertEquals(1, clickedPosition)
        }
    }

    @Test
    fun clearHistoryRowDrawsItsLogoAndABlankLogoUrlGivesTheCameraIcon() {
        val rv = show(adapter(listOf(Channel("Clear", "ACTION_CLEAR_HISTORY"), Channel("Blank", "u", logoUrl = " "))))
        val drawn = (row(rv, 0).imgLogo.drawable as BitmapDrawable).bitmap
        // The clear-history row gets a drawn 200 by 200 bitmap instead of a loaded logo.
        assertEquals(200, drawn.width)
        assertEquals(200, drawn.height)
        val camera = (activity.getDrawable(android.R.drawable.ic_menu_camera) as BitmapDrawable).bitmap
        // A logoUrl of only spaces counts as empty and shows the camera icon, checked pixel by
        // pixel.
        assertArrayEquals(pixels(camera), pixels((row(rv, 1).imgLogo.drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun verticalLeftAndUpOnTheFirstRowCallOnLeftKeyWithoutAVisibleSearchField() {
        val rv = show(adapter())
        // Vertical case: with no search field at all, left and up on the first row each call
        // onLeftKey once.
        assertTrue(press(row(rv, 0).itemView, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(1, leftKeys)
        assertTrue(press(row(rv, 0).itemView, KeyEvent.KEYCODE_DPAD_UP))
        assertEquals(2, leftKeys)
        // A search field that exists but is GONE counts as absent, so up still calls onLeftKey.
        val hiddenSearch = EditText(activity).apply { id = R.id.et_search; visibility = View.GONE }
        activity.addContentView(hiddenSearch, ViewGroup.LayoutParams(100, 40))
        assertTrue(press(row(rv, 0).itemView, KeyEvent.KEYCODE_DPAD_UP))
        assertEquals(3, leftKeys)
        // Up on the second row does not call onLeftKey.
        press(row(rv, 1).itemView, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(3, leftKeys)
    }

    @Test
    fun nowLineShowsOnlyForANonBlankTitle() {
        val rv = show(adapter(listOf(Channel("News", "n", nowTitle = "Evening news"), Channel("Film", "f", nowTitle = " "))))
        val news = row(rv, 0).tvNowProgram!!
        assertEquals(View.VISIBLE, news.visibility)
        assertEquals("Evening news", news.text.toString())
        // A title of only spaces counts as blank, so the now line is GONE rather than showing
        // empty text.
        assertEquals(View.GONE, row(rv, 1).tvNowProgram!!.visibility)
    }
}
