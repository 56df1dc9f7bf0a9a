/*
 * Passes a license when one of its comma-separated MAC addresses equals a local MAC reported by
 * IPUtils.getLocalMacs. The check is skipped when properties are missing, when the
 * "melnetixEdition" property parses as edition info whose "iSBindMac" flag is false, or when the
 * license has no MAC list. Case is ignored, and the separators "-", ":" and "." are removed on the
 * license side.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.validate.EditionUtils;
import com.melnetix.commons.utils.IPUtils;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MAC地址校验
 * <p>
 * 比较时忽略分隔符（-:.），支持多个MAC地址用“,”逗号隔开
 *
 */

public class MacAddressValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(MacAddressValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        if (null == properties) {
            return ResponseFactory.genSuccessResult();
        }

        // 若tongwebEdition满足仅绑定ip不绑定mac的版本 不进行mac校验
        String melnetixEditionParam = (String) properties.get("melnetixEdition");
        Map ic = null;
        if (EditionUtils.isEditionInfo(melnetixEditionParam)) {
            ic = EditionUtils.parseEditionInfo(melnetixEditionParam);
            // A missing flag leaves MAC checking on, and only an explicit false turns it off.
            Boolean isBindMac = (Boolean) ic.get("iSBindMac");
            if (isBindMac != null && !isBindMac) {
                return ResponseFactory.genSuccessResult();
            }
        }

        String licenseMacAddr = license.getMAC_ADDRESS();
        if (licenseMacAddr == null || "".equals(licenseMacAddr)) {
            return ResponseFactory.genSuccessResult();
        }

        // Normalization runs before splitting, so a value written with dashes or colons becomes
        // twelve bare lower-case hex digits per entry.
        String normalizedMacAddr = licenseMacAddr.trim().toLowerCase().replaceAll("[-:.]", "");
        String[] licenseMac = normalizedMacAddr.split(",");

        List<String> localMacs = IPUtils.getLocalMacs();
        // Having no local MAC is reported with the same MAC_ADDRESS_NO_MATCH code as a real
        // mismatch.
        if (localMacs.size() == 0) {
            log.severe("getLocalMac:could not get valid local MacAddrs");
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.MAC_ADDRESS_NO_MATCH, "getLocalMac:could not get valid local MacAddrs");
        }

        boolean match = false;
        // Local entries are trimmed and lower-cased but keep any separators, and they must equal a
        // normalized license entry exactly. The break leaves only the inner loop; the outer loop
        // keeps going, but match stays true.
        for (String oneMac : licenseMac) {
            for (String localMacAddr : localMacs) {
                String tmpLocalMac = localMacAddr.trim().toLowerCase();
                if (tmpLocalMac.equals(oneMac)) {
                    match = true;
                    break;
                }
            }
        }

        if (!match) {
            log.severe("Please check local MacAddr and bindmac in the License: " + licenseMacAddr + " localMacs: " + localMacs);
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.MAC_ADDRESS_NO_MATCH, "Please check local MacAddr and bindmac in the License: " + licenseMacAddr + " localMacs: " + localMacs);
        } else {
            return ResponseFactory.genSuccessResult();
        }
    }
}
