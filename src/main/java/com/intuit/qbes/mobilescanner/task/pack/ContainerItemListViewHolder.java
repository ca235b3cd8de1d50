package com.intuit.qbes.mobilescanner.task.pack;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.ContainerItem;

public class ContainerItemListViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.container_item_name)
  protected TextView mItemName;
  @BindView(R.id.container_item_quantity)
  protected TextView mQuantity;
  @BindView(R.id.container_item_uom)
  protected TextView mUOM;

  /**
   * Creates ViewHolder instance for view
   */
  public ContainerItemListViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);

  }

  /**
   * Binds Data to View
   */

  public void bindData(ContainerItem containerItem) {
    mItemName.setText(containerItem.getItemName());
    // Quantity is formatted the same way as the container measurements.
    mQuantity.setText(Utilities.formatQuantity(containerItem.getQuantity()));
    // Only a non-empty unit sets text and visibility; an empty one clears the text and leaves
    // visibility as it was.
    if(!TextUtils.isEmpty(containerItem.getUOM())) {
      mUOM.setText(containerItem.getUOM());
      mUOM.setVisibility(View.VISIBLE);
    } else {
      mUOM.setText("");
    }
  }
}
