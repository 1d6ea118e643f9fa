/*
 * Turns RxJava events for an HttpBaseModel response into two callbacks. onNext calls onSuccess
 * with the data only when status equals successCode, and otherwise calls onFail with the server's
 * status and message. onError calls onFail with status -1 and a fixed network message. The
 * Disposable is not kept, so nothing here can dispose the subscription.
 */
package com.qs.bnb.net

import android.text.TextUtils

import com.qs.bnb.util.isNetworkAvailable

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import retrofit2.HttpException

abstract class HObserver<T> : Observer<HttpBaseModel<T>> {
    /**
     * 默认的请求成功code，可以根据服务器定义情况进行改变
     */
    private var successCode = 0

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        //构造HException异常
        val hException = HException()
        //默认的服务器请求失败的code为-1
        hException.status = -1
        hException.errorMessage = "当前网络不稳定,请稍后重试"
        // For any other error, httpCode keeps its default of 200.
        if (e is HttpException) {
            hException.httpCode = e.code()
        }
        hException.networkState = isNetworkAvailable()
        //调用失败方法
        onFail(hException)
    }

    override fun onNext(httpBaseModel: HttpBaseModel<T>) {
        if (httpBaseModel.status == successCode) {
            //请求成功
            //将数据回调出去
            onSuccess(httpBaseModel.data)
            //正常请求结束后会调用onComplete()
        } else {
            //也属于正常请求，但是逻辑上请求失败
            //构造HException异常
            val hException = HException()
            //因为请求成功所以httpCode为200
            hException.httpCode = 200
            //将HException的status改为服务器请求失败的status
            hException.status = httpBaseModel.status
            // An empty server message falls back to the same fixed text that onError uses.
            hException.errorMessage = if (TextUtils.isEmpty(httpBaseModel.message)) "当前网络不稳定,请稍后重试" else httpBaseModel.message
            //正常请求结束后会调用onComplete()
            onFail(hException)
        }
    }

    override fun onSubscribe(d: Disposable) {}

    //提供数据回调
    abstract fun onSuccess(data: T)

    abstract fun onFail(hException: HException)
}
