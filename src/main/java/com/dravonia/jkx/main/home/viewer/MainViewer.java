package com.dravonia.jkx.main.home.viewer;

import com.dravonia.jkx.server.serverconfig.data.LabelItem;

/**
 * View callback told which label item was selected and whether it is the root.
 */
public interface MainViewer {

    void onMenuSelected(LabelItem labelItem, boolean isRoot);
}
