/*
 * Shows the privacy policy page inside a WebView under a toolbar with an up button, and uses the
 * surrounding SwipeRefreshLayout only as a loading indicator. initViews builds everything once
 * from onCreate. The WebViewClient callbacks then turn the refresh spinner on when a page starts
 * loading and off again when it finishes.
 */
package melvilor.relaxandsleep.whitenoise.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import melvilor.relaxandsleep.whitenoise.R;
import melvilor.relaxandsleep.whitenoise.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.privacy_policy));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView) findViewById(R.id.web_view);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_color1, R.color.refresh_color2,
                R.color.refresh_color3);
        // Starts disabled so the user cannot pull to refresh; it is switched on only while a page
        // loads so the spinner can show.
        refreshLayout.setEnabled(false);

        webView.loadUrl("http://www.sleepapp.example/privacypolicy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every followed link in this same WebView; returning true tells WebView the
                // load has been handled here rather than passed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page, including ones reached from links, shows the spinner until
                // onPageFinished disables and clears it.
                refreshLayout.setEnabled(true);
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setEnabled(false);
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * The home (up) button closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled so the up-button path returns true; for any other item the result
        // comes from the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected String getScreenName() {
        return "PrivacyPolicyActivity";
    }
}
