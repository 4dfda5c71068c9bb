package com.huawei.idcservice.protocol.http;

/**
 * the abstract http client
 */
public abstract class HttpClient implements IHttpClient{

    /**
     * init is abstract and runs before the subclass constructor body, so subclass fields set in
     * the constructor are not yet assigned inside it.
     */
    HttpClient() {
        init();
    }

    /**
     * the http client is initialized
     */
    public abstract void init();

    /**
     * Receives the result of an asynchronous request; success means a status of 200.
     */
    public interface Callback {

        /**
         * the callback method of the success
         * @param body the server returns the body
         */
        void onSuccess(Entry body);

        /**
         * the callback method of the failure
         * @param error the error-wrapper
         */
        void onFailure(Entry error);
    }

}
