// Stand-in for the Qualtrics digital SDK (not served by any registry): holds the project it was
// initialized with and shows no intercepts.
package com.qualtrics.digital;

import android.content.Context;

public final class Qualtrics {

    private static final Qualtrics INSTANCE = new Qualtrics();

    String brandId;
    String projectId;
    String interceptId;

    public static Qualtrics instance() {
        return INSTANCE;
    }

    public void initialize(String brandId, String projectId, String interceptId, Context context) {
        this.brandId = brandId;
        this.projectId = projectId;
        this.interceptId = interceptId;
    }
}
