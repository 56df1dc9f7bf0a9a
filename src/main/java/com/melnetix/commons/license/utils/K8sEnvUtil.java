package com.melnetix.commons.license.utils;

import com.melnetix.commons.utils.StringUtils;

public class K8sEnvUtil {

	/**
	 * Kubernetes sets KUBERNETES_SERVICE_HOST in every container it starts.
	 */
	public static boolean isRunningInK8s() {
		return StringUtils.isNotEmpty(System.getenv("KUBERNETES_SERVICE_HOST"));
	}
}
