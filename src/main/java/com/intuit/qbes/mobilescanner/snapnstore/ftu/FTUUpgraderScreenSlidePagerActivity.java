/*
 * Runs a three-page swipe walkthrough built from the upgrader page fragments. A ViewPager2 gets
 * its pages from the inner adapter, and each page selection calls UpdateScreen, which restyles the
 * shared views outside the pager: the header icon and title, three indicator dots, and the skip
 * and get-started controls. Back moves one page at a time until the first page and then leaves
 * normally. Skip and get started both store FTU_NONE through Utilities and replace this activity
 * with PRCMainActivity.
 */
package com.intuit.qbes.mobilescanner.snapnstore.ftu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.PRCMainActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;

/**
 * Handles clicks for its own controls only; onClick acts on just the skip and get-started ids.
 */
public class FTUUpgraderScreenSlidePagerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 3;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager2 viewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private FragmentStateAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_ftu_upgrader);

        // Instantiate a ViewPager2 and a PagerAdapter.
        viewPager = findViewById(R.id.upgrader_pager);
        // The adapter is bound to this activity, so the page fragments follow the activity's
        // lifecycle and fragment manager.
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // Add an OnPageChangeCallback
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This is the only callback that does work; the other two just call super.
                UpdateScreen(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }
        });

        // Both controls use this activity as their listener, and onClick separates them by view
        // id.
        TextView skipTextView = findViewById(R.id.ftu_upgrader_skip);
        InstrumentationCallbacks.setOnClickListenerCalled(skipTextView, this);
        TextView getStartedTextView = findViewById(R.id.ftu_upgrader_get_started_button);
        InstrumentationCallbacks.setOnClickListenerCalled(getStartedTextView, this);
    }

    /**
     * Views are looked up again on each call, not cached. Each position selects its own dot, for
     * example position 1 selects dot 2 and deselects dots 1 and 3. Any position other than 0, 1 or
     * 2 leaves the screen unchanged.
     */
    private void UpdateScreen(final int position){
        ImageView mainIconImageView = findViewById(R.id.ftu_upgrader_main_icon);
        TextView mainTitleTextView = findViewById(R.id.ftu_upgrader_main_title);
        TextView mainTitleNoIconTextView = findViewById(R.id.ftu_upgrader_main_title_no_icon);
        ImageView dot1ImageView = findViewById(R.id.ftu_upgrader_selection_dot_1);
        ImageView dot2ImageView = findViewById(R.id.ftu_upgrader_selection_dot_2);
        ImageView dot3ImageView = findViewById(R.id.ftu_upgrader_selection_dot_3);
        TextView skipTextView = findViewById(R.id.ftu_upgrader_skip);
        TextView getStartedTextView = findViewById(R.id.ftu_upgrader_get_started_button);

        // On the first page the icon and its title are hidden and the title without an icon is
        // shown in their place.
        if(position == 0){
            mainIconImageView.setVisibility(ImageView.INVISIBLE);
            mainTitleTextView.setVisibility(TextView.INVISIBLE);
            mainTitleNoIconTextView.setVisibility(TextView.VISIBLE);
            dot1ImageView.setImageResource(R.drawable.ftu_selected_dot);
            dot2ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            dot3ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            skipTextView.setVisibility(TextView.VISIBLE);
            getStartedTextView.setVisibility(TextView.INVISIBLE);
        }else if(position == 1){
            mainIconImageView.setVisibility(ImageView.VISIBLE);
            mainTitleTextView.setVisibility(TextView.VISIBLE);
            mainTitleNoIconTextView.setVisibility(TextView.INVISIBLE);
            dot1ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            dot2ImageView.setImageResource(R.drawable.ftu_selected_dot);
            dot3ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            skipTextView.setVisibility(TextView.VISIBLE);
            getStartedTextView.setVisibility(TextView.INVISIBLE);
        }else if(position == 2){
            mainIconImageView.setVisibility(ImageView.VISIBLE);
            mainTitleTextView.setVisibility(TextView.VISIBLE);
            mainTitleNoIconTextView.setVisibility(TextView.INVISIBLE);
            dot1ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            dot2ImageView.setImageResource(R.drawable.ftu_unselected_dot);
            dot3ImageView.setImageResource(R.drawable.ftu_selected_dot);
            skipTextView.setVisibility(TextView.INVISIBLE);
            getStartedTextView.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // For example, Back on position 2 selects position 1, and Back on position 0 lets the
        // system finish this activity.
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents the 3 upgrader FTU page fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {

            // Positions 0, 1 and 2 map in order to the three upgrader page fragments.
            if(position == 0){
                return new FTUUpgraderScreenSlidePage1Fragment();
            }
            else if(position == 1){
                return new FTUUpgraderScreenSlidePage2Fragment();
            }
            else if(position == 2){
                return new FTUUpgraderScreenSlidePage3Fragment();
            }

            return new FTUScreenSlidePage1Fragment();
        }

        @Override
        public int getItemCount() {
            // With a count of 3, the pager only asks createFragment for positions 0 to 2.
            return NUM_PAGES;
        }
    }

    @Override
    public void onClick(View v) {

        // Skip and get started take the same path, so leaving early is handled the same as
        // finishing the walkthrough.
        if(v.getId()==R.id.ftu_upgrader_get_started_button || v.getId()==R.id.ftu_upgrader_skip){
            Utilities.setShowFTU("FTU_NONE", this.getApplicationContext());

            startActivity(new Intent(this, PRCMainActivity.class));
            // Finishing this activity keeps Back in PRCMainActivity from returning to the
            // walkthrough.
            finish();
        }
    }
}
