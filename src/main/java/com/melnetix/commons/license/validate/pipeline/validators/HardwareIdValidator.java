/*
 * Passes a license only when HardWareIdTools accepts its hardware ID. The comparison itself lives
 * entirely in that tool, a rejection becomes HARDWARE_ID_NO_MATCH, and the properties map is
 * ignored.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.utils.HardWareIdTools;

import java.util.Map;
import java.util.logging.Logger;

/**
 * 硬件指纹校验
 *
 */

public class HardwareIdValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(HardwareIdValidator.class.getName());

    /**
     * Default tool, replaced through the one-argument constructor when a caller supplies its own.
     */
    private HardWareIdTools hardWareIdTools = new HardWareIdTools();


    public HardwareIdValidator() {
    }

    public HardwareIdValidator(HardWareIdTools _hardWareIdTools) {
        this.hardWareIdTools = _hardWareIdTools;
    }

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        // The hardware ID is handed over as it is, with no null or empty shortcut here, so the
        // tool decides how those cases are judged.
        boolean m = hardWareIdTools.validate(license.getHardwareId());
        if (!m) {
            log.severe("The hardware info is not match License allow list.");
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.HARDWARE_ID_NO_MATCH, "The hardware info is not match License allow list.");
        }
        return ResponseFactory.genSuccessResult();
    }
}
