/*
 * Shows the attachments passed in the launching Intent under "attachFiles" as a four-column grid
 * of thumbnails, and opens a photo viewer when one is tapped. onAppendView inflates and binds the
 * layout before onCreate configures the grid, so the bound views already exist when onCreate uses
 * them. ThumbnailAdapter reads the shared mData list for both its count and its rows, and each
 * ThumbnailHolder loads one URL with Picasso.
 */
package com.jaltero.activity.customer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minovia.nccomponents.photoview.ViewPhotosActivity;
import com.minovia.nccomponents.photoview.model.ViewPhotoModel;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.AttachInfo;
import com.jaltero.inventory.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShowAttachInfoActivity extends BaseViewActivity {

    private ThumbnailAdapter mAdapter;

    @BindView(R.id.recycler_grid)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_layout) View mTextLayout;
    @BindView(R.id.empty_text) TextView mEmptyText;

    /**
     * Null when the Intent has no "attachFiles" extra. In that case getItemCount returns zero, so
     * the binder and the click handler never run against a null list.
     */
    private List<AttachInfo> mData;

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_customer_attach, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.attach_info);
        mData = getIntent().getParcelableArrayListExtra("attachFiles");
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // Transparent 8 dp dividers in both directions act as spacing between grid cells.
        // showLastDivider also adds spacing after the last row and the last column.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
            .color(Color.TRANSPARENT)
            .size(DPUtil.dpToPx(8, this))
            .showLastDivider()
            .build());
        mRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
            .color(Color.TRANSPARENT)
            .size(DPUtil.dpToPx(8, this))
            .showLastDivider()
            .build());
        mAdapter = new ThumbnailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The text block is always hidden here. The empty message is shown only when there are no
        // attachments, and nothing hides it again afterward.
        mTextLayout.setVisibility(View.GONE);
        if(null == mData || mData.size() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One grid cell. The indicator and delete views of the shared thumbnail layout are hidden at
     * construction because this screen only displays attachments.
     */
    class ThumbnailHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumbnail) ImageView thumbnail;
        @BindView(R.id.image_progress) ProgressBar imageProgress;
        @BindView(R.id.indicator_layout)
        View indicatorLayout;
        @BindView(R.id.image_failed) ImageView imageFailed;
        @BindView(R.id.delete) View delete;
        public ThumbnailHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            indicatorLayout.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        public void update(String str){
            // An empty URL shows the placeholder without a network request. Otherwise a 700 by 700
            // thumbnail URL is built from the string, and Picasso shows the placeholder until that
            // image arrives.
            if (str.isEmpty()){
                thumbnail.setImageResource(R.drawable.ic_placeholder_big);
            }else {
                String url = ImageUtil.formatQiniuThumbnail(str, 700, 700);
                Picasso.with(ShowAttachInfoActivity.this).load(url).placeholder(R.drawable.ic_placeholder_big).into(thumbnail);
            }

        }
    }

    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(getLayoutInflater().inflate(R.layout.thumbnail_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final ThumbnailHolder holder, final int position) {
            // The listener is replaced on every bind, so the captured position matches the row
            // this holder currently shows.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<ViewPhotoModel> thumbnailArray = new ArrayList<>();
                    // Every attachment goes into the viewer list, not only the tapped one, so the
                    // viewer can page through all of them. Passing position selects the tapped
                    // one; for example, tapping the third cell opens index 2.
                    for(AttachInfo attachInfo : mData) {
                        thumbnailArray.add(new ViewPhotoModel(Uri.parse(attachInfo.getUrl()),attachInfo.getName(),attachInfo.getType()));
                    }
                    //放大显示图片
                    startActivity(ViewPhotosActivity.Companion.newIntent(mSelfActivity, thumbnailArray, position));
                }
            });
            AttachInfo attachInfo = mData.get(position);
            holder.update(attachInfo.getUrl());
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    }
}
