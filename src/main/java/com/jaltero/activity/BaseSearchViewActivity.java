/*
 * Adds a search bar and QR search to an activity: a MaterialSearchView tied to the menu, a dimmed
 * backdrop that fades in while search is open, and a bar showing the last search. Submitted text,
 * codes decoded in onDecodeResult and results from ZXingActivity all end in doSearch. mSearch
 * remembers the last value so it can be shown again. decodeProductCode turns a raw code into the
 * search text before doSearch is called.
 */
package com.jaltero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.jaltero.procedure.R;
import com.jaltero.util.AppUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Desc : 带扫描二维码和搜索功能的AppBar Activity基类
 */

public abstract class BaseSearchViewActivity extends BaseViewActivity {
    /**
     * Matched in onActivityResult to pick out results from ZXingActivity.
     */
    private static final int QRCODE_REQUEST = 103;

    protected MaterialSearchView mSearchView;
    protected MenuItem mSearchMenu;
    protected MenuItem mMoreMenu;

    protected View mTransBackground;
    protected View mSearchLayout;
    protected View mQrScan;
    protected View mSearchResultView;
    protected TextView mSearchResultText;
    protected ImageButton mSearchResultDelete;

    /**
     * Last searched text; null means none.
     */
    protected String mSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups need a layout with these ids to be in place after super.onCreate.
        mSearchView = (MaterialSearchView) findViewById(R.id.search_view);
        mTransBackground = findViewById(R.id.trans_bg);
        mSearchLayout = findViewById(R.id.search_layout);
        mQrScan = findViewById(R.id.qr_scan);
        mSearchResultView = findViewById(R.id.top_search_result);
        mSearchResultText = (TextView) findViewById(R.id.search_result_text);
        mSearchResultDelete = (ImageButton) findViewById(R.id.delete_search);
        AppUtil.setImageViewTint(this, mSearchResultDelete, R.mipmap.ic_close_black_24dp, R.color.icon_grey);

        mQrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseSearchViewActivity.this, ZXingActivity.class);
                startActivityForResult(intent, QRCODE_REQUEST);
            }
        });
        mTransBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.closeSearch();
            }
        });

        // default show all layout
        mSearchLayout.setVisibility(View.VISIBLE);
        // The QR button is shown only while the search view is open.
        mQrScan.setVisibility(View.GONE);

        mSearchResultDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearch = null;
                mSearchResultView.setVisibility(View.GONE);
                // doSearch receives null here, so implementations must accept it as a cleared
                // search.
                doSearch(null);
                mSearchView.closeSearch();
            }
        });

        mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches first, then shows the text, remembers it and closes the search view;
                // returning true marks the submit as handled.
                doSearch(query);
                mSearchResultText.setText(query);
                mSearch = query;
                mSearchView.closeSearch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No search runs while typing; only a submit triggers doSearch.
                return false;
            }
        });
        mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                showTransBackground();
                mQrScan.setVisibility(View.VISIBLE);

                // When mSearch is set, setQuery with false fills it back in without submitting it
                // again, and the result bar shows again.
                if (mSearch != null) {
                    // show last search result
                    mSearchView.setQuery(mSearch, false);
                    mSearchResultText.setText(mSearch);
                    mSearchResultView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSearchViewClosed() {
                hideTransBackground();
                mQrScan.setVisibility(View.GONE);
                // Closing always hides the result bar, whether or not a search is stored.
                mSearchResultView.setVisibility(View.GONE);
            }
        });
    }

    private void showTransBackground() {
        mTransBackground.setVisibility(View.VISIBLE);
        // Alpha starts at 0, so every open fades in from transparent over 300 ms.
        mTransBackground.setAlpha(0);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTransBackground, "alpha", 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
    }

    private void hideTransBackground() {
        ObjectAnimator a = ObjectAnimator.ofFloat(mTransBackground, "alpha", 0f);
        a.setDuration(300);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only after the fade ends, so the backdrop stays visible and clickable
                // during those 300 ms.
                mTransBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        a.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jaltero.newcorepro.R.menu.menu_search, menu);
        mSearchMenu = menu.findItem(com.jaltero.newcorepro.R.id.action_search);
        mMoreMenu = menu.findItem(com.jaltero.newcorepro.R.id.action_more);
        // mSearchView must already have been found in onCreate, which runs before the menu is
        // created.
        mSearchView.setMenuItem(mSearchMenu);
        return true;
    }

    @Override
    protected void onDecodeResult(String result) {
        super.onDecodeResult(result);
        // Codes decoded by the parent's scanning path are searched the same way as QR activity
        // results.
        decodeProductCode(result);
    }

    protected void decodeProductCode(String result) {
        // Null or empty input is ignored: no search runs and mSearch stays unchanged.
        if (result != null && !result.isEmpty()) {
            // The text after the marker is searched: "#!A100" searches "A100".
            if (result.contains("#!")) {
                // Only the first marker splits: "a#!b#!c" searches "b#!c".
                String code = result.substring(result.indexOf("#!") + 2);
                doSearch(code);
                mSearch = code;
            } else {
                // Pipe-separated code: the searched field depends on the number of parts
                String[] results = result.split("\\|");
                String productCode = "", serialCode = "";
                if (results.length == 2) {
                    productCode = results[0];
                    serialCode = results[1];
                } else if (results.length >= 4) {
                    try {
                        // Integer.valueOf throws on text like "x" or " 1"; the catch leaves
                        // productCode empty.
                        if (Integer.valueOf(results[1]) == 1) {
                            productCode = results[2];
                            serialCode = results[3];
                        }
                    } catch (NumberFormatException e) {
                        // not a number: no product code
                    }
                }

                doSearch(productCode);
                mSearch = productCode;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRCODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The code comes back in the "content" extra; a missing extra gives null, which
                // decodeProductCode ignores.
                String result = data.getStringExtra("content");
                decodeProductCode(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first, and only the next press leaves the screen.
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives typed or decoded text, "" for a code that could not be parsed, or null when the
     * search is cleared.
     */
    protected abstract void doSearch(String search);
}
