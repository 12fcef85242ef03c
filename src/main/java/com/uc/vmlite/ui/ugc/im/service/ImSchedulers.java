/*
 * Helpers that make RxJava observables run and dispose their upstream work on the io scheduler and
 * deliver results on the Android main thread, either by wrapping an ObservableOnSubscribe or by
 * composing the returned transformer.
 */
package com.uc.vmlite.ui.ugc.im.service;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImSchedulers {

    public static <T> Observable<T> applySchedulers(ObservableOnSubscribe<T> source) {
        return Observable.create(source).compose(schedulersTransformer());
    }

    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Order matters here: subscribeOn moves the source's work to io, and observeOn
                // then switches only the downstream emissions to the main thread, so subscribers
                // can update views.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
