/*
 * Side menu over the K-line screen: each tap on an entry opens another screen, shows the alert
 * dialog or asks the hosting KLineActivity for its indicator or period picker, then asks that
 * activity to close the menu. A badge shows whether MsgTable reports unread messages; it is set
 * once when the view is built and again on each MsgEvent from the EventBus, with registration in
 * initView and unregistration in onDestroy. The activity can hide the indicator and period entries
 * through isShowKline.
 */
package com.dravonia.jkx.main.kline;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.common.SetAlertDialog;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.login.ContactUsActivity;
import com.dravonia.jkx.main.other.MsgListActivity;
import com.dravonia.jkx.main.other.OptionalStockActivity;
import com.dravonia.jkx.main.other.SettingActivity;
import com.dravonia.jkx.main.other.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KLineMenuFragment extends BaseFragment {
    TextView tvMySelect;
    TextView tvMsg;

    ImageView ivNewMsg;
    TextView tvAlert;
    TextView tvIndicator;
    TextView tvPeriod;
    TextView tvSetting;
    TextView tvContactUs;
    private KLineActivity kLineActivity;
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kline_menu;
    }

    @Override
    public void initView() {
        // The cast assumes the fragment is only hosted by KLineActivity; any other host throws
        // ClassCastException here.
        kLineActivity = (KLineActivity) getActivity();
        // Setting a listener, even a null one, makes the root clickable, so taps on empty menu
        // space are consumed instead of reaching views underneath.
        rootView.setOnClickListener(null);
        // Called directly with null to set the badge before any event arrives; the argument is
        // never read.
        msgReadChange(null);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgReadChange(MsgEvent msgEvent) {
        MsgTable msgTable = new MsgTable();
        if (msgTable.getUnreadMsgCount() > 0) {
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Wired to all seven menu entries by the view binding; every tap, whatever its id, ends with
     * closeMenu.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_select:
                startActivity(new Intent(getContext(), OptionalStockActivity.class));
                break;

            case R.id.tv_msg:
                startActivity(new Intent(getContext(), MsgListActivity.class));
                break;

            case R.id.tv_alert:
                SetAlertDialog setAlertDialog = new SetAlertDialog(getContext(),kLineActivity.stockQuoteItem);
                setAlertDialog.show();
                break;

            case R.id.tv_indicator:
                kLineActivity.showSetIndicatorDialog();
                break;

            case R.id.tv_period:
                kLineActivity.showSetPeriodPopup();
                break;

            case R.id.tv_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.tv_contact_us:
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
        }
        kLineActivity.closeMenu();
    }

    public void isShowKline(boolean flag){
        // Skips the call while the views are unbound; the flag is not stored, so a call made then
        // has no later effect.
        if (tvIndicator==null)return;
        if (flag){
            tvIndicator.setVisibility(View.VISIBLE);
            tvPeriod.setVisibility(View.VISIBLE);
        }else {
            tvIndicator.setVisibility(View.GONE);
            tvPeriod.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
