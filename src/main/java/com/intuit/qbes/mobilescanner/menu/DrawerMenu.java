/*
 * Gives each drawer menu entry a fixed integer id and looks entries up by that id through a map
 * filled once, when the enum class initializes.
 */
package com.intuit.qbes.mobilescanner.menu;

import java.util.HashMap;
import java.util.Map;

public enum DrawerMenu {

    Home(0),
    SnapAndUpload(1),
    RecieptSnap(2),
    UploadBill(3),
    Document(4),
    Warehouse(5),
    Activate(6),
    MyTasks(7),
    SelectUser(8),
    Settings(9),
    Help(10);

    private static Map menuMap = new HashMap();
    public int value;

    DrawerMenu(int val) { value = val; }

    /**
     * Returns null for any id outside 0 to 10, because the map has no entry for it; the int is
     * boxed to match the boxed keys stored by the static block.
     */
    public static DrawerMenu valueOf(int val) {
        return (DrawerMenu) menuMap.get(val);
    }

    static {
        DrawerMenu[] selectedMenus = DrawerMenu.values();
        int length = selectedMenus.length;

        for (int i = 0; i < length; ++i) {
            DrawerMenu selectedMenu = selectedMenus[i];
            menuMap.put(selectedMenu.value, selectedMenu);
        }
    }
}
