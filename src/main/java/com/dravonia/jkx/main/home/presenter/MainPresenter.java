/*
 * Singleton that turns fetched server configs into menu lists for the home screens. Each getter
 * registers a ServerConfig listener, then asks for the named config. The listener ignores other
 * config names, converts the matching one, calls the viewer back and removes itself. Header menus
 * are filtered by the user's page rights into one reused list. Label lists are cached per config
 * name so a repeat request is answered at once, while pad lists are neither filtered nor cached.
 */
package com.dravonia.jkx.main.home.presenter;

import android.util.ArrayMap;

import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.home.viewer.HomeViewer;
import com.dravonia.jkx.main.home.viewer.NavigationViewer;
import com.dravonia.jkx.server.serverconfig.BBXXConfig;
import com.dravonia.jkx.server.serverconfig.ConfigBase;
import com.dravonia.jkx.server.serverconfig.LabelConfig;
import com.dravonia.jkx.server.serverconfig.PadConfig;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.data.LabelItem;
import com.dravonia.jkx.server.serverconfig.data.MenuHeadItem;
import com.dravonia.jkx.server.serverconfig.data.PadItem;

import java.util.ArrayList;
import java.util.Map;

public class MainPresenter extends BasePresenter
{
    /**
     * Created on the first getInstance call and kept afterwards, so the label cache lasts as long
     * as it does.
     */
    private static MainPresenter instance;

    /**
     * The same list object is cleared and refilled on each header fetch, so a viewer holding an
     * earlier reference sees its contents change.
     */
    public ArrayList<MenuHeadItem> menuHeadItems;
    /**
     * Stored under the name the fetch reports, but looked up by the requested name, so a cache hit
     * needs both to have the same case.
     */
    public Map<String, ArrayList<LabelItem>> labelItems = new ArrayMap<>();

    private MainPresenter()
    {

    }

    public static MainPresenter getInstance()
    {
        if(instance == null){
            instance = new MainPresenter();
        }
        return instance;
    }

    public void getNavigation(final NavigationViewer navigationViewer){
        // The listener is registered before the request is made, so it is in place however soon
        // the config arrives.
        serverConfig.addListener(new ServerConfig.ServerConfigListener() {
            @Override
            public void onServerConfigFetched(String configName, ConfigBase config) {
                // Unlike the other listeners here, this match is case-sensitive.
                if(configName.equals("BBXX.TXT")) {
                    if(menuHeadItems == null)
                        menuHeadItems = new ArrayList<MenuHeadItem>();
                    menuHeadItems.clear();
                    BBXXConfig bbxxConfig = (BBXXConfig)config;

                    for(int i = 0; i < bbxxConfig.menuHeadItemList.size(); i ++){
                        MenuHeadItem menuHeadItem = bbxxConfig.menuHeadItemList.get(i);
                        // Only headers whose rightCode the user holds reach the viewer.
                        if(getUserRight().hasPageRight(menuHeadItem.rightCode)) {
                            menuHeadItems.add(menuHeadItem);
                        }
                    }
                    navigationViewer.onGetHeaderMenus(menuHeadItems);
                    serverConfig.removeListener(this);
                }
            }
        });
        serverConfig.requestServerConfig("BBXX.TXT", 4);
    }

    public void getNavigationMenu(final String configName, final NavigationViewer navigationViewer){
        // A cache hit calls the viewer back before this method returns; a key stored with a null
        // value counts as a miss.
        if(labelItems.containsKey(configName) && labelItems.get(configName) != null){
            navigationViewer.onGetMenus(labelItems.get(configName));
        }else {
            serverConfig.addListener(new ServerConfig.ServerConfigListener() {
                @Override
                public void onServerConfigFetched(String configname, ConfigBase config) {
                    if (configName.equalsIgnoreCase(configname)) {
                        // A new list is filled from the config, so the cached list is separate
                        // from the config's own list.
                        ArrayList<LabelItem> labelItemList = new ArrayList<>();
                        labelItemList.clear();

                        LabelConfig labelConfig = (LabelConfig) config;

                        for (int i = 0; i < labelConfig.labelItemList.size(); i++) {
                            labelItemList.add(labelConfig.labelItemList.get(i));
                        }

                        // The viewer is called before the list is cached and before the listener
                        // is removed.
                        navigationViewer.onGetMenus(labelItemList);
                        labelItems.put(configname, labelItemList);
                        serverConfig.removeListener(this);
                    }
                }
            });
            serverConfig.requestServerConfig(configName, 4);
        }
    }

    /**
     * Always fetches and never caches; a null view is allowed and just receives nothing.
     */
    public void getLabelMenu(final String configName, final HomeViewer view){
        serverConfig.addListener(new ServerConfig.ServerConfigListener() {
            @Override
            public void onServerConfigFetched(String configname, ConfigBase config) {
                if(configName.equalsIgnoreCase(configname)) {
                    ArrayList<PadItem> padItemList = new ArrayList<>();

                    PadConfig padConfig = (PadConfig) config;

                    for(int i = 0; i < padConfig.padItemList.size(); i ++){
                        padItemList.add(padConfig.padItemList.get(i));
                    }
                    if(view != null)
                        view.onGetMenus(padItemList);
                    serverConfig.removeListener(this);
                }
            }
        });
        serverConfig.requestServerConfig(configName, 4);
    }
}
