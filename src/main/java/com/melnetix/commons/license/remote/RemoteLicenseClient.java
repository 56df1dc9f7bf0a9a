/*
 * Client side of a remote license check: a process-wide singleton that builds signed request
 * parameters from LicenseRemoteConfig, posts them over HTTP to one of several license servers, and
 * turns any failure into a Response carrying an error code. configure must run first, because it
 * sets both remoteConfig and the serverIps list that sendRequest, sendHeartBeat and validateConfig
 * read. sendRequest hands a RemoteRequestFunction to a RetryExecutor, and each attempt calls back
 * into resolveRequestUrl to pick a server and into postRequest to encrypt selected fields.
 * Heartbeats and message callbacks go over the WebSocket adapter, and refreshServerIps narrows
 * serverIps to servers passing a health check.
 */
package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.bean.InstanceVo;
import com.melnetix.commons.license.bean.LicenseValidateVo;
import com.melnetix.commons.license.bean.LicenseVo;
import com.melnetix.commons.license.bean.TokenVo;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.bean.requestv2.HeartBeatBody;
import com.melnetix.commons.license.bean.requestv2.LicenseRequestBody;
import com.melnetix.commons.license.bean.requestv2.TokenBody;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.socket.Message;
import com.melnetix.commons.license.socket.MessageType;
import com.melnetix.commons.license.socket.WebSocketApiAdapter;
import com.melnetix.commons.license.utils.CryptoConstants;
import com.melnetix.commons.license.utils.GsonUtils;
import com.melnetix.commons.license.utils.HostInfoUtils;
import com.melnetix.commons.license.utils.LicenseConfigKeys;
import com.melnetix.commons.license.utils.RsaCipherUtils;
import com.melnetix.commons.license.utils.cipher.AESUtil;
import com.melnetix.commons.utils.HttpUtils;
import com.melnetix.commons.utils.IPUtils;
import com.melnetix.commons.utils.StringUtils;
import com.melnetix.commons.utils.SystemExitUtil;
import com.melnetix.lc.service.instance.limit.in.InstanceLimitBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteLicenseClient{
    static final Logger logger = Logger.getLogger(RemoteLicenseClient.class.getName());

    /**
     * Class names handed to HttpUtils.getInstance on every HTTP call in this class; the Response
     * and bean types sit beside boxed numbers and the List and Map types.
     */
    private static final List whitelistClassNames = Arrays.asList(
            Response.class.getName(),
            InstanceLimitBean.class.getName(),
            InstanceVo.class.getName(),
            LicenseValidateVo.class.getName(),
            TokenVo.class.getName(),
            LicenseVo.class.getName(),
            TongTechLicense.class.getName(),
            Integer.class.getName(),
            Long.class.getName(),
            Float.class.getName(),
            Double.class.getName(),
            Boolean.class.getName(),
            List.class.getName(),
            ArrayList.class.getName(),
            Map.class.getName(),
            HashMap.class.getName(),
            Number.class.getName());
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * client to another thread.
     */
    private static volatile RemoteLicenseClient instance = null;
    private LicenseRemoteConfig remoteConfig;
    /**
     * RSA ciphertext of the client id, computed once by postRequest from the first request that
     * carries clientId; it stays null until then, and that null is what sendHeartBeat and
     * sendMessageCallback pass to the WebSocket adapter.
     */
    private String encryptedClientId;
    /**
     * Cached on the first posted request that carries versionNumber, like encryptedClientId.
     */
    private String encryptedVersionNumber;
    private String clientId;
    /**
     * Server addresses in the order requests try them; set by configure and replaced by
     * refreshServerIps with only the healthy ones.
     */
    private List serverIps;
    /**
     * Keys that postRequest moves out of the plain form fields and into the RSA-encrypted mixBody.
     */
    private List allowedParamKeys = Arrays.asList(
            "melnetixEdition", "versionNumber", "melneTixName", "clientId", "ext"
    );
    /**
     * Held only by refreshServerIps, through tryLock.
     */
    private Lock lock = new ReentrantLock();

    private RemoteLicenseClient() {
    }

    public static RemoteLicenseClient getInstance() {
        if (instance == null) {
            synchronized (RemoteLicenseClient.class) {
                // Second check inside the class lock so two threads that both saw null still
                // create only one instance.
                if (instance == null) {
                    instance = new RemoteLicenseClient();
                }
            }
        }
        return instance;
    }

    public LicenseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Deprecated
    public void setRemoteConfig(LicenseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The WebSocket connection is closed whether or not the remove request succeeded.
     */
    public Response removeNode() {
        Response result = sendRequest(this.buildLicenseParams(), RemoteRequestType.Remove_Node);
        WebSocketApiAdapter.disconnection();
        return result;
    }

    /**
     * Never throws: a network IOException maps to TIME_OUT, a bad public key to
     * INVALID_PUBLICKEY_CONFIG, and anything else to EXCEPTION, with the message carried in the
     * Response.
     */
    private Response sendRequest(Map requestParams, RemoteRequestType requestType) {
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(requestType.getDescription() + " request param : " + requestParams);
            }
            RemoteRequestFunction function = new RemoteRequestFunction(this, requestType, requestParams);
            // The executor is sized by the number of server addresses, and the currentTime map
            // seeds the attempt number that resolveRequestUrl turns into a server choice.
            return (Response) new RetryExecutor(getServerIps().size()).doRetry(buildCurrentTimeParams(), function);
        } catch (IOException e) {
            if (logger.isLoggable(Level.FINE)) {
                // The full stack trace is logged only when FINE is enabled; the WARNING below is
                // always written.
                logger.log(Level.SEVERE, requestType + " failed by " + e.getMessage(), e);
            }
            logger.log(Level.WARNING, "The request failed by " + e.getMessage() + ", the license server is unreachable or the network is abnormal !");
            return new Response(false, ResultCodeEnum.TIME_OUT.getCode(), e.getMessage());
        } catch (InvalidKeyException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.SEVERE, requestType + " failed by " + e.getMessage(), e);
            }
            logger.log(Level.WARNING, "The request failed, " + LicenseConfigKeys.publicKeyKey + " is wrong,please check !");
            return new Response(false, ResultCodeEnum.INVALID_PUBLICKEY_CONFIG.getCode(), e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, requestType + " failed by " + e.getMessage(), e);
            return new Response(false, ResultCodeEnum.EXCEPTION.getCode(), requestType + " failed by " + e.getMessage());
        }
    }

    private Map buildCurrentTimeParams() {
        // Attempt numbers are 1-based, so the first attempt targets serverIps.get(0).
        int currentTime = 1;
        Map retryParams = new HashMap();
        retryParams.put("currentTime", currentTime);
        return retryParams;
    }

    /**
     * Maps the 1-based currentTime to a server: with serverIps [a, b], currentTime 2 gives b,
     * while 0 or 3 is out of range and falls back to 1, giving a.
     */
    String resolveRequestUrl(RemoteRequestType requestType, Map retryParams) {
        int currentTime = (Integer) retryParams.get("currentTime");
        List serverIps = getServerIps();
        if (currentTime <= 0 || currentTime > serverIps.size()) {
            currentTime = 1;
        }
        String ip = (String) serverIps.get(currentTime - 1);
        if (StringUtils.isEmpty(ip)) {
            // An empty entry, such as one left by a trailing separator, falls back to the first
            // address in the raw configured string.
            ip = remoteConfig.getLicenseIps().split(",")[0];
        }
        String url = buildUrl(ip, requestType);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(requestType.getDescription() + "request url : " + url);
        }
        return url;
    }

    public Response getToken() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getToken params :" + remoteConfig.toString());
        }
        Response result = sendRequest(this.buildTokenParams(), RemoteRequestType.GET_TOKEN);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getToken result :" + result);
        }
        return result;
    }

    public Response preValidate() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("preValidate params :" + remoteConfig.toString());
        }
        Response result = sendRequest(buildTokenParams(), RemoteRequestType.PRE_VALIDATE);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("preValidate result :" + result);
        }
        return result;
    }

    /**
     * Mutates the caller's map: allowed keys are removed and replaced by mixBody and productKey.
     * On a later attempt with the same map no allowed key remains, bodyMap stays empty, and the
     * mixBody and productKey already in the map are sent unchanged.
     */
    Object postRequest(String url, Map map) throws IOException, ClassNotFoundException, InvalidKeyException {
        Map bodyMap = new HashMap();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (allowedParamKeys.contains(key)) {
                bodyMap.put(key, map.get(key));
                // Removing through the iterator keeps the loop valid while the map shrinks; a
                // plain map.remove here would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        if (StringUtils.isEmpty(encryptedClientId) && bodyMap.containsKey("clientId")) {
            encryptedClientId = encrypt((String) bodyMap.get("clientId"));
        }
        if (StringUtils.isEmpty(encryptedVersionNumber) && bodyMap.containsKey("versionNumber")) {
            encryptedVersionNumber = encrypt((String) bodyMap.get("versionNumber"));
        }
        if (!bodyMap.isEmpty()) {
            // The encrypted JSON is produced before the HTTP call, so a wrong public key fails
            // with InvalidKeyException before any network traffic.
            map.put("mixBody", encrypt(GsonUtils.toJsonString(bodyMap)));
            map.put("productKey", remoteConfig.generatorProductKey());
        }
        return HttpUtils.getInstance(whitelistClassNames).postFormObject(url, map, remoteConfig.getKm(), remoteConfig.getTm());
    }

    /**
     * Builds a fresh public-key cipher from the configured key on each call; an unusable key
     * surfaces as InvalidKeyException, which sendRequest maps to INVALID_PUBLICKEY_CONFIG.
     */
    private String encrypt(String source) throws InvalidKeyException {
        return RsaCipherUtils.encryptWithCipher(source, RsaCipherUtils.createPublicKeyCipher(getRemoteConfig().getPublicKey()));
    }

    public Response startValidate() {
        return sendRequest(this.buildLicenseParams(), RemoteRequestType.START_VALIDATE);
    }

    public Response fixedPeriodValidate() {
        return sendRequest(this.buildLicenseParams(), RemoteRequestType.FIXED_PERIOD_VALIDATE);
    }

    /**
     * Tries the servers in serverIps order and returns true at the first one that accepts the
     * message; an exception only moves on to the next server.
     */
    public boolean sendHeartBeat() {
        boolean isSuccess = false;
        String body = GsonUtils.toJsonString(buildHeartBeatBody());
        Message<String> msgWrapper = Message.builder().type(MessageType.HEARTBEAT_REQ.getType()).content(body).build();
        logger.fine("start sendHeartBeat: " + body);
        for (int i = 0; i < getServerIps().size(); i++) {
            try {
                String serverIp = (String) getServerIps().get(i);
                isSuccess = WebSocketApiAdapter.getInstance(remoteConfig, this.encryptedClientId).sendMsg(serverIp, msgWrapper);
                if (!isSuccess) {
                    continue;
                } else {
                    return true;
                }
            } catch (Exception e) {
                // Only the failure on the last server is logged at WARNING with its stack trace;
                // earlier ones are logged at INFO as retries.
                if (i == getServerIps().size() - 1) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                } else {
                    logger.log(Level.INFO, "do heart beat retry connect, case by: ", e.getMessage());
                }
            }
        }

        if (!isSuccess) {
            logger.warning("do heart beat fail.");
        } else {
            logger.log(Level.INFO, "heart beat connect success!");
        }
        return isSuccess;
    }

    /**
     * Only the first server is tried. messageId must parse as a long, or the NumberFormatException
     * is caught and false is returned.
     */
    public boolean sendMessageCallback(String messageId) {
        boolean isSuccess = false;
        try {
            Map reqMap = buildCallbackParams(messageId);
            String body = GsonUtils.toJsonString(reqMap);
            Message<String> msgWrapper = Message.builder().type(MessageType.MESSAGE_PUSH_MSP.getType()).content(body).build();
            logger.fine("start message callback: " + body);
            isSuccess = WebSocketApiAdapter.getInstance(remoteConfig, this.encryptedClientId).sendMsg(getFirstServerIp(), msgWrapper);
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Returns null on any failure, which refreshServerIps treats as an unhealthy server; without
     * remoteConfig the request is sent without the km and tm values.
     */
    public String checkHealth(String licenseIp) {
        String url = this.buildUrl(licenseIp, RemoteRequestType.CHECK_HEALTH);
        String result = null;
        try {
            if (remoteConfig == null) {
                result = HttpUtils.getInstance(whitelistClassNames).getString(url);
            } else {
                result = HttpUtils.getInstance(whitelistClassNames).getString(url, remoteConfig.getKm(), remoteConfig.getTm());
            }
        } catch (Exception e) {
            logger.warning("The heart check failed, the license server [" + licenseIp + "] is unreachable or the network is abnormal!");
        }
        return result;
    }

    /**
     * The sign is the timestamp string encrypted with the shared AES key; if building fails, the
     * stack trace is printed and null is returned.
     */
    public HeartBeatBody buildHeartBeatBody() {
        Long timestamp = System.currentTimeMillis();
        HeartBeatBody heartBeatBody = null;
        try {
            heartBeatBody = new HeartBeatBody.Builder()
                    .timestamp(timestamp)
                    .licenseId(remoteConfig.getLicenseId())
                    .sign(AESUtil.encrypt(timestamp.toString(), CryptoConstants.aesKey)).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heartBeatBody;
    }

    /**
     * Returns null if the builder or host lookup throws. Unlike buildRequestParams this includes
     * host details (MAC, IP, host name, core count) and is used by getToken and preValidate.
     */
    private Map buildTokenParams() {
        Long timestamp = System.currentTimeMillis();
        TokenBody tokenBody = null;
        try {
            tokenBody = TokenBody.Builder.aTokenBody()
                    .versionNumber(remoteConfig.getProductVersion())
                    .melnetixEdition(remoteConfig.getMelnetixEdition())
                    .melnetixName(remoteConfig.getMelneTixName())
                    .licenseId(remoteConfig.getLicenseId())
                    .timestamp(timestamp)
                    .sign(AESUtil.encrypt(timestamp.toString(), CryptoConstants.aesKey))
                    .mac(HostInfoUtils.getMacAddress())
                    .ip(HostInfoUtils.getIpAddress())
                    .hostname(HostInfoUtils.getHostName())
                    .core(HostInfoUtils.getCoreCount())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return beanToMap(tokenBody);
    }

    private Map buildLicenseParams() {
        Long timestamp = System.currentTimeMillis();
        return buildRequestParams(timestamp);
    }

    private Map buildCallbackParams(String messageId) {
        // The message id doubles as the timestamp.
        Long timestamp = Long.valueOf(messageId);
        return buildRequestParams(timestamp);
    }


    /**
     * If the builder throws, requestBody stays null and toParamMap returns an empty map, so the
     * request is posted with no parameters.
     */
    private Map buildRequestParams(Long timestamp) {
        LicenseRequestBody requestBody = null;
        try {
            requestBody = new LicenseRequestBody.Builder()
                    .clientId(clientId)
                    .licenseId(remoteConfig.getLicenseId())
                    .versionNumber(remoteConfig.getProductVersion())
                    .melnetixEdition(remoteConfig.getMelnetixEdition())
                    .melnetixName(remoteConfig.getMelneTixName())
                    .timestamp(timestamp)
                    .sign(AESUtil.encrypt(timestamp.toString(), CryptoConstants.aesKey))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toParamMap(requestBody);
    }


    private String buildUrl(String licenseIp, RemoteRequestType requestType) {
        String tongTechRoute = "/remote/license";
        String licensePath = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey);
        // 地址中不包含http或https时默认增加http://，否则按填写的地址使用
        String httpScheme = "http://";
        if (licenseIp.toUpperCase().contains("HTTP") || licenseIp.toUpperCase().contains("HTTPS")) {
            httpScheme = "";
        }
        licenseIp = httpScheme + licenseIp;
        String url = licenseIp + licensePath + tongTechRoute + requestType.getPath();
        return url;
    }

    private Map toParamMap(LicenseRequestBody requestBody) {
        Map map = new LinkedHashMap();
        // Fields are added only when non-empty. melnetixEdition is never copied into this map.
        if (requestBody == null) {
            return map;
        }

        try {
            if (StringUtils.isNotEmpty(requestBody.getClientId())) {
                map.put("clientId", requestBody.getClientId());
            }
            if (StringUtils.isNotEmpty(requestBody.getVersionNumber())) {
                map.put("versionNumber", requestBody.getVersionNumber());
            }
            if (StringUtils.isNotEmpty(requestBody.getMelneTixName())) {
                map.put("melneTixName", requestBody.getMelneTixName());
            }
            if (StringUtils.isNotEmpty(requestBody.getLicenseId())) {
                map.put("licenseId", requestBody.getLicenseId());
            }
            // timestamp and sign are regenerated here from the current time, replacing whatever
            // the builder was given, and stored as strings.
            requestBody.setTimestamp(System.currentTimeMillis());
            map.put("timestamp", requestBody.getTimestamp() + "");
            requestBody.setSign(AESUtil.encrypt(requestBody.getTimestamp() + "", CryptoConstants.aesKey));
            map.put("sign", requestBody.getSign());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "transformRequestParams error, param:" + requestBody, e);
            e.printStackTrace();
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("transformRequestParams result :" + map);
        }
        return map;
    }

    /**
     * Turns each public no-argument getter into a key, for example getLicenseId into licenseId,
     * skipping null, "null" and empty values. getMethods returns methods in no fixed order, so the
     * map's key order is not guaranteed.
     */
    private Map beanToMap(Object o) {
        Map map = new LinkedHashMap();
        Class classz = o.getClass();
        try {
            for (Method method : classz.getMethods()) {
                String methodName = method.getName();
                if (methodName.startsWith("get") && !methodName.equals("getClass")) {
                    String propertyName = methodName.substring(3);
                    String key = propertyName.substring(0, 1).toLowerCase()
                            + propertyName.substring(1);
                    Object value = method.invoke(o);
                    if (value != null && !"null".equals(value) && !"".equals(value)) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("parseBodyToMap params key : " + key+ " value : " + value);
                        }
                        map.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.FINER,
                    "parse request body failed .method params :" + o
                            + ". case by " + ex.getMessage(), ex);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("parseBodyToMap result :" + map);
        }
        return map;
    }

    /**
     * Needs configure to have run, since serverIps is iterated. Each failed check calls
     * SystemExitUtil.exit.
     */
    public void validateConfig() {
        String serverIp = getRemoteConfig().getLicenseIps();
        if (null == serverIp || serverIp.isEmpty()) {
            logger.severe("License Server Ip can not be empty");
            SystemExitUtil.exit();
        }
        if (!IPUtils.checkIPAddress(serverIp)) {
            logger.severe("License Server Ip [" + serverIp + "] is Illegal");
            SystemExitUtil.exit();
        }

        for (String ip : (List<String>) this.serverIps) {
            if (!IPUtils.checkIPAddress(ip)) {
                logger.severe("License Server Ip [" + ip + "] is Illegal");
                SystemExitUtil.exit();
            }
        }

        String publicKey = getRemoteConfig().getPublicKey();
        if (null == publicKey || publicKey.isEmpty()) {
            logger.severe("License publicKey can not be empty");
            SystemExitUtil.exit();
        }
    }

    public void configure(LicenseConfig licenseConfig) {
        // Any LicenseConfig that is not a LicenseRemoteConfig throws ClassCastException here.
        LicenseRemoteConfig remoteConfig = (LicenseRemoteConfig) licenseConfig;
        this.setRemoteConfig(remoteConfig);
        // Arrays.asList gives a fixed-size list, so callers must replace serverIps through
        // setServerIps rather than add to it.
        this.setServerIps(Arrays.asList(remoteConfig.getLicenseIps().split(LicenseRemoteConfig.IP_SEPARATOR)));
    }

    public void setServerIps(List serverIps) {
        this.serverIps = serverIps;
    }

    public List getServerIps() {
        return serverIps;
    }

    public String getFirstServerIp() {
        // Returns null when the list is empty.
        return !serverIps.isEmpty()?(String) this.serverIps.get(0):null;
    }

    public void refreshServerIps() {
        // tryLock makes a concurrent caller skip the refresh instead of waiting for the one
        // already running.
        if (lock.tryLock()) {
            try {
                List currentHealthServers = new ArrayList();
                String configServers = getRemoteConfig().getLicenseIps();
                String[] licenseServerIps = configServers.split(LicenseRemoteConfig.IP_SEPARATOR);
                // Health checks run one after another against every configured address, not just
                // the current list, so servers that recover are added back.
                for (int i = 0; i < licenseServerIps.length; i++) {
                    Object result = getInstance().checkHealth(licenseServerIps[i]);
                    if (result != null) {
                        currentHealthServers.add(licenseServerIps[i]);
                    }
                }

                // If no server answers, the previous list is kept, so requests still have
                // addresses to try.
                if (!currentHealthServers.isEmpty()) {
                    setServerIps(currentHealthServers);
                }
            } finally {
                lock.unlock();
            }
        }

    }
}
