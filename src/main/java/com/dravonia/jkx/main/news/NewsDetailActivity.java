/*
 * Shows one news item passed in the launching Intent. onCreate reads the serialized NewsTitleItem,
 * finishes if it is missing, and asks the NewsPresenter singleton for the content. onGetNewsDetail
 * then does one of two things. It can load the content as a URL in the WebView after filling %u%
 * and %sid% placeholders from stored preferences. Otherwise it shows the content as plain text
 * with the item's title and reformatted time.
 */
package com.dravonia.jkx.main.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;
import com.dravonia.jkx.utils.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailActivity extends BaseActivity implements NewsDetailViewer {

    TextView tvTime;
    TextView tvNewsTitle;
    TextView tvNewsDetail;

    WebView wvNews;

    private NewsTitleItem newsTitleItem;

    /**
     * The extra key "news_title" must match the key read back in onCreate.
     */
    public static Intent getGotoIntent(Context context, NewsTitleItem newsTitleItem){
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("news_title", newsTitleItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsTitleItem = (NewsTitleItem) getIntent().getSerializableExtra("news_title");
        // Without the item there is no news id to request, so the activity closes before any
        // request is sent.
        if (newsTitleItem == null){
            finish();
            return;
        }
        NewsPresenter.getInstance().getNewsDetail(newsTitleItem.newsId, this);
    }

    @Override
    public void onGetNewsDetail(String newsContent) {
        // Any content beginning with "http", including https, is treated as a URL. Everything else
        // is shown as text.
        if (newsContent.startsWith("http")){
            wvNews.setVisibility(View.VISIBLE);
            wvNews.getSettings().setJavaScriptEnabled(true);
            wvNews.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            String user_name = SPUtil.getString("user_name", "");
            String deviceId = SPUtil.getString("pre_imei", "");
            String nonce = SPUtil.getString("nonce", "");
            // %u% becomes user_name and device id joined by a dash, such as "abc-123", and %sid%
            // becomes the stored nonce. Unset preferences contribute empty strings.
            newsContent = newsContent.replace("%u%", user_name + "-" + deviceId)
                    .replace("%sid%", nonce);
            wvNews.loadUrl(newsContent);
        }else {
            wvNews.setVisibility(View.GONE);
            String networkTime = "";
            // newsTime is parsed as yyyyMMddHHmm and shown as yyyy-MM-dd HH:mm. A missing or
            // unparsable value leaves the time text empty.
            if (newsTitleItem.newsTime != null && newsTitleItem.newsTime.length() > 0){
                SimpleDateFormat originalSdf = new SimpleDateFormat("yyyyMMddHHmm");
                try {
                    Date date = originalSdf.parse(newsTitleItem.newsTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    networkTime = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tvTime.setText(networkTime);
            tvNewsTitle.setText(newsTitleItem.newsTitle);
            tvNewsDetail.setText(newsContent);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_news_detail;
    }

    /**
     * Only the tv_left view is handled, and it closes the screen.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_left:finish();
                break;
        }
    }
}
