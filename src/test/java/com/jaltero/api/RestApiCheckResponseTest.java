/*
 * JUnit tests under Robolectric call RestAPI.checkResponse and localInternalException with
 * hand-built Retrofit responses and exceptions, and record whatever reaches the callback's failed
 * method in two fields. They check when checkResponse returns true or false and which code and
 * message it reports for each case: an ok envelope, a false envelope, a null body, HTTP errors
 * with and without a JSON body, and local exceptions.
 */
package com.jaltero.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestApiCheckResponseTest {
    private RestAPI api;
    /**
     * The Integer starts null, and JUnit makes a new instance for each test, so null means failed
     * was never called.
     */
    private Integer failedCode;
    private String failedMsg;
    /**
     * The callback ignores success; only failed writes the fields that the assertions read.
     */
    private final OnApiResponse<Object> callback = new OnApiResponse<Object>() {
        @Override
        public void success(Object data) {
        }

        @Override
        public void failed(int code, String msg) {
            failedCode = code;
            failedMsg = msg;
        }
    };

    @Before
    public void setUp() {
        api = RestAPI.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The raw response's message is "Reason " plus the code, so a test can tell when the status
     * line, not the body, gave the message.
     */
    private static Response<DataResp<Object>> error(int code, String body) {
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("Reason " + code)
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        return Response.error(ResponseBody.create(MediaType.parse("application/json"), body), raw);
    }

    private boolean check(Response<DataResp<Object>> response) {
        // The body is passed separately from the response; for an error response Retrofit's body()
        // is null.
        return api.checkResponse(response, response.body(), callback);
    }

    @Test
    public void okEnvelopePassesAndAFalseRetReportsTheServersError() {
        assertTrue(check(Response.success(new DataResp<Object>(true, "x", null, null))));
        assertNull(failedCode);

        // A false envelope's third and fourth arguments come back through failed as the code 1203
        // and its message.
        assertFalse(check(Response.success(new DataResp<Object>(false, null, 1203, "库存不足"))));
        assertEquals(Integer.valueOf(1203), failedCode);
        assertEquals("库存不足", failedMsg);

        // A successful response with a null body is reported as code 400 with a fixed message.
        assertFalse(check(Response.<DataResp<Object>>success(null)));
        assertEquals(Integer.valueOf(400), failedCode);
        assertEquals("请求返回空数据", failedMsg);
    }

    @Test
    public void httpErrorsReadTheJsonErrorBody() {
        // When the error body is JSON, its errorCode and errorMsg replace the HTTP status and
        // reason.
        assertFalse(check(error(500, "{\"errorCode\":5001,\"errorMsg\":\"服务器错误\"}")));
        assertEquals(Integer.valueOf(5001), failedCode);
        assertEquals("服务器错误", failedMsg);

        // a null errorMsg falls back to errorAuthMsg, as the 401 answers carry it
        assertFalse(check(error(401, "{\"errorCode\":401,\"errorMsg\":null,\"errorAuthMsg\":\"请重新登录\"}")));
        assertEquals(Integer.valueOf(401), failedCode);
        assertEquals("请重新登录", failedMsg);
    }

    @Test
    public void httpErrorsWithoutAJsonBodyKeepTheStatus() {
        // A body that is not JSON, or is empty, leaves the HTTP status and the raw reason phrase
        // as the code and message.
        assertFalse(check(error(502, "Bad Gateway")));
        assertEquals(Integer.valueOf(502), failedCode);
        assertEquals("Reason 502", failedMsg);

        assertFalse(check(error(404, "")));
        assertEquals(Integer.valueOf(404), failedCode);
        assertEquals("Reason 404", failedMsg);
    }

    @Test
    public void localFailuresMapToLocalCodes() {
        // A timeout gets its own code and message; any other IOException falls to the general
        // local error.
        api.localInternalException(new SocketTimeoutException(), callback);
        assertEquals(Integer.valueOf(RestAPI.SOCKET_TIMEOUT_ERROR), failedCode);
        assertEquals("网络连接超时", failedMsg);

        api.localInternalException(new IOException("reset"), callback);
        assertEquals(Integer.valueOf(RestAPI.LOCAL_INTERNAL_ERROR), failedCode);
        assertEquals("访问服务器出错", failedMsg);
    }
}
