/*
 * Defines the property names for license settings and resolves them from environment variables or
 * system properties. Every key except languageKey has the form server.<segment>.license.<name>,
 * where the segment comes from this class's package name, so the keys follow the package.
 * resolveProperty is the lookup that describeSettings uses. isFileLicense and isRemoteLicense read
 * system properties directly.
 */
package com.melnetix.commons.license.utils;

import java.util.ArrayList;
import java.util.List;

public class LicenseConfigKeys {
	/**
	 * Splitting the package name on dots and taking index 1 gives its second segment, which every
	 * key below embeds.
	 */
	private static final String productSegment = LicenseConfigKeys.class.getPackage().getName().split("\\.")[1];
	public static String licensePathKey = "server." + productSegment + ".license.licensePath";
	private static String defaultLicensePath = "/tongLic";
	public static String licenseIpsKey = "server." + productSegment + ".license.license-ips";
	public static String licenseTypeKey = "server." + productSegment + ".license.type";
	public static String publicKeyKey = "server." + productSegment + ".license.publicKey";
	public static String productKeyKey = "server." + productSegment + ".license.productKey";
	public static String tongtechNameKey = "server." + productSegment + ".license.tongtech.name";
	public static String filePathKey = "server." + productSegment + ".license.filePath";
	public static String isSyncKey = "server." + productSegment + ".license.isSync";
	public static String melneTixEditionKey = "server." + productSegment + ".license.melneTixEdition";
	
	public static String sslEnabledKey = "server." + productSegment + ".license.ssl.enabled";
	public static String keyStoreKey = "server." + productSegment + ".license.ssl.keyStore";
	public static String keyStorePasswordKey = "server." + productSegment + ".license.ssl.keyStorePassword";
	public static String keyStoreTypeKey = "server." + productSegment + ".license.ssl.keyStoreType";
	public static String trustStoreKey = "server." + productSegment + ".license.ssl.trustStore";
	public static String trustStorePasswordKey = "server." + productSegment + ".license.ssl.trustStorePassword";
	public static String trustStoreTypeKey = "server." + productSegment + ".license.ssl.trustStoreType";
	public static String languageKey = "user.language";
	
	/**
	 * File mode holds when the type property equals "file" in any case, or when the file path
	 * property is set and non-empty. Environment variables are not consulted here.
	 */
	public static Boolean isFileLicense(){
		if( "file".equalsIgnoreCase( System.getProperty( licenseTypeKey ) ) ||
			( System.getProperty( filePathKey ) != null && !"".equals( System.getProperty( filePathKey ) ) ) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same test as isFileLicense, keyed on "remote" or on a non-empty license-ips
	 * property, so both methods can be true at once.
	 */
	public static Boolean isRemoteLicense(){
		if( "remote".equalsIgnoreCase( System.getProperty( licenseTypeKey ) ) ||
			( System.getProperty( licenseIpsKey ) != null && !"".equals( System.getProperty( licenseIpsKey ) ) ) ){
			return true;
		}
		return false;
	}

	/**
	 * An environment variable wins over a system property, and an empty value counts as unset and
	 * falls through. Only licensePathKey gets a default when both are unset. The result is never
	 * null: an unset productKeyKey resolves to an empty string.
	 */
	public static String resolveProperty(String key){
		String property = getEnvProperty( key );
		if(property == null || property.equals("") ){
			property = getSystemProperty( key );
			if( (property == null || property.equals("")) && licensePathKey.equals( key ) ) {
				property = defaultLicensePath;
			}
		}
		
		if( property == null ){
			property = "";
		}
		
		return property;
	}
	
	private static String getSystemProperty(String key){
		return System.getProperty( key );
	}
	
	private static String getEnvProperty(String key){
		return System.getenv( key );
	}
	
	/**
	 * Lists each setting as "key:\tvalue" via resolveProperty, so unset entries appear with an
	 * empty value.
	 */
	public static List<String> describeSettings(){
		List<String> list = new ArrayList<String>();
		
		list.add( productKeyKey 		+ ":\t" + resolveProperty( productKeyKey ));
		list.add( melneTixEditionKey 	+ ":\t" + resolveProperty( melneTixEditionKey ));
		list.add( licenseIpsKey 		+ ":\t" + resolveProperty( licenseIpsKey ));
		
		list.add( publicKeyKey 			+ ":\t" + resolveProperty( publicKeyKey ));
		list.add( sslEnabledKey 		+ ":\t" + resolveProperty( sslEnabledKey ));
		list.add( keyStoreKey 			+ ":\t" + resolveProperty( keyStoreKey ));
		list.add( keyStorePasswordKey 	+ ":\t" + resolveProperty( keyStorePasswordKey ));
		list.add( keyStoreTypeKey 		+ ":\t" + resolveProperty( keyStoreTypeKey ));
		list.add( trustStoreKey 		+ ":\t" + resolveProperty( trustStoreKey ));
		
		list.add( trustStorePasswordKey + ":\t" + resolveProperty( trustStorePasswordKey ));
		list.add( trustStoreTypeKey 	+ ":\t" + resolveProperty( trustStoreTypeKey ));
		
		list.add( tongtechNameKey 		+ ":\t" + resolveProperty( tongtechNameKey ));
		list.add( filePathKey 			+ ":\t" + resolveProperty( filePathKey ));

		return list;
	}
}
