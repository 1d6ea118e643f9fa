/*
 * Shows one photo at screen size with Fresco and lets a long press offer saving it. newInstance
 * packs the Photo as a parcelable. onViewCreated reads it back, picks the target height from the
 * photo's dimensions and loads the large URL with progressive rendering and FIT_CENTER scaling.
 * Unlike the lazy-loading fragments, it extends Fragment directly and keeps its own view cache,
 * which is cleared when the view is destroyed.
 */
package com.qs.bnb.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.qs.bnb.R
import com.qs.bnb.bean.Photo
import com.qs.bnb.net.FrescoManager
import com.qs.bnb.ui.activity.LargePhotoActivity
import com.qs.bnb.util.DisplayUtils
import com.qs.bnb.util.getScreenWidth

class LargePhotoFragment : Fragment() {

    companion object {
        fun newInstance(photo: Photo): LargePhotoFragment {
            val fragment = LargePhotoFragment()
            val bundle = Bundle()
            bundle.putParcelable("photo", photo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.item_large_photo, container, false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without newInstance, since both the arguments and the
        // photo are asserted non-null.
        val photo = arguments!!.getParcelable("photo") as Photo
        val screenWidth = getScreenWidth()
        val screenHeight = DisplayUtils.getScreenHeight(context)
        // Needs both dimensions positive, which also keeps the divisor non-zero; the final
        // division is on Ints, so the fraction is dropped.
        if (photo.width > 0 && photo.height > 0) {
            // Landscape photos get screenWidth * height / width; otherwise the screen height. E.g. a
            // 1080-wide screen and a 2000x1000 photo give 540.
            val height = if (photo.width > photo.height) (screenWidth * photo.height).toInt() / photo.width.toInt() else screenHeight
            FrescoManager.load(photo.photoUrlL)
                    .progressive(true)
                    .resize(screenWidth, height)
                    .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .into(findCachedView<SimpleDraweeView>(R.id.sdv_large_photo) as GenericDraweeView)
        } else {
            // Unknown dimensions fall back to a full-screen request.
            FrescoManager.load(photo.photoUrlL)
                    .progressive(true)
                    .resize(screenWidth, screenHeight)
                    .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .into(findCachedView<SimpleDraweeView>(R.id.sdv_large_photo) as GenericDraweeView)
        }
        (findCachedView<SimpleDraweeView>(R.id.sdv_large_photo) as SimpleDraweeView).setOnLongClickListener(object : View.OnLongClickListener {
            // Saving uses photoUrl rather than the photoUrlL shown; in any other host activity the
            // press does nothing, but returning true still consumes it.
            override fun onLongClick(v: View?): Boolean {
                val activity = activity
                if (activity is LargePhotoActivity) {
                    activity.showSave(photo.photoUrl)
                }
                return true
            }

        })
    }

    /**
     * 缓存View
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun <T : android.view.View> findCachedView(id: Int): android.view.View? {
        if (viewCache == null)
            viewCache = HashMap()
        return viewCache!!.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    /**
     * 清空缓存View
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Emptying the cache here keeps a recreated view from receiving references into the old
     * layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
