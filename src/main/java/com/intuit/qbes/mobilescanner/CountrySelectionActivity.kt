/*
 * Shows a choice between the United States and Canada and returns it to the calling activity.
 * Tapping a card marks its text view selected with a blue check icon and unmarks the other.
 * Continue records an analytics event and finishes with RESULT_OK and a "country" extra. The
 * choice lives only in the text views' isSelected flags.
 */
package com.intuit.qbes.mobilescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil

class CountrySelectionActivity : AppCompatActivity(), View.OnClickListener {
    val TAG = "CountrySelectionActivity"
    /**
     * View references are set in onCreate and stay null if the layout lacks the id.
     */
    var mUSA: CardView? = null
    var mCA: CardView? = null
    var mUSATextView: TextView? = null
    var mCATextView: TextView? = null
    var mContinue: Button? = null
    /**
     * Click listeners are registered through InstrumentationCallbacks with this activity as the
     * listener, and ?.let skips any view not found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_select_country)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar above having installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.Home)
        mUSA = findViewById<View>(R.id.usaCard) as CardView?
        mCA = findViewById<View>(R.id.caCard) as CardView?
        mUSATextView = findViewById<View>(R.id.usaTextView) as TextView?
        mCATextView = findViewById<View>(R.id.caTextView) as TextView?
        mContinue = findViewById<View>(R.id.btn_continue) as Button?
        mUSA?.let { InstrumentationCallbacks.setOnClickListenerCalled(it, this) }
        mCA?.let { InstrumentationCallbacks.setOnClickListenerCalled(it, this) }
        mContinue?.let { InstrumentationCallbacks.setOnClickListenerCalled(it, this) }
    }

    override fun onClick(view: View) {
        // A card click only changes the visual state; nothing is returned until Continue.
        when (view.id) {
            R.id.usaCard -> {
                val isUsSelected = mUSATextView?.isSelected!!
                // Tapping the already selected card changes nothing; the !! calls throw if either
                // text view is missing.
                if (!isUsSelected) {
                    mUSATextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_blue, 0)
                    mUSATextView!!.isSelected = true
                    mCATextView!!.isSelected = false
                    mCATextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unselected, 0)
                }
            }
            R.id.caCard -> {
                val isCanadaSelected = mCATextView?.isSelected!!
                if (!isCanadaSelected) {
                    mCATextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_selected_blue, 0)
                    mCATextView!!.isSelected = true
                    mUSATextView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unselected, 0)
                    mUSATextView!!.isSelected = false
                }
            }
            R.id.btn_continue -> {
                AnalyticsUtil.Track("COUNTRY_SELECTION")
                val intent = Intent()
                // Canada is returned only when its text view is selected, so with neither card
                // picked the result is us.
                if (mCATextView?.isSelected!!) {
                    intent.putExtra("country", "ca")
                } else {
                    intent.putExtra("country", "us")
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
