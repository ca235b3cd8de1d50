/*
 * Shows one packing container as a list row: its name, a nested list of its items, and a
 * more-items toggle. bindData stores the container and gives the nested list a fresh
 * ContainerItemListAdapter. setVisibilityOfMoreItems keeps the toggle row's sign and count in step
 * with that adapter's expanded state. The menu icon opens a popup whose delete and edit choices go
 * to the fragment callback, which DetailPacklistActivity implements by rebuilding the main view or
 * swapping in an edit view.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.repository.ContainerRepository;

public class ContainerListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  protected @BindView(R.id.container_name)
  TextView mContainerName;
  protected @BindView(R.id.menu_container)
  ImageView mEditContainer;
  protected @BindView(R.id.containeritems_recyclerview)
  RecyclerView mContainerItemsRecyclerView;
  protected @BindView(R.id.moreitems)
  RelativeLayout mMoreItems;
  protected @BindView(R.id.moreitems_count)
  TextView mMoreItemsCount;
  protected @BindView(R.id.moreitems_label)
  TextView mMoreItemsLabel;
  protected @BindView(R.id.moreitems_plus_symbol)
  TextView mMoreLessItemsSymbol;
  private ContainerListFragment.Callback mCallback;
  private Container mContainer;
  /**
   * Each holder makes its own repository, and uses it only to delete the bound container.
   */
  private ContainerRepository containerRepository = new ContainerRepository();

  public ContainerListViewHolder(View itemView, ContainerListFragment.Callback callback) {

    super(itemView);
    mCallback = callback;
    // Fields are injected here, so nothing below may touch the views before this call.
    ButterKnife.bind(this, itemView);
    if (mContainerItemsRecyclerView != null) {
      mContainerItemsRecyclerView.setLayoutManager(new LinearLayoutManager(mContainerItemsRecyclerView.getContext()));
      mContainerItemsRecyclerView.setHasFixedSize(true);
    }
    InstrumentationCallbacks.setOnClickListenerCalled(mEditContainer, this);
    InstrumentationCallbacks.setOnClickListenerCalled(mMoreItems, this);
  }

  public void bindData(Container container) {

    mContainer = container;
    mContainerName.setText(container.getName());
    // The items are copied into a new list, so the adapter does not share the container's list. A
    // new adapter on every bind keeps a recycled row from reusing the previous container's
    // adapter.
    mContainerItemsRecyclerView.setAdapter(new ContainerItemListAdapter(new java.util.ArrayList<>(container.getItems())));
    setVisibilityOfMoreItems(false);
  }

  public void setVisibilityOfMoreItems(boolean isExpanded) {

    // Counts the items beyond the first two. Five items give 3, shown with a plus sign; two or
    // fewer give zero or less, and the collapsed branch then hides the row.
    int moreItems = mContainer.getItems().size() - 2;

    // The expanded branch only swaps the sign to minus and rewrites the count; it leaves
    // visibility and the label as the collapsed branch set them.
    if (isExpanded == true) {
      mMoreLessItemsSymbol.setText("-");
      mMoreItemsCount.setText(String.valueOf(moreItems));
    } else {
      if (moreItems > 0) {
        mMoreItems.setVisibility(View.VISIBLE);
        mMoreItemsCount.setVisibility(View.VISIBLE);
        mMoreItemsCount.setText(String.valueOf(moreItems));
        mMoreLessItemsSymbol.setText("+");
        mMoreItemsLabel.setText(mMoreLessItemsSymbol.getContext().getString(R.string.container_moreitems));
      } else {
        mMoreItems.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.menu_container: {
        showContainerMenu(v);
        break;
      }

      case R.id.moreitems: {
        // The adapter is toggled first and its new state is read back, so the labels follow the
        // adapter rather than a separate flag. notifyDataSetChanged then rebinds the nested rows
        // under that state.
        ContainerItemListAdapter adapter = ((ContainerItemListAdapter) mContainerItemsRecyclerView.getAdapter());
        adapter.toggleIsExpanded();
        setVisibilityOfMoreItems(((ContainerItemListAdapter) mContainerItemsRecyclerView.getAdapter()).isExpanded());
        mContainerItemsRecyclerView.getAdapter().notifyDataSetChanged();
        break;
      }

      default: {
        break;
      }
    }
  }

  private void showContainerMenu(View v) {
    PopupMenu popup = new PopupMenu(mContainerItemsRecyclerView.getContext(), v);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

          case R.id.container_delete: {
            // The repository delete runs before the callback, so the container is already removed
            // when the activity rebuilds its view.
            containerRepository.deleteContainer(mContainer);
            mCallback.onClickOfDeleteContainer(mContainer);
            break;
          }

          case R.id.container_edit: {
            mCallback.onClickOfEditContainer(mContainer);
            break;
          }
        }
        // Every menu click is reported as handled, including ids that match neither case.
        return true;
      }
    });
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.menu_container, popup.getMenu());
    popup.show();
  }
}
