/*
 * Exposes the server endpoints declared in IRestAPI as asynchronous methods that report results
 * only through an OnApiResponse callback. Each request method takes a Retrofit proxy from
 * getRestApi(), enqueues one call, and sends the outcome down one of two paths. A delivered
 * response goes through checkResponse(), which either allows success(data) or has already reported
 * failed(code, message). A transport-level error goes through localInternalException(), which maps
 * it to one of two local error codes. The shared static mContext, set by getInstance(), supplies
 * the localized messages, so getInstance() must run with a valid Context before any request fails
 * locally.
 */
package com.jaltero.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jaltero.bean.AuthUser;
import com.jaltero.bean.BillDetail;
import com.jaltero.bean.Chart;
import com.jaltero.bean.ChartOrder;
import com.jaltero.bean.CustomerItem;
import com.jaltero.bean.ExpressDetail;
import com.jaltero.bean.GroupStaff;
import com.jaltero.bean.IndexPageData;
import com.jaltero.bean.InventoryProductionItem;
import com.jaltero.bean.MachineItem;
import com.jaltero.bean.MaterialRecordItem;
import com.jaltero.bean.OrderAddress;
import com.jaltero.bean.OrderLog;
import com.jaltero.bean.OrderPurchaseItem;
import com.jaltero.bean.ProcedureUpdateRecord;
import com.jaltero.bean.ProcurementDetail;
import com.jaltero.bean.ProcurementQcDetail;
import com.jaltero.bean.ProcurementQcHistory;
import com.jaltero.bean.ProcurementQcItem;
import com.jaltero.bean.ProductCategory;
import com.jaltero.bean.ProductDetail;
import com.jaltero.bean.ProductListItem;
import com.jaltero.bean.ProductQrcodeInfo;
import com.jaltero.bean.ProductionStaff;
import com.jaltero.bean.ReceiveRecordV1;
import com.jaltero.bean.StatisticItem;
import com.jaltero.bean.StockBatch;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.bean.Tag;
import com.jaltero.bean.Warehouse;
import com.jaltero.bean.WarehouseLocation;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncbase.network.NetworkRetrofitKt;
import com.jaltero.newcorepro.R;
import com.jaltero.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * REST API
 */
@SuppressWarnings("unchecked")
public class RestAPI {
    /**
     * Code passed to failed() when the enqueued call ends in a SocketTimeoutException. It is
     * chosen outside the usual HTTP status range, so callers can tell a timeout apart from a
     * server status or a server-supplied errorCode.
     */
    public static final int SOCKET_TIMEOUT_ERROR = 88888;
    /**
     * Code passed to failed() for every other local failure reaching onFailure: I/O errors, a call
     * cancelled through Retrofit, or a body that cannot be converted. It sits apart from HTTP
     * statuses in the same way as SOCKET_TIMEOUT_ERROR.
     */
    public static final int LOCAL_INTERNAL_ERROR = 99999;
    /**
     * Static and shared by all callers. It is overwritten on every getInstance() call, and
     * getString() uses it whenever a request fails locally, so it holds whichever Context was
     * passed most recently.
     */
    protected static Context mContext;
    /**
     * Page size for the paged endpoints. A caller's page index becomes page * PAGE_SIZE followed
     * by PAGE_SIZE in the request. For example, page 0 sends 0 and 30, and page 2 sends 60 and 30.
     */
    public static final int PAGE_SIZE = 30;
    private static Handler mHandler = new Handler();
    /**
     * Lazily created single instance returned by getInstance(). The class keeps no per-request
     * state of its own, so one instance can serve all callers.
     */
    private static RestAPI mInstance;

    /**
     * Creates the instance on the first call and returns the same object afterwards. The context
     * argument is stored on every call, not only the first.
     */
    public static RestAPI getInstance(Context context) {
        // The assignment comes before the null check, so even a call that reuses the existing
        // instance replaces the static Context used by localInternalException() for its strings.
        mContext = context;
        if (mInstance == null) {
            mInstance = new RestAPI();
        }
        return mInstance;
    }

    /**
     * Reports a request that failed locally to the callback.
     *
     * @param throwable throwable
     * @param apiResp   apiResp
     */
    protected void localInternalException(final Throwable throwable, final OnApiResponse apiResp) {
        // The throwable is logged in every case, even when no callback is given, so local failures
        // still show up in the log.
        LogUtil.error("API", "Request Internal Error:" + throwable.toString());
        if (apiResp != null) {
            // isInstance also matches subclasses of SocketTimeoutException. Only this type gets
            // the dedicated timeout code and message. Any other IOException, such as a refused
            // connection, falls through to the generic branch.
            if (SocketTimeoutException.class.isInstance(throwable)) { // if socket timeout, response special error
                apiResp.failed(SOCKET_TIMEOUT_ERROR, mContext.getString(R.string.socket_timeout));
            } else {
                // Any non-timeout throwable lands here, including a Retrofit cancellation and
                // conversion errors. Callers therefore cannot tell these apart by code; they all
                // see LOCAL_INTERNAL_ERROR with the same localized text.
                apiResp.failed(LOCAL_INTERNAL_ERROR, mContext.getString(R.string.local_internal_error));
            }
        }
    }

