/*
 * Drives the news screens under Robolectric. One test signs in, opens the news list from the home
 * button or from a drawer label, pages through titles, and opens a detail that shows either text
 * or a loaded web page. A second test calls the presenter directly to check which ids each page
 * asks for. The list helper selects a tab and waits until that tab's pager fragment exists and its
 * first row is bound. The open helper scrolls to a row, clicks it and launches the started intent
 * as a NewsDetailActivity.
 */
package com.dravonia.jkx.main.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;
import com.dravonia.jkx.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.launch;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the news list from the home screen, its pages, the detail as text or as a web page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    static RecyclerView list(NewsListActivity news, int tab) {
        news.tlNewsType.getTabAt(tab).select();
        // The page fragment is found by the default tag a FragmentPagerAdapter gives its pages,
        // built from the pager id and the tab index.
        idleUntil("tab " + tab, () -> news.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_news + ":" + tab) != null);
        View page = news.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_news + ":" + tab).getView();
        RecyclerView rv = page.findViewById(R.id.rv_news);
        // The wait needs both a non-empty adapter and a bound holder at position 0, so the titles
        // have arrived and been laid out before callers read row views.
        idleUntil("titles of tab " + tab, () -> rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    static NewsDetailActivity open(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the holder exists only after the looper has
        // run it; that is why the wait comes before the click.
        idleUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records a started intent, and launch builds the detail activity from that
        // intent.
        return launch(NewsDetailActivity.class, nextStartedActivity());
    }

    @Test
    public void newsPadsListTitlesLoadMoreAndOpenTextOrWebPage() {
        MainActivity main = signIn();
        View ibNews = main.findViewById(R.id.ib_news);
        idleUntil("news button", () -> ibNews.getVisibility() == View.VISIBLE);
        ibNews.performClick();
        NewsListActivity news = launch(NewsListActivity.class, nextStartedActivity());
        // Opened from the home button, the list has a single tab, unlike the three tabs the drawer
        // label opens below.
        assertEquals(1, news.tlNewsType.getTabCount());
        assertEquals("期货要闻", news.tlNewsType.getTabAt(0).getText());

        RecyclerView rv = list(news, 0);
        View more = news.findViewById(R.id.tv_more);
        // The first page holds ten titles. Clicking more fetches the rest, which is four here for
        // fourteen in all, and then hides the button because nothing is left.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        idleUntil("the last page", () -> rv.getAdapter().getItemCount() == 14);
        assertEquals(View.GONE, more.getVisibility());

        // Row 13 is the last title and came from the second page, so this also checks that rows
        // loaded by paging can be opened.
        NewsDetailActivity detail = open(rv, 13);
        idleUntil("news text", () -> detail.tvNewsDetail.getText().length() > 0);
        TextView title = rv.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.tv_news_title);
        assertEquals(title.getText().toString(), detail.tvNewsTitle.getText().toString());
        // The time is shown as yyyy-MM-dd HH:mm, and the year and month are fixed in the pattern.
        assertTrue(detail.tvTime.getText().toString().matches("2024-06-\\d\\d \\d\\d:\\d\\d"));
        // A text item keeps the web view hidden; the web item below shows the reverse.
        assertEquals(View.GONE, detail.wvNews.getVisibility());
        // tv_left acts as back and finishes the detail activity.
        detail.findViewById(R.id.tv_left).performClick();
        assertTrue(detail.isFinishing());

        // The drawer's label 财经资讯 holds only news pads: the news list opens with a tab each.
        main.findViewById(R.id.ib_navigation).performClick();
        RecyclerView labels = main.findViewById(R.id.rv_menu);
        idleUntil("labels", () -> labels.getAdapter() != null && labels.getAdapter().getItemCount() > 3
                && labels.findViewHolderForAdapterPosition(3) != null);
        // Position 3 of the drawer menu must be the 财经资讯 label, and the wait above also requires
        // that holder to be bound before it is cast and read.
        TextView label = (TextView) labels.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("财经资讯", label.getText().toString());
        label.performClick();
        NewsListActivity pads = launch(NewsListActivity.class, nextStartedActivity());
        assertEquals(3, pads.tlNewsType.getTabCount());
        assertEquals("交易所公告", pads.tlNewsType.getTabAt(2).getText());
        RecyclerView notices = list(pads, 2);
        TextView notice = notices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_news_title);
        assertEquals("交易时间说明", notice.getText().toString());
        NewsDetailActivity web = open(notices, 1);
        idleUntil("web page", () -> web.wvNews.getVisibility() == View.VISIBLE);
        // The loaded URL ends with the user's number, then the stored pre_imei and nonce values,
        // which are read back through SPUtil rather than written into the test.
        assertEquals("http://portal.example/notice.asp?n=3003&id=13800000001-" + SPUtil.getString("pre_imei", "")
                + SPUtil.getString("nonce", ""), shadowOf(web.wvNews).getLastLoadedUrl());
    }

    /** Pages are ten ids from page 1; a short last page asks only for the ids left. */
    @Test
    public void loadMoreAsksForOnePageOfIds() {
        signIn();
        final List<String> ids = new ArrayList<>();
        final List<String> titleIds = new ArrayList<>();
        NewsViewer viewer = new NewsViewer() {
            public void onGetNewsId(List<String> newsIds) { ids.addAll(newsIds); }
            public void onGetNewsTitles(List<NewsTitleItem> items) { for (NewsTitleItem i : items) titleIds.add(i.newsId); }
        };
        // getNewsIds delivers all ids for QHYW at once through onGetNewsId; loadMore then turns a
        // page number into a slice of those ids and reports the titles through onGetNewsTitles.
        NewsPresenter.getInstance().getNewsIds("QHYW", viewer);
        idleUntil("ids", () -> ids.size() == 14);
        NewsPresenter.getInstance().loadMore(ids, 1, viewer);
        idleUntil("page 1", () -> titleIds.size() > 0);
        // Page 1 covers indices 0 to 9 of the fourteen ids.
        assertEquals(ids.subList(0, 10), titleIds);
        // Clearing the list means the page 2 wait can't be met by titles left over from page 1.
        titleIds.clear();
        NewsPresenter.getInstance().loadMore(ids, 2, viewer);
        idleUntil("page 2", () -> titleIds.size() > 0);
        // Page 2 of fourteen ids holds 14 - 10 = 4 ids, indices 10 to 13, rather than a full ten.
        assertEquals(ids.subList(10, 14), titleIds);
    }
}
