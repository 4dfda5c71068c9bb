package com.huawei.idcservice.protocol.https2;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.fm800.AidiStateResponse;
import com.huawei.idcservice.domain.fm800.ElectronicLabel;
import com.huawei.idcservice.domain.fm800.ElectronicLabelEquipment;
import com.huawei.idcservice.domain.fm800.EquipUploadBean;
import com.huawei.idcservice.domain.fm800.FM800Device;
import com.huawei.idcservice.domain.fm800.FM800LoginResponse;
import com.huawei.idcservice.domain.fm800.FM800VideoDevice;
import com.huawei.idcservice.domain.fm800.InputtableSignal;
import com.huawei.idcservice.domain.fm800.RefrigerationItem;
import com.huawei.idcservice.domain.fm800.RefrigerationResponse;
import com.huawei.idcservice.domain.fm800.RuntimeSignal;
import com.huawei.idcservice.domain.fm800.SelectableSignal;
import com.huawei.idcservice.domain.fm800.Signal;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.IP;
import com.huawei.idcservice.util.KeyValuePair;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FM800DataRequest {

    /**
     * Read once, when the class is loaded, from a string resource of the current activity, so
     * GlobalStore.getCurrentActivity() must be non-null at that moment. Because the field is
     * static, setEccIp changes the host for every instance and for every later buildUrl call.
     */
    private static String eccIp = GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_ip);

    private HttpsUtil httpsUtil;

    /**
     * The global HTTPS target is set to 3 before the HttpsUtil singleton is fetched, and this
     * happens again each time an instance is created.
     */
    public FM800DataRequest() {
        GlobalStore.setHttpsTarget(3);
        httpsUtil = HttpsUtil.getInstance();
    }

    /**
     * The reply is a pipe-separated list; getElectronicLabelBarCode reads it through
     * parseElectronicLabelList.
     */
    private Entity requestElectronicLabelList() {
        String url = buildUrl("/get_elable_Tip_info.asp");
        return httpsUtil.get(url, ReqTag.GET_ELECTRONIC_LABEL_LIST);
    }

    public static String getEccIp() {
        return eccIp;
    }

    /**
     * The reply text is used as the version string that getElectronicLabelBarCode passes to
     * ElectronicLabel.
     */
    private Entity requestEccVersionCode() {
        String url = buildUrl("/get_sys_verion.asp");
        return httpsUtil.get(url, ReqTag.GET_ECC_MONITOR_VERSION_CODE);
    }

    /**
     * Static setter, so the new host applies to all instances and to every URL built from now on.
     */
    public static void setEccIp(String eccIp) {
        FM800DataRequest.eccIp = eccIp;
    }

    /**
     * 调用登录接口report
     *
     * @param userName
     * @param password
     * @param verifyCode
     * @return
     */
    public FM800LoginResponse login(String userName, String password, int language, String verifyCode) {
        // Posts the username, the password (under the key "string"), the language and the
        // verification code, then parses the returned page. Unlike loginWithSession, this method
        // stores nothing in MyApplication and fetches no CSRF token.
        String url = buildUrl("/action/login");
        Map<String, String> formData = new HashMap<>();
        formData.put("usrname", userName);
        formData.put("string", password);
        formData.put("langlist", String.valueOf(language));
        formData.put("vercodeinput", verifyCode);
        Entity entity = httpsUtil.post(url, formData, ReqTag.LOGIN);
        String responsePage = entity.getResponseText();
        return new FM800LoginResponse(responsePage).parse();
    }

    /**
     * Turns NTP off ("0") and fills both the main and the backup address from the same
     * local-address resource. Each dot-separated part goes into its own numbered field, and the
     * whole string goes into the unnumbered field. For example, a resource with four parts yields
     * mainAddress0 to mainAddress3 and backupAddress0 to backupAddress3.
     */
    public Entity setSysTime(String date, String time) {
        String url = buildUrl("/action/setTimeInfo");
        Map<String, String> formData = new HashMap<>();
        // The dot is escaped because String.split takes a regular expression, and a bare "." would
        // match every character.
        String[] ecclocalips = GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_local).split("\\.");
        formData.put("ntpEnable", "0");
        formData.put("radio_iptype", "0");
        formData.put("port", "123");
        formData.put("interval", "1");
        for (int i = 0; i < ecclocalips.length; i++) {
            formData.put("mainAddress" + i, ecclocalips[i]);
            formData.put("backupAddress" + i, ecclocalips[i]);
        }
        formData.put("mainAddress", GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_local));// 主-地址
        formData.put("backupAddress", GlobalStore.getCurrentActivity().getString(R.string.fm800_ecc_local));// 备-地址
        formData.put("textfield", date);
        // Colons in the time become hyphens. For a date D and the time "08:05:09", sysTime is
        // "D-08-05-09".
        formData.put("sysTime", date + "-" + time.replace(":", "-"));
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.SET_SYS_TIME);
    }

    /**
     * Sends the same fields as addVideo, but to the modify endpoint.
     */
    public Entity editVideo(FM800VideoDevice videoDevice) {
        String url = buildUrl("/modify_video_info.asp");
        Map<String, String> formData = new HashMap<>();
        formData.put("ID", videoDevice.getId());
        formData.put("Name", videoDevice.getName());
        formData.put("WANIP", videoDevice.getExternalIp());
        formData.put("LANIP", videoDevice.getIntranetIp());
        formData.put("Link", videoDevice.getLinkedAddress());
        formData.put("Type", "" + videoDevice.getType());
        formData.put("CameraUserName", videoDevice.getCameraUserName()); // camera user name
        // The password is sent only when getChangePwd() is 1, and then the flag is "1". Any other
        // value sends an empty password with the flag "0".
        formData.put("CameraPwd", videoDevice.getChangePwd() == 1 ? videoDevice.getPwd() : "");
        formData.put("CameraPwdFlag", videoDevice.getChangePwd() == 1 ? "1" : "0");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.EDIT_VIDEO);
    }

    /**
     * Uses the same endpoint as getAllDeviceTypes, but with type=1 instead of type=0 in the query.
     */
    public Entity getAllAccessLocation() {
        String url = buildUrl("/get_equipment_info.asp") + "?type=1&para=0";
        return httpsUtil.get(url, ReqTag.ALL_ACCESS_LOCATION);
    }

    public Entity setSiteName(String siteName) {
        String url = buildUrl("/action/setSysSiteName");
        Map<String, String> formData = new HashMap<>();
        formData.put("siteName", siteName);
        return httpsUtil.post(url, formData, ReqTag.SET_SITE_NAME);
    }

    /**
     * Posts type "0" with six empty para fields. It carries the MODIFY_MICROMODULE_VIEW_LAYOUT
     * tag, which queryMonitorInfo and modifyEquipLayout also use, so the tag alone does not tell
     * these replies apart.
     */
    public Entity getMonitorInfo() {
        String url = buildUrl("/get_monitor_info.asp");
        Map<String, String> formData = new HashMap<>();
        formData.put("type", "0");
        formData.put("para1", "");
        formData.put("para2", "");
        formData.put("para3", "");
        formData.put("para4", "");
        formData.put("para5", "");
        formData.put("para6", "");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.MODIFY_MICROMODULE_VIEW_LAYOUT);
    }

    /**
     * 获取升级码
     *
     * @return 响应实体
     */
    public Entity getBootCodeInfo() {
        // funcType 1 with funcPara 0. getNewBootCodeInfo differs only in funcPara 1, and the
        // activation calls use funcType 2 and 3 on the same endpoint. The LinkedHashMap keeps the
        // insertion order of the parameters.
        String url = buildUrl("/app_operate_interface.asp");
        ReqTag reqTag = ReqTag.GET_BOOT_CODE_INFO;

        Map<String, String> params = new LinkedHashMap<String, String>(2);
        params.put("funcType", String.valueOf(1));
        params.put("funcPara", String.valueOf(0));
        return httpsUtil.post(url, params, reqTag);
    }

    /**
     * 获取设置DNS界面缺省值
     *
     * @return
     */
    public IP[] getDnsIps() {
        // Posts no body but sets a form-urlencoded content type. The reply text is then split by
        // parseDnsIps, which returns null slots when the reply is short.
        String url = buildUrl("/get_monitor_dns_info.asp");
        httpsUtil.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        // getResponseText() is called straight on the post result, so this method relies on post
        // returning a non-null Entity.
        String responseStr = httpsUtil.post(url, null, ReqTag.GET_DNS_IP).getResponseText();
        //使用split解析返回结果
        return parseDnsIps(responseStr);
    }

    /**
     * All parameters travel in the query string: type=1 and six empty para fields.
     */
    public Entity getFindEquipInfo() {
        String url = buildUrl("/get_find_equipinfo.asp") + "?type=1&para1=&para2=&para3=&para4=&para5=&para6=";
        return httpsUtil.get(url, ReqTag.GET_EQUIP_INFO);
    }

    /**
     * Posts an empty form; the endpoint path and the two cookies select the data.
     */
    public Entity getGroupEquipList() {
        String url = buildUrl("/get_group_equiplist.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.GET_GROUP_EQUIP_LIST);
    }

    /**
     * 获取微模块设备信息（细节),查询设备下有哪些设备信号量
     *
     * @return
     */
    public Entity getMicromoduleDevices() {
        // Posts an empty form, like getGroupEquipList, but to the plane-view details endpoint.
        String url = buildUrl("/get_plane_view_details.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.GET_MICROMODULE_DEVICES);
    }

    /**
     * 查询微模块布局
     *
     * @return
     */
    public Entity getPlaneViewLayoutStyle() {
        // Posts an empty form to the layout-style endpoint.
        String url = buildUrl("/get_plane_view_layout_style.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.GET_MICROMODULE_LAYOUT);
    }

    /**
     * A GET that adds only the languageIndex cookie.
     */
    public Entity getPueEnable() {
        String url = buildUrl("/get_pue_enable.asp");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.get(url, ReqTag.GET_PUE);
    }

    /**
     * Posts an empty form to the single-equipment list endpoint.
     */
    public Entity getSingleEquipList() {
        String url = buildUrl("/get_single_equiplist.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.GET_SINGLE_EQUIP_LIST);
    }

    /**
     * A GET with no cookies or parameters added.
     */
    public Entity getSiteNameInfo() {
        String url = buildUrl("/get_sys_site_info.asp");
        return httpsUtil.get(url, ReqTag.GET_SITE_NAME);
    }

    /**
     * Chains four requests: version code, label list, the label for the first listed equipment,
     * and then its bar code. A failed version request is tolerated and leaves the version empty.
     * Any other failed step, an empty list or an invalid equipment entry makes the method return
     * "".
     */
    public String getElectronicLabelBarCode() {
        // The version is optional. On failure it stays "", and ElectronicLabel still receives it.
        Entity entity = requestEccVersionCode();
        String eccVersionCode = "";
        if (Entity.isSuccess(entity)) {
            eccVersionCode = entity.getResponseText();
        }


        String electronicLabelListPage;
        entity = requestElectronicLabelList();
        if (Entity.isSuccess(entity)) {
            electronicLabelListPage = entity.getResponseText();
        } else {
            return "";
        }

        // The first pipe-separated field of the page has already been dropped by
        // parseElectronicLabelList.
        List<String> electronicLabelList = parseElectronicLabelList(electronicLabelListPage);

        if (electronicLabelList.isEmpty()) {
            return "";
        }

        // Only the first remaining entry is used, and any further equipment in the list is
        // ignored.
        String firstEquipment = electronicLabelList.get(0);
        ElectronicLabelEquipment electronicLabelEquipment = createElectronicLabelEquipment(firstEquipment);
        if (!electronicLabelEquipment.isValid()) {
            return "";
        }

        entity = getElectronicLabel(electronicLabelEquipment.getEquipId(),
                electronicLabelEquipment.getEquipName(),
                electronicLabelEquipment.getSigId(),
                electronicLabelEquipment.getSigName());
        if (!Entity.isSuccess(entity)) {
            return "";
        }

        String electronicLabelInfoPage = entity.getResponseText();
        // The label page and the version code together build the ElectronicLabel whose bar code is
        // returned.
        ElectronicLabel electronicLabel = createElectronicLabel(electronicLabelInfoPage, eccVersionCode);
        return electronicLabel.getBarCode();
    }



    /**
     * This call carries the GET_PUE tag, the same tag as getPueEnable.
     */
    public Entity getTimeInfo() {
        String url = buildUrl("/get_time_info.asp");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.get(url, ReqTag.GET_PUE);
    }

    /**
     * 获取监控 csrf token
     *
     * @return 响应实体
     */
    public Entity getCsrfToken() {
        // loginWithSession passes the reply text of this call to saveTokenFromCookie, which reads
        // it as "key=value" pairs separated by semicolons.
        String url = buildUrl("/get_csrf_info.asp");
        return httpsUtil.get(url, ReqTag.GET_TOKEN);
    }

    /**
     * Returns the integer from the reply only when it is 0, 1, 2 or 3. A failed request, a
     * non-numeric reply or any other number gives -1.
     */
    public int getUserLevel() {
        String url = buildUrl("/get_usr_priv.asp");
        ReqTag reqTag = ReqTag.GET_USER_LEVEL;
        Entity entity = httpsUtil.get(url, reqTag);
        return parseStatusCode(entity);
    }

    /**
     * 返回图片的字节数组
     *
     * @return 如果有验证码，返回图片的字节数组，没有验证码，返回空数组
     */
    public byte[] getVerifyCodeImage() {
        // Works in two steps. First, a GET with an empty operatetype returns either a marker or a
        // name. The method returns null when there is no response or the status is not 200, and an
        // empty array when the text is "NoVertify", empty or "ERR". Otherwise, if FileUtils
        // accepts the text as a valid file name, it is appended to operatetype and the image is
        // fetched. The method returns null if the name is rejected or no bytes arrive.
        String url = buildUrl("/get_verify_code.asp?operatetype=");

        // 发送请求
        Entity statusEntity = httpsUtil.get(url, ReqTag.GET_VERIFY_CODE_DISPLAY_STATE);
        if (statusEntity == null) {
            return null;
        }
        String vertifiedVerify = statusEntity.getResponseText();
        if (statusEntity.getStatus() != 200) {
            return null;
        }

        if ("NoVertify".equals(vertifiedVerify) || "".equals(vertifiedVerify) || "ERR".equals(vertifiedVerify)) {
            return new byte[0];
        }

        byte[] retByte = null;
        // A name that FileUtils.isValidFileName rejects skips the second request and leaves
        // retByte null.
        if (FileUtils.isValidFileName(vertifiedVerify)) {
            // 获取随机验证码
            String imgUrl = buildUrl("/get_verify_code.asp?operatetype=" + vertifiedVerify);
            Entity imgEntity = httpsUtil.get(imgUrl, ReqTag.GET_VERIFY_CODE_IMG);
            byte[] tmpByte = imgEntity == null ? null : imgEntity.getData();
            if (tmpByte != null) {
                // The bytes are copied into a new array before imgEntity.reset(), so the returned
                // array is separate from the entity's buffer.
                int len = tmpByte.length;
                retByte = new byte[len];
                System.arraycopy(tmpByte, 0, retByte, 0, len);
                imgEntity.reset();
            }
        }
        return retByte;
    }

    /**
     * A GET that adds both the OptSource and the languageIndex cookies.
     */
    public Entity getVideoInfo() {
        String url = buildUrl("/get_video_info.asp");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.get(url, ReqTag.GET_VIDEO);
    }

    /**
     * 获取网管IPs
     *
     * @return response字符串转换后的IPs数组
     */
    public IP[] getWanIps() {
        // Posts no body, then parseWanIps reads the first three pipe-separated fields of the
        // reply.
        String url = buildUrl("/get_monitor_ip_info.asp");
        httpsUtil.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        String responseStr = httpsUtil.post(url, null, ReqTag.GET_WAN_IP).getResponseText();
        //使用split解析返回结果
        return parseWanIps(responseStr);
    }

    /**
     * 获取用户状态
     */
    public Entity requestUserState() {
        // With no stored login response, no request is sent. A local Entity with status -1 and an
        // explanatory message is returned instead, and isSuccess treats it as a failure.
        String url = buildUrl("/request_user_state.asp");
        Map<String, String> params = new HashMap<String, String>();
        FM800LoginResponse loginResponse = MyApplication.getLoginResponse();
        if(loginResponse == null){
            Entity entity = new Entity();
            entity.setReqTag(ReqTag.GET_USER_STATE);
            entity.setResponseText("");
            entity.setResponseMessage("Haven't logged in yet");
            entity.setStatus(-1);
            return entity;
        }
        params.put("type", "0");
        // The user id and name come from the response that loginWithSession stored in
        // MyApplication.
        params.put("userId", loginResponse.getUserId());
        params.put("username", loginResponse.getUserName());
        params.put("number", "0");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        // This is a GET, so the parameters are put into the query string by httpsUtil.buildUrl
        // instead of a body.
        url = httpsUtil.buildUrl(url, params);
        return httpsUtil.get(url, ReqTag.GET_USER_STATE);
    }

    /**
     * Posts an empty form to the quick-layout endpoint.
     */
    public Entity setQuickLayout() {
        String url = buildUrl("/set_quick_layout.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.SET_QUICK_LAYOUT);
    }

    /**
     * 获取升级码(新)
     *
     * @return 响应实体
     */
    public Entity getNewBootCodeInfo() {
        // Same request as getBootCodeInfo, except that funcPara is 1.
        String url = buildUrl("/app_operate_interface.asp");
        ReqTag reqTag = ReqTag.GET_NEW_BOOT_CODE_INFO;

        Map<String, String> params = new LinkedHashMap<String, String>(2);
        params.put("funcType", String.valueOf(1));
        params.put("funcPara", String.valueOf(1));
        return httpsUtil.post(url, params, reqTag);
    }

    /**
     * Splits the page on "|" and drops the first field, so "h|a|b" gives ["a", "b"]. A null or
     * empty page gives an empty list. A page such as "|" splits into zero fields, so remove(0)
     * throws, and the catch also yields an empty list. Both empty results come from
     * Collections.emptyList(), which cannot be modified.
     */
    private List<String> parseElectronicLabelList(String page) {
        if (TextUtils.isEmpty(page)) {
            return Collections.emptyList();
        }

        List<String> electronicLabelList = new ArrayList<>();
        try {
            // The pipe is escaped because split takes a regular expression, and "|" alone means
            // alternation.
            String[] labelArray = page.split("\\|");
            electronicLabelList.addAll(Arrays.asList(labelArray));
            electronicLabelList.remove(0);
        } catch (Exception e) {
            electronicLabelList = Collections.emptyList();
        }

        return electronicLabelList;
    }

    private ElectronicLabel createElectronicLabel(String page, String version) {
        return new ElectronicLabel(page, version);
    }

    /**
     * Same endpoint as getAllAccessLocation, but with type=0.
     */
    public Entity getAllDeviceTypes() {
        String url = buildUrl("/get_equipment_info.asp") + "?type=0&para=0";
        return httpsUtil.get(url, ReqTag.ALL_DEVICE_TYPE);
    }

    /**
     * Calls queryMonitorInfo with para3 "23"; the sibling methods differ only in that value.
     */
    public Entity queryMonitorInfoFor23(String deviceId) {
        return queryMonitorInfo(deviceId, "23");
    }

    private ElectronicLabelEquipment createElectronicLabelEquipment(String data) {
        return new ElectronicLabelEquipment(data);
    }

    public Entity queryMonitorInfoFor25(String deviceId) {
        return queryMonitorInfo(deviceId, "25");
    }

    /**
     * Splits the text on ";" and then each segment on "=". A segment containing "token_name" (any
     * case) supplies the user name, and one containing "token_value" supplies the credential. Only
     * the text between the first and second "=" is taken. For example, "token_name=u;
     * token_value=abc" yields "u" and "abc". Later matching segments overwrite earlier ones.
     */
    private void saveTokenFromCookie(String cookie) {
        if (StringUtils.isEmpty(cookie)) {
            return;
        }
        String[] cookies = cookie.split(";");
        KeyValuePair<String, String> token = new KeyValuePair<>();

        for (String s : cookies) {
            String[] cookieSplit = s.split("=");
            // The name check comes first, so a segment that contains both markers is treated only
            // as a name.
            if (s.toLowerCase().contains("token_name")) {
                if (cookieSplit.length > 1) {
                    String userName = cookieSplit[1];
                    MyApplication.setLoginUserName(userName);
                    token.setKey(userName);
                }
            } else if (s.toLowerCase().contains("token_value")) {
                if (cookieSplit.length > 1) {
                    String csrfToken = cookieSplit[1];
                    MyApplication.setLoginCredential(csrfToken);
                    token.setValue(csrfToken);
                }
            }
        }

        // The login response must already be stored in MyApplication. loginWithSession stores it
        // just before this method is called.
        MyApplication.getLoginResponse().setToken(token);
    }

    public Entity queryMonitorInfoFor21(String deviceId) {
        return queryMonitorInfo(deviceId, "21");
    }

    /**
     * 解析response获取网管IP三元组
     *
     * @param responseStr response字符串
     * @return IPs
     */
    private IP[] parseWanIps(String responseStr) {
        // Returns three slots. When the text is empty or has fewer than four pipe-separated
        // fields, all three stay null. Otherwise fields 0, 1 and 2 each become an IP, so "a|b|c|d"
        // uses a, b and c and ignores d.
        IP[] ips = new IP[3];
        if (TextUtils.isEmpty(responseStr)) {
            return ips;
        }

        String[] strArray = responseStr.split("\\|");
        if (strArray.length < 4) {
            return ips;
        }

        for (int i = 0; i < 3; i++) {
            ips[i] = new IP(strArray[i]);
        }

        return ips;
    }

    /**
     * Inserts "_" and the current time in milliseconds before the extension. For example, "r.pdf"
     * at time T becomes "r_T.pdf". Only an all-lowercase or all-uppercase extension is handled;
     * any other name is returned unchanged.
     */
    private String appendTimestampToFileName(String file) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        if (file.endsWith(".pdf")) {
            return file.replace(".pdf", ("_" + timestamp + ".pdf"));
        } else if (file.endsWith(".PDF")) {
            return file.replace(".PDF", ("_" + timestamp + ".PDF"));
        }
        return file;
    }

    /**
     * 解析response获取DNS两元组
     *
     * @param responseStr response字符串
     * @return DNS IPs
     */
    private IP[] parseDnsIps(String responseStr) {
        // Needs at least six pipe-separated fields and uses only fields 3 and 4. A shorter or
        // empty reply leaves both slots null.
        IP[] ips = new IP[2];
        if (TextUtils.isEmpty(responseStr)) {
            return ips;
        }

        String[] strArray = responseStr.split("\\|");
        if (strArray.length < 6) {
            return ips;
        }

        ips[0] = new IP(strArray[3]);
        ips[1] = new IP(strArray[4]);

        return ips;
    }

    /**
     * Posts the credentials and parses the page. On success, the response is stored in
     * MyApplication before the CSRF token request, because saveTokenFromCookie writes the token
     * into that stored response.
     */
    public FM800LoginResponse loginWithSession(int language, String username, String password, String verifyCode) {
        String url = buildUrl("/action/login");
        Map<String, String> formData = new HashMap<>();
        formData.put("usrname", username);
        formData.put("string", password);
        formData.put("langlist", String.valueOf(language));
        formData.put("vercodeinput", verifyCode);
        Entity entity = httpsUtil.post(url, formData, ReqTag.LOGIN);

        String responsePage = entity.getResponseText();
        FM800LoginResponse response = new FM800LoginResponse(responsePage).parse();

        if (response.isLoginSucceed()) {
            MyApplication.setLoginResponse(response);
            entity = getCsrfToken();
            // If the token request fails or does not return 200, the login is marked as failed
            // even though the credentials were accepted. The response stays stored in
            // MyApplication.
            if (entity != null && entity.getStatus() == 200) {

                saveTokenFromCookie(entity.getResponseText());
            } else {
                response.setLoginSucceed(false);
            }
        }

        return response;
    }

    /**
     * The path must begin with "/". eccIp is read at call time, so a change made by setEccIp
     * applies to the next request.
     */
    private String buildUrl(String file) {
        return "https://" + eccIp + file;
    }

    /**
     * 微模块-离开视图编辑状态
     *
     * @return response
     */
    public Entity exitEditingState() {
        // The counterpart of enterEditingState; it posts an empty form with the same cookies.
        String url = buildUrl("/exit_planeview_editstatus.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.EXIT_EDITING_STATE);
    }

    /**
     * Sends type 13 with fixed para2 and para4 values, and the device id and para3 from the
     * caller, all in the query string of a GET.
     */
    private Entity queryMonitorInfo(String deviceId, String param3) {
        String url = buildUrl("/get_monitor_info.asp");
        Map<String, String> params = new HashMap<>();
        params.put("type", "13");
        params.put("para1", deviceId);
        params.put("para2", "41011");
        params.put("para3", param3);
        params.put("para4", "1");
        params.put("para5", "");
        params.put("para6", "");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        url = httpsUtil.buildUrl(url, params);
        return httpsUtil.get(url, ReqTag.MODIFY_MICROMODULE_VIEW_LAYOUT);
    }

    /**
     * Sends both integers as decimal strings in the form.
     */
    public Entity setPueEnable(int enable, int mode) {
        String url = buildUrl("/set_pue_enable.asp");
        Map<String, String> params = new HashMap<>();
        params.put("Enable", "" + enable);
        params.put("Mode", "" + mode);
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.SET_PUE);
    }

    /**
     * 检查当前是否可以退出驾驶舱
     *
     * @return 响应是否为登录页面
     */
    public boolean logout(String userName, int language) {
        //退出驾驶舱
        String url = buildUrl("/action/logout");
        // Sends the user name and the language code. It returns true only when a successful reply
        // page contains "login.asp", as decided by isLoginRedirect.
        Map<String, String> formData = new HashMap<>();
        formData.put("usrname", userName);
        formData.put("language", String.valueOf(language));

        Entity entity = httpsUtil.post(url, formData, ReqTag.LOGOUT);

        return isLoginRedirect(entity);
    }

    /**
     * Sends the same identifying fields as addVideo, but with the camera user name and password
     * blanked and no CameraPwdFlag.
     */
    public Entity deleteVideo(FM800VideoDevice videoDevice) {
        String url = buildUrl("/delete_video_info.asp");
        Map<String, String> formData = new HashMap<>();
        formData.put("ID", videoDevice.getId());
        formData.put("Name", videoDevice.getName());
        formData.put("WANIP", videoDevice.getExternalIp());
        formData.put("LANIP", videoDevice.getIntranetIp());
        formData.put("Link", videoDevice.getLinkedAddress());
        formData.put("Type", "" + videoDevice.getType());
        formData.put("CameraUserName", ""); // camera user name
        formData.put("CameraPwd", "");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());

        return httpsUtil.post(url, formData, ReqTag.DELETE_VIDEO);
    }

    /**
     * Sends each of the five addresses as four octet fields followed by its whole string form. The
     * LinkedHashMap keeps the fields in that order. The CSRF token comes from the credential that
     * saveTokenFromCookie stored during loginWithSession, so a login through login() alone does
     * not refresh it.
     */
    public Entity setIpInfo(IP ip, IP netMask, IP gateWay, IP prefferDns, IP spareDnS) {
        String url = buildUrl("/action/setIpInfo");
        Map<String, String> formData = new LinkedHashMap<>();
        formData.put("WlanId", "");
        formData.put("DNSId", "");
        formData.put("ipAdd_inputip_0_inputip_0", String.valueOf(ip.getOctet(0)));
        formData.put("ipAdd_inputip_0_inputip_1", String.valueOf(ip.getOctet(1)));
        formData.put("ipAdd_inputip_0_inputip_2", String.valueOf(ip.getOctet(2)));
        formData.put("ipAdd_inputip_0_inputip_3", String.valueOf(ip.getOctet(3)));
        formData.put("ipAddress", ip.toString());
        formData.put("netMask_inputip_0_inputip_0", String.valueOf(netMask.getOctet(0)));
        formData.put("netMask_inputip_0_inputip_1", String.valueOf(netMask.getOctet(1)));
        formData.put("netMask_inputip_0_inputip_2", String.valueOf(netMask.getOctet(2)));
        formData.put("netMask_inputip_0_inputip_3", String.valueOf(netMask.getOctet(3)));
        formData.put("netMask", netMask.toString());
        formData.put("gateWay_inputip_0_inputip_0", String.valueOf(gateWay.getOctet(0)));
        formData.put("gateWay_inputip_0_inputip_1", String.valueOf(gateWay.getOctet(1)));
        formData.put("gateWay_inputip_0_inputip_2", String.valueOf(gateWay.getOctet(2)));
        formData.put("gateWay_inputip_0_inputip_3", String.valueOf(gateWay.getOctet(3)));
        formData.put("gateWay", gateWay.toString());
        formData.put("prefferDNS00_inputip_0", String.valueOf(prefferDns.getOctet(0)));
        formData.put("prefferDNS00_inputip_1", String.valueOf(prefferDns.getOctet(1)));
        formData.put("prefferDNS00_inputip_2", String.valueOf(prefferDns.getOctet(2)));
        formData.put("prefferDNS00_inputip_3", String.valueOf(prefferDns.getOctet(3)));
        formData.put("prefferDNS", prefferDns.toString());
        formData.put("spareDNS00_inputip_0", String.valueOf(spareDnS.getOctet(0)));
        formData.put("spareDNS00_inputip_1", String.valueOf(spareDnS.getOctet(1)));
        formData.put("spareDNS00_inputip_2", String.valueOf(spareDnS.getOctet(2)));
        formData.put("spareDNS00_inputip_3", String.valueOf(spareDnS.getOctet(3)));
        formData.put("spareDNS", spareDnS.toString());
        formData.put("systemIp", "%E6%8F%90%E4%BA%A4");
        formData.put("csrf-token", MyApplication.getLoginCredential());
        httpsUtil.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.SET_IP_INFO);
    }

    /**
     * 解析状态码
     *
     * @param entity 实体
     * @return 状态码
     */
    private int parseStatusCode(Entity entity) {
        // Starts at -1, so a failed request or a non-numeric reply (which is logged) both end as
        // -1. For example, "2" gives 2, "7" gives -1 and "x" gives -1.
        int statusCode = -1;
        if (!Entity.isSuccess(entity)) {
            return statusCode;
        }

        String statusCodeStr = entity.getResponseText();

        try {
            statusCode = Integer.parseInt(statusCodeStr);
        } catch (NumberFormatException e) {
            Log.e("", e.getMessage());
        }

        return (statusCode == -1 || statusCode == 0 || statusCode == 1 || statusCode == 2 || statusCode == 3) ? statusCode : -1;
    }

    /**
     * Posts an empty form to enter the plane-view edit state; exitEditingState undoes it.
     */
    public Entity enterEditingState() {
        String url = buildUrl("/enter_planeview_edit_status.asp");
        Map<String, String> params = new HashMap<>();
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.ENTER_EDITING_STATE);
    }

    /**
     * 判断响应是否为登录页面
     *
     * @param entity 实体
     * @return true：响应页面包含login.asp；false：请求失败、页面为空或不包含login.asp
     */
    private boolean isLoginRedirect(Entity entity) {
        // A failed request or an empty page gives false. The page is lower-cased with
        // Locale.ENGLISH so that "LOGIN.ASP" also matches, whatever the device locale is.
        if (!Entity.isSuccess(entity)) {
            return false;
        }

        String page = entity.getResponseText();
        if (TextUtils.isEmpty(page)) {
            return false;
        }

        String lowerPage = page.toLowerCase(Locale.ENGLISH);


        return lowerPage.contains("login.asp");
    }

    /**
     * Device index 1 to 6 selects a signal id, and isAidiEnabled uses the same mapping. Any other
     * index leaves the id empty, and the request is still sent. The LinkedHashMap holds exactly 54
     * entries: type, para1 to para4 and the empty para5 to para53.
     */
    public Entity setAidiEnable(int deviceIndex, int enableValue) {
        String url = buildUrl("/set_monitor_info.asp");
        Map<String, String> params = new LinkedHashMap<String, String>(54);
        String signalId;
        switch (deviceIndex) {
            case 1:
                signalId = "11280";
                break;
            case 2:
                signalId = "11296";
                break;
            case 3:
                signalId = "11312";
                break;
            case 4:
                signalId = "11328";
                break;
            case 5:
                signalId = "11392";
                break;
            case 6:
                signalId = "11408";
                break;
            default:
                signalId = "";
                break;
        }

        // The value is formatted as id^value~; index 2 with enableValue 1 gives "11296^1~".
        String para4 = String.format(Locale.ENGLISH, "%1$s^%2$d~", signalId, enableValue);

        params.put("type", "3");
        params.put("para1", "1");
        params.put("para2", "1");
        params.put("para3", "40962");
        params.put("para4", para4);

        // Fills para5 to para53 with empty strings.
        for (int i = 5; i <= 53; i++) {
            String para = String.format(Locale.ENGLISH, "para%1$d", i);
            params.put(para, "");
        }

        httpsUtil.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());

        return httpsUtil.post(url, params, ReqTag.SET_AIDI_ENABLE);
    }

    /**
     * Index 1 to 6 maps to para3 "8" to "13", which is the index plus 7. Any other index sends an
     * empty para3. The parameters go into the query string of a GET, and the content-type header
     * is set after the URL is built but before the request.
     */
    public Entity getAidiEnable(int deviceIndex) {
        String url = buildUrl("/get_monitor_info.asp");
        Map<String, String> params = new LinkedHashMap<String, String>(7);

        String para3;
        switch (deviceIndex) {
            case 1:
                para3 = "8";
                break;
            case 2:
                para3 = "9";
                break;
            case 3:
                para3 = "10";
                break;
            case 4:
                para3 = "11";
                break;
            case 5:
                para3 = "12";
                break;
            case 6:
                para3 = "13";
                break;
            default:
                para3 = "";
                break;
        }

        params.put("type", "13");
        params.put("para1", "1");
        params.put("para2", "40962");
        params.put("para3", para3);
        params.put("para4", "1");
        params.put("para5", "");
        params.put("para6", "");
        String paramUrl = httpsUtil.buildUrl(url, params);
        httpsUtil.addHeader("Content-Type", "application/x-www-form-urlencoded");
        return httpsUtil.get(paramUrl, ReqTag.GET_AIDI_ENABLE);
    }

    /**
     * para2 joins the device's fields with "~" and ends in a fixed "0~". The device address
     * appears twice. The index is sent as type, and the request carries the GET_EQUIP_NUM tag.
     */
    public Entity setFindEquipInfo(int index, FM800Device ft) {
        String para2;
        para2 = ft.getDeviceType() + "~" + ft.getDeviceId() + "~" + ft.getConnectedPoint() + "~"
                + ft.getConnectedPointId() + "~" + ft.getCommunicationPort() + "~" + ft.getDeviceAddress() + "~"
                + ft.getDeviceAddress() + "~" + ft.getCommunicationPortPos() + "~" + "0" + "~";
        String url = buildUrl("/set_find_equipinfo.asp");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", index + "");
        params.put("para1", "1");
        params.put("para2", para2);
        params.put("para3", "");
        params.put("para4", "");
        params.put("para5", "");
        params.put("para6", "");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.GET_EQUIP_NUM);
    }

    public Entity getFindEquipInfoByName(String name, ReqTag reqTag) {
        // The name is concatenated into para1 followed by "~0", so the name "N" gives para1=N~0.
        // The reply is tagged with the caller's reqTag.
        String url = buildUrl("/get_find_equipinfo.asp") + "?type=0&para1=" + name + "~0&para2=&para3=&para4=&para5=&para6=";
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.get(url, reqTag);
    }

    public Entity setTimeZone(String zoneIndex, String select, String dst) {
        // buildUrl already ends the path with "?", so zoneIndex and dstEnable are appended to the
        // query, while select goes in the form body.
        String url = buildUrl("/action/setTimeZone?") + "zoneIndex=" + zoneIndex + "&dstEnable=" + dst;
        Map<String, String> formData = new HashMap<>();
        formData.put("select", select);
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.SET_TIME_ZOOM);
    }

    /**
     * 新增监控
     *
     * @return response
     */
    public Entity addVideo(FM800VideoDevice videoDevice) {
        // Builds the same form as editVideo, including the password rule, but posts it to the add
        // endpoint.
        String url = buildUrl("/add_video_info.asp");
        Map<String, String> formData = new HashMap<>();
        formData.put("ID", videoDevice.getId());
        formData.put("Name", videoDevice.getName());
        formData.put("WANIP", videoDevice.getExternalIp());
        formData.put("LANIP", videoDevice.getIntranetIp());
        formData.put("Link", videoDevice.getLinkedAddress());
        formData.put("Type", "" + videoDevice.getType());
        formData.put("CameraUserName", videoDevice.getCameraUserName()); // camera user name
        formData.put("CameraPwd", videoDevice.getChangePwd() == 1 ? videoDevice.getPwd() : "");
        formData.put("CameraPwdFlag", videoDevice.getChangePwd() == 1 ? "1" : "0");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, formData, ReqTag.ADD_VIDEO);
    }

    /**
     * The layout style, cabinet count and room flag come from the caller; UsedEnvironment is
     * always "0".
     */
    public Entity setPlaneViewParams(String style, int cabinetNum, String roomEnable) {
        String url = buildUrl("/set_sys_planeview.asp");
        Map<String, String> params = new HashMap<String, String>();

        params.put("LayoutStyle", style);
        params.put("CabinetNum", String.valueOf(cabinetNum));
        params.put("RoomEnable", roomEnable);
        params.put("UsedEnvironment", "0");
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.CONFIG_LAYOUT_PARAMS);
    }

    /**
     * 微模块-设备布局编辑
     *
     * @return response
     */
    public Entity modifyEquipLayout(EquipUploadBean equip, String position) {
        // For example, row 3, column 2 at position "5" is sent as Row 2, Colomn 1 and Position
        // "1". Any other position is sent unchanged with the stored row and column.
        String url = buildUrl("/modify_equip_layout.asp");
        Map<String, String> params = new HashMap<String, String>();
        params.put("EquipId", equip.getEquipId());
        if ("5".equals(position)) { // position 5 is sent as position 1, with row and column shifted back by one
            params.put("Row", "" + (equip.getRow() - 1));
            params.put("Colomn", "" + (equip.getColumn() - 1));
            position = "1";
        } else {
            params.put("Row", "" + equip.getRow());
            params.put("Colomn", "" + equip.getColumn());
        }
        params.put("FatherId", equip.getFatherId());
        params.put("Position", position);
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.MODIFY_MICROMODULE_VIEW_LAYOUT);
    }

    /**
     * Both arguments are passed through as form fields without any checks.
     */
    public Entity deleteSingleEquipFromLayout(String equipId, String flag) {
        String url = buildUrl("/del_one_equip_from_layout.asp");
        Map<String, String> params = new HashMap<String, String>();
        params.put("EquipId", equipId);
        params.put("SubEquipFlag", flag);
        httpsUtil.addCookie("OptSource", "1");
        httpsUtil.addCookie("languageIndex", "" + LanguageUtils.getLanguageIndex());
        return httpsUtil.post(url, params, ReqTag.DELETE_SINGLE_EQUIP);
    }

    /**
     * 上传调测报告
     *
     * @param permitPath 文件路径
     * @param ccsi       对应参数
     * @return 成功或失败
     */
    public boolean uploadSetupReport(String permitPath, CreateSiteInfo ccsi, Context context) {
        // Returns false for an empty path, a null ccsi or context, an extension other than .pdf or
        // .PDF, or a file that does not exist. Otherwise it uploads the file and returns true only
        // when the result code is 0.
        if (TextUtils.isEmpty(permitPath) || ccsi == null || context == null) {
            return false;
        }
        boolean isPDF = permitPath.endsWith(".pdf") || permitPath.endsWith(".PDF") ? true : false;
        if (!isPDF) {
            return false;
        }

        // When the path has no "/", lastIndexOf returns -1, so the substring starts at 0 and the
        // whole path becomes the name.
        String type = permitPath.substring(permitPath.lastIndexOf('/') + 1);
        type = appendTimestampToFileName(type);
        File upsFile = new File(permitPath);
        if (!upsFile.exists()) {
            return false;
        }
        String ups_name = ccsi.getSncode(); // name value
        String ups_description = ccsi.getProjectId(); // description
        String ups_remark = ccsi.getStandard(); // remark value
        String ups_R2 = ccsi.getDeviceId(); // reserved2

        String ups_r1 = "UploadSitePermitFile"; // reserved1
        String ups_id = "SetupDebuggingReport"; // id
        // The CRC-32 hex string of the file is what setUpsPath receives below.
        String ups_md5 = CRCUtils.computeCrc32Hex(upsFile);
        UploadUpsFile uploadFile = new UploadUpsFile();
        uploadFile.setUpsName(ups_name);
        uploadFile.setReserved1(ups_r1);
        uploadFile.setUpsRemark(ups_remark);
        uploadFile.setReserved2(ups_R2);
        uploadFile.setUpsDescription(ups_description);
        uploadFile.setFileType(ups_id);
        uploadFile.setUpsFile(upsFile);
        uploadFile.setFileName(type);
        uploadFile.setUpsPath(ups_md5);
        // The upload goes through the FileUtils class in icloudutil, named in full because
        // util.FileUtils is imported under the same simple name.
        Result result = com.huawei.idcservice.icloudutil.FileUtils.postUpsFile(uploadFile, ups_description, context);

        if (result != null && result.getCode() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取监控电子标签二维码信息
     *
     * @webpage &lt;ECC WEB IP &gt;/get_elable_info.asp
     */
    private Entity getElectronicLabel(String equipId, String equipName, String sigId, String sigName) {
        // The four identifiers go into the query string in insertion order.
        String url = buildUrl("/get_elable_info.asp");
        Map<String, String> params = new LinkedHashMap<String, String>(4);
        params.put("equipId", equipId);
        params.put("equipName", equipName);
        params.put("sigId", sigId);
        params.put("sigName", sigName);
        String paramUrl = httpsUtil.buildUrl(url, params);
        return httpsUtil.get(paramUrl, ReqTag.GET_ELECTRONIC_LABEL);
    }

    /**
     * 查询是否有激活信息
     *
     * @return 响应实体
     */
    public Entity checkActivationStatus() {
        // funcType 3 with funcPara 0 asks the shared endpoint for the activation state.
        String url = buildUrl("/app_operate_interface.asp");
        ReqTag reqTag = ReqTag.CHECK_ACTIVATION_STATUS;

        Map<String, String> params = new LinkedHashMap<String, String>(2);
        params.put("funcType", String.valueOf(3));
        params.put("funcPara", String.valueOf(0));
        return httpsUtil.post(url, params, reqTag);
    }

    /**
     * 激活
     *
     * @param funcPara activationkey
     * @return 激活返回结果
     */
    public Entity activateDevice(String funcPara) {
        // funcType 2 sends the caller's activation key as funcPara.
        String url = buildUrl("/app_operate_interface.asp");
        ReqTag reqTag = ReqTag.ACTIVATE_DEVICE;

        Map<String, String> params = new LinkedHashMap<String, String>(2);
        params.put("funcType", String.valueOf(2));
        params.put("funcPara", funcPara);
        return httpsUtil.post(url, params, reqTag);
    }

    /**
     * 获取aidi设备的使能状态
     *
     * @param response   AIDI设备状态信息响应体
     * @param deviceType AIDI设备类型
     * @return true：使能状态或者false：非使能状态
     */
    public boolean isAidiEnabled(AidiStateResponse response, int deviceType) {
        // Types outside 1 to 6 and a null response give false. Otherwise the type maps to the same
        // signal id as in setAidiEnable. The first signal with that id decides the result, which
        // is true only when its current enum value is 1. A missing signal gives false.
        if (response == null || deviceType < 1 || deviceType > 6) {
            return false;
        }

        String signalId;
        switch (deviceType) {
            case 1:
                signalId = "11280";
                break;
            case 2:
                signalId = "11296";
                break;
            case 3:
                signalId = "11312";
                break;
            case 4:
                signalId = "11328";
                break;
            case 5:
                signalId = "11392";
                break;
            case 6:
                signalId = "11408";
                break;
            default:
                signalId = "";
                break;
        }

        Signal enableSignal = null;
        List<Signal> signals = response.getSignals();
        for (Signal signal : signals) {
            if (signal != null && signalId.equals(signal.getId())) {
                enableSignal = signal;
                break;
            }
        }

        if (enableSignal == null) {
            return false;
        }

        return (enableSignal.getCurrentEnumValue() == 1);
    }

    /**
     * 解析响应返回冷通道列表数据
     *
     * @param entity response
     * @return 冷通道设备集合
     */
    public List<RefrigerationItem> parseRefrigerationItems(Entity entity, int index, String deviceName) {
        // Returns an empty list for a failed request or empty text. Otherwise the list holds a
        // header item with id index << 16, followed by one item per signal with consecutive ids.
        // For index 3, the header is 196608 and the signals are 196609, 196610 and so on. Ids stay
        // distinct across indexes while an index has fewer than 65536 signals.
        if (!Entity.isSuccess(entity)) {
            return Collections.emptyList();
        }

        String response = entity.getResponseText();
        if (TextUtils.isEmpty(response)) {
            return Collections.emptyList();
        }
        int deviceId = index << 16;
        RefrigerationResponse refrigerationResponse = new RefrigerationResponse(response);
        List<RuntimeSignal> signalList = refrigerationResponse.getSignals();
        List<RefrigerationItem> devices = new ArrayList<RefrigerationItem>(signalList.size() + 1);
        RefrigerationItem header = new RefrigerationItem(deviceId);
        header.setTitle(refrigerationResponse.getGroupName());
        header.setDeviceName(deviceName);
        devices.add(header);

        int i = 0;
        for (RuntimeSignal signal : signalList) {
            // ++i starts the signals at base + 1, so the header alone keeps the base id.
            RefrigerationItem device = toRefrigerationItem(signal, deviceId + (++i), deviceName);
            devices.add(device);
        }

        return devices;
    }

    /**
     * A null signal still yields an item, but only with its id and device name. An
     * InputtableSignal adds its limits and assignment type 16. A SelectableSignal adds its option
     * keys and type 32. Any other signal type gets no assignment type.
     */
    private RefrigerationItem toRefrigerationItem(RuntimeSignal signal, int id, String deviceName) {
        RefrigerationItem refrigerationItem = new RefrigerationItem(id);
        refrigerationItem.setDeviceName(deviceName);
        if (signal == null) {
            return refrigerationItem;
        }

        refrigerationItem.setUnit(signal.getUnit());
        refrigerationItem.setValue(signal.getValue().toString());
        refrigerationItem.setKey(signal.getName());
        refrigerationItem.setSignal(signal);

        if (signal instanceof InputtableSignal) {
            InputtableSignal inputtableSignal = (InputtableSignal) signal;
            refrigerationItem.setUpperLimit(inputtableSignal.getMax().toString());
            refrigerationItem.setLowerLimit(inputtableSignal.getMin().toString());
            refrigerationItem.setAssignmentType(16);
        } else if (signal instanceof SelectableSignal) {
            SelectableSignal selectableSignal = (SelectableSignal) signal;
            refrigerationItem.setAssignmentType(32);
            List<String> keys = new ArrayList<>(selectableSignal.getOptionsSize());
            for (SelectableSignal.Option option : selectableSignal.getOptions()) {
                keys.add(option.getKey());
            }
            refrigerationItem.setOptions(keys);
        }

        return refrigerationItem;
    }

    /**
     * 请求响应体不为{@code null}且响应状态码为200时，认为本次HTTPS请求成功，否则表示请求失败。
     *
     * @param entity 请求返回的响应体
     * @return 请求成功则返回{@code true}，请求失败则返回{@code false}
     */
    public boolean isSuccess(Entity entity) {
        return entity != null && entity.getStatus() == 200;
    }
}
