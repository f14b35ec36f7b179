/*
 * Runs the first-launch welcome flow: a five-page pager that pauses and resumes the current page's
 * video as the activity pauses, resumes and changes page. When the adapter invokes its callback,
 * proceedFromWelcome picks a route from remote config. It opens the paywall if billing data is
 * loaded; otherwise it plays a blue circular reveal over the screen and, once that ends, opens the
 * camera. Both routes end with finishAfterTransition, and back presses are swallowed.
 */
package qr.barcode.scanner.anyscan.welcome

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.Analytics
import app.camera.AppNavigator
import app.camera.RemoteConfig
import app.camera.StatusBarHelper
import app.camera.WelcomePage
import app.camera.WelcomePageViewHolder
import app.camera.WelcomePagerAdapter
import app.camera.WindowHelper
import kotlin.math.hypot
import all.qrcodescanner.barcode.qrcode.scanner.R
import all.qrcodescanner.barcode.qrcode.scanner.databinding.ActivityWelcomeBinding
import qr.barcode.scanner.billing.BillingManager

class WelcomeActivity : AppCompatActivity() {

    lateinit var binding: ActivityWelcomeBinding
    lateinit var adapter: WelcomePagerAdapter
    /**
     * Set in onPause and cleared in onResume, so only a resume that follows a pause restarts the
     * video.
     */
    var needsResume = false

    companion object {
        const val INITIAL_PAGE_INDEX = 0
    }

    /**
     * Not calling super keeps the default back handling from closing the welcome screen.
     */
    override fun onBackPressed() {
        // prevent back press
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarHelper.makeEdgeToEdge(window)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.TRANSPARENT
        WindowHelper.setup(this)
        Analytics.logEvent("welcome_page_show")

        val page0 = WelcomePage(getString(R.string.welcome_text_0), false, R.raw.welcome_video0)
        val page1 = WelcomePage(getString(R.string.welcome_text_1), false, R.raw.welcome_video1)
        val page2 = WelcomePage(getString(R.string.welcome_text_2), false, R.raw.welcome_video2)
        val page3 = WelcomePage(getString(R.string.welcome_text_3), false, R.raw.welcome_video3)
        val page4 = WelcomePage(getString(R.string.welcome_text_4), true, R.raw.welcome_video4)

        val pages = listOf(page0, page1, page2, page3, page4)
        var showingMillis: Long = System.currentTimeMillis()

        // The lambda handed to the adapter is the way forward from the pager into
        // proceedFromWelcome.
        adapter = WelcomePagerAdapter(pages) {
            showingMillis = System.currentTimeMillis()
            proceedFromWelcome()
        }

        binding.viewPager.adapter = adapter

        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                // The holder is looked up for the current item, so if that page is not laid out
                // yet the lookup gives null and nothing plays.
                getCurrentPageHolder()?.resumeVideo(position)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Flag lets onResume resume the video that onPause stopped, then it is cleared.
        needsResume = true
        // Uses the same lookup as onResume, so the holder that is paused here is the one that
        // onResume resumes.
        getCurrentPageHolder()?.pauseVideoNow(binding.viewPager.currentItem)
    }

    override fun onResume() {
        super.onResume()
        if (needsResume) {
            getCurrentPageHolder()?.resumeVideo(binding.viewPager.currentItem)
            needsResume = false
        }
    }

    fun getCurrentPageHolder(): WelcomePageViewHolder? {
        return try {
            val currentItem = binding.viewPager.currentItem
            // ViewPager2's child 0 is its RecyclerView. The holder lookup returns null for an item
            // that is not laid out, and any throw, such as a failed cast, also becomes null, so
            // callers' ?. calls do nothing.
            val holder = (binding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem)
            holder as? WelcomePageViewHolder
        } catch (_: Throwable) {
            null
        }
    }

    fun proceedFromWelcome() {
        // Only the exact value "purchase" takes the paywall route; any other value goes to the
        // reveal.
        if (RemoteConfig.getString("conf_welcome_land_page") == "purchase") {
            val skuDetails =
                BillingManager.getInstance(this).skuDetails.value
            // An empty SKU list is logged as a non-fatal report and falls back to the reveal and
            // camera route.
            if (skuDetails.isEmpty()) {
                // billing data not loaded before user continues, so skip the purchase screen
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("bill_not_ready"))
                startRevealTransition()
            } else {
                AppNavigator.openPaywall(
                    this,
                    "welcome",
                    RemoteConfig.getFlag("start_camera_after_welcome")
                )
                finishAfterTransition()
            }
        } else {
            startRevealTransition()
        }
    }

    fun startRevealTransition() {
        val overlay = View(this)
        overlay.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        overlay.setBackgroundColor(Color.parseColor("#2196F3"))
        // The overlay is added last, so it draws above the pager.
        binding.root.addView(overlay)

        val viewPagerFirstView = binding.viewPager.getChildAt(0)
        // Searches the pager's laid-out pages for a compose view; the reveal circle is centered on
        // it.
        val compose = viewPagerFirstView.findViewById<View>(R.id.compose)

        val pos = IntArray(2)
        compose.getLocationInWindow(pos)
        val centerX = pos[0] + compose.width / 2
        val centerY = pos[1] + compose.height / 2

        // The overlay is not laid out yet, so the screen's size is the root's, which it fills.
        val maxDistanceX = maxOf(
            centerX,
            binding.root.width - centerX
        ).toFloat()
        val maxDistanceY = maxOf(centerY, binding.root.height - centerY).toFloat()
        // The radius reaches the farthest corner, for example a 1080×2340 root with the center at
        // (540, 1800) gives hypot(540, 1800) ≈ 1879, so the circle covers the whole root.
        val finalRadius = hypot(
            maxDistanceX,
            maxDistanceY
        )

        val animator = ViewAnimationUtils.createCircularReveal(
            overlay,
            centerX,
            centerY,
            compose.width / 2f,
            finalRadius
        )
        animator.duration = 400L

        animator.addListener(object : AnimatorListenerAdapter() {
            // The camera opens only after the reveal ends, while the blue overlay still covers the
            // screen until the activity finishes.
            override fun onAnimationEnd(animation: Animator) {
                val showTutorial = RemoteConfig.getFlag("welcome_show_tutorial")
                AppNavigator.openCameraWithExtras(
                    this@WelcomeActivity,
                    showTutorial,
                    RemoteConfig.getFlag("start_camera_after_welcome")
                )
                finishAfterTransition()
            }
        })

        animator.start()
    }
}
