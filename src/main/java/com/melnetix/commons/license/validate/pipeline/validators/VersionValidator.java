/*
 * Matches the product version from the "productVersion" property against the license version.
 * There are three ways to match: a case-insensitive prefix when both strings are at least five
 * characters long, exact equality ignoring case, or, for one specific license name, an equal first
 * character. Unlike the other property-driven checks, an empty product version fails instead of
 * passing.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.utils.StringUtils;

import java.util.Map;
import java.util.logging.Logger;

/**
 * license版本校验
 * <p>
 * 产品版本以License版本开头且两者长度均不小于5，或两者相同（忽略大小写）时视为匹配
 *
 */
public class VersionValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(VersionValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        if (null == properties) {
            return ResponseFactory.genSuccessResult();
        }
        String melnetixVersion = (String) properties.get("productVersion");
        if (melnetixVersion == null || "".equals(melnetixVersion)) {
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.EDITION_NO_MATCH, "the version of product is empty");
        }
        if (melnetixVersion.toUpperCase().startsWith(license.getMelneTixVersion().toUpperCase()) && license.getMelneTixVersion().length() >= 5 && melnetixVersion.length() >= 5) {
            return ResponseFactory.genSuccessResult();
        }
        if (melnetixVersion.toUpperCase().equals(license.getMelneTixVersion().toUpperCase())) {
            return ResponseFactory.genSuccessResult();
        }

        //TongLIC的特殊处理
        if (StringUtils.isNotEmpty(license.getMelneTixName())
                && license.getMelneTixName().equals("TongLIC")
                && license.getMelneTixVersion().charAt(0) == melnetixVersion.charAt(0)) {
            // Reached for the license name tested above when both versions share their first
            // character, for example "7.0" against "7.2.1".
            return ResponseFactory.genSuccessResult();
        }

        String errMsg;
        // Without a license name, the message leaves out the license version.
        if (StringUtils.isEmpty(license.getMelneTixName())) {
            errMsg = "License is not for this edition of product[" + melnetixVersion + "]";
        } else {
            errMsg = "License is not for this edition of product[" + melnetixVersion + "], License version is : " + license.getMelneTixVersion();
        }
        log.severe(errMsg);
        return ResponseFactory.genErrorCodeResult(ResultCodeEnum.EDITION_NO_MATCH, errMsg);
    }
}
