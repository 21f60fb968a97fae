/*
 * Shows a row of tabs for the menu headers the user may see and, under them, a two-column grid of
 * labels for the selected tab, all loaded through the MainPresenter singleton. initView asks for
 * the headers. onGetHeaderMenus rebuilds the tabs only when the list's Gson JSON differs from the
 * last one. Selecting a tab asks for that tab's labels by a config name derived from the header.
 * onGetMenus installs a fresh adapter. Tapping a label either hands it to MainActivity, when the
 * user has its page right, or opens a web page in ContactUsActivity with user placeholders filled
 * in.
 */
package com.dravonia.jkx.main.home;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.login.ContactUsActivity;
import com.dravonia.jkx.main.home.presenter.MainPresenter;
import com.dravonia.jkx.main.home.viewer.NavigationViewer;
import com.dravonia.jkx.server.serverconfig.data.LabelItem;
import com.dravonia.jkx.server.serverconfig.data.MenuHeadItem;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;

public class NavigationFragment extends BaseFragment
implements NavigationViewer
{
    RecyclerView rvMenu;
    TabLayout tlTab;
    /**
     * Gson JSON of the last header list that was turned into tabs, so an equal list arriving again
     * is ignored.
     */
    private String headJson = "";
    private ArrayList<MenuHeadItem> menuHeadItems;
    /**
     * Filled in parallel with the tabs in onGetHeaderMenus, so index i of tabItems and configNames
     * belongs to tab position i; the tab listener relies on this to pick a config name.
     */
    private ArrayList<String> tabItems;
    private ArrayList<String> configNames; // 资讯名称
    /**
     * The label most recently handed to MainActivity, set only when the user has its page right.
     */
    private LabelItem selectedLabel;

    /**
     * True between initView and onDestroyView; presenter callbacks can arrive later, so onGetMenus
     * touches views only while it is set and onGetHeaderMenus adds tabs only while it is set.
     */
    private boolean isViewCreated = false;
    /**
     * Makes only the first non-empty menu list after initData() brings a new header list auto-open
     * its first label.
     */
    private boolean isInitData = false;
    // 初始化视图
    @Override
    public void initView()
    {
        isViewCreated = true;

        // Setting a click listener, even a null one, makes the root clickable, so taps on empty
        // space stop here instead of reaching views behind the fragment.
        rootView.setOnClickListener(null);
        rvMenu.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tabItems = new ArrayList<>();
        configNames = new ArrayList<>();
        // A new view has no tabs yet, so the next header list builds them even if it is unchanged.
        headJson = "";

        initData();

        // When onGetHeaderMenus adds tabs to an empty TabLayout, the first one becomes selected,
        // which fires onTabSelected and loads that tab's labels; with isInitData still set, that
        // first list auto-opens its first label.
        tlTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainPresenter.getInstance().getNavigationMenu(configNames.get(tab.getPosition()), NavigationFragment.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });  //添加tab选择监听
    }

    /**
     * May be called again to reload; if the header list comes back unchanged, onGetHeaderMenus
     * clears isInitData so nothing is reopened.
     */
    public void initData()
    {
        isInitData = true;
        MainPresenter.getInstance().getNavigation(this);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_navigation;
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onGetHeaderMenus(ArrayList<MenuHeadItem> menuHeadItems) {
        // The presenter clears and refills one list object each time, so an unchanged list is
        // detected by comparing content as JSON, not by reference.
        String curJson = new Gson().toJson(menuHeadItems);
        if(curJson.equals(headJson)){
            isInitData = false;
            return;
        }
        headJson = curJson;

        this.menuHeadItems = menuHeadItems;
        tabItems.clear();
        configNames.clear();
        tlTab.removeAllTabs();
        // A null or empty list still updates headJson and leaves the tab row empty.
        if(this.menuHeadItems != null && this.menuHeadItems.size() > 0 && isViewCreated){
            for(int i = 0; i < this.menuHeadItems.size(); i ++){
                tabItems.add(this.menuHeadItems.get(i).itemName);
                // Config names for a tab's labels are built from the header code, e.g. itemCode 12
                // gives "J12BQ.DAT".
                configNames.add("J" + this.menuHeadItems.get(i).itemCode + "BQ.DAT");
                TabLayout.Tab tab = tlTab.newTab();
                tab.setText(this.menuHeadItems.get(i).itemName);
                tlTab.addTab(tab);
            }
        }
    }

    @Override
    public void onGetMenus(ArrayList<LabelItem> labelItems)
    {
        if(isViewCreated) {
            // A new adapter is set on every result; a null list gives an empty grid through
            // getItemCount.
            rvMenu.setAdapter(new MenuAdapter(labelItems));

            if(labelItems != null && labelItems.size() > 0 && isInitData){
                isInitData = false;
                // itemId must parse as an int; a non-numeric id throws NumberFormatException here.
                if (JkxApplication.getInstance().getUserRight().hasPageRight(Integer.parseInt(labelItems.get(0).itemId))) {
                    // getActivity() is cast to MainActivity, so this fragment must be hosted by
                    // it.
                    selectedLabel = labelItems.get(0);
                    ((MainActivity) getActivity()).onMenuSelected(selectedLabel, true);
                }else {
                    String userName = SPUtil.getString("user_name", "");
                    String imei = SPUtil.getString("pre_imei", "");
                    String sid = SPUtil.getString("nonce", "");

                    // "%u%" becomes userName + "-" + imei, and "%sid%" becomes the stored nonce.
                    // Preferences that are not set give "", so "%u%" becomes "-". The cached item
                    // keeps its placeholders for the next user or session.
                    String url = labelItems.get(0).itemUrl.replace("%u%", userName + "-" + imei);
                    url = url.replace("%sid%", sid);

                    // ContactUsActivity receives the finished page address under the "open_url"
                    // extra.
                    Intent intent = new Intent(getContext(), ContactUsActivity.class);
                    intent.putExtra("open_url", url);
                    startActivity(intent);
                }
            }
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvName;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be a TextView, since it is cast directly.
            tvName = (TextView)itemView;
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder>
    {
        /**
         * Kept by reference; a null list is shown as empty.
         */
        ArrayList<LabelItem> labelItems;

        public MenuAdapter(ArrayList<LabelItem> labelItems) {
            this.labelItems = labelItems;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_menu, viewGroup, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder viewHolder, int i)
        {
            final LabelItem labelItem = labelItems.get(i);
            viewHolder.tvName.setText(labelItem.itemTitle);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userName = SPUtil.getString("user_name", "");
                    String imei = SPUtil.getString("pre_imei", "");
                    String sid = SPUtil.getString("nonce", "");

                    // An itemCode starting with "http" is itself the page address and opens with
                    // no right check; other items are checked against the page right for itemId
                    // and fall back to itemUrl without it.
                    if(labelItem.itemCode.startsWith("http")) {  // 网址
                        String url = labelItem.itemCode.replace("%u%", userName + "-" + imei);
                        url = url.replace("%sid%", sid);
                        Intent intent = new Intent(getContext(), ContactUsActivity.class);
                        intent.putExtra("open_url", url);
                        startActivity(intent);
                    }else {   // 软件报价
                        if (JkxApplication.getInstance().getUserRight().hasPageRight(Integer.parseInt(labelItem.itemId))) {
                            selectedLabel = labelItem;
                            ((MainActivity) getActivity()).onMenuSelected(selectedLabel, true);
                        } else {
                            String url = labelItem.itemUrl.replace("%u%", userName + "-" + imei);
                            url = url.replace("%sid%", sid);
                            Intent intent = new Intent(getContext(), ContactUsActivity.class);
                            intent.putExtra("open_url", url);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of failing.
            return labelItems != null ? labelItems.size():0;
        }
    }
}
