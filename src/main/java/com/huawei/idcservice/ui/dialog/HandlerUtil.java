/*
 * Routes Handler messages to methods of a target object by reflection. Message ids are mapped to
 * names of public methods that take a Message. The first handled message resolves the names into
 * methodMap, then each message invokes the matching method and hides the progress dialog through
 * ProgressUtil. The cancel listener sends message 2 through the same Handler, so createHandler,
 * init or getHandler must run first.
 */
package com.huawei.idcservice.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * handler抽取
 * 
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class HandlerUtil {
    // Resolved methods keyed by message id, filled once from messageMethodNames on the first
    // message.
    private Map<Integer, Method> methodMap = new HashMap<Integer, Method>();

    private Map<Integer, String> messageMethodNames;

    private Object target;

    private Handler handler;

    /**
     * 创建对应target和消息方法的实例
     * 
     * @param target 目标对象
     * @param messageMethodNames 消息id与方法名的映射
     */
    public HandlerUtil(Object target, Map<Integer, String> messageMethodNames) {
        super();
        this.target = target;
        this.messageMethodNames = messageMethodNames;
    }

    /**
     * 创建取消回调
     * 
     * @return Mydialog的取消回调
     */
    public Mydialog.CancleListener createCancelListener() {

        return new Mydialog.CancleListener() {

            @Override
            public void cancleCallBack() {
                // Marks the progress dialog inactive, then posts message 2. This throws if no
                // handler has been created yet.
                ProgressUtil.setDialogActive(false);
                Executors.newSingleThreadExecutor().shutdown();
                handler.sendEmptyMessage(2);
            }
        };
    }

    /**
     * 创建handlerUtil对应Handler
     * 
     * @return Handler
     */
    public Handler createHandler() {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be called on a thread that has one, normally the UI thread. Each call replaces the
        // stored handler.
        handler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 把消息id和调用方法名放到 methodMap
                registerMethods(messageMethodNames);
                try {
                    // Ids without a resolved method are ignored. Reflection failures, including
                    // exceptions thrown inside the target method, are swallowed silently.
                    Method method = HandlerUtil.this.methodMap.get(msg.what);
                    if (method != null) {
                        method.invoke(target, msg);
                    }
                } catch (IllegalArgumentException e) {

                } catch (IllegalAccessException e) {

                } catch (InvocationTargetException e) {

                }
                // Runs after every message, mapped or not, so any message closes the loading
                // indicator.
                ProgressUtil.dismissLoading();
            }
        };
        return handler;
    }

    /**
     * 把消息id和调用方法名放到methodMap
     * 
     * @param messageMethodNames 消息id，和调用的方法名称
     */
    private void registerMethods(Map<Integer, String> messageMethodNames) {
        // Filling happens only while the map is empty. If no name resolves, the lookup is retried
        // on every message. getMethod finds only public methods, including inherited ones, with a
        // single Message parameter.
        if (methodMap.size() == 0 && messageMethodNames != null && messageMethodNames.size() > 0) {
            Iterator<Map.Entry<Integer, String>> it = messageMethodNames.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                try {
                    methodMap.put(entry.getKey(), target.getClass().getMethod(entry.getValue(), Message.class));
                } catch (NoSuchMethodException e) {

                }
            }
        }
    }

    public void init() {
        createHandler();
    }

    /**
     * 返回handler，尚未创建时先创建
     */
    public Handler getHandler() {
        // Creates the handler lazily on first access; later calls return the same instance unless
        // createHandler is called again.
        if (handler == null) {
            createHandler();
        }
        return handler;
    }
}
