package com.intuit.coreui.uicomponents.layout

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.intuit.coreui.R
import com.intuit.coreui.datamodel.FilterPreference
import com.intuit.coreui.utils.DividerItemDecoration

/**
 * FilterView provides a RecyclerView with a easy setup process to show a list of core options of
 * multiselect or specific single select items.
 *
 * The view is driven by a [FilterListAdapter] used to display the information with provided styling
 * for various sections.
 */
class FilterView : RecyclerView {

    private var checkmarkDrawable: Drawable? = null
    private var singleSelectTitles: List<String>? = null
    private var hideLastItemDivider: Boolean = false
    private var itemClickListener: (() -> Unit)? = null

    /**
     * Must be set by configureItems before getSavedPreferences or getSavedPreferenceIndex is
     * called, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var itemArray: List<FilterPreference.FilterListItem>

    /**
     * Specific interface to allow recycle listeners for when an item is
     * selected.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(item: FilterPreference.FilterPreferenceItem)
    }

    /**
     * Constructor to create a view by hand
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    /** Called from layout when this view should
     * be created from a layout.
     * @attrs: The attributes set in the layout xml.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Attributes are read only when inflated from XML. A view built in code keeps no
            // checkmark drawable and shows the last divider.
            val arr = context.obtainStyledAttributes(attrs, R.styleable.FilterView, 0, 0)
            checkmarkDrawable = arr.getDrawable(R.styleable.FilterView_checkmarkDrawable)
            // This must be read before the decoration is built below, which depends on it.
            hideLastItemDivider = arr.getBoolean(R.styleable.FilterView_hideLastItemDivider, false)
            arr.recycle()
        }

        this.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            val itemDecoration = DividerItemDecoration(context, 1)
            if (hideLastItemDivider) {
                itemDecoration.hideLastItemDivider()
            }
            itemDecoration.setDivider(context, R.drawable.divider_thin_dark_horizontal)
            addItemDecoration(itemDecoration)
        }
    }

    /**
     * A way to specify which titles in the list should only ever allow for a single select preference.
     * The default behavior of multi select will be disabled for the sections defined here.
     *
     * @sectionTitles A list of Titles [String]'s that should be enforced as single select
     */
    fun disableMultiSelectForTitles(sectionTitles: List<String>) {
        singleSelectTitles = sectionTitles
    }

    /**
     * Parse T items into FilterListItems to pass to the internal adapter
     * @title The title above the list of preferences
     * @selectOptions The options for the user to select
     * @selectedOptions The options selected by default
     */
    fun <T: Any> configureItems(title: String, selectOptions: List<T>, selectedOptions: List<T>) {
        itemArray = buildItemList(title, selectOptions, selectedOptions)
        adapter = FilterListAdapter(itemArray)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Every item keeps the index range its section occupies in the returned list.
     */
    fun <T: Any> buildItemList(title: String, selectOptions: List<T>, selectedOptions: List<T>) :List<FilterPreference.FilterListItem> {
        val tmpItemList = mutableListOf<FilterPreference.FilterListItem>()
        // Without a title the options fill indices 0..size-1. For example, 3 options give 0..2,
        // and no options give the empty range 0..-1.
        var rangeEnd = selectOptions.size - 1
        if (!title.isBlank()) {
            tmpItemList.add(FilterPreference.FilterPreferenceHeader(title))
            // With a title the header takes index 0, so 3 options sit at 1..3.
            rangeEnd = selectOptions.size
        }

        val rangeStart = tmpItemList.size
        selectOptions.forEach {
            // The shown name comes from toString(), and the category is the title, which later
            // decides single select.
            val mappedItem = FilterPreference.FilterPreferenceItem(it.toString(), title, false, IntRange(rangeStart, rangeEnd))

            // Pre-selection uses equals(), so selectedOptions must hold values equal to the
            // options.
            if (selectedOptions.contains(it)) {
                mappedItem.checked = true
            }

            tmpItemList.add(mappedItem)
        }
        return tmpItemList
    }

    fun getSavedPreferences(): List<FilterPreference.FilterListItem>? {
        // Headers are dropped, and checked items keep list order.
        return itemArray.filter { it is FilterPreference.FilterPreferenceItem && it.checked }
    }

    /**
     * The index counts items only, with headers skipped. With a title it is one less than the
     * adapter position, and it is -1 when nothing is checked.
     */
    fun getSavedPreferenceIndex(): Int {
       return itemArray.filterIsInstance<FilterPreference.FilterPreferenceItem>().indexOfFirst {
            it.checked
        }
    }

    fun setItemClickCallback(callback: () -> Unit) {
        itemClickListener = callback
    }

    /**
     * FilterListAdapter extends the provided RecyclerView Adapter and shows
     * section headers and checkable items.
     */
    inner class FilterListAdapter(array: List<FilterPreference.FilterListItem>) :
        Adapter<ViewHolder>(), OnItemSelectedListener {

        private val items: List<FilterPreference.FilterListItem> = array
        private val headerType = 0
        private val itemType = 1

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position] is FilterPreference.FilterPreferenceHeader) headerType else itemType
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(viewGroup.context)

