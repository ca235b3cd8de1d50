/*
 * Shows a picker screen and returns the user's choice as an activity result. A caller launches it
 * with the intent from buildLaunchIntent. onCreate reads the titles and option lists from the
 * extras and hands them to a FilterView. The first item click sends back the view's saved
 * preferences and index, and getSelectedIndex reads that index from the result.
 */
package com.intuit.coreui.uicomponents.layout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.intuit.coreui.datamodel.FilterPreference
import com.intuit.coreui.R

/**
 * Presents the user with a list of titled options to choose from
 */
class FilterActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var toolbarShadow: View? = null
    /**
     * Built with exactly one entry, which is the filter title or an empty string, so index 0 is
     * always present.
     */
    private lateinit var sectionTitles: ArrayList<String>
    private lateinit var sortOptions: ArrayList<Any>
    private lateinit var selectedOptions: ArrayList<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitles = if (intent.hasExtra(kFilterTitle))
            arrayListOf(intent.getStringExtra(kFilterTitle) ?: "") else
            arrayListOf("")
        sortOptions = if (intent.hasExtra(kSortOptions))
            // A missing or null extra falls back to an empty list, but an extra that is not an
            // ArrayList makes the cast throw.
            intent.getSerializableExtra(kSortOptions) as ArrayList<Any>? ?: arrayListOf() else
            arrayListOf()
        selectedOptions = if (intent.hasExtra(kSelectedOption))
            intent.getSerializableExtra(kSelectedOption) as ArrayList<Any>? ?: arrayListOf() else
            arrayListOf()

        setContentView(R.layout.activity_filter)

        val title = findViewById<TextView>(R.id.toolbarTitle)
        val action_cancel = findViewById<LinearLayout>(R.id.action_cancel)
        val tvDone = findViewById<TextView>(R.id.tvActionDone)
        val filterView = findViewById<FilterView>(R.id.filter)
        // buildLaunchIntent's default empty title is blank, so it shows the filterTitle string
        // resource.
        title.text = if (intent.getStringExtra(kTitle).isNullOrBlank())
            getString(R.string.filterTitle) else
            intent.getStringExtra(kTitle)
        action_cancel.setOnClickListener {
            finish()
        }
        toolbar = findViewById(R.id.toolbar)
        toolbarShadow = findViewById(R.id.toolbarShadow)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setToolbarShadowVisibility(View.VISIBLE)
            setToolbarShadowVisibility(View.VISIBLE)
        }
        // sectionTitles has one entry here, so Done stays hidden and the item click callback is
        // what ends the screen.
        tvDone.visibility = if (sectionTitles.size > 1) View.VISIBLE else View.GONE

        filterView.configureItems(sectionTitles[0], sortOptions, selectedOptions)
        filterView.disableMultiSelectForTitles(sectionTitles)
        // Clicking an item ends the activity with RESULT_OK, and the view's current selection goes
        // into the result extras.
        filterView.setItemClickCallback({
            val intent = Intent().apply {
                putExtra(kIntentSelectedSortOption, filterView.getSavedPreferences() as ArrayList<FilterPreference.FilterListItem>)
                putExtra(kIntentSelectedIndex, filterView.getSavedPreferenceIndex())
            }
            setResult(RESULT_OK, intent)
            finish()
        })
    }

    /**
     * GONE is ignored. Zeroing the elevation drops the toolbar's own shadow, so the separate
     * shadow view draws the only one.
     */
    fun setToolbarShadowVisibility(visibility: Int) {
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            toolbarShadow?.visibility = visibility
            toolbar?.elevation = 0f
        }
    }

    companion object {

        private const val kFilterTitle = "FilterTitle"
        private const val kSortOptions = "SortOptions"
        private const val kSelectedOption = "SelectedOption"
        private const val kTitle = "Title"

        private const val kIntentSelectedSortOption = "ExtraResultSelectedSortOption"
        private const val kIntentSelectedIndex = "ExtraResultSelectedIndex"

        @JvmStatic
        fun <T> buildLaunchIntent(context: Context, title: String = "", filterTitle: String? = null,
                                  sortOpts: ArrayList<T>? = null, selectedOptions: ArrayList<T>? = null): Intent {
            return Intent(context, FilterActivity::class.java).apply {
                putExtra(kTitle, title)
                // Passing a null filterTitle still adds the key, so onCreate falls back to an
                // empty section title.
                putExtra(kFilterTitle, filterTitle)
                putExtra(kSortOptions, sortOpts)
                putExtra(kSelectedOption, selectedOptions)
            }
        }

        @JvmStatic
        fun getSelectedIndex(data: Intent?): Int {
            // Returns 0 when data is null or lacks the extra, the same value as a real first-item
            // selection.
            return data?.getIntExtra(kIntentSelectedIndex, 0) ?: 0
        }
    }
}
