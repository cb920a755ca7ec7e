/*
 * Shows a list of Channel items as RecyclerView rows, using either a vertical or a horizontal item
 * layout. Each row gets a logo, an optional 1-based number, a favourite star and a highlight for
 * the channel that is playing. Rows also get D-pad handling for TV-style navigation. Two mutable
 * fields, currentPlayingUrl and showNumbers, are read on every bind. setPlayingUrl and
 * updateShowNumbers refresh only the rows they affect. Binding always reads the constructor's
 * channels list, so applyDiff gives correct rows only when that list already holds the contents of
 * newList.
 */
package com.jallatec.canlitv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import coil.load

/**
 * A channel counts as a favourite when favoriteUrls contains either its name or its url. onLeftKey
 * is optional and is used only by the vertical layout's key handling.
 */
class ChannelAdapter(
    private val channels: List<Channel>,
    val favoriteUrls: Set<String>,
    private val isVertical: Boolean = false,
    private var showNumbers: Boolean = false,
    private val onClick: (Channel, Int) -> Unit,
    private val onLongClick: (Channel, View) -> Unit,
    private val onLeftKey: (() -> Unit)? = null
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    /**
     * URL of the row drawn as playing. onBindViewHolder compares it with each channel's url.
     */
    private var currentPlayingUrl: String = ""

    /**
     * A full rebind is needed because every row's number prefix changes. The equality check skips
     * that work when nothing changed.
     */
    fun updateShowNumbers(show: Boolean) {
        if (this.showNumbers != show) {
            this.showNumbers = show
            notifyDataSetChanged()
        }
    }

    fun setPlayingUrl(url: String) {
        // Both indexes are looked up before the field is overwritten, so the old row can be
        // redrawn without its highlight. indexOfFirst returns -1 when no channel matches. With
        // duplicate urls, only the first match is refreshed. Example: if playing moves from index
        // 3 to index 7, only rows 3 and 7 are rebound.
        val oldIndex = channels.indexOfFirst { it.url == currentPlayingUrl }
        val newIndex = channels.indexOfFirst { it.url == url }
        currentPlayingUrl = url
        if (oldIndex != -1) notifyItemChanged(oldIndex)
        if (newIndex != -1) notifyItemChanged(newIndex)
    }

    fun applyDiff(oldList: List<Channel>, newList: List<Channel>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size
            override fun getNewListSize() = newList.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldC = oldList[oldItemPosition]
                val newC = newList[newItemPosition]
                // Identity needs both url and name, so a renamed channel counts as a removal plus
                // an insertion, not as a change.
                return oldC.url == newC.url && oldC.name == newC.name
            }
            // Both sides check the same favoriteUrls set, and items reaching here already share
            // url and name, so the favourite term always matches. A favourite toggle alone never
            // marks a row changed. With numbers shown, a row that moved shows a new number.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldC = oldList[oldItemPosition]
                val newC = newList[newItemPosition]
                return (!showNumbers || oldItemPosition == newItemPosition) &&
                       oldC.logoUrl == newC.logoUrl && 
                       oldC.nowTitle == newC.nowTitle &&
                       (favoriteUrls.contains(oldC.name) || favoriteUrls.contains(oldC.url)) ==
                       (favoriteUrls.contains(newC.name) || favoriteUrls.contains(newC.url))
            }
        }
        // The diff runs on the calling thread. dispatchUpdatesTo then sends fine-grained insert,
        // remove, move and change notifications instead of a full refresh.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * tvNowProgram and viewActiveBar are nullable so that a layout without those views still
     * works. Every use of them goes through a safe call.
     */
    class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgLogo: ImageView = view.findViewById(R.id.img_logo)
        val tvName: TextView = view.findViewById(R.id.tv_channel_name)
        val layoutInfo: LinearLayout = view.findViewById(R.id.layout_info)
        val tvStar: TextView = view.findViewById(R.id.tv_star)
        val tvNowProgram: TextView? = view.findViewById(R.id.tv_now_program)
        val viewActiveBar: View? = view.findViewById(R.id.view_active_bar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val layout = if (isVertical) R.layout.item_channel_vertical else R.layout.item_channel
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        // Numbers are 1-based: position 0 shows "1. " before the name.
        val prefix = if (showNumbers) "${position + 1}. " else ""
        holder.tvName.text = "$prefix${channel.name}"

        // Geçmişi temizle öğesi için çöp kutusu simgesini bitmap üzerine çiziyoruz
        if (channel.url == "ACTION_CLEAR_HISTORY") {
            val size = 200
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = 110f
                textAlign = Paint.Align.CENTER
            }
            val x = canvas.width / 2f
            // Shifting the baseline by half of (descent + ascent) centres the glyph vertically.
            // For example, with ascent -100 and descent 30, y = 100 - (-70)/2 = 135.
            val y = canvas.height / 2f - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText("\uD83D\uDDD1\uFE0F", x, y, paint) // Emoji kodu string olarak veriyoruz
            
            holder.imgLogo.clearColorFilter()
            holder.imgLogo.load(bitmap) // Canvas'daki resmi imgLogo'ya doğrudan bas
        } else {
            // Holders are recycled, so both branches clear any colour filter left over from an
            // earlier bind.
            holder.imgLogo.clearColorFilter()
            // A logo URL that is blank after trimming, or one that fails to load, falls back to
            // the stock camera drawable.
            if (channel.logoUrl.trim().isNotEmpty()) {
                holder.imgLogo.load(channel.logoUrl.trim()) {
                    error(android.R.drawable.ic_menu_camera)
                }
            } else {
                holder.imgLogo.load(android.R.drawable.ic_menu_camera)
            }
        }

        val isPlaying = channel.url == currentPlayingUrl
        val isFav = favoriteUrls.contains(channel.name) || favoriteUrls.contains(channel.url)
        
        holder.tvStar.visibility = if (isFav) View.VISIBLE else View.GONE
        // Visibility is reset on every bind because a recycled holder may carry state from another
        // row.
        holder.layoutInfo.visibility = View.VISIBLE
        
        if (isVertical) {
            if (channel.nowTitle.isNotBlank()) {
                holder.tvNowProgram?.text = channel.nowTitle
                holder.tvNowProgram?.visibility = View.VISIBLE
            } else {
                holder.tvNowProgram?.visibility = View.GONE
            }
            // INVISIBLE keeps the bar's space in the layout, so rows do not shift width when the
            // playing channel changes.
            holder.viewActiveBar?.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
            
            // Dikeyde oynayan kanal rengini yakalamak için belirgin bir arka plan koyalım
            holder.itemView.setBackgroundColor(if (isPlaying) Color.parseColor("#66E67E22") else Color.TRANSPARENT)
        } else {
            holder.itemView.setBackgroundColor(if (isPlaying) Color.parseColor("#80E67E22") else Color.TRANSPARENT)
        }
        
        holder.tvName.setTextColor(if (isPlaying) Color.WHITE else if (isVertical) Color.parseColor("#CCCCCC") else Color.parseColor("#BBBBBB"))

        // The listener captures isPlaying from this bind. On focus loss it restores the same
        // colours set above, so those values must be changed together. A later rebind through
        // setPlayingUrl replaces the listener.
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // A focused row grows by 4% in the vertical layout and by 15% in the horizontal
                // one, and is raised on Z so it draws above its neighbours.
                v.animate().scaleX(if (isVertical) 1.04f else 1.15f).scaleY(if (isVertical) 1.04f else 1.15f).translationZ(10f).setDuration(150).start()
                v.setBackgroundColor(Color.parseColor(if (isPlaying) "#FF5722" else if (isVertical) "#993498DB" else "#2980B9"))
                holder.tvName.setTextColor(Color.WHITE)
                holder.tvName.setShadowLayer(8f, 0f, 0f, Color.BLACK)
                holder.tvNowProgram?.setTextColor(Color.parseColor("#AAAAAA"))
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(150).start()
                v.setBackgroundColor(if (isPlaying) Color.parseColor(if (isVertical) "#66E67E22" else "#80E67E22") else Color.TRANSPARENT)
                holder.tvName.setTextColor(if (isPlaying) Color.WHITE else if (isVertical) Color.parseColor("#CCCCCC") else Color.parseColor("#BBBBBB"))
                holder.tvName.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
                holder.tvNowProgram?.setTextColor(Color.parseColor("#666666"))
            }
        }

        // Returning true consumes the key. Returning false lets the framework's default focus
        // search move focus. Only ACTION_DOWN is handled, so key-up events always pass through.
        holder.itemView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                val rv = v.parent as? RecyclerView
                // adapterPosition is read when the key arrives, not at bind time, and is NO_POSITION
                // for a holder no longer bound to an item.
                val pos = holder.adapterPosition
                
                if (isVertical) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            onLeftKey?.invoke()
                            return@setOnKeyListener true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            (v.context as? Activity)?.findViewById<View>(R.id.btn_overlay_multiview)?.requestFocus()
                            return@setOnKeyListener true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // An UP press on the first row sends focus to the search field if it
                            // is visible, otherwise it calls onLeftKey. On any other row UP is not
                            // consumed and default focus search moves up one row.
                            if (pos == 0) {
                                val et = v.rootView.findViewById<EditText>(R.id.et_search)
                                if (et != null && et.visibility == View.VISIBLE) {
                                    et.requestFocus()
                                } else {
                                    onLeftKey?.invoke()
                                }
                                return@setOnKeyListener true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            return@setOnKeyListener false 
                        }
                    }
                } else {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // The previous row gets focus if it is laid out. Otherwise the list
                            // scrolls towards it. The key is consumed even at position 0, so LEFT
                            // never moves focus out of the list.
                            if (pos > 0) {
                                val targetView = rv?.layoutManager?.findViewByPosition(pos - 1)
                                if (targetView != null) { targetView.requestFocus() }
                                else rv?.smoothScrollToPosition(pos - 1)
                            }
                            return@setOnKeyListener true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // The NO_POSITION check guards unbound holders. RIGHT on the last item
                            // is consumed, which keeps focus inside the list.
                            if (pos != RecyclerView.NO_POSITION && pos < channels.size - 1) {
                                val targetView = rv?.layoutManager?.findViewByPosition(pos + 1)
                                if (targetView != null) { targetView.requestFocus() }
                                else rv?.smoothScrollToPosition(pos + 1)
                            }
                            return@setOnKeyListener true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // UP is left to the framework, so focus can leave the horizontal list
                            // upwards.
                            return@setOnKeyListener false
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Aşağı tuşunu engelle
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            // Keys not matched above, and all key-up events, reach this line and are not consumed.
            false
        }

        // The channel is captured at bind time, but the position is read at click time.
        holder.itemView.setOnClickListener { onClick(channel, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            onLongClick(channel, holder.itemView)
            // Returning true consumes the long press, so no click fires after it.
            true
        }
    }

    override fun getItemCount() = channels.size
}
