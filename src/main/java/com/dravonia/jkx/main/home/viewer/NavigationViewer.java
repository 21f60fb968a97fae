/*
 * View callbacks that receive a list of menu header items and, in a separate call, a list of label
 * items.
 */
package com.dravonia.jkx.main.home.viewer;

import com.dravonia.jkx.server.serverconfig.data.LabelItem;
import com.dravonia.jkx.server.serverconfig.data.MenuHeadItem;

import java.util.ArrayList;

public interface NavigationViewer {

    void onGetHeaderMenus(ArrayList<MenuHeadItem> menuHeadItemList);

    void onGetMenus(ArrayList<LabelItem> labelItems);
}
