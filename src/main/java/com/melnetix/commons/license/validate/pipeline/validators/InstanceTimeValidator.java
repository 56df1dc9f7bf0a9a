/*
 * Compares the license creation date with the "instanceTimestamp" property and fails the license
 * when creation is the later of the two. Missing properties, an empty timestamp or an empty
 * creation date all pass.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.utils.DateUtils;

import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

/**
 *
 * 实例时间校验
 *
 */

public class InstanceTimeValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(InstanceTimeValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        if (null == properties) {
            return ResponseFactory.genSuccessResult();
        }

        String instanceTime = (String) properties.get("instanceTimestamp");
        if (instanceTime == null || "".equals(instanceTime)) {
            return ResponseFactory.genSuccessResult();
        }

        String createTime = license.getCreateDate();
        if (createTime == null || "".equals(createTime)) {
            return ResponseFactory.genSuccessResult();
        }

        // The creation date is read with a day-only pattern, so no time of day from the license
        // takes part in the comparison.
        Date c = DateUtils.parse(createTime, "yyyy-MM-dd");

        // The timestamp string is parsed as epoch milliseconds. For example, "0" means the epoch
        // itself, so any later creation date fails with CURRENT_TIME_BEFORE_CREATE. A non-numeric
        // value throws NumberFormatException out of this method.
        if (c.after(new Date(Long.parseLong(instanceTime)))) {
            log.severe("The creation time of the license is illegal, creation : " + createTime);
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.CURRENT_TIME_BEFORE_CREATE, "The creation time of the license is illegal, creation : " + createTime);
        }

        return ResponseFactory.genSuccessResult();
    }
}
