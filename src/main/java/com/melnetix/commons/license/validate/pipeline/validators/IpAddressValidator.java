/*
 * Passes a license when any local IP address from IPUtils.getLocalIp matches one of the
 * comma-separated entries in the license IP list. An entry containing "*" is a wildcard pattern,
 * an entry containing "-" is an inclusive start-end range, and any other entry is an exact
 * address. The first match returns success. No license list means no restriction, while an empty
 * local list or no match gives an error code.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.utils.IPUtils;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * ip地址校验
 * <p>
 * 格式为ipv4逗号分格，支持通配符（*，-）
 *
 */

public class IpAddressValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(IpAddressValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        String licenseIps = license.getIpAddress();
        if (licenseIps == null || licenseIps.isEmpty()) {
            return ResponseFactory.genSuccessResult();
        }
        try {
            String licenseIpsAry[] = licenseIps.split(",");
            List<String> localIps = IPUtils.getLocalIp();
            if (localIps.size() == 0) {
                log.severe("Get Ip Info fail, when check ip match.");
                return ResponseFactory.genErrorCodeResult(ResultCodeEnum.GET_MELNETIX_IP_ERROR, "Get Ip Info fail, when check ip match.");
            }

            // Entries are trimmed and lower-cased, then checked against every local address. The
            // kind of entry is decided per entry, and "*" takes precedence over "-".
            for (String aryIp : licenseIpsAry) {
                aryIp = aryIp.trim().toLowerCase();
                for (String localIp : localIps) {
                    if (aryIp.contains("*")) {//通配符  
                        if (IPUtils.ipMatch(aryIp, localIp)) {
                            return ResponseFactory.genSuccessResult();
                        }
                    } else if (aryIp.contains("-")) {//区间  
                        // Both range ends and the local address are turned into numbers. For
                        // example, ends converting to 100 and 200 accept a local address
                        // converting to 150. Only the first two "-" parts are used.
                        Long start = IPUtils.ipTolong(InetAddress.getByName(aryIp.split("-")[0].trim()));
                        Long end = IPUtils.ipTolong(InetAddress.getByName(aryIp.split("-")[1].trim()));
                        Long ip = IPUtils.ipTolong(InetAddress.getByName(localIp));
                        if (ip >= start && ip <= end) {
                            return ResponseFactory.genSuccessResult();
                        }
                    } else {//其它情况，精确匹配
                        if (aryIp.equals(localIp)) {
                            return ResponseFactory.genSuccessResult();
                        }
                    }
                }
            }

            log.severe("The ip info is not match License allow list.");
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.IP_NO_MATCH, "The ip info is not match License allow list.");
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseFactory.genExceptionResult(e.getMessage());
        }
    }
}
