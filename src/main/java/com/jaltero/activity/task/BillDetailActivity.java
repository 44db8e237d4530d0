/*
 * Shows one production bill: its number, linked order numbers, due date, note, a vertical list of
 * production lines and a horizontal strip of image and PDF attachments. onCreate sets up both
 * lists, then fetches the system config, whose quantity precision the line rows need, and only
 * after that the bill detail. Each fetch offers a retry on failure. The bill's productions and
 * attachments sit in fields that the two adapters read directly, so both lists refresh through
 * notifyDataSetChanged after loadData fills them. Tapping the sheet header collapses or expands
 * the sheet block with an animation that uses sizes captured after the first layout.
 */
package com.jaltero.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.artifex.mupdf.mini.DocumentActivity;
import com.minovia.nccomponents.photoview.ViewPhotosActivity;
import com.minovia.nccomponents.photoview.model.ViewPhotoModel;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.AttachInfo;
import com.jaltero.bean.Bill;
import com.jaltero.bean.BillDetail;
import com.jaltero.bean.Order;
import com.jaltero.bean.Production;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.DownloadUtil;
import com.jaltero.util.ImageUtil;
import com.jaltero.util.ToastUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BillDetailActivity extends BaseViewActivity {
  /**
   * Production lines of the loaded bill. This is null until loadData succeeds, and DetailAdapter
   * treats null as an empty list.
   */
  private List<Production> mProductions;
  private Long mBillId;
  private Bill mData;
  private DetailAdapter mAdapter;
  /**
   * Height of the sheet block. It is read once, after the first layout that follows a successful
   * load, and stays 0 until then.
   */
  private int mSheetLayoutOriginHeight;
  @BindView(R.id.item_sheet)
  View mItemSheet;
  @BindView(R.id.sheet_layout)
  View mSheetLayout;
  @BindView(com.jaltero.ncui.R.id.line)
  View mLine;
  @BindView(R.id.order_txt)
  TextView mOrderText;
  @BindView(R.id.sheet_txt)
  TextView mSheetText;
  @BindView(R.id.date_txt)
  TextView mDateText;
  @BindView(R.id.note_txt)
  TextView mNoteText;
  @BindView(R.id.recycler_list)
  RecyclerView mRecyclerView;
  @BindView(R.id.image_recycler)
  RecyclerView mImageRecycler;
  /**
   * Set by loadSystemConfig before loadData runs; its quantity length sets the decimal places of
   * every row's number.
   */
  private SystemConfig mSystemConfig;
  /**
   * The list's top position in the expanded state, captured together with
   * mSheetLayoutOriginHeight; it stays 0 until then.
   */
  private float mRecyclerViewOriginY;
  /**
   * Raw list whose entries are either URL strings or AttachInfo objects; ImageHolder.update
   * branches on the type.
   */
  private List mImageList;
  private ImageAdapter mImageAdapter;

  @OnClick(R.id.item_sheet)
  void onSheetClick(){
    // Selected means the sheet block is shown, which is how onCreate starts it. Collapsing fades
    // the block out, slides the list and the divider line up under the header, and grows the list
    // by the block height plus 12dp so it still fills the space. Expanding reverses each step. For
    // example, with a 200px block, 12dp as 24px and an 800px list, collapsing sets 1024px and
    // expanding returns it to 800px. The height change applies at once, while the moves run for
    // 400ms.
    if(mItemSheet.isSelected()){
      mItemSheet.setSelected(false);
      ObjectAnimator alpha = ObjectAnimator.ofFloat(mSheetLayout, "alpha", 0);
      // The list ends one pixel below the header, so the line, placed at the header's bottom edge,
      // stays visible above it.
      ObjectAnimator recyclerViewY = ObjectAnimator.ofFloat(mRecyclerView, "y", mItemSheet.getY() + mItemSheet.getHeight() + 1);
      ObjectAnimator lineY = ObjectAnimator.ofFloat(mLine, "y", mItemSheet.getY() + mItemSheet.getHeight());
      AnimatorSet set = new AnimatorSet();
      set.playTogether(alpha, recyclerViewY, lineY);
      set.setDuration(400);
      set.start();

      ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
      layoutParams.height = mRecyclerView.getHeight() + mSheetLayoutOriginHeight + DPUtil.dpToPx(12, this);
      mRecyclerView.setLayoutParams(layoutParams);
    }else{
      mItemSheet.setSelected(true);
      ObjectAnimator alpha = ObjectAnimator.ofFloat(mSheetLayout, "alpha", 1);
      ObjectAnimator recyclerViewY = ObjectAnimator.ofFloat(mRecyclerView, "y", mRecyclerViewOriginY);
      // The line goes back to one pixel above the list's captured top.
      ObjectAnimator lineY = ObjectAnimator.ofFloat(mLine, "y", mRecyclerViewOriginY - 1);
      AnimatorSet set = new AnimatorSet();
      set.playTogether(alpha, recyclerViewY, lineY);
      set.setDuration(400);
      set.start();

      ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
      layoutParams.height = mRecyclerView.getHeight() - mSheetLayoutOriginHeight - DPUtil.dpToPx(12, this);
      mRecyclerView.setLayoutParams(layoutParams);
    }
  }

  @Override
  protected View onAppendView() {
    // Binding the activity's fields to this view here is what lets onCreate use them after
    // super.onCreate returns.
    View view = getLayoutInflater().inflate(R.layout.view_stream_task_detail, null);
    ButterKnife.bind(this, view);
    return view;
  }

	public void openPdf(String url, String fileName) {
		// The dialog stays up until the download reports back. If the activity is finishing by
		// then, the viewer is not started.
		showProgressDialog();
		DownloadUtil.getInstance(this).download(url, fileName, new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadFinished(File file) {
				if (isFinishing()) {
					return;
				}
				hideProgressDialog();
				Intent intent = new Intent(mSelfActivity, DocumentActivity.class);
				// The downloaded local file's URI is handed to the PDF viewer activity as its
				// data.
				intent.setData(Uri.fromFile(file));
				startActivity(intent);
			}

			@Override
			public void onDownloadError() {
				hideProgressDialog();
			}
		});
	}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing billId extra falls back to 0, and that value is still passed to getBillDetail.
    mBillId = getIntent().getLongExtra("billId", 0);
    getSupportActionBar().setTitle("生产单详情");
    // The sheet starts expanded; onSheetClick reads this flag to pick the direction.
    mItemSheet.setSelected(true);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Rows are separated by 8dp transparent gaps.
    mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(DPUtil.dpToPx(8, this)).color(Color.TRANSPARENT).build());
    mAdapter = new DetailAdapter();
    mRecyclerView.setAdapter(mAdapter);

    // Attachments scroll horizontally in their own layout manager, with 8dp dividers between
    // tiles.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mImageRecycler.setLayoutManager(linearLayoutManager);
    mImageRecycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(this).size(DPUtil.dpToPx(8, this)).build());
    mImageAdapter = new ImageAdapter();
    mImageRecycler.setAdapter(mImageAdapter);

    mProgress.show();
    // The config must load before the bill, because binding a production row reads its quantity
    // precision.
    loadSystemConfig();
  }

  private void loadSystemConfig() {
    ApiManager.INSTANCE.getApiService(this).systemConfig()
            .compose(RxSchedulers.INSTANCE.io_main())
            .subscribe(new ResultObserver<SystemConfig>() {
              @Override
              protected void onSuccess(SystemConfig config) {
                mSystemConfig = config;
                loadData();
              }

              @Override
              protected void onFailed(int statusCode, String message) {
                mProgress.failed(message, new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Retrying repeats only the config request; loadData follows again on its
                    // success.
                    loadSystemConfig();
                  }
                });
              }

              @Override
              public void onSubscribe(@NonNull Disposable disposable) {
                // Registering the subscription lets the base activity dispose of it along with its
                // other requests.
                mRequestDisposables.add(disposable);
              }
            });
  }

  private void loadData() {
    mProgress.show();
    RestAPI.getInstance(this).getBillDetail(mBillId, new OnApiResponse<BillDetail>() {
      @Override
      public void success(BillDetail billList) {
        // A response that arrives after the activity starts finishing is dropped, so no views are
        // touched.
        if (isFinishing()) {
          return;
        }
        mProgress.hide();
        mData = billList.getBill();
        mProductions = mData.getProductions();
	      mSheetText.setText(mData.getNumber());
	      StringBuilder stringBuilder = new StringBuilder();
	      // index counts the separators written, so a newline follows every order but the last.
	      // Orders A1, A2 and A3 give "A1\nA2\nA3", and no orders give an empty string.
	      int index = 0;
	      for (Order order : mData.getOrders()) {
		      stringBuilder.append(order.getNumber());
		      if (index < mData.getOrders().size() - 1) {
			      index++;
			      stringBuilder.append("\n");
		      }
	      }
	      mOrderText.setText(stringBuilder.toString());

	      if (mData.getDueDate() != null) {
		      // The due date arrives as year-month-day and is shown as month/day only. A value
		      // that fails to parse leaves the date text as it was.
		      SimpleDateFormat fromFmt = new SimpleDateFormat("yyyy-MM-dd");
		      SimpleDateFormat toFmt = new SimpleDateFormat("MM/dd");
		      try {
			      mDateText.setText(toFmt.format(fromFmt.parse(mData.getDueDate())));
		      } catch (ParseException e) {
			      e.printStackTrace();
		      }
	      }

	      mNoteText.setText(mData.getComments());

        mImageList = mData.getImage();
        // With no attachments the strip is hidden; otherwise its adapter reads mImageList anew.
        if(mImageList == null || mImageList.size() == 0){
          mImageRecycler.setVisibility(View.GONE);
        }else{
          mImageAdapter.notifyDataSetChanged();
        }
        // Sizes are captured after the next layout, once the text set above has been measured,
        // while the sheet is in the expanded state it starts in. The listener removes itself so
        // later layouts, including those during the collapse animation, don't overwrite the
        // values.
        mSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            AppUtil.removeOnGlobalLayoutListener(mSheetLayout, this);
            mSheetLayoutOriginHeight = mSheetLayout.getHeight();
            mRecyclerViewOriginY = mRecyclerView.getY();
          }
        });
        mAdapter.notifyDataSetChanged();

      }

      @Override
      public void failed(int code, String error) {
        if (isFinishing()) {
          return;
        }
        // The retry action repeats only the bill request, since the config has already loaded by
        // this point.
        mProgress.failed(error, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            loadData();
          }
        });
        ToastUtil.show(BillDetailActivity.this, error);
      }
    });
  }

  class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.item_dispatch_detail, parent, false);
      return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
      // Positions come from getItemCount, which reports 0 while mProductions is null, so get is
      // only called on a loaded list.
      holder.update(mProductions.get(position));
    }

    @Override
    public int getItemCount() {
      return mProductions == null ? 0 : mProductions.size();
    }
  }

  class DetailViewHolder extends RecyclerView.ViewHolder {
    @BindView(com.jaltero.procedure.R.id.item_title)
    TextView itemTitle;
    @BindView(R.id.item_no)
    TextView itemNo;
    @BindView(R.id.item_text)
    TextView itemText;
    @BindView(R.id.item_nums)
    TextView itemNums;
    @BindView(R.id.unit)
    TextView itemUnit;
    @BindView(R.id.check_data_layout)
    View checkDataLayout;
    @BindView(com.jaltero.ncui.R.id.line)
    View line;
    @BindView(R.id.data_update_layout)
    View dataUpdateLayout;

    public DetailViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // Every row of this list hides these three parts of the shared row layout.
      checkDataLayout.setVisibility(View.GONE);
      line.setVisibility(View.GONE);
      dataUpdateLayout.setVisibility(View.GONE);
    }

    public void update(Production data) {
      itemTitle.setText(data.getItem().getName());
      itemNo.setText(data.getItem().getCode());
      StringBuilder stringBuilder = new StringBuilder();
      // Attribute values are joined with " | " in the map's iteration order, so values red and L
      // give "red | L". No attributes give empty text.
      if (data.getItem().getAttributes() != null) {
        int index = 0;
        for (String attribute : data.getItem().getAttributes().values()) {
          stringBuilder.append(attribute);
          if (index < data.getItem().getAttributes().values().size() - 1) {
            stringBuilder.append(" | ");
            index++;
          }
        }
      }
      itemText.setText(stringBuilder.toString());

      // A missing or zero production unit id means the quantity is shown in the item's own unit;
      // otherwise the production unit's name and quantity are used. Either way the label reads the
      // total string followed by the unit in parentheses, and the number is formatted to the
      // system config's quantity length.
      if (data.getProduction_unit_id() == null || data.getProduction_unit_id() == 0) {
        itemUnit.setText(getString(R.string.total) + "(" + data.getItem().getUnit() + ")");
        itemNums.setText(DataFormatUtil.formatDecimal(data.getQuantity(), mSystemConfig.getLength_of_quantity()));
      } else {
        itemUnit.setText(getString(R.string.total) + "(" + data.getProduction_unit_name() + ")");
        itemNums.setText(DataFormatUtil.formatDecimal(data.getProduction_quantity(), mSystemConfig.getLength_of_quantity()));
      }
    }
  }

  class ImageHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_image)
    ImageView itemImage;
    @BindView(R.id.touch_view)
    View itemTouch;

    public ImageHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void update(Object data, final int pos) {
      if (data instanceof String) {
        String img = (String) data;
        // The URL is turned into an 80 by 80 thumbnail URL for the tile, and the placeholder shows
        // until it loads.
        String newImag = ImageUtil.formatQiniuThumbnail(img, 80, 80);
        Picasso.with(BillDetailActivity.this).load(newImag)
                .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                .into(itemImage);
        itemTouch.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The viewer gets every entry of mImageList, each as image/jpeg, so pos, the adapter
            // position, selects the tapped item.
            ArrayList<ViewPhotoModel> list = new ArrayList<>();
            for (int i = 0; i < mImageList.size(); i++) {
              Object item = mImageList.get(i);
              String url = item instanceof AttachInfo ? ((AttachInfo) item).getUrl() : (String) item;
              list.add(new ViewPhotoModel(Uri.parse(url), "", "image/jpeg"));
            }
	          startActivity(ViewPhotosActivity.Companion.newIntent(mSelfActivity, list, pos));
          }
        });
      } else if (data instanceof AttachInfo) {
        AttachInfo attachInfo = (AttachInfo) data;
        final String mimeType = attachInfo.getType();
        final String url = attachInfo.getUrl();
        final String name = attachInfo.getName();
        // PDF attachments show a fixed icon and open through openPdf from either the image or the
        // tap area, using the attachment name as the download file name.
        if (mimeType.equals("application/pdf")) {
          itemImage.setImageResource(R.drawable.ic_pdf);
          itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openPdf(url, name);
            }
          });
          itemTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openPdf(url, name);
            }
          });
        } else {
          // Other attachment types load a thumbnail and open the photo viewer, the same way a
          // plain URL entry does.
          String newImage = ImageUtil.formatQiniuThumbnail(url, 80, 80);
          Picasso.with(BillDetailActivity.this).load(newImage)
                  .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                  .into(itemImage);
          itemTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
	            ArrayList<ViewPhotoModel> list = new ArrayList<>();
	            for (int i = 0; i < mImageList.size(); i++) {
		            // the list may hold attachments as well as plain URLs
		            Object item = mImageList.get(i);
		            String url = item instanceof AttachInfo ? ((AttachInfo) item).getUrl() : (String) item;
		            list.add(new ViewPhotoModel(Uri.parse(url), "", "image/jpeg"));
	            }
	            startActivity(ViewPhotosActivity.Companion.newIntent(mSelfActivity, list, pos));
            }
          });
        }
      }
    }
  }

  class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The tile is inflated without a parent, so the layout parameters on its root in the XML are
      // not applied.
      View view = getLayoutInflater().inflate(R.layout.pdf_image_layout, null);
      return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
      // The position is passed along so the photo viewer can open at this tile.
      holder.update(mImageList.get(position), position);
    }

    @Override
    public int getItemCount() {
      return mImageList == null ? 0 : mImageList.size();
    }
  }
}
