/*
 * Builds the app's Retrofit access to BuildConfig.BaseUrl and the RxJava transformers that callers
 * apply to responses. One OkHttpClient with fixed timeouts and a header interceptor backs both
 * service proxies, and each proxy is built on first use and then reused. The transformers move the
 * upstream to the io scheduler and deliver results on the Android main thread. They also route
 * every BaseResultBean through checkReuslt, which turns a null body, a code other than 1 or
 * missing data into a ServerException error in the stream.
 */
package com.qualanex.yibeike.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualanex.toolslibrary.net.ExceptionHandle;
import com.qualanex.toolslibrary.net.basbean.BaseResultBean;
import com.qualanex.yibeike.BuildConfig;
import com.qualanex.yibeike.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: Retrofit请求构建
 */

public class RequestClient {

    /**
     * Timeouts are in seconds: 60 for connect and write, 30 for read.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = 60;
    private static final long DEFAULT_WRITE_TIMEOUT = 60;
    private static final long DEFAULT_READ_TIMEOUT = 30;

    private volatile Api api;
    private volatile CustomApi customApi;
    private OkHttpClient mOkHttpClient;
    private final Gson mGson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .serializeNulls()
            .create();

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialisation
     * creates INSTANCE exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static RequestClient INSTANCE = new RequestClient();
    }

    private RequestClient() {
        mOkHttpClient = getOkHttpClient();
    }

    public static RequestClient getInstance() {
        return RequestClient.SingletonHolder.INSTANCE;
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        // Every request made through either service passes through HeaderInterceptor.
        builder.addInterceptor(new HeaderInterceptor());

        return builder.build();
    }

    private class HeaderInterceptor implements Interceptor{

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The token is read again on each request, so a token changed in Utils applies to the
            // next call without rebuilding the client.
            String token = Utils.getToken();
            Request original = chain.request();
            Request request = original.newBuilder()
                    .addHeader("token",token)
                    .build();

            return chain.proceed(request);
        }
    }

    private Api getApi() {
        if (api == null) {
            // Built on the first call and stored in the volatile field; later calls return the
            // same proxy.
            api = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BaseUrl)
                    .client(mOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(StringConverterFactory.create())   // 添加String转换器，当接口响应的结果是String时，需要这样添加
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class); // 返回对象
        }
        return api;
    }

    public CustomApi getCustomApi() {
        if (customApi == null) {
            // Unlike Api, this proxy registers only StringConverterFactory and no Gson converter.
            customApi = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BaseUrl)
                    .client(mOkHttpClient)
                    .addConverterFactory(StringConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(CustomApi.class); // 返回对象
        }
        return customApi;
    }

    public static Api getApiInstance() {
        return getInstance().getApi();
    }


    /**
     * 使用统一线程调试器
     *
     * @param <T>
     * @return
     */
    public static <T> ObservableTransformer<T, T> getScheduler() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
                // Subscription work runs on the io scheduler, and downstream observers receive
                // items on the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 处理code非1情况
     *
     * @param <T>
     * @return
     */
    public static <T extends BaseResultBean> ObservableTransformer<T, T> getException() {
        // Requires code 1 and non-null data; getNoDataException below requires only code 1.
        return baseModelObservable -> baseModelObservable.flatMap(tBaseModel -> checkReuslt(tBaseModel, true));
    }


    public static <T extends BaseResultBean> ObservableTransformer<T, T> getNoDataException() {
        return baseModelObservable -> baseModelObservable.flatMap(tBaseModel -> checkReuslt(tBaseModel, false));
    }

    /**
     * 处理code非1情况+统一调度器
     *
     * @param <T>
     * @return
     */
    public static <T extends BaseResultBean> ObservableTransformer<T, T> getExceptionScheduler() {
        // The flatMap comes after observeOn, so checkReuslt runs on the main thread.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(tBaseModel -> checkReuslt(tBaseModel, true));
    }

    public static <T extends BaseResultBean> ObservableTransformer<T, T> getNoDataExceptionScheduler() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(tBaseModel -> checkReuslt(tBaseModel, false));
    }

    /**
     * A null body gives ServerException(100000, ""); code 0 with msg "x" gives ServerException(0,
     * "x"). With needCheckData and code 1 but null data, the error is ServerException(1, msg).
     * Otherwise the same bean is emitted once. Failures are emitted through Observable.create, so
     * they reach the subscriber's onError rather than being thrown.
     */
    public static <T extends BaseResultBean> ObservableSource<T> checkReuslt(T tBaseModel, boolean needCheckData) {
        if (tBaseModel == null || tBaseModel.getCode() != 1) {
            return Observable.create(emitter -> {
                if (tBaseModel == null) {
                    emitter.onError(new ExceptionHandle.ServerException(100000, ""));
                } else {
                    emitter.onError(new ExceptionHandle.ServerException(tBaseModel.getCode(), tBaseModel.getMsg()));
                }
            });
        } else if (needCheckData) {
            if (tBaseModel.getData() != null) {
                return Observable.just(tBaseModel);
            } else {
                return Observable.create(e -> e.onError(new ExceptionHandle.ServerException(tBaseModel.getCode(), tBaseModel.getMsg())));
            }
        } else {
            return Observable.just(tBaseModel);
        }
    }

}
