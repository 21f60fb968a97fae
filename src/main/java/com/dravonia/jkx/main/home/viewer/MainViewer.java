package com.dravonia.jkx.main.home.viewer;

import com.dravonia.jkx.server.serverconfig.data.LabelItem;

/**
 * View callback told which label item was selected and whether to close the navigation drawer.
 */
public interface MainViewer {

    void onMenuSelected(LabelItem labelItem, boolean needClose);
}
