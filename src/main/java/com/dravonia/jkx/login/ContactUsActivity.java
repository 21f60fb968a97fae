/*
 * Shows a web page in the screen's WebView with JavaScript on. The address is a built-in portal
 * link, or the "open_url" extra when one is given. The %u% and %sid% placeholders are filled from
 * stored preferences only when the built-in link is used or the extra has the same host. Any other
 * address loads exactly as given.
 */
package com.dravonia.jkx.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.utils.SPUtil;

public class ContactUsActivity extends BaseActivity {

    WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = "https://portal.example/register.asp?id=%u%%sid%";
        String openUrl = getIntent().getStringExtra("open_url");
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Defers to the default handling, so links inside the page load in this same
                // WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        String userName = SPUtil.getString("user_name", "");
        String imei = SPUtil.getString("pre_imei", "");
        String id = SPUtil.getString("nonce", "");
        // Only the host is compared, case-insensitively. A different port, scheme or path on the
        // same host still gets the stored values.
        String portalHost = Uri.parse(url).getHost();

        // %u% takes "user-imei", %sid% takes the stored nonce
        if (TextUtils.isEmpty(openUrl)) {
            url = url.replace("%u%", userName + "-" + imei)
                    .replace("%sid%", id);
        } else if (portalHost != null && portalHost.equalsIgnoreCase(Uri.parse(openUrl).getHost())) {
            url = openUrl.replace("%u%", userName + "-" + imei)
                    .replace("%sid%", id);
        } else {
            // A foreign host gets no substitution, so the stored user name, "pre_imei" value and
            // nonce never go into its URL.
            url = openUrl;
        }

        wvContent.loadUrl(url);
    }

    public void onClick() {
        finish();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_contact_us;
    }

}
