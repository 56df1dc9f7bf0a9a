/*
 * Turns one license validation result code into a callback: handler compares the code against
 * known ResultCodeEnum values in a fixed order, calls the matching abstract method and returns.
 * Any code without a matching branch falls through to the failure path, which logs the message and
 * calls SystemExitUtil.exit().
 */
package com.melnetix.commons.license.validate2;

import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.utils.warning.LicenseWarning;
import com.melnetix.commons.utils.SystemExitUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LicenseResultHandler {
    /**
     * Static, so one logger keyed by this class's name serves every subclass instance.
     */
    private final static Logger logger = Logger.getLogger(LicenseResultHandler.class.getName());

    /**
     * 处理校验结果
     *
     * @param result   结果
     * @param msg      消息
     * @param cached 有没有使用License缓存
     */
    public final void handler(int result, String msg, boolean cached) {
        // Network time-out and public-key configuration errors are checked first and, like the
        // expiry, limit and edition cases, receive the cached flag; the success and warning cases
        // below do not.
        if (result == ResultCodeEnum.TIME_OUT.getCode()) {
            doNetworkException(result, msg, cached);
            return;
        }

        if (result == ResultCodeEnum.INVALID_PUBLICKEY_CONFIG.getCode()) {
            doInvalidPublicConfigException(result, msg, cached);
            return;
        }

        if (result == ResultCodeEnum.SUCCESS.getCode()) {
            doSuccess(result, msg);
            return;
        }
        if (result == ResultCodeEnum.NEAR_EXPIRED.getCode()) {
            doNearExpired(result, msg);
            return;
        }
        if (result == ResultCodeEnum.EXPIRED_LESSBUFDAY.getCode()) {
            doExpiredLessBufDay(result, msg);
            return;
        }
        if (result == ResultCodeEnum.LICENSE_EXPIRED.getCode()) {
            doLicenseExpired(result, msg, cached);
            return;
        }
        if (result == ResultCodeEnum.INSTANCE_MORE_THAN_LIMIT.getCode()) {
            doInstanceMoreThanLimit(result, msg, cached);
            return;
        }
        if (result == ResultCodeEnum.EDITION_NO_MATCH.getCode()) {
            doEditionNoMatch(result, msg, cached);
            return;
        }


        // A missing license shows a warning first, then continues into the same logging and exit
        // path as other unmatched codes.
        if (result == ResultCodeEnum.LICENSE_NOT_FOUND.getCode()) {
            LicenseWarning.showWarning(result);
        }

        // A null or empty message skips the severe log, but the exit still happens.
        if (msg != null && msg.length() != 0) {
            logger.severe(msg);
        }
        // The level check avoids building the message string when FINE logging is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("License validate failed by fail code : " + result);
        }

        // Reached for every code without a dedicated branch, such as LICENSE_NOT_FOUND or an
        // unknown value; subclasses cannot change this because handler is final.
        SystemExitUtil.exit();
    }

    /**
     * 校验成功
     */
    public abstract void doSuccess(int result, String msg);

    /**
     * License即将过期
     */
    public abstract void doNearExpired(int result, String msg);

    /**
     * License到期，仍在缓存天数之内
     */
    public abstract void doExpiredLessBufDay(int result, String msg);

    /**
     * 网络异常
     *
     * @param result   结果
     * @param msg      消息
     * @param cached 有没有使用License缓存
     */
    public abstract void doNetworkException(int result, String msg, boolean cached);

    /**
     * 校验失败, License过期
     */
    public abstract void doLicenseExpired(int result, String msg, boolean cached);

    /**
     * 公钥配置错误
     */
    public abstract void doInvalidPublicConfigException(int result, String msg, boolean cached);

    /**
     * 节点数超过了总数
     */
    public abstract void doInstanceMoreThanLimit(int result, String msg, boolean cached);

    /**
     * tongweb版本不匹配
     */
    public abstract void doEditionNoMatch(int result, String msg, boolean cached);
}
