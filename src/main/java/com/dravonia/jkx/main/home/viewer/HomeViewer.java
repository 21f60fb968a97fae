/*
 * View callback that receives the pad items making up the menu.
 */
package com.dravonia.jkx.main.home.viewer;

import com.dravonia.jkx.server.serverconfig.data.PadItem;

import java.util.ArrayList;

public interface HomeViewer {

    /**
     * 更新MENU信息
     */
    void onGetMenus(ArrayList<PadItem> padItemList);
}
