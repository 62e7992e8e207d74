/*
 * Binds a list of ZoomPoint items to thumbnail image views. Each thumbnail is loaded with Picasso
 * from a file under dataFolderPath, and taps are forwarded to one adapter-level callback.
 * setPoints replaces the whole list and redraws every row. Click forwarding is attached to a
 * holder when it attaches to the window and removed when it detaches, so only on-screen holders
 * report taps.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.aldenor.orpheodroidui.R
import com.squareup.picasso.Picasso

import java.io.File

/**
 * [RecyclerView.Adapter] that displays [ZoomPoint] thumbnails,
 * images are loaded from path inside the data folder
 *
 * see [androidx.recyclerview.widget.RecyclerView.Adapter]
 */
class ZoomPointAdapter(private val dataFolderPath: String) : RecyclerView.Adapter<ZoomPointAdapter.ViewHolder>() {

    /**
     * Read-only from outside; setPoints is the only way to replace it.
     */
    var zoomPoints = listOf<ZoomPoint>()
        private set
    var onItemClickListener: ((ZoomPoint) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.stop_zoom_point_item, parent, false)

        // required to match parent recycler view sizing
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item = zoomPoints[position]
        // Clears the previous image first, so a recycled holder never keeps an earlier item's
        // thumbnail while the new one loads or when its file is missing.
        holder.imageView.setImageDrawable(null)
        // If the thumbnail path does not name an existing file under dataFolderPath, the image
        // simply stays empty.
        holder.item!!.thumbPath.let { path ->
            File(dataFolderPath, path).takeIf { it.exists() }?.let {
                Picasso.get().load(it).fit().into(holder.imageView)
            }
        }
    }

    override fun getItemCount(): Int = zoomPoints.size

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Goes through onItemClicked, so a tap uses whatever onItemClickListener is set at that
        // moment, not the one set when the holder attached.
        holder.onClickListener = { onItemClicked(it) }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onClickListener = null
    }

    fun setPoints(points: List<ZoomPoint>, ) {
        zoomPoints = points
        // Always a full refresh, with no per-item change detection.
        notifyDataSetChanged()
    }

    private fun onItemClicked(item: ZoomPoint) {
        onItemClickListener?.invoke(item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var item: ZoomPoint? = null
        val imageView: ImageView = view.findViewById(R.id.stop_zoom_point_image)!!
        var onClickListener: ((ZoomPoint) -> Unit)? = null

        init {
            // The lambda reads item and onClickListener when the tap happens, so it follows
            // rebinds, and a tap while either is null does nothing.
            view.setOnClickListener { item?.let { onClickListener?.invoke(it) } }
        }
    }
}