            return if (viewType == headerType) {
                val view = inflater.inflate(R.layout.filter_section_header, viewGroup, false)
                HeaderViewHolder(view)
            }
            else {
                val view = inflater.inflate(R.layout.filter_section_item, viewGroup, false)
                ItemViewHolder(view, this)
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val viewType = getItemViewType(position)

            if (viewType == headerType) {
                val header = items[position] as? FilterPreference.FilterPreferenceHeader
                (viewHolder as? HeaderViewHolder)?.header?.text = header?.name

            } else if (viewType == itemType) {
                val item = items[position] as? FilterPreference.FilterPreferenceItem

                val itemViewHolder = viewHolder as ItemViewHolder
                // The holder reads the bound item back from this tag on click, because holders are
                // reused across positions.
                itemViewHolder.tvChecked.tag = item
                itemViewHolder.tvChecked.text = item?.name

                // Both states are set explicitly so a recycled holder never keeps a previous row's
                // check or drawable.
                val drawable: Drawable? = if (item != null && item.checked) {
                    itemViewHolder.tvChecked.isChecked = true
                    checkmarkDrawable
                }
                else {
                    itemViewHolder.tvChecked.isChecked = false
                    null
                }
                itemViewHolder.tvChecked.setCheckMarkDrawable(drawable)

            }
        }

        /**
         * Sets up the logic for various scenarios.
         * @item The item for which a selection was made
         * First, check whether the selected item is the first checked item in the overall array, if so,
         * only notify the click listener.
         * Second, If we have set any values to be treated as a single selection scenario, override
         * the default behavior of multiselection and uncheck the other items of the section.
         * Third, do the default behavior and allow the selections in the category to be multi.
         */
        override fun onItemSelected(item: FilterPreference.FilterPreferenceItem) {
            // Finds the clicked item within its own section range. first() throws
            // NoSuchElementException if the item is not in that range.
            val batchedItem = items
                .slice(item.sectionRange)
                .filter {
                    it == item
                }
                .map { it as? FilterPreference.FilterPreferenceItem }
                .first()

            val savedPreferences = getSavedPreferences()
            // The first checked item of the whole list, or null when nothing is checked.
            val activeItem = if (savedPreferences!!.isNotEmpty()) {
                savedPreferences.first()
            } else {
                null
            }
            // Tapping that first checked item never toggles it; only the callback runs.
            if(batchedItem != null && batchedItem == activeItem) {
                itemClickListener?.invoke()
                return
            }

            // Sections are matched by category, which holds the title passed to configureItems.
            if(singleSelectTitles != null && singleSelectTitles!!.contains(batchedItem?.category)) {
                // Only the clicked item of a single select section may stay checked
                val sectionRange = batchedItem?.sectionRange
                // The range never covers the header, so every index here is a
                // FilterPreferenceItem.
                sectionRange!!.forEach {
                    val sItem = items[it] as FilterPreference.FilterPreferenceItem
                    if(sItem == item) {
                        // A checked item in a single-select section can be unchecked, which leaves
                        // the section empty.
                        sItem.checked = !sItem.checked
                    } else {
                        sItem.checked = false
                    }
                }
                // Several rows may have changed, so the whole list is rebound.
                notifyDataSetChanged()
            } else {
                item.checked = !item.checked
                notifyDataSetChanged()
            }

            itemClickListener?.invoke()
        }
    }

    /**
     * Custom definition of a ViewHolder for section headers to show as a divider within the RV
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val header: TextView = v.findViewById(R.id.header)
    }

    /**
     * Custom definition of a ViewHolder for the checked item setup
     * @v The view to load the references from
     * @selectionListener A listener to ensure setting the changes
     */
    class ItemViewHolder(v: View, listener: OnItemSelectedListener) : RecyclerView.ViewHolder(v) {
        val tvChecked: CheckedTextView = v.findViewById(R.id.tvChecked)
        val selectionListener: OnItemSelectedListener = listener

        init {
            // The listener is attached once per holder, so the item is taken from the tag at click
            // time rather than captured here.
            tvChecked.setOnClickListener {
                val clicked = tvChecked.tag
                selectionListener.onItemSelected(clicked as FilterPreference.FilterPreferenceItem)
            }
        }
    }
}
