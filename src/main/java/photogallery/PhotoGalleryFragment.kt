/*
 * Builds a ViewPager in code whose pages are image views for the gallery's content, reading the
 * view model's state once when the view is created. The page count, the images and the starting
 * page all come from that one snapshot. Later changes to the content reach the pager only when the
 * view is built again. Each page selection is sent to the view model as PageSelected.
 */
package photogallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.gallery.PhotoGalleryViewModel
import com.facebook.drawee.view.SimpleDraweeView
import di.ComponentViewModelFactory
import gallerymedia.GalleryMedia
import kotlinx.coroutines.launch

/**
 * The gallery's pages, full screen: one page per item of the view model's content, starting at
 * its initial position; each page selected is reported to the view model.
 */
class PhotoGalleryFragment : Fragment() {
    private val viewModel: PhotoGalleryViewModel by viewModels()

    /**
     * viewModels() is called without a factory, so it uses this override, which builds view models
     * from the app component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // ViewPager saves and restores its current page only when it has an id.
        val pager = ViewPager(requireContext()).apply { id = R.id.photo_view_pager }
        val state = viewModel.uiStateFlow.value
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = state.content.size
            // instantiateItem returns the page view itself as its key, so this check is a plain
            // identity test.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                SimpleDraweeView(container.context).also { image ->
                    (state.content[position] as? GalleryMedia)?.let { image.setImageURI(it.url) }
                    container.addView(image)
                }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        // The current page is set before the listener below is attached, so no selection is
        // reported for it there.
        pager.currentItem = state.initialPosition
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = viewModel.onEvent(PageSelected(position))
        })
        // Reports the starting page once, which the listener above never reported.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.onEvent(PageSelected(pager.currentItem)) }
        return pager
    }
}
