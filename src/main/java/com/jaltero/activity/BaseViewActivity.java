/*
 * Base screen that builds a shared app-bar layout and lets subclasses supply their own content
 * view. onCreate inflates the layout, looks up the toolbar, progress, container, fab, bottom bar
 * and title views, and wires the fab, title button and navigation icon to overridable hooks. It
 * then asks onAppendView for content and adds it into mContainer. An optional drop-down title is
 * set up by enableTitleSpinner, which builds the popup menu that the title button shows. Leaving
 * by the back key or the navigation icon both go through onFinish, which reports mResult to the
 * caller.
 */
package com.jaltero.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.widgets.ProgressView;
import com.jaltero.widgets.popupmenu.OnMenuItemClickListener;
import com.jaltero.widgets.popupmenu.PopupMenu;
import com.jaltero.widgets.popupmenu.PopupMenuItem;
import com.jaltero.widgets.popupmenu.SelectPopupMenuItem;

/**
 * 基本的内容视图界面,参考CommonTextActivity
 * 1.把内容视图放到mContainer,然后继承BaseViewActivity
 */

public abstract class BaseViewActivity extends AbsBaseActivity {
    protected Toolbar mToolbar;
    protected ProgressView mProgress;
    protected FrameLayout mContainer;
    protected FrameLayout mExpandToolbar;

    /**
     * Title area that enableTitleSpinner makes visible; it holds mTitleText.
     */
    protected View mTitleView;                  //标题
    protected TextView mTitleText;              //标题文本
    protected AppCompatSpinner mTitleSpinner;              //标题

    protected FloatingActionButton mFab;
    protected FrameLayout mBottomBar;

    /**
     * Built by enableTitleSpinner with one entry per title; the title button shows it anchored to
     * mTitleText.
     */
    private PopupMenu mPopupMenu;
    protected RelativeLayout mAppBarContent;

    /**
     * Result code that onFinish passes to setResult. It stays RESULT_CANCELED unless a subclass
     * changes it, so leaving by back or by the navigation icon reports a cancel by default.
     */
    public int mResult = Activity.RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_appbar);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgress = (ProgressView) findViewById(com.jaltero.procedure.R.id.layout_progress);
        mContainer = (FrameLayout) findViewById(com.jaltero.ncui.R.id.parent);
        mExpandToolbar = (FrameLayout) findViewById(com.jaltero.procedure.R.id.expand_toolbar);
        mTitleSpinner = (AppCompatSpinner) findViewById(R.id.title_spinner);
        mBottomBar = (FrameLayout) findViewById(com.jaltero.procedure.R.id.bottom_bar);
        mFab = (FloatingActionButton) findViewById(com.jaltero.procedure.R.id.fab);
        mAppBarContent = (RelativeLayout)findViewById(com.jaltero.procedure.R.id.appbar_content);
        // Fab clicks go to onFabClick, which is empty unless a subclass overrides it.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick();
            }
        });

        mTitleView = findViewById(com.jaltero.procedure.R.id.title_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);

        ImageView icon = (ImageView) findViewById(com.jaltero.procedure.R.id.qr_image);
        AppUtil.setImageViewTint(this, icon, com.jaltero.procedure.R.mipmap.ic_qr_scan,
                com.jaltero.procedure.R.color.icon_grey);
        Button titleBtn = (Button)findViewById(com.jaltero.procedure.R.id.title_btn);
        titleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.showStart(mTitleText);
            }
        });

        // Making the toolbar the support action bar lets getSupportActionBar, used by
        // enableTitleSpinner and by subclasses, return this toolbar.
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
        mToolbar.setNavigationIcon(com.jaltero.ncui.R.mipmap.ic_arrow_back_white_24dp);

        // This runs inside a subclass's super.onCreate, so fields the subclass assigns in
        // onAppendView are ready once super.onCreate returns. A null result leaves the container
        // empty.
        View contentView = onAppendView();
        if(contentView != null){
            mContainer.addView(contentView);
        }
    }

    /**
     * 当返回时llistener
     */
    protected void onFinish(){
        // The result must be set before finish() so that the caller receives mResult.
        setResult(mResult);
        finish();
    }

    /**
     * Turns the title into a drop-down. A null array does nothing; otherwise each entry becomes a
     * menu item, and the first one is shown and marked selected. For {"A","B"} the title reads
     * "A"; picking position 1 calls onTitleMenuItemClick(1), then sets the text to "B" and closes
     * the menu. An empty array shows the title area with an empty menu and leaves the text
     * unchanged. It uses views found in onCreate, so call it after onCreate.
     */
    protected void enableTitleSpinner(final String[] strArray) {
        if (strArray != null) {
            mTitleView.setVisibility(View.VISIBLE);

            mPopupMenu = new PopupMenu(this);
            // Add data
            for (int i = 0; i < strArray.length; i++) {
                String title = strArray[i];
                boolean selected = false;
                if (i == 0) {
                    mTitleText.setText(title);
                    selected = true;
                }
                PopupMenuItem item = new SelectPopupMenuItem.Builder(this).setText(title).setSelected(selected).build();
                mPopupMenu.addMenuItem(item);
            }
            mPopupMenu.setOnItemClickListener(new OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position) {
                    onTitleMenuItemClick(position);
                    mTitleText.setText(strArray[position]);
                    mPopupMenu.dismiss();
                }
            });
            // 隐藏默认显示的title
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Hook called with the picked index before the title text changes; it is empty by default.
     */
    protected void onTitleMenuItemClick(int position){
    }


    @Override
    public void onBackPressed() {
        // Routes the back key through onFinish, so the result is set the same way as for the
        // navigation icon.
        onFinish();
    }



    protected void onFabClick() {
    }

    /**
     * Supplies the content placed in mContainer. It is called once from onCreate and may return
     * null.
     */
    protected  abstract View onAppendView();

    /**
     * Lets the app bar content scroll off with the page, come back on any upward scroll, and snap
     * to fully shown or hidden. It reads mAppBarContent, so call it after onCreate.
     */
    protected void enableAppBarScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)mAppBarContent.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL|AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS|AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
    }

}
