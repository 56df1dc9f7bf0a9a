/*
 * Rejects a license whose creation date lies in the future relative to the current clock, and
 * passes licenses that carry no creation date. The check relies on DateUtils.isAfterNow. A date
 * string it cannot parse ends the check with an exception result instead of an error code.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.utils.DateUtils;

import java.text.ParseException;
import java.util.Map;
import java.util.logging.Logger;

/**
 * license创建时间校验
 *
 */

public class CreateDateValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(CreateDateValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        String createDate = license.getCreateDate();
        // A null or empty creation date counts as nothing to check, so the license passes.
        if (createDate == null || "".equals(createDate)) {
            return ResponseFactory.genSuccessResult();
        }
        try {
            boolean after = DateUtils.isAfterNow(createDate);
            if (after) {
                log.severe("The creation time of the license is illegal");
                return ResponseFactory.genErrorCodeResult(ResultCodeEnum.CURRENT_TIME_BEFORE_CREATE, "The creation time of the license is illegal");
            }

        } catch (ParseException e) {
            // Unparseable dates go through genExceptionResult, so callers see a failure distinct
            // from CURRENT_TIME_BEFORE_CREATE.
            log.severe("validate [" + createDate + "] failed by " + e.getMessage());
            return ResponseFactory.genExceptionResult(e.getMessage());
        }
        return ResponseFactory.genSuccessResult();
    }
}
