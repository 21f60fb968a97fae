/*
 * Singleton presenter that builds each news request, sets its one parameter and passes it to
 * sendRequest. On success a callback forwards the response list or content to the given viewer; on
 * failure it shows the request's errorString as a toast. loadMore selects one page of ten ids and
 * requests their titles.
 */
package com.dravonia.jkx.main.news;

import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.x04.NewsContentRequest;
import com.dravonia.jkx.server.x04.NewsIdListRequest;
import com.dravonia.jkx.server.x04.NewsTitleRequest;

import java.util.List;

public class NewsPresenter extends BasePresenter {

    private static NewsPresenter newsPresenter;

    /**
     * Created on first call and reused for every later call.
     */
    public static NewsPresenter getInstance(){
        if(newsPresenter == null){
            newsPresenter = new NewsPresenter();
        }
        return newsPresenter;
    }

    private NewsPresenter() {}

    /**
     * 获取新闻id列表
     */
    public void getNewsIds(String newsCode, final NewsViewer newsViewer) {
        NewsIdListRequest newsIdListRequest = new NewsIdListRequest(new NewsIdListRequest.NewsIdListRequestListener() {
            @Override
            public void onNewsIdListFetched(NewsIdListRequest request) {
                newsViewer.onGetNewsId(request.repNewsIdList);
            }

            @Override
            public void onRequestError(RequestBase request) {
                showToast(request.errorString);
            }
        });
        // The category code must be set before sendRequest, since the request carries it.
        newsIdListRequest.reqNewCatagoryId = newsCode;
        sendRequest(newsIdListRequest);
    }

    /**
     * 获取新闻标题
     */
    public void getNewsTitles(List<String> newsIds, final NewsViewer newsViewer) {
        NewsTitleRequest newsTitleRequest = new NewsTitleRequest(new NewsTitleRequest.NewsTitleRequestListener() {
            @Override
            public void onRequestError(RequestBase request) {
                showToast(request.errorString);
            }
            @Override
            public void onNewsTitleListFetched(NewsTitleRequest request) {
                newsViewer.onGetNewsTitles(request.repNewsTitleList);
            }
        });
        newsTitleRequest.reqNewsIdList = newsIds;
        sendRequest(newsTitleRequest);
    }

    public void getNewsDetail(String newsId, final NewsDetailViewer newsViewer){
        NewsContentRequest newsContentRequest = new NewsContentRequest(new NewsContentRequest.NewsContentRequestListener() {
            @Override
            public void onNewsContentFetched(NewsContentRequest request) {
                newsViewer.onGetNewsDetail(request.repNewsContent);
            }
            @Override
            public void onRequestError(RequestBase request) {
                showToast(request.errorString);
            }
        });
        newsContentRequest.reqNewsId = newsId;
        sendRequest(newsContentRequest);
    }

    /**
     * 加载更多
     */
    public void loadMore(List<String> newsIds, int page, NewsViewer newsViewer) {
        // page size is 10
        int toPosition = page * 10;
        // page is 1-based. With 25 ids, page 2 takes ids 10..19, and page 3 falls to the else
        // branch and takes 20..24.
        if (newsIds != null && newsIds.size() >= toPosition){
            getNewsTitles(newsIds.subList(toPosition - 10, toPosition), newsViewer);
        }else {
            // Requires (page - 1) × 10 ≤ size. With 25 ids, page 4 would ask for subList(30, 25),
            // which throws IndexOutOfBoundsException.
            getNewsTitles(newsIds.subList(toPosition - 10, newsIds.size()), newsViewer);
        }
    }

}
