/*
 * Lists messages from MsgTable in a divided RecyclerView. Each row shows a title, a type, a
 * formatted time and an unread marker. Rows are loaded in onResume rather than in onCreate, so
 * every return to this screen fetches and redraws them. Tapping a row calls setRead with the row's
 * _id before starting MsgDetailActivity.
 */
package com.dravonia.jkx.main.other;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.other.bean.MsgInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能 提示消息: the user's messages, newest first, unread ones marked. A row marks its message
 * read and opens the detail.
 */
public class MsgListActivity extends BaseActivity {
    /**
     * Assigned by MsgListActivity_ViewBinding, which throws if rv_msg is missing.
     */
    @BindView(R.id.rv_msg)
    RecyclerView rvMsg;

    /**
     * Starts empty, so the adapter counts 0 rows until onResume loads them.
     */
    private List<MsgInfo> msgInfos = new ArrayList<>();
    /**
     * Shared by all rows and used only from onBindViewHolder. It gives minute precision on a
     * 24-hour clock, in the default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public int getLayoutRes() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvMsg.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_market_underline));
        rvMsg.addItemDecoration(itemDecoration);
        rvMsg.setAdapter(new MsgAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a message read in the detail loses its mark.
        msgInfos = new MsgTable().getRecords();
        // The adapter was set in onCreate, which runs before the first onResume, so getAdapter()
        // is not null here.
        rvMsg.getAdapter().notifyDataSetChanged();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView tvMsgTitle;
        TextView tvUnread;
        TextView tvMsgType;
        TextView tvMsgTime;

        public MsgViewHolder(View itemView) {
            super(itemView);
            tvMsgTitle = itemView.findViewById(R.id.tv_msg_title);
            tvUnread = itemView.findViewById(R.id.tv_unread);
            tvMsgType = itemView.findViewById(R.id.tv_msg_type);
            tvMsgTime = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public class MsgAdapter extends RecyclerView.Adapter<MsgViewHolder> {
        @Override
        public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
            return new MsgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MsgViewHolder holder, int position) {
            // Final so that the click listener keeps this row's message.
            final MsgInfo msgInfo = msgInfos.get(position);
            holder.tvMsgTitle.setText(msgInfo.title);
            // Only isRead == 0 shows the marker. Any other value hides it with GONE, so it takes
            // no space.
            holder.tvUnread.setVisibility(msgInfo.isRead == 0 ? View.VISIBLE : View.GONE);
            holder.tvMsgType.setText(msgInfo.type);
            // new Date(long) reads msgInfo.time as milliseconds since the epoch.
            holder.tvMsgTime.setText(simpleDateFormat.format(new Date(msgInfo.time)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MsgDetailActivity never marks a message read, so it is done here; setRead
                    // also updates the badges.
                    new MsgTable().setRead(msgInfo._id);
                    startActivity(MsgDetailActivity.getGotoIntent(MsgListActivity.this, msgInfo));
                }
            });
        }

        @Override
        public int getItemCount() {
            return msgInfos.size();
        }
    }
}
