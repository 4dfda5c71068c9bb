package com.huawei.idcservice.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.ui.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * ServerUtil 类作用描述 利用域名来匹配登录环境。
 *
 */
public class ServerUtil {

    /**
     * Only CHINA and GERMANY have hosts in domainMap, so fromDomain never returns TEST.
     * fromCode(0) still does.
     */
    public enum ServerType {
        TEST(0x00),
        CHINA(0x10),
        GERMANY(0x20),
        UNKNOWN(-1);
        private static Map<Integer,String> domainMap = new HashMap<>(4);

        static {
            // UNKNOWN also has an entry, so a domain containing its placeholder resolves to
            // UNKNOWN, the same as no match.
            domainMap.put(UNKNOWN.code, "-------");
            domainMap.put(CHINA.code, GlobalStore.Domain.getPrimaryHost());
            domainMap.put(GERMANY.code, GlobalStore.Domain.getSecondaryHost());
        }


        private int code;

        ServerType(int code) {
            this.code = code;
        }

        /**
         * Any code without a constant, including -1, gives UNKNOWN.
         */
        public static ServerType fromCode(int code) {
            ServerType eType = UNKNOWN;
            for (ServerType type : ServerType.values()) {
                if (type.code == code) {
                    eType = type;
                    break;
                }
            }
            return eType;
        }

        /**
         * 利用域名来匹配登录环境。
         */
        @NonNull
        public static ServerType fromDomain(String domain) {
            boolean hasDomain = !TextUtils.isEmpty(domain);
            int targetTypeCode = -1;
            if (hasDomain) {
                // The first entry whose host is a substring of the domain wins. HashMap iteration
                // order is unspecified, so hosts that contain one another would give an
                // order-dependent result. A host not loaded yet (empty) matches no domain.
                for (Map.Entry<Integer, String> entry : domainMap.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue()) && domain.contains(entry.getValue())) {
                        Integer key = entry.getKey();
                        if (key != null) {
                            targetTypeCode = key;
                        }
                        break;
                    }
                }
            }
            return fromCode(targetTypeCode);
        }

    }

    @NonNull
    public static ServerType getServerType(Context context) {
        String domain = SystemInfoService.getUrl(context);
        return ServerType.fromDomain(domain);
    }

    public static boolean isChinaServer() {
        ServerType type = getServerType(MyApplication.getAppContext());
        return ServerType.CHINA == type;
    }

    /**
     * Address of the server the app is set to.
     */
    public static String getServerUrl(Context context) {
        return SystemInfoService.getUrl(context);
    }

    /**
     * Face recognition is required on the China server.
     */
    public static boolean isFaceRecognitionRequired() {
        return isChinaServer();
    }
}
