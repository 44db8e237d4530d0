/*
 * Shows a read-only list of QC plan items passed in the intent extra "planItems". Each row shows
 * the item's name and a horizontal strip of image thumbnails. Tapping a thumbnail opens a photo
 * viewer on all of that item's images, starting at the tapped one. onCreate configures the
 * RecyclerView that onAppendView builds, so that view must exist by then. ItemAdapter and
 * ItemHolder both read the shared mPlanItemList.
 */
package com.jaltero.activity.worktask;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minovia.nccomponents.photoview.ViewPhotosActivity;
import com.minovia.nccomponents.photoview.model.ViewPhotoModel;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.AttachInfo;
import com.jaltero.bean.QcPlanItem;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProcurementQcUnvaliableItemRecord extends BaseViewActivity {
    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter;
    /**
     * This list is null when the extra is absent, and getItemCount then reports zero rows.
     */
    private List<QcPlanItem> mPlanItemList;
    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("不合格项");
        mPlanItemList = getIntent().getParcelableArrayListExtra("planItems");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .size(1)
                        .colorResId(R.color.line)
                        .showLastDivider()
                        .build());
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_image_layout)
        View itemImageLayout;
        @BindView(R.id.images_container)
        LinearLayout itemImagesContainer;
        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(QcPlanItem value) {
            itemTitle.setText(value.getName());
            // A null or empty image list hides the whole image section for this row.
            if (value.getImage() != null && value.getImage().size() > 0) {
                itemImageLayout.setVisibility(View.VISIBLE);
                // Holders are recycled, so thumbnails left by a previously bound item are cleared
                // first; otherwise images would pile up across binds.
                itemImagesContainer.removeAllViews();
                for (int i = 0; i < value.getImage().size(); i++) {
                    AttachInfo attachInfo = value.getImage().get(i);
                    ImageView imageview = new ImageView(mSelfActivity);
                    // The dimension is converted to pixels and truncated to an int, then used for
                    // both width and height, so each thumbnail is square.
                    int p = (int) getResources().getDimension(R.dimen.image_size);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            p,
                            p);
                    params.leftMargin = (int) getResources().getDimension(R.dimen.margin_8);
                    imageview.setLayoutParams(params);

                    // A null or empty URL shows the placeholder with no network load. Otherwise a
                    // 300 by 300 thumbnail URL is loaded, with the placeholder shown until it
                    // arrives.
                    if (attachInfo.getUrl() != null && !attachInfo.getUrl().isEmpty()) {
                        Picasso.with(mSelfActivity)
                                .load(ImageUtil.formatQiniuThumbnail(attachInfo.getUrl(), 300, 300))
                                .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                                .into(imageview);
                    } else {
                        imageview.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
                    }
                    itemImagesContainer.addView(imageview);
                    // A final copy of the loop index lets the listener know which image was
                    // tapped. For example, the third of three thumbnails passes 2.
                    final int position = i;
                    imageview.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            List<ViewPhotoModel> photos = new ArrayList<>();
                            // The photo list is rebuilt from all of the item's images at click
                            // time. A null URL becomes Uri.EMPTY, so list indexes still line up
                            // with the thumbnails.
                            for (AttachInfo image : value.getImage()) {
                                ViewPhotoModel model = new ViewPhotoModel(
                                        image.getUrl() == null ? Uri.EMPTY : Uri.parse(image.getUrl()),
                                        image.getName(), image.getType());
                                photos.add(model);
                            }
                            startActivity(ViewPhotosActivity.Companion
                                    .newIntent(mSelfActivity, (ArrayList<ViewPhotoModel>) photos, position));
                        }
                    });
                }
            } else {
                itemImageLayout.setVisibility(View.GONE);
            }
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ProcurementQcUnvaliableItemRecord.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProcurementQcUnvaliableItemRecord.ItemHolder(getLayoutInflater().inflate(R.layout.item_procurementqc_unvaliable_record, parent, false));
        }

        @Override
        public void onBindViewHolder(ProcurementQcUnvaliableItemRecord.ItemHolder holder, int position) {
            // Adapter positions map one-to-one onto mPlanItemList.
            holder.update(mPlanItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mPlanItemList == null ? 0 : mPlanItemList.size();
        }
    }
}
