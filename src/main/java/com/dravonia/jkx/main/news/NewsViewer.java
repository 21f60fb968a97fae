/*
 * Receives the id list from NewsPresenter.getNewsIds and the title items from getNewsTitles.
 */
package com.dravonia.jkx.main.news;

import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;

import java.util.List;

public interface NewsViewer {
    void onGetNewsId(List<String> newsIds);
    void onGetNewsTitles(List<NewsTitleItem> newsTitleItems);
}
