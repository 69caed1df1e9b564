// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.net;

import com.qualanex.toolslibrary.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    /** Code given to the converter for errors that did not come from the server. */
    private static final int ERROR_LOCAL = -1;
    private static ErrorMsgConverter converter;

    public static void initErrorMsgConverter(ErrorMsgConverter errorMsgConverter) {
        converter = errorMsgConverter;
    }

    public abstract void onResult(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        boolean isServer = e instanceof ExceptionHandle.ServerException;
        int code = isServer ? ((ExceptionHandle.ServerException) e).getCode() : ERROR_LOCAL;
        if (converter == null) {
            ToastUtils.showShort(e.getMessage());
            return;
        }
        ErrorMsgBean bean = converter.converterError(code, e.getMessage(), isServer);
        if (bean != null && !bean.isSpecial()) {
            ToastUtils.showShort(bean.getErrorMsg());
        }
    }

    @Override
    public void onComplete() {
    }
}
