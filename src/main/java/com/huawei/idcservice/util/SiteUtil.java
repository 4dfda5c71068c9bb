/*
 * Reorders a site list according to a mode number. Only mode 48 changes anything: it returns a new
 * list sorted by each site's register status, using the fixed rank table in statusIndexMap. Modes
 * 16, 32 and any other value return the same list object unchanged.
 */
package com.huawei.idcservice.util;

import com.huawei.idcservice.domain.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点预处理工具类 <br>
 * 预处理方式包括排序
 *
 */
public class SiteUtil {

    /**
     * Rank of each register status; lower ranks sort first. Any status absent from the map, null
     * included, ranks -1 and so sorts before "register_status_activate".
     */
    private static Map<String, Integer> statusIndexMap = new HashMap<>(6);

    static {
        statusIndexMap.put("register_status_activate", 0);
        statusIndexMap.put("register_status_success", 1);
        statusIndexMap.put("register_status_reject", 2);
        statusIndexMap.put("register_status_failed", 3);
        statusIndexMap.put("project_approved", 4);
        statusIndexMap.put("no_register_status", 5);
    }

    /**
     * 根据不同的模式来预处理站点列表 <br>
     * 模式48按注册状态排序，见 {@link #sortByRegisterStatus(List)}
     *
     * @param sites
     *          需要处理的站点列表
     * @param mode
     *          处理模式
     * @return 处理后的站点列表
     */
    public static List<Site> sortSites(List<Site> sites, @SiteType int mode) {
        switch (mode) {
            case 32:
                prepareSitesMode32(sites);
                return sites;

            case 16:
                prepareSitesMode16(sites);
                return sites;

            case 48:
                return sortByRegisterStatus(sites);

            default:
                return sites;
        }
    }

    /** 模式32的站点列表预处理，直接返回原列表 */
    private static List<Site> prepareSitesMode32(List<Site> sites) {
        return sites;
    }

    /** 模式16的站点列表预处理，直接返回原列表 */
    private static List<Site> prepareSitesMode16(List<Site> sites) {
        return sites;
    }

    /**
     * 根据状态进行排序
     *
     * @param sites
     *          需要进行排序的站点
     * @return 排序后的站点列表
     */
    private static List<Site> sortByRegisterStatus(List<Site> sites) {
        // Null or empty input yields a new empty list rather than null.
        if (sites == null || sites.isEmpty()) {
            return new ArrayList<Site>(0);
        }
        // Sorts a copy, so the caller's list keeps its order. Collections.sort is stable, so sites
        // with the same rank keep their relative order. For example, ranks reject (2), unknown
        // (-1) and success (1) sort to unknown, success, reject.
        List<Site> cloneSites = new ArrayList<Site>(sites);
        Collections.sort(cloneSites, new Comparator<Site>() {
            @Override
            public int compare(Site lhs, Site rhs) {
                String lhsStatus = lhs.getRegisterStatus();
                String rhsStatus = rhs.getRegisterStatus();
                // 根据状态的先后顺序排序
                return getStatusIndex(lhsStatus) - getStatusIndex(rhsStatus);
            }

        });

        return cloneSites;
    }

    private static int getStatusIndex(String status) {
        Integer index = statusIndexMap.get(status);
        return index == null ? -1 : index;
    }

    /** 站点的类型 */
    public @interface SiteType {
    }

}
