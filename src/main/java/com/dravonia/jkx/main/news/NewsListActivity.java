/*
 * Shows news categories as tabs over a ViewPager. The launching Intent carries the PadItem list,
 * each page is a NewsListFragment given its PadItem, and each tab title is that item's padName.
 * The activity closes at once if the list is missing or empty.
 */
package com.dravonia.jkx.main.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.server.serverconfig.data.PadItem;

import java.util.ArrayList;

public class NewsListActivity extends BaseActivity {

    TabLayout tlNewsType;
    ViewPager vpNews;

    private ArrayList<PadItem> padItems;

    /**
     * The extra key "news_type" must match the key read in onCreate.
     */
    public static Intent getGotoIntent(Context context, ArrayList<PadItem> padItems){
        Intent intent = new Intent(context, NewsListActivity.class);
        intent.putExtra("news_type", padItems);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        padItems = (ArrayList<PadItem>) getIntent().getSerializableExtra("news_type");
        if (padItems == null || padItems.size() == 0){
            finish();
            return;
        }
        tlNewsType.setupWithViewPager(vpNews);
        vpNews.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
    }

    public void onClick(){
        finish();
    }

    public class NewsPagerAdapter extends FragmentPagerAdapter {
        public NewsPagerAdapter(FragmentManager fm) {super(fm);}

        @Override
        public Fragment getItem(int position) {
            // The new fragment gets no category here; instantiateItem assigns it.
            return new NewsListFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either creates a fragment via getItem or returns the one FragmentManager
            // already holds for this position, so setting the type here covers both.
            NewsListFragment newsListFragment = (NewsListFragment) super.instantiateItem(container, position);
            newsListFragment.setDataType(padItems.get(position));
            return newsListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return padItems.get(position).padName;
        }

        @Override public int getCount() {return padItems != null ? padItems.size() : 0;}
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_news_list;
    }
}
