/*
 * Runs the fade and slide transitions that swap the image preview's batch controls for the crop
 * controls and back. Each method looks up its views by id under the given root view, which must
 * contain all of them. It sets their starting alpha and visibility, then runs one AnimatorSet in
 * two stages. showCropViewAnimation slides the thumbnail list down and fades out the preview
 * panels, then fades in the crop buttons. hideCropViewAnimation slides the list back to zero
 * offset and reverses the fades, so the two calls are meant to alternate.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.intuit.mobilelib.imagecapture.R

/**
 * Utility class for animating swaps in and around the CropView
 */
class BatchPreviewAnimationUtils {

    /**
     * ObjectAnimator durations are in milliseconds, so fade-ins take 300 ms and fade-outs 200 ms.
     */
    private val cropFadeInDuration = 300L
    private val cropFadeOutDuration = 200L

    fun hideCropViewAnimation(rootView: View) {

        //region Set view state for animation
        // Set preview panel views
        rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList).alpha = 0f
        rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom).alpha = 0f
        rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom).visibility = View.VISIBLE
        rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).alpha = 0f
        rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.imagePreviewStagingLayout).alpha = 0f
        // The staging layout stays GONE at alpha 0 until batchAlphaIn ends. This stops it flashing
        // at full opacity before its own fade starts.
        rootView.findViewById<View>(R.id.imagePreviewStagingLayout).visibility = View.GONE
        //endregion Set view state for animation

        //region Animations
        // Slide batch panels back into place
        val batchTranslateOut = ObjectAnimator.ofFloat(
            rootView.findViewById<RecyclerView>(R.id.batchRecyclerView),
            "translationY",
            0F
        )
        batchTranslateOut.duration = cropFadeInDuration
        val stagingTranslateOut = ObjectAnimator.ofFloat(
            rootView.findViewById<View>(R.id.imagePreviewStagingLayout),
            "translationY",
            0F
        )
        // A zero duration snaps the staging layout straight back to zero offset.
        stagingTranslateOut.duration = 0
        // Fade IN batch recyclerview
        val batchAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<RecyclerView>(R.id.batchRecyclerView), "alpha", 0f, 1f)
        batchAlphaIn.duration = cropFadeInDuration
        batchAlphaIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.findViewById<View>(R.id.imagePreviewStagingLayout).visibility = View.VISIBLE
            }
        })
        // Fade IN bottom layout
        val bottomAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom), "alpha", 0f, 1f)
        bottomAlphaIn.duration = cropFadeInDuration
        // Fade OUT crop panel
        val cropButtonAlphaOut = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.imagePreviewCropButtonList), "alpha", 1f, 0f)
        cropButtonAlphaOut.duration = cropFadeOutDuration
        // Setting the crop buttons to GONE after the fade removes them from layout and touch
        // handling. At alpha 0 alone they would still do both.
        cropButtonAlphaOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.findViewById<View>(R.id.imagePreviewCropButtonList).visibility = View.GONE
            }
        })
        // Fade IN top panel
        val topButtonAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList), "alpha", 0f, 1f)
        topButtonAlphaIn.duration = cropFadeInDuration
        // Fade staging view in
        val stagingAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.imagePreviewStagingLayout), "alpha", 0f, 1f)
        stagingAlphaIn.duration = cropFadeInDuration
        // Orchestrate them all together
        val animatorSet = AnimatorSet()
        // The first stage starts at time 0. The crop buttons fade out over 200 ms while the list
        // fades in and slides back over 300 ms.
        animatorSet.play(cropButtonAlphaOut).with(batchAlphaIn).with(batchTranslateOut).with(stagingTranslateOut)
        // The second stage waits for batchTranslateOut to end at 300 ms, then fades in the bottom
        // bar, top buttons and staging layout over 300 ms, for about 600 ms in total.
        animatorSet.play(bottomAlphaIn).with(topButtonAlphaIn).with(stagingAlphaIn).after(batchTranslateOut)
        animatorSet.start()
        //endregion Animations
    }

    fun showCropViewAnimation(rootView: View) {

        //region Set view state for animation
        rootView.findViewById<View>(R.id.imagePreviewCropButtonList).alpha = 0f
        rootView.findViewById<View>(R.id.imagePreviewCropButtonList).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.imagePreviewStagingLayout).alpha = 0f
        // The staging layout is hidden first and shown again when batchAlphaOut ends, so it
        // reappears already at alpha 0.
        rootView.findViewById<View>(R.id.imagePreviewStagingLayout).visibility = View.GONE
        //endregion Set view state for animation

        //region Animations
        // Move batch panels off screen to be slid back on
        val batchTranslateOut = ObjectAnimator.ofFloat(rootView.findViewById<RecyclerView>(R.id.batchRecyclerView), "translationY", rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).height / 2f)
        batchTranslateOut.duration = cropFadeOutDuration
        // The staging layout uses the list's height, not its own, so both views end up shifted by
        // the same amount, and the zero duration applies it at once.
        val stagingTranslateOut = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.imagePreviewStagingLayout), "translationY", rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).height / 2f)
        stagingTranslateOut.duration = 0
        // Fade OUT batch recyclerview
        val batchAlphaOut = ObjectAnimator.ofFloat(rootView.findViewById<RecyclerView>(R.id.batchRecyclerView), "alpha", 1f, 0f)
        batchAlphaOut.duration = cropFadeOutDuration
        // At 200 ms the list is removed from layout and the staging layout returns, just as
        // stagingAlphaIn begins fading it in.
        batchAlphaOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).visibility = View.GONE
                rootView.findViewById<View>(R.id.imagePreviewStagingLayout).visibility = View.VISIBLE
            }
        })
        // Fade OUT bottom layout
        val bottomAlphaOut = ObjectAnimator.ofFloat(rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom), "alpha", 1f, 0f)
        bottomAlphaOut.duration = cropFadeOutDuration
        bottomAlphaOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom).visibility = View.GONE
            }
        })
        // Fade OUT top panel
        val topButtonAlphaOut = ObjectAnimator.ofFloat(rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList), "alpha", 1f, 0f)
        topButtonAlphaOut.duration = cropFadeOutDuration
        topButtonAlphaOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList).visibility = View.GONE
            }
        })
        // Fade IN crop panel
        val cropButtonAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.imagePreviewCropButtonList), "alpha", 0f, 1f)
        cropButtonAlphaIn.duration = cropFadeInDuration
        // Fade staging view in
        val stagingAlphaIn = ObjectAnimator.ofFloat(rootView.findViewById<View>(R.id.imagePreviewStagingLayout), "alpha", 0f, 1f)
        stagingAlphaIn.duration = cropFadeInDuration
        // Orchestrate them all together
        val animatorSet = AnimatorSet()
        // All fade-outs and both translations run together for 200 ms.
        animatorSet.play(batchTranslateOut).with(batchAlphaOut).with(bottomAlphaOut).with(topButtonAlphaOut).with(stagingTranslateOut)
        // The crop buttons and staging layout fade in over 300 ms after topButtonAlphaOut ends at
        // 200 ms, about 500 ms in total.
        animatorSet.play(cropButtonAlphaIn).with(stagingAlphaIn).after(topButtonAlphaOut)
        animatorSet.start()
        //endregion Animations
    }
}
