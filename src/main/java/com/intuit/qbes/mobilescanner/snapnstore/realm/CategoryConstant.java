/*
 * Enum of three capture categories, each tagged with a string value, with a lookup that maps a
 * declaration index back to its constant.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import java.util.HashMap;
import java.util.Map;

public enum CategoryConstant {

    Receipt_category("forReview"),
    Bill_category("forReview"),
    Document_category("forAdd");

    public String value;
    private static Map menuMap = new HashMap();

    static {
        for (CategoryConstant category : CategoryConstant.values()) {
            menuMap.put(category.value, category);
        }
    }

    private CategoryConstant(String value) {
        this.value = value;
    }

    public static CategoryConstant valueOf(int category) {
        CategoryConstant[] categories = CategoryConstant.values();
        // Index follows declaration order: 2 gives Document_category, while -1 or 3 gives null
        // instead of throwing.
        return category >= 0 && category < categories.length ? categories[category] : null;
    }
}
