/*
 * Checks that the license edition fits the product edition passed in the properties map under
 * "melnetixEdition". That value is either a plain edition name or an edition-info string. A plain
 * name is compared case-insensitively with the license edition. An edition-info string is parsed
 * by EditionUtils into feature flags, which are then tested against a rule for each license
 * edition. Missing properties or an empty product edition pass, and any other mismatch yields
 * EDITION_NO_MATCH.
 */
package com.melnetix.commons.license.validate.pipeline.validators;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.validate.EditionUtils;
import com.melnetix.commons.utils.StringUtils;

import java.util.Map;
import java.util.logging.Logger;

/**
 * 版本校验  License版本与产品特性的匹配规则
 * Enterprise    有Agent，无GF、无Asdp
 * Standard      有Console，无Agent、无GF
 * Light         无Console、无Agent、无GF
 * Asdp          有Asdp，无GF
 * Education     无Asdp
 * <p>
 * Empty         均不匹配
 * GF            GF
 *
 */
public class EditionValidator implements LicenseValidator {

    private static final Logger log = Logger.getLogger(EditionValidator.class.getName());

    @Override
    public final Response validate(TongTechLicense license, Map properties) {
        if (null == properties) {
            return ResponseFactory.genSuccessResult();
        }
        String melnetixEdition = (String) properties.get("melnetixEdition");
        if (melnetixEdition == null || "".equals(melnetixEdition)) {
            return ResponseFactory.genSuccessResult();
        }
        // Plain-name path: for example, product "standard" and license "Standard" match here
        // without any flag parsing.
        if (melnetixEdition.toUpperCase().equals(license.getMelneTixEdition().toUpperCase())) {
            return ResponseFactory.genSuccessResult();
        }

        if (EditionUtils.isEditionInfo(melnetixEdition)) {
            String licenseEdition = license.getMelneTixEdition();
            Map<String, Boolean> ic = EditionUtils.parseEditionInfo(melnetixEdition);

            boolean isGF = ic.get("isGF");
            boolean console = ic.get("console");
            boolean agent = ic.get("agent");
            boolean asdp = ic.get("asdp");

            boolean isMatch = false;
            // The switch is case-sensitive on the license edition, and an edition not listed
            // leaves isMatch false. Example: a "Standard" license with flags console=true,
            // agent=false and isGF=false matches, while the same flags with agent=true do not.
            switch (licenseEdition) {
                case "Asdp":
                    isMatch = !isGF && asdp;
                    break;
                case "Education":
                    isMatch = !asdp;
                    break;
                case "Enterprise":
                    isMatch = !isGF && agent && !asdp;
                    break;
                case "Standard":
                    isMatch = !isGF && console && !agent;
                    break;
                case "Light":
                    isMatch = !isGF && !console && !agent;
                    break;
                case "GF":
                    isMatch = isGF;
                    break;
                // "Empty" never matches, whatever the flags are.
                case "Empty":
                    isMatch = false;
                    break;
            }

            if (isMatch) {
                return ResponseFactory.genSuccessResult();
            }

        }

        // Later assignments override earlier ones. An edition-info product string drops the
        // product edition from the message, and an empty license name cuts it down to the bare
        // sentence.
        String msg = "License is not for the edition of product, License edition is : " + license.getMelneTixEdition() + " but the edition of product is " + melnetixEdition;
        if (EditionUtils.isEditionInfo(melnetixEdition)) {
            msg = "License is not for the edition of product, License edition is : " + license.getMelneTixEdition();
        }
        if (StringUtils.isEmpty(license.getMelneTixName())) {
            msg = "License is not for the edition of product";
        }
        log.severe(msg);
        return ResponseFactory.genErrorCodeResult(ResultCodeEnum.EDITION_NO_MATCH, msg);
    }
}
