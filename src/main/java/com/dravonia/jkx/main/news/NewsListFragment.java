/*
 * setDataType stores a pad, and initView asks NewsPresenter for that pad's news ids. onGetNewsId
 * keeps the ids and requests page 1 of titles, and each onGetNewsTitles appends a page and
 * refreshes the list and the more label. Tapping more asks for the next page while unseen ids
 * remain, and tapping a title opens NewsDetailActivity.
 */
package com.dravonia.jkx.main.news;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;
import com.dravonia.jkx.server.serverconfig.data.PadItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Titles of one news pad, ten per page, with "加载更多" for the next page. The pad's pageCode is
 * the news category.
 */
public class NewsListFragment extends BaseFragment implements NewsViewer {
    /**
     * Filled by view binding and nulled when the view is destroyed, which is why onGetNewsTitles
     * checks rvNews for null.
     */
    RecyclerView rvNews;
    TextView tvMore;

    private PadItem padItem;
    /**
     * Stays null until the presenter answers; initView uses null to know the ids still have to be
     * fetched.
     */
    private List<String> newsIds;
    private List<NewsTitleItem> newsTitleItems = new ArrayList<>();
    /**
     * 1-based number of the last page requested.
     */
    private int page = 1;

    /**
     * Called by the pager before the view exists, so the pad is only kept here and loaded in
     * initView.
     */
    public void setDataType(PadItem padItem) {
        this.padItem = padItem;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void initView() {
        rvNews.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_market_underline));
        rvNews.addItemDecoration(itemDecoration);
        rvNews.setAdapter(new NewsAdapter());
        // A view rebuilt after a detach shows what was loaded before.
        if (newsIds == null && padItem != null) {
            // Nothing is requested if setDataType was not called first.
            NewsPresenter.getInstance().getNewsIds(padItem.pageCode, this);
        }
        showMore();
    }

    @Override
    public void onGetNewsId(List<String> newsIds) {
        // A new id list restarts paging: page goes back to 1 and earlier titles are dropped before
        // page 1 is asked for.
        this.newsIds = newsIds;
        page = 1;
        newsTitleItems.clear();
        // With a null or empty id list, no titles are requested.
        if (newsIds != null && newsIds.size() > 0) {
            NewsPresenter.getInstance().loadMore(newsIds, page, this);
        }
    }

    @Override
    public void onGetNewsTitles(List<NewsTitleItem> newsTitleItems) {
        // Titles are appended, so pages stay in the order their replies come in.
        this.newsTitleItems.addAll(newsTitleItems);
        if (rvNews != null) {
            rvNews.getAdapter().notifyDataSetChanged();
            showMore();
        }
    }

    private boolean hasMore() {
        // Ten titles per page: with 25 ids, pages 1 and 2 leave more (10 and 20 are below 25), and
        // page 3 does not (30).
        return newsIds != null && page * 10 < newsIds.size();
    }

    private void showMore() {
        tvMore.setVisibility(hasMore() ? View.VISIBLE : View.GONE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                if (hasMore()) {
                    // page is raised before the call, so the request is for the page after the
                    // last one asked for.
                    NewsPresenter.getInstance().loadMore(newsIds, ++page, this);
                }
                break;
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView tvNewsTitle;
        TextView tvTime;

        public NewsViewHolder(View itemView) {
            super(itemView);
            tvNewsTitle = itemView.findViewById(R.id.tv_news_title);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            // final so the click listener below opens this row's item.
            final NewsTitleItem item = newsTitleItems.get(position);
            holder.tvNewsTitle.setText(item.newsTitle);
            // newsTime is yyyyMMddHHmm, shown as in the detail screen.
            String time = item.newsTime;
            // If parsing throws ParseException, the raw newsTime is shown unchanged.
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmm").parse(item.newsTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tvTime.setText(time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds the detail intent from this row's title item.
                    startActivity(NewsDetailActivity.getGotoIntent(getContext(), item));
                }
            });
        }

        @Override
        public int getItemCount() {
            return newsTitleItems.size();
        }
    }
}
