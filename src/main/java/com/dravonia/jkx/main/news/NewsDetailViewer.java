/*
 * Receives the content string fetched by NewsPresenter.getNewsDetail.
 */
package com.dravonia.jkx.main.news;

public interface NewsDetailViewer {
    void onGetNewsDetail(String newsContent);
}
