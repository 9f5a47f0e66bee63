/*
 * Builds one page per notice. Each page's image is loaded with Glide, and a tap either starts a
 * download service for .apk links or opens other links with ACTION_VIEW. Each page's view is also
 * its key object, which is why isViewFromObject compares the view with the object.
 */
package com.cw.sdk.view.notice

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cw.sdk.R
import com.cw.sdk.update.service.XiaZaiService

class NoticePagerAdapter(context: Context, private val notices: List<Notice>) : PagerAdapter() {

    var context: Context = context
        private set

    /**
     * instantiateItem returns the inflated view itself, so a page matches only its own view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int = notices.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, R.layout.item_notice_view, null)
        val notice = notices[position]
        Glide.with(context).load(notice.imgUrl).into(view.findViewById<ImageView>(R.id.image_notice_content))
        view.findViewById<ImageView>(R.id.image_notice_content).setOnClickListener {
            val forwardUrl = notice.forwardUrl
            // The check for an .apk suffix is case-sensitive. The service receives the link as
            // "url" and a provider authority built from the package name, so package a.b gives
            // a.b.provider.UpdateProvider.
            if (forwardUrl?.endsWith(".apk") == true) {
                Toast.makeText(context, context.getString(R.string.cw_download_apk), Toast.LENGTH_SHORT).show()
                val serviceIntent = Intent(context, XiaZaiService::class.java)
                serviceIntent.putExtra("url", forwardUrl)
                serviceIntent.putExtra("key_file_provider", context.applicationInfo.packageName + ".provider.UpdateProvider")
                context.startService(serviceIntent)
            } else if (forwardUrl.isNullOrEmpty().not()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(forwardUrl)
                context.startActivity(intent)
            }
        }
        container.addView(view)
        return view
    }

    /**
     * The key object is the view added in instantiateItem, so removing it undoes that step.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
