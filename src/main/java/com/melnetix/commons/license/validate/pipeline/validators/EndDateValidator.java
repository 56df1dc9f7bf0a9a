/*
 * Sorts a license by its end date into expired, inside a grace window, nearing expiry, or plainly
 * valid, using DateUtils helpers with the "yyyy-MM-dd" pattern. The branches are tested in order,
 * so the expiry test wins over the grace test, which wins over the near-expiry test.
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
 * 终止日期校验
 *
 */

public class EndDateValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(EndDateValidator.class.getName());

    /**
     * Day offset handed to DateUtils.isAfterBuffer for the expiry test.
     */
    private int bufferDays = 10;

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        String endDate = license.getEndDate();
        // A null, empty or "-1" end date means the license has no end, and it passes.
        if (endDate == null || "".equals(endDate) || "-1".equals(endDate)) {
            return ResponseFactory.genSuccessResult();
        }
        try {
            boolean bufferAfter = DateUtils.isAfterBuffer(endDate, bufferDays, "yyyy-MM-dd");
            if (bufferAfter) {
                log.severe("License valid failure by expired. endDate : " + endDate);
                return ResponseFactory.genErrorCodeResult(ResultCodeEnum.LICENSE_EXPIRED, "License valid failure by expired. endDate : " + endDate);
            } else if (DateUtils.isBeforeNow(endDate, "yyyy-MM-dd")) {
                long distDays = DateUtils.distanceTodayDays(endDate);
                return ResponseFactory.genExpiredLessBuffDay("Remaining service days of the product: " + distDays + ".The product is about to expire！");
            } else {
                // The same helper with an offset of -15 flags licenses close to their end date.
                // These get a success response tagged NEAR_EXPIRED instead of a plain success.
                int recentlyExpired = -15;
                if (DateUtils.isAfterBuffer(endDate, recentlyExpired, "yyyy-MM-dd")) {
                	long distDays = DateUtils.distanceTodayDays(endDate);
                	return ResponseFactory.genSuccessResponse(ResultCodeEnum.NEAR_EXPIRED, "Remaining service days of the product: " + distDays);
                }

            }
        } catch (ParseException e) {
            log.severe("validate [" + endDate + "] failed by " + e.getMessage());
            return ResponseFactory.genExceptionResult(e.getMessage());
        }
        return ResponseFactory.genSuccessResult();
    }

}
