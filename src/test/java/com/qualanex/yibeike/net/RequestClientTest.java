/*
 * Tests RequestClient without a real back end. A local HttpServer records the token header, a loop
 * driven by the main looper checks which threads the scheduler uses, and JSON result beans are run
 * through checkReuslt. The token test reaches the private OkHttpClient by reflection, so renaming
 * mOkHttpClient breaks it.
 */
package com.qualanex.yibeike.net;

import android.os.Looper;

import com.google.gson.Gson;
import com.qualanex.toolslibrary.net.ExceptionHandle.ServerException;
import com.qualanex.toolslibrary.net.basbean.BaseResultBean;
import com.qualanex.toolslibrary.utils.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {
    // The clients build at BaseUrl, and each request carries the saved token (or an empty one)
    @Test
    public void requestsCarryTheTokenHeader() throws Exception {
        assertNotNull(RequestClient.getApiInstance());
        assertNotNull(RequestClient.getInstance().getCustomApi());
        List<String> tokens = new ArrayList<>();
        // Port 0 lets the system pick a free port; the handler records each request's token
        // header.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            tokens.add(ex.getRequestHeaders().getFirst("token"));
            // A length of -1 sends no body, so each call completes without waiting for content.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // Reading the private client sends the request through the client RequestClient
        // configured, rather than through a Retrofit service.
        Field f = RequestClient.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(RequestClient.getInstance());
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort()).build();
        // The first call runs before any token is saved, so its header arrives empty.
        client.newCall(request).execute().close();
        PreferenceUtil.putString("token", "t-42");
        client.newCall(request).execute().close();
        server.stop(0);
        // Tokens are recorded in call order: empty, then t-42.
        assertEquals("[, t-42]", tokens.toString());
    }

    // getScheduler() works off the main thread and delivers on it
    @Test
    public void schedulerDeliversOnTheMainThread() throws Exception {
        List<Boolean> onMain = new ArrayList<>();
        // The callable records whether it ran on the main looper; the subscriber adds true only if
        // it did not, and delivery itself happens on main.
        Observable.fromCallable(() -> Looper.myLooper() == Looper.getMainLooper()).compose(RequestClient.getScheduler())
                .subscribe(worker -> onMain.add(!worker && Looper.myLooper() == Looper.getMainLooper()));
        // Polls up to 100 times, 10 ms apart, idling the main looper so the posted delivery can
        // run.
        for (int i = 0; i < 100 && onMain.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[true]", onMain.toString());
    }

    private static void check(String json, boolean needData, String expected) {
        // A null json hands a null bean straight to checkReuslt.
        BaseResultBean bean = json == null ? null : new Gson().fromJson(json, BaseResultBean.class);
        ObservableSource<BaseResultBean> result = RequestClient.checkReuslt(bean, needData);
        // Reduces the outcome to "ok", or to the ServerException's code and message.
        Observable.wrap(result).test().assertOf(o -> assertEquals(expected, o.errorCount() == 0
                ? "ok" : ((ServerException) o.errors().get(0)).getCode() + " " + o.errors().get(0).getMessage()));
    }

    // the result checks: code 1 passes, other codes and a null body fail, null data fails only when checked
    @Test
    public void resultChecks() {
        check("{code:1,msg:'m',data:'d'}", true, "ok");
        check("{code:7,msg:'bad',data:'d'}", true, "7 bad");
        // Code 0 fails even when data is not required.
        check("{code:0,msg:'no'}", false, "0 no");
        check("{code:1,msg:'empty'}", true, "1 empty");
        // The same body as the line before passes once data is not required.
        check("{code:1,msg:'empty'}", false, "ok");
        // A null bean fails with code 100000 and an empty message.
        check(null, false, "100000 ");
    }
}
