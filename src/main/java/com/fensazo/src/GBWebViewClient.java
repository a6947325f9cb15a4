/*
 * Shows a web page inside the app, taking the URL from the IN_LINK extra and the toolbar title
 * from IN_TITLE. Setup enables JavaScript. prepareViews then installs a WebViewClient that keeps
 * followed links in the same view and shows the progress bar until a page finishes, and finally
 * loads the first URL. The toolbar's close icon finishes the screen.
 */
package com.fensazo.src;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import com.fensazo.R;

public class GBWebViewClient extends GBMasterActivity {

    private WebView webViewClient;
    private ProgressBar progressBar;

    @Override
    public void initComponents() {
        super.initComponents();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webViewClient = (WebView) findViewById(R.id.webViewClient);
        webViewClient.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void prepareViews() {
        webViewClient.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps each followed link inside this
            // WebView. The progress bar appears here and is hidden in onPageFinished.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showProgress();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });

        // This first load does not call showProgress, so the bar's state at this point comes from
        // the layout.
        webViewClient.loadUrl(getIntent().getStringExtra("IN_LINK"));
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void manageAppBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle actionBarDrawerToggle) {
        super.manageAppBar(actionBar, toolbar, actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_window_close_white_24dp);
        toolbar.setTitle(getIntent().getStringExtra("IN_TITLE"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.gb_webview_client;
    }
}
