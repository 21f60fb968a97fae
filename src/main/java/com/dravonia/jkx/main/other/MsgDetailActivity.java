/*
 * Shows one stored message by filling the bound title, body, type and time views. The message
 * comes either whole as the serialized "msg_info" extra or as the "msg_info_id" row id looked up
 * through MsgTable. onCreate tries the extra first. When the screen is destroyed and AppManager
 * lists no activities, the login screen is started.
 */
package com.dravonia.jkx.main.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.login.LoginActivity;
import com.dravonia.jkx.main.other.bean.MsgInfo;
import com.dravonia.jkx.utils.AppManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgDetailActivity extends BaseActivity {

    @BindView(R.id.tv_news_title)
    TextView tvNewsTitle;
    @BindView(R.id.tv_news_detail)
    TextView tvNewsDetail;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_type)
    TextView tvType;
    private MsgInfo msgInfo;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Carries the whole message, so onCreate needs no database lookup.
     */
    public static Intent getGotoIntent(Context context, MsgInfo msgInfo) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("msg_info", msgInfo);
        return intent;
    }

    /**
     * Carries only a row id for onCreate to look up; the new-task flag lets a caller that is not
     * an activity start this screen.
     */
    public static Intent getGotoIntent(Context context, int id) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("msg_info_id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        msgInfo = (MsgInfo) getIntent().getSerializableExtra("msg_info");
        if(msgInfo == null) {
            // -1 means the id extra is absent, so no lookup is made; if neither extra yields a
            // message, onCreate returns and the views keep their layout contents.
            int id = getIntent().getIntExtra("msg_info_id", -1);
            if(id != -1) {
                msgInfo = new MsgTable().getMsgInfoById(id);
            }
            if(msgInfo == null) {
                return;
            }
        }
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // time is taken as epoch milliseconds, which is what Date expects.
        tvTime.setText(simpleDateFormat.format(new Date(msgInfo.time)));
        tvType.setText(msgInfo.type);
        // The title view is filled from key3, not from the title field.
        tvNewsTitle.setText(msgInfo.key3);
        tvNewsDetail.setText(msgInfo.content);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_msg_detail;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the count reflects what AppManager holds at that point.
        if(AppManager.getInstance().getActivitys().size() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
