package ug

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.model.Photo
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The photo strip of [AddImagesView]: one item per photo, then the add button, which is the last
 * entry of [photos] (an empty Photo). With single selection the add button hides once a photo is
 * there. Tapping a photo goes to the owner's image click listener with the photo's position in
 * the view's R.id.index tag.
 */
class PhotosAdapter(@JvmField val owner: AddImagesView) : RecyclerView.Adapter<PhotosAdapter.Holder>() {

    @JvmField var photos: ArrayList<Photo> = arrayListOf(Photo())
    @JvmField var enabled = true

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: SimpleDraweeView? = view.findViewById(R.id.photo_image)
    }

    fun addButtonIndex(): Int = photos.size - 1

    fun getAddItemPosition(): Int = addButtonIndex()

    /** Adds the photo before the add button; a single-selection strip keeps only the new one. */
    fun addPhoto(photo: Photo) {
        if (owner.singleSelection) {
            while (photos.size > 1) photos.removeAt(0)
        }
        photos.add(addButtonIndex(), photo)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = if (position == addButtonIndex()) 1 else 0

    override fun getItemCount(): Int = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == 1) R.layout.list_item_add_photo else R.layout.list_item_photo
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = holder.itemView
        item.isEnabled = enabled
        if (position == addButtonIndex()) {
            item.visibility = if (owner.singleSelection && photos.size > 1) View.GONE else View.VISIBLE
            item.setOnClickListener { v -> if (enabled) owner.addButtonClickListener?.onClick(v) }
            return
        }
        val photo = photos[position]
        val file = photo.file
        holder.image?.setImageURI(if (photo.isLocal && file != null) Uri.fromFile(file) else photo.url?.let { Uri.parse(it) })
        item.setOnClickListener { v ->
            v.setTag(R.id.index, holder.bindingAdapterPosition)
            if (enabled) owner.imageClickListener?.onClick(v)
        }
    }
}
