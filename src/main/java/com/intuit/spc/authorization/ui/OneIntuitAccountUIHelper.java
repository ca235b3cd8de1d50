package com.intuit.spc.authorization.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem;

/**
 * Logo items are stored in the Bundle as enum ordinals, so reordering the enum changes how saved
 * bundles decode.
 */
public class OneIntuitAccountUIHelper {
    /**
     * Get the OneIntuitAccount logo for display on the screen.
     * @param args Bundle passed to the Fragment.
     * @return logo - NULL if no logo is found in the Bundle, otherwise the logo extracted from the Bundle.
     */
    @Nullable
    static OneIntuitAccountLogoItem[] getOneIntuitAccountLogoArgs(@NonNull Bundle args) {
        int[] logoItems = args.getIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS");
        if (logoItems == null || logoItems.length <= 0) {
            return null;
        } else {
            OneIntuitAccountLogoItem[] items = new OneIntuitAccountLogoItem[logoItems.length];
            for(int i = 0; i < logoItems.length; i++) {
                int logoItem = logoItems[i];
                // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
                items[i] = OneIntuitAccountLogoItem.values()[logoItem];
            }

            return items;
        }
    }

    public static void putOneIntuitAccountLogoArgs(@NonNull final Bundle args, final OneIntuitAccountLogoItem[] logoItems) {
        // A null or empty array writes nothing, and the getter reads that back as null.
        if (logoItems != null && logoItems.length != 0) {
            int[] items = new int[logoItems.length];

            for(int i = 0; i < items.length; ++i) {
                items[i] = logoItems[i].ordinal();
            }

            args.putIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS", items);
        }
    }
}
