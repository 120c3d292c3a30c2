/*
 * Shows a dialog with the title of a shared item, a horizontally scrolling row of its images and a
 * share button. The companion's create puts the snippet and the image list into the arguments
 * under the keys that onCreateView reads back. onCreateView stacks the title, the row and the
 * button vertically. Pressing the button opens ShareDialogFragment for the snippet's id and title,
 * then closes this dialog.
 */
package com.zendelix.showcase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.deeplink.ShareDialogFragment
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.zugspitzregion.R
import dialogs.AppDialogFragment

/**
 * The images of a tour or track before it is shared: a row of the images and a button that goes on
 * to sharing the item.
 */
class OoiImagesFragment : AppDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val snippet = BundleUtils.getOoiSnippet(arguments, ARG_SNIPPET)
        // A missing image list gives an empty row instead of failing.
        val images = BundleUtils.getImages(arguments, ARG_IMAGES).orEmpty()
        // 96 dp in pixels: at density 2.0 each image is a 192 by 192 square.
        val size = (96 * resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        images.forEach { image ->
            val view = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = image.title
            }
            row.addView(view, LinearLayout.LayoutParams(size, size))
            // Each image is requested by its id, built into an OAImage, not by a URL.
            OAGlide.with(this).load(OAImage.builder(image.id).build()).into(view)
        }
        val share = Button(context).apply {
            setText(R.string.p3_share)
            // The share dialog goes on the parent's fragment manager, so it does not hang on this
            // dialog, which is dismissed right after.
            setOnClickListener {
                if (snippet != null) {
                    ShareDialogFragment.newInstance(snippet.id, snippet.title ?: "")
                        .show(parentFragmentManager, ShareDialogFragment::class.java.name)
                }
                // Without a snippet the button only closes the dialog.
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = snippet?.title })
            addView(HorizontalScrollView(context).apply { addView(row) })
            addView(share)
        }
    }

    companion object {
        private const val ARG_SNIPPET = "ooi_snippet"
        private const val ARG_IMAGES = "images"

        @JvmStatic
        fun create(snippet: OoiSnippet, images: List<Image>): OoiImagesFragment = OoiImagesFragment().apply {
            arguments = Bundle().apply {
                BundleUtils.put(this, ARG_SNIPPET, snippet)
                BundleUtils.put(this, ARG_IMAGES, images)
            }
        }
    }
}
