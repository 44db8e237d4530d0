/*
 * Lets the user pick a region by walking a tree of areas, loading each level through getArea in
 * its own activity instance. The country level, which is the default, starts an instance for the
 * chosen province, and that instance starts one for the chosen city. Tapping an item at the city
 * level returns districtId, cityId and the joined city and district names. On the way back, each
 * parent prepends its own name to "address", adds its own id as provinceId or countryId and
 * finishes with the same intent. An area with no children ends the walk at once and is returned as
 * the city.
 */
package com.jaltero.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.Area;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class ProvinceCityPickActivity extends BaseViewActivity {
    /**
     * Request code for child picker instances; results under it are handled only at the country
     * and province levels.
     */
    private static final int ADDRESS_REQUEST = 1;
    public static final int LEVEL_PROVINCE = 0;
    public static final int LEVEL_CITY = 1;
    public static final int LEVEL_DISTRICT = 2;
    public static final int LEVEL_COUNTRY = 3;

    RecyclerView mRecyclerView;
    private TextAdapter mAdapter;


    /**
     * Area whose children are listed; it is 1 when no "areaId" extra is given.
     */
    private int mAreaId;
    /**
     * Level this instance shows, which decides whether a tap opens a deeper picker or returns a
     * result. It defaults to LEVEL_COUNTRY.
     */
    private int mLevel;
    /**
     * Loaded area; it stays null until loadData succeeds, so the list shows no rows before then.
     */
    private Area mData;

    @Override
    protected View onAppendView() {
        // The list is built in code rather than inflated, and it fills the space the base activity
        // gives it.
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAreaId = getIntent().getIntExtra("areaId", 1);
        String areaName = getIntent().getStringExtra("areaName");
        mLevel = getIntent().getIntExtra("level", 3);
        // The top level uses a fixed title; deeper levels show the name of the area being
        // expanded.
        if (mLevel == LEVEL_COUNTRY) {
            getSupportActionBar().setTitle(R.string.pick_city);
        } else {
            getSupportActionBar().setTitle(areaName);
        }
        mAdapter = new TextAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(com.jaltero.ncui.R.color.button_grey)
                .size(1)
                .showLastDivider()
                .build());
        mRecyclerView.setAdapter(mAdapter);
        mProgress.show();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADDRESS_REQUEST && resultCode == RESULT_OK) {
            switch (mLevel) {
                case LEVEL_COUNTRY:
                    final String address = data.getStringExtra("address");
                    // The child's text is prefixed with this level's name; for example, country
                    // "A" and child text "BC" give "ABC". The child's intent is reused, so the ids
                    // it already holds pass through unchanged.
                    data.putExtra("address", mData.getName() + address);
                    data.putExtra("countryId", mData.getId());
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case LEVEL_PROVINCE:
                    final String address2 = data.getStringExtra("address");
                    data.putExtra("address", mData.getName() + address2);
                    data.putExtra("provinceId", mData.getId());
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    class TextAdapter extends RecyclerView.Adapter<TextHolder> {

        @Override
        public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextHolder(new TextView(ProvinceCityPickActivity.this));
        }

        @Override
        public void onBindViewHolder(TextHolder holder, int position) {
            // Position indexes the loaded area's children; rows are bound only once getItemCount
            // is non-zero, so mData is set by then.
            final Area value = mData.getChild().get(position);
            holder.itemText.setText(value.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mLevel) {
                        case LEVEL_COUNTRY:
                            Intent intent = new Intent(ProvinceCityPickActivity.this, ProvinceCityPickActivity.class);
                            intent.putExtra("areaId", value.getId());
                            intent.putExtra("level", LEVEL_PROVINCE);
                            intent.putExtra("areaName", value.getName());
                            startActivityForResult(intent, ADDRESS_REQUEST);
                            break;
                        case LEVEL_CITY:
                            Intent intent3 = new Intent();
                            intent3.putExtra("districtId", value.getId());
                            // At the city level the tapped item is a district, so mData, the city,
                            // supplies cityId and the start of the address.
                            intent3.putExtra("cityId", mData.getId());
                            intent3.putExtra("address", mData.getName() + value.getName());
                            setResult(RESULT_OK, intent3);
                            finish();
                            break;
                        case LEVEL_PROVINCE:
                            Intent intent2 = new Intent(ProvinceCityPickActivity.this, ProvinceCityPickActivity.class);
                            intent2.putExtra("areaId", value.getId());
                            intent2.putExtra("level", LEVEL_CITY);
                            intent2.putExtra("areaName", value.getName());
                            startActivityForResult(intent2, ADDRESS_REQUEST);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.getChild().size();
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {
        public TextView itemText;

        public TextHolder(View itemView) {
            super(itemView);
            itemText = (TextView) itemView;
            itemText.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // 16dp converted to pixels for this screen's density, used as padding on all four
            // sides.
            final int padding = DPUtil.dpToPx(16, ProvinceCityPickActivity.this);
            itemText.setBackgroundResource(com.jaltero.procedure.R.drawable.item_selector);
            itemText.setPadding(padding, padding, padding, padding);
            itemText.setTextSize(18);
            itemText.setTextColor(ContextCompat.getColor(ProvinceCityPickActivity.this, com.jaltero.ncui.R.color.primary_text));
        }
    }

    private void loadData() {
        // Fetches the area for mAreaId together with its children.
        ApiManager.INSTANCE.getApiService(this).getArea(mAreaId)
                .compose(RxSchedulers.INSTANCE.io_main()).subscribe(new ResultObserver<Area>() {
            @Override
            protected void onSuccess(Area data) {
                mProgress.hide();
                mData = data;
                // A leaf area is returned at once with its own id as cityId and its name as the
                // address, so the parent level receives an ordinary result. For example, a city
                // with no districts returns without a districtId.
                if (mData.getChild() == null || mData.getChild().size() == 0) {
                    final Intent intent = new Intent();
                    intent.putExtra("cityId", mData.getId());
                    intent.putExtra("address", mData.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(int errcode, String errmsg) {
                // The progress view offers a retry that shows the spinner again and repeats the
                // same request.
                mProgress.failed(errmsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgress.show();
                        loadData();
                    }
                });
                ToastUtil.show(ProvinceCityPickActivity.this, errmsg);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept in the base class's mRequestDisposables with the other request
                // subscriptions.
                mRequestDisposables.add(d);
            }
        });
    }
}
