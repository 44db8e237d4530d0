/*
 * Hosts a full-screen WebView that loads the URL passed in the intent, after copying the app's
 * stored cookie into CookieManager for that URL. onAppendView builds the WebView, and onCreate
 * configures it. onCreate also attaches clients that update the action bar title, hide the
 * progress view when a page finishes, and track whether a loaded resource URL contains "detail".
 * It then splits the cookie into three strings, sets each one on the URL and loads the page. Back
 * presses step through the WebView history before closing the activity.
 */
package com.jaltero.activity.chart;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltero.ConstantsKt;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.ncbase.auth.CookieHelperKt;

public class WebChartActivity extends BaseViewActivity {
        WebView mWebView;

        @Override
        protected View onAppendView() {
                // Built here because onCreate uses mWebView right after super.onCreate returns; it
                // fills its parent in both directions.
                mWebView = new WebView(this);
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return mWebView;
        }

        private String mUrl;

        @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The intent title only shows until onReceivedTitle below replaces it with the
                // page's own title.
                String title = getIntent().getStringExtra("title");
                mUrl = getIntent().getStringExtra("url");
                getSupportActionBar().setTitle(title);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

                mWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                                getSupportActionBar().setTitle(title);
                        }
                });
                // setWebContentsDebuggingEnabled exists only from KitKat on, and remote debugging
                // is switched on only when the application flags include FLAG_DEBUGGABLE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
                mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                mProgress.hide();
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                                super.onLoadResource(view, url);

                                // mJump reflects only the most recent resource URL, so any later
                                // resource without "detail" sets it back to false.
                                if (url.contains("detail")){
                                        mJump=true;
                                }else {
                                        mJump=false;
                                }
                        }

                });
                final String cookie = CookieHelperKt.getCookie(this);
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // The cut point falls just past the first "path=/;", which is checked before
                // "Path=/;" and matched case-sensitively. For "A=1; path=/; B=2" the marker starts
                // at 5, so the index is 12, giving "A=1; path=/;" and " B=2". If neither marker is
                // present the index stays 0, so firstCookie gets nothing and secondCookie holds
                // the whole cookie.
                int cookieEndIndex = 0;
                if (cookie.contains("path=/;"))
                        cookieEndIndex = cookie.indexOf("path=/;") + 7;
                else if (cookie.contains("Path=/;"))
                        cookieEndIndex = cookie.indexOf("Path=/;") + 7;
                String firstCookie = cookie.substring(0, cookieEndIndex);
                String secondCookie = cookie.substring(cookieEndIndex);
                // Both the second and third strings get a trailing "1" before they are set.
                secondCookie+="1";
                String third="1";
                // third runs from the index that indexOfSon returns for "SESSION" with argument 1
                // to the end of the cookie.
                int thirdCookieIndex= ConstantsKt.indexOfSon(cookie, "SESSION", 1);


                third=cookie.substring(thirdCookieIndex)+third;

                // All three strings are set against mUrl and synced before loadUrl runs, so the
                // first request already carries them.
                cookieManager.setCookie(mUrl, firstCookie);
                cookieManager.setCookie(mUrl, secondCookie);
                cookieManager.setCookie(mUrl, third);
                CookieSyncManager.getInstance().sync();
                // The progress view stays up until onPageFinished hides it.
                mProgress.show();
                mWebView.loadUrl(mUrl);
        }

         private boolean mJump=false;
        @Override
        public void onBackPressed() {
                // Pages visited inside the WebView are popped one at a time, and the activity
                // finishes only when no history is left.
                if (mWebView.canGoBack()) {
                        mWebView.goBack();
                } else {
                       finish();
                }
        }

}
