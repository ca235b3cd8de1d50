/*
 * Binds Country items to the adapter's collapsed view and its drop-down rows, loading each flag by
 * the drawable name flag_ plus the country's lowercase iso2 code. Drop-down rows show flag, name
 * and code through a ViewHolder kept in the row's tag. The collapsed view shows the flag, or the
 * name in its place when useCountryNameForView is set.
 */
package com.intuit.spc.authorization.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.intuit.spc.authorization.R

import java.util.Locale

internal class CountryAdapter(context: Context, countries: List<Country>)
    : ArrayAdapter<Country>(context, 0, countries) {

    /**
     * Read only in getDropDownView; it only ever hides the code view there and never sets it
     * visible again.
     */
    var hideCountryCode: Boolean = false
    var useCountryNameForView: Boolean = false

    private class ViewHolder {
        var imageView: ImageView? = null
        var nameView: TextView? = null
        var codeView: TextView? = null
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        val viewHolder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_country_drop, parent, false)
            viewHolder = ViewHolder()
            viewHolder.imageView = view!!.findViewById(R.id.image) as ImageView
            viewHolder.nameView = view.findViewById(R.id.country_name) as TextView
            viewHolder.codeView = view.findViewById(R.id.country_code) as TextView
            // The holder caches the three child views so that a recycled row, handled by the else
            // branch, can be rebound without looking them up again.
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ViewHolder
        }
        val country = getItem(position)
        if (country != null) {
            viewHolder.nameView!!.text = country.name
            viewHolder.codeView!!.text = country.countryCode
            // For iso2 "US" this looks up drawable/flag_us; getIdentifier returns 0 when no
            // drawable has that name.
            viewHolder.imageView!!.setImageResource(context.resources.getIdentifier("drawable/flag_" + country.iso2!!.lowercase(), null, context.packageName))
        }
        if (hideCountryCode) {
            viewHolder.codeView!!.visibility = View.GONE
        }
        return view
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // A recycled view is reused as it is; a new one is inflated without a parent, so no layout
        // params from a parent are applied.
        val v = view ?: LayoutInflater.from(context).inflate(R.layout.item_country, null)
        val flag = v.findViewById(R.id.image) as ImageView
        if (item != null) {
            flag.setImageResource(context.resources.getIdentifier("drawable/flag_" + item.iso2!!.lowercase(Locale.getDefault()),
                    null, context.packageName))
            // The flag has already been set above; this branch then hides it and shows the country
            // name instead.
            if (useCountryNameForView) {
                flag.visibility = View.GONE
                val tv = v.findViewById(R.id.country_name) as TextView
                tv.visibility = View.VISIBLE
                tv.text = item.name
            }
        }
        return v
    }
}
