package com.intuit.coreui.uicomponents;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView.OnScrollListener that determines whether to show or hide the FAB.
 */

public class FabShowHideRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Interface-definition for callback to be invoked to set position of a FAB.
     */
    public interface RecyclerFabPositionListener {
        /** Called when the FAB's destination is to be Hidden */
        void fabShouldBeHidden();

        /** Called when the FAB's destination is to be Showing */
        void fabShouldBeShowing();
    }

    private RecyclerFabPositionListener positionListener;

    public FabShowHideRecyclerScrollListener(final RecyclerFabPositionListener listener) {
        this.positionListener = listener;
    }

    /**
     * @param recyclerView recycler view being scrolled
     * @param dx amount scrolled in the x axis
     * @param dy amount scrolled in the y axis
     */
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // At the very top the FAB always shows and at the very bottom it always hides, whatever
        // the direction. Only between the two ends does the sign of dy decide, and a dy of 0
        // leaves the FAB as it is.
        if (!recyclerView.canScrollVertically(-1)) {
            positionListener.fabShouldBeShowing();
        } else if (!recyclerView.canScrollVertically(+1)) {
            positionListener.fabShouldBeHidden();
        } else if (dy < 0) {
            positionListener.fabShouldBeShowing();
        } else if (dy > 0) {
            positionListener.fabShouldBeHidden();
        }
    }
}
