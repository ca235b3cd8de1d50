/*
 * Checks that ModulusAdapter passes view recycling on to the module that built the view. A bare
 * activity hosts a RecyclerView with a linear layout manager. The builder attaches one
 * RecyclingModule and two items, and idling the main looper lets both rows lay out. Detaching the
 * adapter then recycles both holders, and the module's counter must read 2.
 */
package com.intuit.modulus.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.modulus.item.ModuleItem;
import com.intuit.modulus.module.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModulusAdapterTest {

    @Test
    public void recycledViewsReachTheirModulesRecycleHook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        RecyclingModule module = new RecyclingModule();
        // The test never calls setAdapter itself, so the two children counted below show that
        // build() sets the adapter on the list given to the Builder.
        new ModulusAdapter.Builder(list).addModule(module)
                .addItems(Arrays.<ModuleItem>asList(new Item(), new Item())).build();
        // Layout is posted to the main looper, so the rows exist only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        // A null adapter makes RecyclerView remove and recycle the attached views, which calls
        // onViewRecycled once for each of the two holders.
        list.setAdapter(null);

        assertEquals(2, module.recycled);
    }

    static class Item implements ModuleItem {
    }

    static class RecyclingModule extends Module<Item, RecyclerView.ViewHolder> {
        /**
         * Counts onViewRecycled calls.
         */
        int recycled;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // An anonymous subclass, because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Item item) {
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            recycled++;
        }
    }
}
