/*
 * Feeds a two-level navigation drawer to an ExpandableListView from a list of header menus and a
 * map from each header to its child menus, both held by reference, so the caller and the adapter
 * share the same CustomMenu objects. The two view methods read each menu's isHidden, isSelected,
 * hasChildren and subText to choose visibility, background and bold or light font. The selection
 * and visibility helpers change those same objects, and the changes show when rows are next bound.
 * Another set of methods converts between flat DrawerMenu ids and group/child positions.
 */
package com.intuit.qbes.mobilescanner.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The order of this list defines the group positions used by getMenuId and the position
     * lookups.
     */
    private List<CustomMenu> listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<CustomMenu, List<CustomMenu>> listDataChild;

    public ExpandableListMenuAdapter(Context context, List<CustomMenu> listDataHeader,
                                     HashMap<CustomMenu, List<CustomMenu>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public CustomMenu getChild(int groupPosition, int childPosititon) {
        // Only valid for groups whose header has a child list in the map.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CustomMenu child = getChild(groupPosition, childPosition);
        final String childText = child.menuName;

        // A recycled row may be passed in, so every visibility and style below is set on each
        // call; otherwise the previous item's state would remain.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        TextView childTextView = (TextView) convertView.findViewById(R.id.lblListItem);
        TextView childSubTextView = (TextView) convertView.findViewById(R.id.lblChildSubText);
        // Hidden first and shown again only when this child has subtext, which clears subtext left
        // on a recycled row.
        childSubTextView.setVisibility(View.GONE);
        if(!child.isHidden) {
            childTextView.setVisibility(View.VISIBLE);
            childTextView.setText(childText);

            if (child.hasSubText()) {
                childSubTextView.setVisibility(View.VISIBLE);
                childSubTextView.setText(child.subText);
            }

            // Both branches set background and font, so a recycled row never keeps another item's
            // highlight.
            if (child.isSelected) {
                childTextView.setBackgroundResource(R.drawable.group);
                childTextView.setTypeface(FontManager.getBoldFont(context));
            } else {
                childTextView.setBackgroundResource(R.color.transparent);
                childTextView.setTypeface(FontManager.getLightFont(context));
            }
        }
        else {
            childTextView.setVisibility(View.GONE);
        }

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the child map counts as having zero children; the map is looked
        // up once for the null test and again for the size.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)) == null ? 0
                : this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public CustomMenu getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        CustomMenu group = getGroup(groupPosition);
        String headerTitle = group.menuName;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // The else branch sets the title, subheader, indicator and divider to GONE, so no part of
        // a recycled row stays visible for a hidden header.
        if(!group.isHidden) {
            lblListHeader.setVisibility(View.VISIBLE);
            lblListHeader.setText(headerTitle);

            final TextView lblListSubHeader = (TextView) convertView.findViewById(R.id.lblListSubHeader);
            lblListSubHeader.setVisibility(View.GONE);
            if (group.hasSubText()) {
                lblListSubHeader.setVisibility(View.VISIBLE);
                lblListSubHeader.setText(group.subText);
            }

            ImageView indicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
            // Expandable headers always get the transparent background and light font, with the
            // arrow chosen by isExpanded; only headers without children show isSelected.
            if (group.hasChildren) {
                indicator.setVisibility(View.VISIBLE);
                lblListHeader.setBackgroundResource(R.color.transparent);
                lblListHeader.setTypeface(FontManager.getLightFont(context));
                if (isExpanded) {
                    indicator.setImageResource(R.drawable.arrow_expanded_menu);
                } else {
                    indicator.setImageResource(R.drawable.arrow_collapsed_menu);
                }
            } else {
                indicator.setVisibility(View.GONE);
                if (group.isSelected) {
                    lblListHeader.setBackgroundResource(R.drawable.group);
                    lblListHeader.setTypeface(FontManager.getBoldFont(context));
                } else {
                    lblListHeader.setBackgroundResource(R.color.transparent);
                    lblListHeader.setTypeface(FontManager.getLightFont(context));
                }
            }

            View divider = (View) convertView.findViewById(R.id.menuDivider);
            if (showDivider(groupPosition)) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        else {
            lblListHeader.setVisibility(View.GONE);
            convertView.findViewById(R.id.lblListSubHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.groupIndicator).setVisibility(View.GONE);
            convertView.findViewById(R.id.menuDivider).setVisibility(View.GONE);
        }

        return convertView;
    }

    private boolean showDivider(int groupPosition) {
        int beforePosition = groupPosition - 1;
        // True when this group has children, or when the group before it does and that earlier
        // position is above 0. Example with children only under group 1: groups 1 and 2 show
        // dividers, groups 0, 3 and 4 do not.
        return getChildrenCount(groupPosition) != 0 || (beforePosition > 0 && getChildrenCount(beforePosition) != 0);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // calculate position of element based on group and child position
    public int getMenuId(int groupPosition, int childPosition) {
        int id = -1;
        switch (groupPosition) {
            case 0: // Home button
                id = groupPosition;
                break;
            case 1: // SnapAndUpload
                id = groupPosition + childPosition + 1;
                break;
            case 2: // Activation
                id = groupPosition + getChildrenCount(groupPosition - 1) + childPosition + 1;
                break;
            case 3: // Settings
                id = groupPosition + getChildrenCount(groupPosition - 1) + getChildrenCount(groupPosition - 2);
                break;
            case 4: // Help
                id = groupPosition + getChildrenCount(groupPosition - 2) + getChildrenCount(groupPosition - 3);
                break;
            default:
                id = -1;
        }
        return id;
    }

    public int getGroupPositionFromMenuId(int id){
        // A parent entry and its children share one group position. For an id outside 0 to 10,
        // valueOf returns null, and a switch on null throws NullPointerException.
        switch (DrawerMenu.valueOf(id)){
            case Home:
                return 0;
            case SnapAndUpload:
            case RecieptSnap:
            case UploadBill:
            case Document:
                return 1;
            case Warehouse:
            case Activate:
            case MyTasks:
            case SelectUser:
                return 2;
            case Settings:
                return 3;
            case Help:
                return 4;
        }
        return -1;
    }

    public int getChildPositionFromMenuId(int id){
        // Example with 3 children under group 1: UploadBill, id 3, gives 3-3+1=1, and MyTasks, id
        // 7, gives 7-(3+3)=1. Entries that are group headers return -1, through a case or the
        // fall-through.
        switch (DrawerMenu.valueOf(id)){
            case Warehouse:
                return -1;
            case RecieptSnap:
            case UploadBill:
            case Document:
                return id - getChildrenCount(DrawerMenu.SnapAndUpload.value) + 1;
            case Activate:
            case MyTasks:
            case SelectUser:
                return id - (getChildrenCount(DrawerMenu.SnapAndUpload.value) + 3);
            case Settings:
            case Help:
                return -1;
        }
        return -1;
    }

    public void setSelectedMenu(int id){
        // Clears everything first, so exactly one header ends up selected; id is a group position,
        // not a DrawerMenu id.
        resetAllMenuItems();
        listDataHeader.get(id).setSelected(true);
    }

    public void setSelectedSubMenu(int id, int childId){
        // A childId of -1, a group without a child list, or a childId past the end leaves nothing
        // selected after the reset.
        resetAllMenuItems();
        List<CustomMenu> childList = listDataChild.get(listDataHeader.get(id));
        if(childId != -1 && childList != null && childId < childList.size()) {
            for (int i = 0; i < childList.size(); i++) {
                childList.get(i).setSelected(false);
            }
            childList.get(childId).setSelected(true);
        }
    }

    /**
     * Clears isSelected on every header and on every child in any child list; both selection
     * setters call it to keep at most one item selected.
     */
    public void resetAllMenuItems(){
        for(int i = 0; i< listDataHeader.size(); i++){
            listDataHeader.get(i).setSelected(false);
            List<CustomMenu> childList = listDataChild.get(listDataHeader.get(i));
            if(childList != null) {
                for (int j = 0; j < childList.size(); j++) {
                    childList.get(j).setSelected(false);
                }
            }
        }
    }

    /**
     * Clears isHidden on every header and every child, undoing any setHidden(true) on individual
     * menus.
     */
    public void showAllMenuItems(){
        for(int i = 0; i< listDataHeader.size(); i++){
            listDataHeader.get(i).setHidden(false);
            List<CustomMenu> childList = listDataChild.get(listDataHeader.get(i));
            if(childList != null) {
                for (int j = 0; j < childList.size(); j++) {
                    childList.get(j).setHidden(false);
                }
            }
        }
    }
}
