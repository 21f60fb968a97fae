/*
 * Hosts the home screen with two drawers: navigation opens from the start edge and the menu from
 * the end edge. It adds HomeFragment, NavigationFragment and MenuFragment to their containers once
 * in onCreate. A label picked in the navigation drawer goes to HomeFragment.setLabel, and the
 * navigation fragment reloads its data each time its drawer finishes opening. Back closes an open
 * drawer first, then needs a second press within 1.5 s to exit.
 */
package com.dravonia.jkx.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.MyService;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.main.home.viewer.MainViewer;
import com.dravonia.jkx.server.serverconfig.data.LabelItem;

public class MainActivity extends BaseActivity implements MainViewer {

    //root layout
    DrawerLayout dlRoot;

    /**
     * Time of the last back press that showed the toast; starting at zero makes the first press
     * always count as the first of a pair.
     */
    private long oldBackTime = 0;

    protected HomeFragment homeFragment;

    protected NavigationFragment navigationFragment;

    protected MenuFragment menuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than the saved state keeps the framework from restoring old
        // fragments, so the three added below are the only ones in their containers.
        super.onCreate(null);

        homeFragment = new HomeFragment();

        navigationFragment = new NavigationFragment();

        menuFragment = new MenuFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main, homeFragment)
                .add(R.id.fl_navigation, navigationFragment)
                .add(R.id.fl_menu, menuFragment)
                .commit();

        dlRoot.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (drawerView.getId() == R.id.fl_navigation) {
                    // Runs on each opening of the navigation drawer, not on opening of the menu
                    // drawer.
                    navigationFragment.initData();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onMenuSelected(LabelItem item, boolean needClose) {
        // The label is passed on at once; HomeFragment holds it if its view is not ready yet.
        homeFragment.setLabel(item);
        if (needClose) {
            closeNavigation();
        }
    }

    public void openNavigation() {
        dlRoot.openDrawer(GravityCompat.START);
    }

    public void openMenu() {
        dlRoot.openDrawer(GravityCompat.END);
    }

    public void closeNavigation() {
        dlRoot.closeDrawer(GravityCompat.START);
    }

    public void closeMenu() {
        dlRoot.closeDrawer(GravityCompat.END);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and the start drawer is checked first.
        if (dlRoot.isDrawerOpen(GravityCompat.START)) {
            closeNavigation();
            return;
        }

        if (dlRoot.isDrawerOpen(GravityCompat.END)) {
            closeMenu();
            return;
        }

        // Example: a press at t=0 shows the toast; a press at t=1000 exits; a press at t=2000
        // would instead show the toast again and restart the window.
        if (System.currentTimeMillis() - oldBackTime > 1500) {
            oldBackTime = System.currentTimeMillis();
            showToast("再按一次退出");
        } else {
            super.onBackPressed();
            // Only this path ends the app; settings finish this screen and start a new one.
            JkxApplication.getInstance().exit();
        }

    }

    @Override
    protected void onDestroy() {
        // Leaving the main screen stops MyService.
        Intent intent = new Intent(this, MyService.class);
        stopService(intent);
        super.onDestroy();
    }
}
