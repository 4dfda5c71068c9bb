package com.huawei.idcservice.protocol.http;

/**
 * Runs a GET for a url and tag, then sends the result to the callback, whose null check comes
 * after the request.
 */
class HttpClientImpl$2 implements Runnable {
    HttpClientImpl this$0;
    String val$url;
    ReqTag val$tag;
    HttpClient.Callback val$callback;

    @Override
    public void run() {
        final Entry entry = this.this$0.get2(this.val$url, this.val$tag);
        if (this.val$callback == null) {
            return;
        }
        // A 200 status calls onSuccess; anything else, including a failed request, calls
        // onFailure.
        if (this.this$0.isSuccess(entry)) {
            this.val$callback.onSuccess(entry);
        }
        else {
            this.val$callback.onFailure(entry);
        }
    }
}
