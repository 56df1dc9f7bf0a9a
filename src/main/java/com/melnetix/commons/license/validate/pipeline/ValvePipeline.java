/*
 * Holds an ordered list of license validators and runs them in the order they were added. It
 * returns the first response that is not a full success, or a generic success if all pass. An
 * empty list gives a VALIDATE_PIPELINE_EMPTY error, and an exception from any validator becomes an
 * exception result.
 */
package com.melnetix.commons.license.validate.pipeline;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.validate.pipeline.validators.LicenseValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ValvePipeline {

    private static final Logger logger = Logger.getLogger(ValvePipeline.class.getName());

    private List<LicenseValidator> valves = new ArrayList<>();

    public final void addValve(LicenseValidator valve) {
        valves.add(valve);
    }

    public final void addValves(LicenseValidator... items) {
        // A null array is ignored, but null elements inside a non-null array are still added.
        if (items != null) {
            valves.addAll(Arrays.asList(items));
        }
    }

    public final boolean isEmpty() {
        return valves.isEmpty();
    }

    public final Response validate(TongTechLicense license,Map optionalData) {
        if (!isEmpty()) {
            try {
                for (LicenseValidator valve : valves) {
                    Response response = valve.validate(license, optionalData);
                    // Passing needs both isResult true and the SUCCESS code, so a response with
                    // result true and any other code still stops the chain and is returned.
                    if (!(response.isResult()
                            && response.getCode() == ResultCodeEnum.SUCCESS.getCode())) {
                        return response;
                    }
                }
                return ResponseFactory.genSuccessResult();
            } catch (Exception e) {
                e.printStackTrace();
                return ResponseFactory.genExceptionResult(e.getMessage());
            }

        } else {
            logger.severe("validate pipeline can not empty");
            return ResponseFactory.genErrorCodeResult(ResultCodeEnum.VALIDATE_PIPELINE_EMPTY,
                    "validate pipeline can not empty");
        }
    }
}
