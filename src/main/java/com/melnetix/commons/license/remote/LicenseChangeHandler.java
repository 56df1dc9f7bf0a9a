/*
 * Handles pushed license-change messages for RemoteLicenseService. doOnMessage decodes the JSON
 * content and asks the service to apply the new license. Only when the service reports a change
 * does it run each registered listener: innerProcess first, then a full revalidation through the
 * provider's license service before exec. A listener whose exec throws is logged, and the loop
 * moves on to the next one.
 */
package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.LicenseChangeListener;
import com.melnetix.commons.license.LicenseProvider;
import com.melnetix.commons.license.bean.LicenseChangeMessage;
import com.melnetix.commons.license.bean.LicenseValidateVo;
import com.melnetix.commons.license.core.RemoteLicenseCallback;
import com.melnetix.commons.license.socket.Message;
import com.melnetix.commons.license.socket.TopicHandler;
import com.melnetix.commons.license.utils.GsonUtils;

import java.util.List;

class LicenseChangeHandler extends TopicHandler {
    final RemoteLicenseService service;

    LicenseChangeHandler(RemoteLicenseService service, RemoteLicenseCallback callback) {
        super(callback);
        this.service = service;
    }

    @Override
    public void doOnMessage(Message message) {
        LicenseChangeMessage licenseMessage = (LicenseChangeMessage) GsonUtils.fromJsonString((String) message.getContent(), LicenseChangeMessage.class);
        if (licenseMessage != null) {
            // The key comes from the message id when that is non-empty, else from the id in the
            // response params; for example, id "" with params id "k1" gives "k1", and with neither
            // the key stays empty.
            String licenseKey = "";
            if (licenseMessage.getId() != null && !"".equals(licenseMessage.getId())) {
                licenseKey = licenseMessage.getId();
            } else if (((LicenseValidateVo) licenseMessage.getResponse().getParams()).getId() != null && !"".equals(((LicenseValidateVo) licenseMessage.getResponse().getParams()).getId())) {
                licenseKey = ((LicenseValidateVo) licenseMessage.getResponse().getParams()).getId();
            }
            boolean apply = service.applyLicense(licenseMessage.getTongTechLicense(), licenseKey);
            if (apply) {
                for (LicenseChangeListener listener : (List<LicenseChangeListener>) service.listeners) {
                    listener.innerProcess(licenseMessage);
                    this.executeListener(listener);
                }
            } else {
                RemoteLicenseService.logger.warning("Certificate reset failure .");
            }
        }

    }

    private void executeListener(LicenseChangeListener listener) {
        RemoteLicenseService.logger.fine("----------------------------Do Dynamic Loading License Info-----------------------------");
        // Validation runs once per listener with isDynamicLoading true, so the handler is notified
        // each time, and an invalid result skips exec.
        if (!LicenseProvider.getInstance().getLicenseService().validate(true)) {
            RemoteLicenseService.logger.warning("The license.dat is illegal. Please replace it with a legal file");
        } else {
            // Stays empty in the log if getListenerKey itself throws.
            String key = "";
            try {
                key = listener.getListenerKey();
                listener.exec();
            } catch (Exception e) {
                RemoteLicenseService.logger.warning("Dynamic loading license listener exec [" + key + "] failed by" + e.getMessage());
            }

        }
    }
}