    protected boolean checkResponse(Response response, DataResp dataResp, final OnApiResponse apiResp) {
        // The status must be exactly 200. Any other code, including other 2xx statuses such as 201
        // or 204, takes the error path, even when the body would have parsed.
        if (response.code() != 200) {
            if (apiResp != null) {
                // These defaults hold the HTTP status and reason phrase. They are reported
                // unchanged when there is no error body, when it is empty, or when it is not JSON
                // with an errorCode.
                int errorCode = response.code();
                String errorMsg = response.message();
                if (response.errorBody() != null) {
                    try {
                        // ResponseBody.string() reads and closes the stream, so the error body can
                        // be read only once. The logged text and the parsed text are the same
                        // string.
                        String errorBody = response.errorBody().string();
                        LogUtil.debug("RestAPI", "Error Content: " + errorBody);
                        if (errorBody != null && !errorBody.isEmpty()) {
                            try {
                                // Parsing sets the values step by step. For example,
                                // {"errorCode":1001,"errorMsg":"bad"} gives code 1001 and message
                                // "bad". A body with errorCode but no errorMsg keeps code 1001 but
                                // falls back to the HTTP reason phrase, because getString throws
                                // before errorMsg is reassigned.
                                JSONObject errorObj = new JSONObject(errorBody);
                                errorCode = errorObj.getInt("errorCode");
                                errorMsg = errorObj.getString("errorMsg");
                                // The server may send the literal text "null" or an empty
                                // errorMsg. In that case errorAuthMsg is read instead. If that key
                                // is missing, the JSONException leaves errorMsg at the "null" or
                                // empty value it was just given.
                                if ("null".equals(errorMsg) || TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = errorObj.getString("errorAuthMsg");
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or lacks the expected keys, is only
                                // printed here. The method continues and reports whatever code and
                                // message were set before the exception.
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // A failure while reading the error body is swallowed too, so the HTTP
                        // status and reason phrase are still reported below.
                        e.printStackTrace();
                    }
                }
                // This runs whether or not the error body could be read or parsed, so every
                // non-200 response produces one failed() call when apiResp is not null.
                apiResp.failed(errorCode, errorMsg);
            }
            return false;
        }

        // A 200 with no converted body is reported with the fixed code 400 and a fixed message,
        // not passed to success(). Callers never receive a success for an empty body.
        if (dataResp == null) {
            if (apiResp != null) {
                apiResp.failed(400, "请求返回空数据");
            }
            return false;
        }
        // getRet() is the server's own success flag inside a 200 body. When it is false, the
        // server-supplied getErrorCode() and getErrorMsg() are forwarded as they are.
        if (dataResp.getRet()) {
            return true;
        } else {
            if (apiResp != null)
                apiResp.failed(dataResp.getErrorCode(), dataResp.getErrorMsg());
            return false;
        }

    }

    /**
     * Called from the callbacks of most request methods with the request URL and a method tag. It
     * reads the signed-in user from AuthUserHelper and does its work only when both the user and
     * the tenant ID are non-null. The label takes the form "[GET] " followed by the URL. The tag
     * is the string each caller passes and is not taken from the request itself.
     */
    protected void umengApiEvent(String apiUrl, String method) {
        AuthUser authUser = AuthUserHelper.getAuthUser(mContext);
        // Without a signed-in user or tenant ID the method returns without building anything, so
        // it is harmless to call before login.
        if (authUser != null && authUser.getTenantID() != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("api", "[" + method + "] " + apiUrl);
            // Hyphens in the tenant ID are replaced with underscores. For example, a tenant ID of
            // "ab-cd" becomes "ab_cd".
            String tenantId = authUser.getTenantID().replace("-", "_");
        }
    }

    /**
     * Every request method calls this, so each request gets a proxy newly created from the
     * Retrofit instance returned by NetworkRetrofitKt.networkRetrofit(). The base URL, converters
     * and client settings all come from that instance.
     */
    private IRestAPI getRestApi() {
        return NetworkRetrofitKt.networkRetrofit().create(IRestAPI.class);
    }

    /**
     * Fetches the statistic list with no parameters. The callbacks follow the pattern shared by
     * the request methods above getPurchaseNumber(). onResponse tags the event, takes the
     * converted body, and calls success(data) only after checkResponse() passes. onFailure reports
     * through localInternalException() and then tags the event.
     */
    public void getChartList(final OnApiResponse<List<StatisticItem>> apiResp) {
        getRestApi().getChartList().enqueue(new Callback<DataResp<List<StatisticItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<StatisticItem>>> call, Response<DataResp<List<StatisticItem>>> response) {
                // The event is recorded before the body is checked, so it is logged for error
                // statuses and failed checks as well as successes.
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<StatisticItem>> resp = response.body();
                // checkResponse() has already called failed() when it returns false, which is why
                // there is no else branch here.
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        // Reached only when apiResp is non-null, the status is 200 and getRet() is
                        // true. The inner null check repeats the guard because checkResponse()
                        // returns true even when apiResp is null.
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<StatisticItem>>> call, Throwable t) {
                // The callback is notified before the event helper runs. If the callback throws,
                // the event for the failed request is not recorded.
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Paged list of orders for one chart. For example, page 1 requests 30 and 30: the start value
     * is 1 * PAGE_SIZE and the count is PAGE_SIZE. The chart ID is passed here as a String, while
     * getChart() takes a Long.
     */
    public void getChartOrderList(String chartId, int page, final OnApiResponse<List<ChartOrder>> apiResp) {
        getRestApi().getChartOrderList(chartId, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<ChartOrder>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ChartOrder>>> call, Response<DataResp<List<ChartOrder>>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ChartOrder>> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ChartOrder>>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Loads one chart by its numeric ID. A null chartId is passed straight to the interface method
     * without a check.
     */
    public void getChart(Long chartId, final OnApiResponse<Chart> apiResp) {
        getRestApi().getChart(chartId).enqueue(new Callback<DataResp<Chart>>() {
            @Override
            public void onResponse(Call<DataResp<Chart>> call, Response<DataResp<Chart>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<Chart> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<Chart>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Loads the data for the index screen. The interface method is named indexPage(), unlike the
     * getter name used here.
     */
    public void getIndexPage(final OnApiResponse<IndexPageData> apiResp) {
        getRestApi().indexPage().enqueue(new Callback<DataResp<IndexPageData>>() {
            @Override
            public void onResponse(Call<DataResp<IndexPageData>> call, Response<DataResp<IndexPageData>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<IndexPageData> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<IndexPageData>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Updates the comment on an order. Raw DataResp and OnApiResponse types are used, so success()
     * receives whatever getData() returns, typed as Object. The event tag passed is "GET".
     */
    public void modifyOrderComment(Long id, String comment, final OnApiResponse apiResp) {
        getRestApi().modifyOrderComment(id, comment).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Sends all editable order fields in a single request, in the same order as this method's
     * parameters. The success value comes untyped from the raw DataResp.
     */
    public void modifyOrderInfo(Long id, Long customerId, String deliveryTime,
                                Long addressId, String comment,
                                final OnApiResponse apiResp) {
        getRestApi().modifyOrderInfo(id, customerId, deliveryTime, addressId, comment).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Deletes an order by ID and tags the event as "POST". Success only means the server returned
     * 200 with getRet() true. The data handed to success() is whatever the server put in the body.
     */
    public void orderDelete(Long id, final OnApiResponse apiResp) {
        getRestApi().orderDelete(id).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Paged order log. The optional after value is forwarded before the paging pair, so page 3
     * sends the ID, after, 90 and 30. A null after is passed through as it is.
     */
    public void getOrderLog(Long id, Integer after, int page, final OnApiResponse<List<OrderLog>> apiResp) {
        getRestApi().getOrderLog(id, after, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<OrderLog>>>() {
            @Override
            public void onResponse(Call<DataResp<List<OrderLog>>> call, Response<DataResp<List<OrderLog>>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<OrderLog>> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<OrderLog>>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Lists the addresses attached to the order with the given ID, unpaged, as a List of
     * OrderAddress.
     */
    public void getOrderAddress(Long id, final OnApiResponse<List<OrderAddress>> apiResp) {
        getRestApi().getOrderAddress(id).enqueue(new Callback<DataResp<List<OrderAddress>>>() {
            @Override
            public void onResponse(Call<DataResp<List<OrderAddress>>> call, Response<DataResp<List<OrderAddress>>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<OrderAddress>> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<OrderAddress>>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Requests a new number string through getOrderNumber(). The String from getData() reaches
     * success() without any check of its own.
     */
    public void getNumber(final OnApiResponse<String> apiResp) {
        getRestApi().getOrderNumber().enqueue(new Callback<DataResp<String>>() {
            @Override
            public void onResponse(Call<DataResp<String>> call, Response<DataResp<String>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<String> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<String>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Unlike most methods here, this one returns the enqueued Call so the caller can keep and
     * cancel it. Cancelling makes Retrofit call onFailure, which reports LOCAL_INTERNAL_ERROR to
     * apiResp.
     */
    public Call getPurchaseList(int page, String type, Integer status, String sort, String order,
                                final OnApiResponse<List<OrderPurchaseItem>> apiResp) {

        // The interface takes order before sort, the reverse of this method's parameter list. Keep
        // this argument order when editing. Status is a nullable Integer, and page 0 sends 0 and
        // 30.
        Call<DataResp<List<OrderPurchaseItem>>> call = getRestApi().getPurchaseList(type, page * PAGE_SIZE, PAGE_SIZE, status, order, sort);
        call.enqueue(new Callback<DataResp<List<OrderPurchaseItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<OrderPurchaseItem>>> call, Response<DataResp<List<OrderPurchaseItem>>> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp<List<OrderPurchaseItem>> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<OrderPurchaseItem>>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
        // This is the same Call object that was just enqueued, so cancel() on it affects the
        // request in flight. Calling execute() or enqueue() on it again would be rejected by
        // Retrofit.
        return call;
    }


    /**
     * Loads one procurement record by ID and delivers it as a ProcurementDetail.
     */
    public void getPurchaseDetail(Long id, final OnApiResponse<ProcurementDetail> apiResp) {
        getRestApi().getPurchaseDetail(id).enqueue(new Callback<DataResp<ProcurementDetail>>() {
            @Override
            public void onResponse(Call<DataResp<ProcurementDetail>> call, Response<DataResp<ProcurementDetail>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<ProcurementDetail> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ProcurementDetail>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Approves or rejects a purchase with a single request. The interface method is spelled
     * auditPuchase and is called by that name.
     */
    public void auditPurchase(Long id, boolean result, final OnApiResponse apiResp) {
        // The boolean becomes an int flag: true sends 1 and false sends 0.
        getRestApi().auditPuchase(id, result ? 1 : 0).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Changes the expected date and the target warehouse of a purchase. The date is forwarded as
     * the caller's String without parsing or reformatting.
     */
    public void updatePurchase(Long id, String expectDate, Long warehouseId, final OnApiResponse apiResp) {
        getRestApi().updatePurchase(id, expectDate, warehouseId).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Replaces the comment on a purchase. Only the ID and text are sent, and the event is tagged
     * "POST".
     */
    public void updatePurchaseComment(Long id, String comment, final OnApiResponse apiResp) {
        getRestApi().updatePurchaseComment(id, comment).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Loads the receive records of a purchase. The result arrives as a single ReceiveRecordV1
     * object, not a list, through purchaseReceiveRecord().
     */
    public void getPurchaseReceiveRecords(Long id, final OnApiResponse<ReceiveRecordV1> apiResp) {
        getRestApi().purchaseReceiveRecord(id).enqueue(new Callback<DataResp<ReceiveRecordV1>>() {
            @Override
            public void onResponse(Call<DataResp<ReceiveRecordV1>> call, Response<DataResp<ReceiveRecordV1>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<ReceiveRecordV1> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ReceiveRecordV1>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Looks up shipment details from a name and an ID string, both passed to the interface in that
     * order.
     */
    public void getExpressDetail(String name, String id, final OnApiResponse<ExpressDetail> apiResp) {
        getRestApi().getExpressDetail(name, id).enqueue(new Callback<DataResp<ExpressDetail>>() {
            @Override
            public void onResponse(Call<DataResp<ExpressDetail>> call, Response<DataResp<ExpressDetail>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<ExpressDetail> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ExpressDetail>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Triggers delivery for the given ID. It is the only request here whose event is tagged "PUT"
     * on both the response and the failure path, apart from updateProcessingQuantity().
     */
    public void delivery(Long id, final OnApiResponse apiResp) {
        getRestApi().delivery(id).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "PUT");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "PUT");
            }
        });
    }

    /**
     * Sends an abandon request with the item ID, warehouse, code, reason and integer count, in the
     * same order as the parameters. The count is passed without a range check, so zero or negative
     * values reach the server unchanged.
     */
    public void abandonInventory(Long id, Long warehouseId, String code, String reason, int count, final OnApiResponse apiResp) {
        getRestApi().abandonInventory(id, warehouseId, code, reason, count).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Deletes an inventory entry in a given warehouse.
     */
    public void deleteInventory(Long id, Long warehouseId, final OnApiResponse apiResp) {
        // The third interface argument is always null from this method. Callers cannot supply it
        // here.
        getRestApi().deleteInventory(id, warehouseId, null).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Returns the list as a Map from String to String exactly as the converter built it. Nothing
     * here sorts or filters the entries.
     */
    public void getExpressList(final OnApiResponse<Map<String, String>> apiResp) {
        getRestApi().getExpressList().enqueue(new Callback<DataResp<Map<String, String>>>() {
            @Override
            public void onResponse(Call<DataResp<Map<String, String>>> call, Response<DataResp<Map<String, String>>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<Map<String, String>> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<Map<String, String>>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Updates the delivery information of a record. The int nextStep is forwarded last, after the
     * contact phone, in the same order as the parameters.
     */
    public void updateDelivery(Long id, Long type, String name, String number, String clerk, String phone, int nextStep, final OnApiResponse apiResp) {
        getRestApi().updateDelivery(id, type, name, number, clerk, phone, nextStep)
                .enqueue(new Callback<DataResp>() {
                    @Override
                    public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                        umengApiEvent(call.request().url().toString(), "POST");
                        DataResp resp = response.body();
                        if (checkResponse(response, resp, apiResp)) {
                            if (apiResp != null) {
                                apiResp.success(resp.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResp> call, Throwable t) {
                        localInternalException(t, apiResp);
                        umengApiEvent(call.request().url().toString(), "POST");
                    }
                });
    }

    /**
     * Requests a number string from getLogisticsNumber(). Like getNumber(), it hands the String
     * straight to success().
     */
    public void getLogisticsNumber(final OnApiResponse<String> apiResp) {
        getRestApi().getLogisticsNumber().enqueue(new Callback<DataResp<String>>() {
            @Override
            public void onResponse(Call<DataResp<String>> call, Response<DataResp<String>> response) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<String> resp = response.body();
                if (checkResponse(response, resp, apiResp)) {
                    if (apiResp != null) {
                        apiResp.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<String>> call, Throwable t) {
                localInternalException(t, apiResp);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Submits an outbound inventory request with nine fields, forwarded in parameter order. The
     * callback parameter is named respone. The Retrofit Response inside is named response, so keep
     * the two apart when editing.
     */
    public void outInventoryV1(Long id, String batchNo, int operatorId, String warehouse, String reason, String remark, String expectDate, String code, int expectCount, final OnApiResponse respone) {
        getRestApi().outInventoryV1(id, batchNo, operatorId, warehouse, reason, remark, expectDate, code, expectCount).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp resp = response.body();
                if (checkResponse(response, resp, respone)) {
                    if (respone != null) {
                        respone.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, respone);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }

    /**
     * Here the callback is named response and the Retrofit Response is named resp, the reverse of
     * the naming in the methods above. Swapping them would not compile cleanly, because
     * checkResponse() takes the Retrofit Response first.
     */
    public void getProductionStaff(final OnApiResponse<List<ProductionStaff>> response) {
        getRestApi().getProductionStaffs().enqueue(new Callback<DataResp<List<ProductionStaff>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProductionStaff>>> call, Response<DataResp<List<ProductionStaff>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ProductionStaff>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProductionStaff>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Deletes a processing entry by ID and batchcard through deleteProcess(), tagging the event
     * "DELETE".
     */
    public void deleteProcessing(Long id, Long batchcard, final OnApiResponse respone) {
        getRestApi().deleteProcess(id, batchcard).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> response) {
                umengApiEvent(call.request().url().toString(), "DELETE");
                DataResp resp = response.body();
                if (checkResponse(response, resp, respone)) {
                    if (respone != null) {
                        respone.success(resp.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, respone);
                umengApiEvent(call.request().url().toString(), "DELETE");
            }
        });
    }

    /**
     * Loads update records for one ID as a list of ProcedureUpdateRecord.
     */
    public void getNewProcessing(Long id, final OnApiResponse<List<ProcedureUpdateRecord>> response) {
        // The second argument is the fixed value 1. Callers of this method cannot choose another
        // value.
        getRestApi().getNewProcessings(id, 1).enqueue(new Callback<DataResp<List<ProcedureUpdateRecord>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProcedureUpdateRecord>>> call, Response<DataResp<List<ProcedureUpdateRecord>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ProcedureUpdateRecord>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProcedureUpdateRecord>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Same request shape as getProductionStaff(), but it calls getQcStaffs(). Both deliver
     * ProductionStaff lists.
     */
    public void getQcStaff(final OnApiResponse<List<ProductionStaff>> response) {
        getRestApi().getQcStaffs().enqueue(new Callback<DataResp<List<ProductionStaff>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProductionStaff>>> call, Response<DataResp<List<ProductionStaff>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ProductionStaff>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProductionStaff>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Fetches the staff list for the given nextId. The ID is forwarded as a possibly null Long.
     */
    public void getGroupStaffs(Long nextId, final OnApiResponse<List<GroupStaff>> response) {
        getRestApi().getGroupStaffs(nextId).enqueue(new Callback<DataResp<List<GroupStaff>>>() {
            @Override
            public void onResponse(Call<DataResp<List<GroupStaff>>> call, Response<DataResp<List<GroupStaff>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<GroupStaff>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<GroupStaff>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Loads every product category in one unpaged request.
     */
    public void getProductsCategory(final OnApiResponse<List<ProductCategory>> response) {
        getRestApi().getProductsCategories().enqueue(new Callback<DataResp<List<ProductCategory>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProductCategory>>> call, Response<DataResp<List<ProductCategory>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ProductCategory>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProductCategory>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Paged product search. The interface takes the text, then the start value, then the count,
     * then the category ID. For example, text "a", id "5" and page 1 send "a", 30, 30 and "5".
     */
    public void getProductsList(String text, String id, int page, final OnApiResponse<List<ProductListItem>> response) {
        getRestApi().getProducts(text, page * PAGE_SIZE, PAGE_SIZE, id).enqueue(new Callback<DataResp<List<ProductListItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProductListItem>>> call, Response<DataResp<List<ProductListItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<ProductListItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProductListItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Loads one product by its String ID.
     */
    public void getProductsDetail(String id, final OnApiResponse<ProductDetail> response) {
        getRestApi().getProductsDetail(id).enqueue(new Callback<DataResp<ProductDetail>>() {
            @Override
            public void onResponse(Call<DataResp<ProductDetail>> call, Response<DataResp<ProductDetail>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<ProductDetail> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ProductDetail>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Resolves a product ID plus a code into a ProductQrcodeInfo object.
     */
    public void getProductsQrcode(String id, String code, final OnApiResponse<ProductQrcodeInfo> response) {
        getRestApi().getProductQrcode(id, code).enqueue(new Callback<DataResp<ProductQrcodeInfo>>() {
            @Override
            public void onResponse(Call<DataResp<ProductQrcodeInfo>> call, Response<DataResp<ProductQrcodeInfo>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<ProductQrcodeInfo> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ProductQrcodeInfo>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Posts a count for a product ID along with the operator string. The int count is not
     * validated before sending.
     */
    public void inventory(String id, int count, String operator, final OnApiResponse response) {
        getRestApi().inventory(id, count, operator).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                umengApiEvent(call.request().url().toString(), "POST");
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "POST");
            }
        });
    }


    /**
     * Loads one bill by ID through billDetail().
     */
    public void getBillDetail(Long id, final OnApiResponse<BillDetail> response) {
        // The constant 1 is always sent as the second argument.
        getRestApi().billDetail(id, 1).enqueue(new Callback<DataResp<BillDetail>>() {
            @Override
            public void onResponse(Call<DataResp<BillDetail>> call, Response<DataResp<BillDetail>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<BillDetail> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<BillDetail>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }


    /**
     * Lists the warehouses matching the given int type, unpaged.
     */
    public void getWarehouseList(int type, final OnApiResponse<List<Warehouse>> response) {
        getRestApi().getWarehouse(type).enqueue(new Callback<DataResp<List<Warehouse>>>() {
            @Override
            public void onResponse(Call<DataResp<List<Warehouse>>> call, Response<DataResp<List<Warehouse>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<Warehouse>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<Warehouse>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Lists machines for an ID through getMachines(). getTaskMachines() below has the same shape
     * but calls a different endpoint.
     */
    public void getMachines(Long id, final OnApiResponse<List<MachineItem>> response) {
        getRestApi().getMachines(id).enqueue(new Callback<DataResp<List<MachineItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<MachineItem>>> call, Response<DataResp<List<MachineItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<MachineItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<MachineItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Lists machines for an ID through getTaskMachines(). The result has the same type as
     * getMachines(), so callers must choose the method by endpoint, not by result type.
     */
    public void getTaskMachines(Long id, final OnApiResponse<List<MachineItem>> response) {
        getRestApi().getTaskMachines(id).enqueue(new Callback<DataResp<List<MachineItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<MachineItem>>> call, Response<DataResp<List<MachineItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<MachineItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<MachineItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Loads all material records for an ID in one unpaged request.
     */
    public void getMaterialRecords(Long id, final OnApiResponse<List<MaterialRecordItem>> response) {
        getRestApi().getMaterialRecords(id).enqueue(new Callback<DataResp<List<MaterialRecordItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<MaterialRecordItem>>> call, Response<DataResp<List<MaterialRecordItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<MaterialRecordItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<MaterialRecordItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Deletes a single material record by ID. The event is tagged "DELETE" on both paths.
     */
    public void deleteMaterialRecord(Long id, final OnApiResponse response) {
        getRestApi().deleteMaterialRecord(id).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                umengApiEvent(call.request().url().toString(), "DELETE");
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "DELETE");
            }
        });
    }

    /**
     * Lists inventory production tasks. There are no caller parameters; the only argument sent is
     * the constant 1.
     */
    public void getInventoryProductionTasks(final OnApiResponse<List<InventoryProductionItem>> response) {
        getRestApi().getInventoryProductionTasks(1).enqueue(new Callback<DataResp<List<InventoryProductionItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<InventoryProductionItem>>> call, Response<DataResp<List<InventoryProductionItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<InventoryProductionItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<InventoryProductionItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Confirms an inventory production task using its ID and a code string.
     */
    public void confirmInventoryProduction(Long id, String code, final OnApiResponse response) {
        // The interface takes the code first and the ID second, the reverse of this method's
        // parameters. Swapping them back would send the ID where the code is expected.
        getRestApi().confirmInventoryProduction(code, id).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Sends good and bad quantities as nullable Doubles, followed by the constant 1. The event is
     * tagged "PUT".
     */
    public void updateProcessingQuantity(Long id, Double good, Double bad, final OnApiResponse response) {
        getRestApi().updateProcessingQuantity(id, good, bad, 1).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                umengApiEvent(call.request().url().toString(), "PUT");
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "PUT");
            }
        });
    }

    /**
     * Chooses the endpoint from id: 1 calls getEnterprises() and 2 calls getSuppliers(). The same
     * id is also sent as a parameter. For any other value no request is made and the callback is
     * never invoked. Paging follows PAGE_SIZE, so id 2 with page 1 sends text, 2, 30 and 30.
     */
    public void getEnterprises(int id, int page, String text, final OnApiResponse<List<CustomerItem>> response) {
        // Both branches build identical callbacks. Only the interface method differs, so a change
        // to one branch's handling must be repeated in the other.
        if (id == 1) {
            getRestApi().getEnterprises(text, id, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<CustomerItem>>>() {
                @Override
                public void onResponse(Call<DataResp<List<CustomerItem>>> call, Response<DataResp<List<CustomerItem>>> resp) {
                    umengApiEvent(call.request().url().toString(), "GET");
                    DataResp<List<CustomerItem>> r = resp.body();
                    if (checkResponse(resp, r, response)) {
                        if (response != null) {
                            response.success(r.getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResp<List<CustomerItem>>> call, Throwable t) {
                    localInternalException(t, response);
                    umengApiEvent(call.request().url().toString(), "GET");
                }
            });

        } else if (id == 2) {
            // Reached only when id is exactly 2. It sends the same argument order as the id 1
            // branch.
            getRestApi().getSuppliers(text, id, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<CustomerItem>>>() {
                @Override
                public void onResponse(Call<DataResp<List<CustomerItem>>> call, Response<DataResp<List<CustomerItem>>> resp) {
                    umengApiEvent(call.request().url().toString(), "GET");
                    DataResp<List<CustomerItem>> r = resp.body();
                    if (checkResponse(resp, r, response)) {
                        if (response != null) {
                            response.success(r.getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResp<List<CustomerItem>>> call, Throwable t) {
                    localInternalException(t, response);
                    umengApiEvent(call.request().url().toString(), "GET");
                }
            });
        }
    }

    /**
     * Unlike getEnterprises(), this forwards any id to a single endpoint without branching. Page 0
     * sends text, id, 0 and 30.
     */
    public void getFreeEnterprises(int id, int page, String text, final OnApiResponse<List<CustomerItem>> response) {
        getRestApi().getFreeEnterprises(text, id, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<CustomerItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<CustomerItem>>> call, Response<DataResp<List<CustomerItem>>> resp) {
                umengApiEvent(call.request().url().toString(), "GET");
                DataResp<List<CustomerItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<CustomerItem>>> call, Throwable t) {
                localInternalException(t, response);
                umengApiEvent(call.request().url().toString(), "GET");
            }
        });
    }

    /**
     * Requests a number string through getProcurementNumber(). From here to the end of the class,
     * the callbacks do not call umengApiEvent(); they only check the response and notify the
     * callback.
     */
    public void getPurchaseNumber(final OnApiResponse<String> response) {
        getRestApi().getProcurementNumber().enqueue(new Callback<DataResp<String>>() {
            @Override
            public void onResponse(Call<DataResp<String>> call, Response<DataResp<String>> resp) {
                // The body may be null. checkResponse() handles that case and reports code 400
                // before getData() could be reached.
                DataResp<String> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<String>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Searches locations inside one warehouse by text. Both values are forwarded as given,
     * including nulls.
     */
    public void getWarehouseLocation(Long warehouseId, String text, final OnApiResponse<List<WarehouseLocation>> response) {
        getRestApi().getWarehouseLocation(warehouseId, text).enqueue(new Callback<DataResp<List<WarehouseLocation>>>() {
            @Override
            public void onResponse(Call<DataResp<List<WarehouseLocation>>> call, Response<DataResp<List<WarehouseLocation>>> resp) {
                DataResp<List<WarehouseLocation>> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<WarehouseLocation>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Fetches stock batch items in one request without paging.
     */
    public void getStockBatchItems(String text, Integer type, Long warehouseId, final OnApiResponse<List<StockBatchItem>> response) {
        // The range is fixed at 0 and 200. Items beyond the two hundredth cannot be reached
        // through this method.
        getRestApi().getStockBatchItems(text, type, warehouseId, 0, 200).enqueue(new Callback<DataResp<List<StockBatchItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<StockBatchItem>>> call, Response<DataResp<List<StockBatchItem>>> resp) {
                DataResp<List<StockBatchItem>> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<StockBatchItem>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Paged stock batch search. Page 4 sends text, type, 120 and 30.
     */
    public void getStockBatches(String text, Integer type, int page, final OnApiResponse<List<StockBatch>> response) {
        getRestApi().getStockBatches(text, type, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<StockBatch>>>() {
            @Override
            public void onResponse(Call<DataResp<List<StockBatch>>> call, Response<DataResp<List<StockBatch>>> resp) {
                DataResp<List<StockBatch>> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<StockBatch>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Sends the text to checkBatch() and passes the server's Boolean to success(). That Boolean is
     * the checked result, separate from the getRet() flag already tested in checkResponse().
     */
    public void checkBatch(String text, final OnApiResponse<Boolean> response) {
        getRestApi().checkBatch(text).enqueue(new Callback<DataResp<Boolean>>() {
            @Override
            public void onResponse(Call<DataResp<Boolean>> call, Response<DataResp<Boolean>> resp) {
                DataResp<Boolean> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<Boolean>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Loads the tags for an int type in one request.
     */
    public void getTags(int type, final OnApiResponse<List<Tag>> response) {
        getRestApi().getTags(type).enqueue(new Callback<DataResp<List<Tag>>>() {

            @Override
            public void onResponse(Call<DataResp<List<Tag>>> call, Response<DataResp<List<Tag>>> resp) {
                DataResp<List<Tag>> result = resp.body();
                if (checkResponse(resp, result, response)) {
                    if (response != null) {
                        response.success(result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<Tag>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Paged quality-check list with filters forwarded in parameter order: type, number, start,
     * end, keyword, result, then the paging pair. For example, page 2 adds 60 and 30 after the
     * filters.
     */
    public void getProcurementQcList(String type, String no, String start, String end, String keyword, Integer result, int page, final OnApiResponse<List<ProcurementQcItem>> response) {
        getRestApi().getProcurementQcList(type, no, start, end, keyword, result, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<ProcurementQcItem>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProcurementQcItem>>> call, Response<DataResp<List<ProcurementQcItem>>> resp) {
                DataResp<List<ProcurementQcItem>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProcurementQcItem>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Submits a quality-check update. The result is the raw data from the body.
     */
    public void updateProcurementQc(Long id, Integer result, Double quantity, String remark, Long staffId, String batch, String location, String picture, Long warehouse, final OnApiResponse response) {
        // The interface order differs from the parameters: staffId moves to second place and batch
        // moves before remark. Keep this mapping when adding fields.
        getRestApi().updateProcurementQc(id, staffId, result, quantity, batch, remark, location, picture, warehouse).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Paged history for one procurement ID. Page 1 sends the ID, 30 and 30.
     */
    public void getProcurementHistory(Long id, int page, final OnApiResponse<List<ProcurementQcHistory>> response) {
        getRestApi().getProcurementHistory(id, page * PAGE_SIZE, PAGE_SIZE).enqueue(new Callback<DataResp<List<ProcurementQcHistory>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProcurementQcHistory>>> call, Response<DataResp<List<ProcurementQcHistory>>> resp) {
                DataResp<List<ProcurementQcHistory>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProcurementQcHistory>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Deletes one history entry by ID. The server's data is handed to success() untyped.
     */
    public void deleteProcurementHistory(Long id, final OnApiResponse response) {
        getRestApi().deleteProcurementHistory(id).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Loads one quality-check record by ID.
     */
    public void getProcurementQcDetail(Long id, final OnApiResponse<ProcurementQcDetail> response) {
        getRestApi().getProcurementQcDetail(id).enqueue(new Callback<DataResp<ProcurementQcDetail>>() {
            @Override
            public void onResponse(Call<DataResp<ProcurementQcDetail>> call, Response<DataResp<ProcurementQcDetail>> resp) {
                DataResp<ProcurementQcDetail> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<ProcurementQcDetail>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }


    /**
     * Commits a receive action through commitReceiveInventory(), sending ID, batch, code and
     * remark in parameter order.
     */
    public void receiveInventory(Long id, String batch, String code, String remark, final OnApiResponse response) {
        getRestApi().commitReceiveInventory(id, batch, code, remark).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Same shape as getQcStaff(), but it calls getProcurementQcStaffs() and records no event.
     */
    public void getProcurementQcStaffs(final OnApiResponse<List<ProductionStaff>> response) {
        getRestApi().getProcurementQcStaffs().enqueue(new Callback<DataResp<List<ProductionStaff>>>() {
            @Override
            public void onResponse(Call<DataResp<List<ProductionStaff>>> call, Response<DataResp<List<ProductionStaff>>> resp) {
                DataResp<List<ProductionStaff>> r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp<List<ProductionStaff>>> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }

    /**
     * Sends the int result as given. The caller chooses the value, unlike auditPurchase(), which
     * maps a boolean to 1 or 0.
     */
    public void auditOutInventory(Long id, int result, final OnApiResponse response) {
        getRestApi().auditOutInventory(id, result).enqueue(new Callback<DataResp>() {
            @Override
            public void onResponse(Call<DataResp> call, Response<DataResp> resp) {
                DataResp r = resp.body();
                if (checkResponse(resp, r, response)) {
                    if (response != null) {
                        response.success(r.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResp> call, Throwable t) {
                localInternalException(t, response);
            }
        });
    }
}
