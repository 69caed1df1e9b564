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
import io.reactivex.ObservableTransformer;
import io.reactivex.observers.TestObserver;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestClientTest {
    private static BaseResultBean<?> bean(String json) {
        return new Gson().fromJson(json, BaseResultBean.class);
    }

    private static TestObserver<BaseResultBean> check(BaseResultBean bean, ObservableTransformer<BaseResultBean, BaseResultBean> t) {
        return Observable.just(bean).compose(t).test();
    }

    private static void fails(TestObserver<?> o, int code, String msg) {
        o.assertError(e -> ((ServerException) e).getCode() == code && msg.equals(e.getMessage()));
    }

    // job 37: each request through the clients carries the saved token (or an empty one)
    @Test
    public void requestsCarryTheTokenHeader() throws Exception {
        assertNotNull(RequestClient.getApiInstance());
        assertNotNull(RequestClient.getInstance().getCustomApi());
        List<String> tokens = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            tokens.add(ex.getRequestHeaders().getFirst("token"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        Field f = RequestClient.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(RequestClient.getInstance());
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/").build();
        client.newCall(request).execute().close();
        PreferenceUtil.putString("token", "t-42");
        client.newCall(request).execute().close();
        server.stop(0);
        assertEquals("[, t-42]", tokens.toString());
    }

    // job 37: getScheduler works off the main thread and delivers on it
    @Test
    public void schedulerDeliversOnTheMainThread() {
        List<Thread> threads = new ArrayList<>();
        Observable.fromCallable(Thread::currentThread).compose(RequestClient.getScheduler())
                .subscribe(t -> {
                    threads.add(t);
                    threads.add(Thread.currentThread());
                });
        for (int i = 0; i < 50 && threads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        assertEquals(2, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));
        assertNotSame(threads.get(0), threads.get(1));
    }

    // the result checks: code 1 passes, other codes and a null body fail, null data fails only when checked
    @Test
    public void resultChecks() {
        BaseResultBean ok = bean("{code:1,msg:'ok',data:'d'}");
        check(ok, RequestClient.getException()).assertValue(ok);
        fails(check(bean("{code:7,msg:'bad',data:'d'}"), RequestClient.getException()), 7, "bad");
        fails(check(bean("{code:0,msg:'no'}"), RequestClient.getNoDataException()), 0, "no");
        BaseResultBean noData = bean("{code:1,msg:'empty'}");
        fails(check(noData, RequestClient.getException()), 1, "empty");
        check(noData, RequestClient.getNoDataException()).assertValue(noData);
        fails(Observable.wrap(RequestClient.checkReuslt(null, false)).test(), 100000, "");
    }
}
