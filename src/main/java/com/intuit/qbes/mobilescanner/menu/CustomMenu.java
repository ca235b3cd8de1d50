/*
 * Holds the label, optional subtext and display flags for one drawer-menu row, used as either a
 * group header or a child item. The adapter reads the public fields directly when binding views
 * and changes isSelected and isHidden through the setters.
 */
package com.intuit.qbes.mobilescanner.menu;

public class CustomMenu {
    public boolean isSelected = false;
    public boolean isHidden = false;
    public boolean isGroup;
    public boolean hasChildren;
    public String menuName;
    public String subText = null;

    /**
     * constructor with subtext
     */
    public CustomMenu(String menuName, String subText, boolean isGroup, boolean hasChildren) {
        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.subText = subText;
    }

    public CustomMenu(String menuName, boolean isGroup, boolean hasChildren) {
        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Treats both null and the empty string as having no subtext, so the subtext view stays
     * hidden.
     */
    public boolean hasSubText(){
        return subText != null && !subText.isEmpty();
    }
}
