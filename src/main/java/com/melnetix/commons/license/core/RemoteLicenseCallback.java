package com.melnetix.commons.license.core;

/**
 * Marks the receiver of pushed license-server messages.
 */
public interface RemoteLicenseCallback {
}
