/*
 * Compares line items by the SortFilterOption chosen at construction: item name or bin location
 * without regard to case, or status by its numeric code in ascending order.
 */
package com.intuit.qbes.mobilescanner;

import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.SortFilterOption;

import java.util.Comparator;

public class LineItemListComparator implements Comparator<LineItem> {


    /**
     * Fixed when the comparator is built; it selects a branch on every compare call.
     */
    private SortFilterOption sortingBy;

    LineItemListComparator(SortFilterOption sortingOption) {

        this.sortingBy = sortingOption;
    }

    @Override
    public int compare(LineItem lt, LineItem lt2) {


        switch (sortingBy) {

            case Items:
                // A null name sorts before any non-null name; two null names compare as equal.
                if (lt.getItemName() != null && lt2.getItemName() != null)
                    return lt.getItemName().toLowerCase().compareTo(lt2.getItemName().toLowerCase());
                else return (lt.getItemName() == null ? 0 : 1) - (lt2.getItemName() == null ? 0 : 1);

            // Same null rule as for names: a null location sorts before any non-null location.
            case Location:
                // TO handle the null values while comparing
                if (lt.getBinLocation() != null && lt2.getBinLocation() != null)
                    return lt.getBinLocation().toLowerCase().compareTo(lt2.getBinLocation().toLowerCase());
                else return (lt.getBinLocation() == null ? 0 : 1) - (lt2.getBinLocation() == null ? 0 : 1);
            // For example, status codes 2 and 5 give -1, so the item with the lower code comes
            // first.
            case Status:
                if (lt.getmItemStatus().getCode() > lt2.getmItemStatus().getCode()) return 1;
                else if (lt.getmItemStatus().getCode() ==
                        lt2.getmItemStatus().getCode()) return 0;
                else return -1;

            default:
                // Any other option throws, which aborts the sort.
                throw new RuntimeException("Practically unreachable code,Sorting By option passed is not supported");

        }
    }

}
