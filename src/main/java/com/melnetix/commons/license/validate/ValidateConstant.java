/*
 * Defines shared string key constants for product version, edition, name and instance timestamp.
 */
package com.melnetix.commons.license.validate;

public interface ValidateConstant {

	public static final String PRODUCT_VERSION = "productVersion";

	public static final String MELNETIX_EDITION = "melnetixEdition";

	public static final String MELNETIX_NAME = "melneTixName";

	public static final String INSTANCE_TIMESTAMP = "instanceTimestamp";

}
