/*
 * Wraps one ValvePipeline of license validators and gives factory methods that build fixed
 * validator chains for local, remote, upload and node checks. The local chain has all eight
 * validators. The remote chain leaves out the hardware id, IP and MAC checks. The upload chain
 * checks only the hardware id, using the tools it is given, plus the create and end dates. The
 * node chain checks version, edition, instance time and end date. The pipeline stops at the first
 * failure, so the order of adding sets which failure is reported.
 */
package com.melnetix.commons.license.validate;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.utils.HardWareIdTools;
import com.melnetix.commons.license.validate.pipeline.validators.CreateDateValidator;
import com.melnetix.commons.license.validate.pipeline.validators.EndDateValidator;
import com.melnetix.commons.license.validate.pipeline.validators.HardwareIdValidator;
import com.melnetix.commons.license.validate.pipeline.validators.IpAddressValidator;
import com.melnetix.commons.license.validate.pipeline.validators.MacAddressValidator;
import com.melnetix.commons.license.validate.pipeline.validators.InstanceTimeValidator;
import com.melnetix.commons.license.validate.pipeline.validators.EditionValidator;
import com.melnetix.commons.license.validate.pipeline.validators.LicenseValidator;
import com.melnetix.commons.license.validate.pipeline.validators.VersionValidator;
import com.melnetix.commons.license.validate.pipeline.ValvePipeline;

import java.util.Map;
import java.util.logging.Logger;

public class LicenseValidateService {

    private static final Logger logger = Logger.getLogger(LicenseValidateService.class.getName());

    /**
     * Each instance creates its own pipeline, so chains are never shared between services unless
     * setPipeline passes in the same pipeline to more than one.
     */
    private ValvePipeline pipeline = new ValvePipeline();

    /**
     * Version and edition come before the hardware, date and network checks, so a mismatched
     * product is reported before anything else.
     */
    public static LicenseValidateService initLocalValves() {
        LicenseValidateService validateService = new LicenseValidateService();
        if (validateService.getPipeline().isEmpty()) {
            validateService.getPipeline().addValve(new VersionValidator());
            validateService.getPipeline().addValve(new EditionValidator());
            validateService.getPipeline().addValve(new HardwareIdValidator());
            validateService.getPipeline().addValve(new CreateDateValidator());
            validateService.getPipeline().addValve(new InstanceTimeValidator());
            validateService.getPipeline().addValve(new EndDateValidator());
            validateService.getPipeline().addValve(new IpAddressValidator());
            validateService.getPipeline().addValve(new MacAddressValidator());

        }
        return validateService;
    }

    public static LicenseValidateService initRemoteValves() {
        LicenseValidateService validateService = new LicenseValidateService();
        if (validateService.getPipeline().isEmpty()) {
            validateService.getPipeline().addValve(new VersionValidator());
            validateService.getPipeline().addValve(new EditionValidator());
            validateService.getPipeline().addValve(new CreateDateValidator());
            validateService.getPipeline().addValve(new InstanceTimeValidator());
            validateService.getPipeline().addValve(new EndDateValidator());
        }
        return validateService;
    }

    /**
     * The given tools go to the hardware id validator. Version and edition are not checked here.
     */
    public static LicenseValidateService genUploadValidateService(HardWareIdTools toolsId) {
        LicenseValidateService validateService = new LicenseValidateService();
        if (validateService.getPipeline().isEmpty()) {
            validateService.getPipeline().addValve(new HardwareIdValidator(toolsId));
            validateService.getPipeline().addValve(new CreateDateValidator());
            validateService.getPipeline().addValve(new EndDateValidator());
        }
        return validateService;
    }

    public static LicenseValidateService genNodeValidateService(HardWareIdTools toolsId) {
        LicenseValidateService validateService = new LicenseValidateService();
        if (validateService.getPipeline().isEmpty()) {
            validateService.getPipeline().addValve(new VersionValidator());
            validateService.getPipeline().addValve(new EditionValidator());
            validateService.getPipeline().addValve(new InstanceTimeValidator());
            validateService.getPipeline().addValve(new EndDateValidator());
        }
        return validateService;
    }

    /**
     * Leaves the pipeline empty for the factory methods to fill.
     */
    private LicenseValidateService() {
    }

    /**
     * A null array adds nothing, and calling validate on a service with no validators returns
     * VALIDATE_PIPELINE_EMPTY.
     */
    public LicenseValidateService(LicenseValidator... items) {
        pipeline.addValves(items);
    }

    /**
     * A null license returns LICENSE_NOT_FOUND before any validator runs, and optionalData is
     * handed unchanged to every validator.
     */
    public Response validateForInstance(TongTechLicense license, Map optionalData) {
        if (license == null) {
            logger.severe("license can not empty");
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.LICENSE_NOT_FOUND, "license can not empty");
        }
        return pipeline.validate(license, optionalData);
    }

    /**
     * Does no null check and passes null optional data. Any exception a validator throws comes
     * back from the pipeline as an exception result.
     */
    public Response validateForLicense(TongTechLicense license) {
        return pipeline.validate(license, null);
    }

    public ValvePipeline getPipeline() {
        return pipeline;
    }

    /**
     * Replaces the whole chain, including any validators the factory added.
     */
    public void setPipeline(ValvePipeline pipeline) {
        this.pipeline = pipeline;
    }
}
