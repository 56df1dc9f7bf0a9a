/*
 * Single license check taking the license plus caller properties and returning a success or
 * failure Response.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;

import java.util.Map;

/**
 * 许可校验接口
 *
 */

public interface LicenseValidator {
    Response validate(TongTechLicense license, Map properties);
}
