/*
 * Keeps one process-wide ThreadSafeClientConnManager whose registry holds only an https scheme on
 * port 443, and replaces it whenever a new one is requested. Creation first starts an asynchronous
 * shutdown of the current manager, then builds and stores the new one. The background shutdown
 * clears the initialized flag only if the manager it closed is still the stored one, so a manager
 * created in the meantime stays marked as initialized.
 */
package com.huawei.idcservice.sendler;

import java.util.concurrent.Executors;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * IDC连接管理器
 *
 */
public class IdcConnectionManager {
    private static ClientConnectionManager connManager;
    private static boolean initialized = false;

    /**
     * 创建连接管理器
     *
     * @param params 请求参数
     * @return 连接管理器
     */
    public static ClientConnectionManager createConnectionManager(HttpParams params) {
        // The old manager may still be closing when the new one below is built and stored.
        shutdown();
        initialized = true;
        SchemeRegistry schemeRegistry = createSchemeRegistry();
        connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return connManager;
    }

    /**
     * 创建协议与端口映射注册表
     *
     * @return 协议与端口映射注册表
     */
    private static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        // Only https is registered, using the default SSL factory on port 443; no http scheme
        // exists in this registry.
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    /**
     * 关闭连接管理器
     */
    public static void shutdown() {
        // 记下当前实例，异步关闭时不影响之后新建的连接管理器
        final ClientConnectionManager manager = connManager;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // When no manager has been created yet, the task does nothing and the flag is left
                // as it is.
                if (manager != null) {
                    manager.shutdown();
                    if (connManager == manager) {
                        initialized = false;
                    }
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 是否已被初始化
     *
     * @return true:是 false:否
     */
    public static boolean isInitialized() {
        // Becomes true as soon as createConnectionManager runs, but false only after a background
        // shutdown of the current manager finishes, so it lags behind a shutdown call.
        return initialized;
    }
}
