package com.taltanix.daijia.consumer.xiaoluchuxingclient.http;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.params.ApiResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns the backend's answer into its data: code 0 gives the data, any other code an error with
 * the backend's message.
 */
public class RxSchedulers {

    public static <T> Observable.Transformer<ApiResult<T>, T> sTransformer() {
        return new Observable.Transformer<ApiResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<ApiResult<T>> answers) {
                return answers.flatMap(new Func1<ApiResult<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(ApiResult<T> answer) {
                        if (answer.code != 0) {
                            return Observable.error(new RuntimeException(answer.message));
                        }
                        return Observable.just(answer.data);
                    }
                });
            }
        };
    }

    /**
     * For list results: as sTransformer, but a missing list arrives as an empty one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends List<?>> Observable.Transformer<ApiResult<T>, T> sListTransformer() {
        return new Observable.Transformer<ApiResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<ApiResult<T>> answers) {
                return answers.compose(RxSchedulers.<T>sTransformer()).map(new Func1<T, T>() {
                    @Override
                    public T call(T list) {
                        return list != null ? list : (T) new ArrayList<>();
                    }
                });
            }
        };
    }
}
