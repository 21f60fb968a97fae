/*
 * Runs the end-side drawer menu. Each entry opens its own screen, and after any click the drawer
 * is asked to close. A dot shows while the message table holds unread messages; it is set once at
 * start and again on every MsgEvent.
 */
package com.dravonia.jkx.main.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.login.ContactUsActivity;
import com.dravonia.jkx.main.other.AlertListActivity;
import com.dravonia.jkx.main.other.MsgListActivity;
import com.dravonia.jkx.main.other.OptionalStockActivity;
import com.dravonia.jkx.main.other.SettingActivity;
import com.dravonia.jkx.main.other.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuFragment extends BaseFragment {
    TextView tvMySelect;
    TextView tvMsg;
    ImageView ivNewMsg;

    TextView tvSetting;
    TextView tvContactUs;


    private MainActivity mainActivity;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_menu;
    }

    @Override
    public void initView() {
        mainActivity = (MainActivity) getActivity();

        // Even a null listener makes the root clickable, so touches on empty parts of the drawer
        // are consumed rather than reaching the content underneath.
        rootView.setOnClickListener(null);

        // Sets the badge at start; the argument is ignored, so null is fine.
        msgReadChange(null);

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgReadChange(MsgEvent event) {
        // Recounts unread messages from the table, so the event only acts as a trigger.
        int unReadNum = new MsgTable().getUnreadMsgCount();

        if (unReadNum > 0) {
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_select: {//自选股
                startActivity(new Intent(getContext(), OptionalStockActivity.class));
                break;
            }
            // The alert-list entry has no field here; only its click is bound.
            case R.id.tv_alert_list:
                startActivity(new Intent(getContext(), AlertListActivity.class));
                break;
            case R.id.tv_msg: {//提示消息
                startActivity(new Intent(getContext(), MsgListActivity.class));
                break;
            }
            case R.id.tv_setting: {//设置
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            }
            case R.id.tv_contact_us: {//联系我们
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
            }
        }

        // Closes the drawer after every click, including ids no case handles.
        mainActivity.closeMenu();
    }

    @Override
    public void onDestroyView() {
        // Balances the register in initView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }
}
