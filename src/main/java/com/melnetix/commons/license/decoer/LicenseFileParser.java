/*
 * Turns a license source into a key-value Hashtable and then into a TongTechLicense. A file,
 * reader, stream or byte array is read into one string and handed to parseText. If that string
 * names an existing file, the file is loaded instead; otherwise the string is decrypted by the
 * shared static cipher and split into key=value lines. createLicense then maps the table onto
 * license fields, choosing a key-matching routine from the product abbreviation, and collects
 * unrecognised string entries into comma-separated extension lists. The parse methods are static;
 * only createLicense touches instance state, the licenseType field.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.license.bean.TongTechLicense;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * 读取License文件或LicenseKey字符串
 */
public final class LicenseFileParser {

	private static final Logger logger = Logger.getLogger(LicenseDataParseTools.class.getName());

	/**
	 * 当前软件类型TW,THS,Lic等
	 */
	private ProductType licenseType = ProductType.TW;

	/**
	 * One decrypter is shared by every caller of decrypt; parseText relies on it to turn the
	 * license key text back into key=value lines.
	 */
	private static final ConvertorChain cipher = new DefaultDecrypter();

	/**
	 * Returns null when the file is null or missing, or when reading or parsing throws; the
	 * failure is only logged, so callers must treat null as no license.
	 */
	public static Hashtable loadFile(File f) {
		Hashtable trustTable = null;
		if (f != null && f.exists()) {
			try {
				// 读取license.dat
				trustTable = parseReader(new FileReader(f));
			} catch (Exception e) {
				logger.severe("read license.dat failed. " + e);
			}
		}
		return trustTable;
	}

	/**
	 * Read content from reader
	 * 
	 * @param fr
	 *            file reader
	 * @return a hashbale key-value map
	 */
	@SneakyThrows
	public static Hashtable parseReader(FileReader fr) {
		// A null reader gives null, as parseStream and parseBytes do for their own inputs.
		if (fr == null) {
			return null;
		}
		StringBuilder str = new StringBuilder();
		// Both readers are closed on exit, so the caller's FileReader cannot be reused afterwards;
		// checked exceptions escape unchecked through @SneakyThrows, and loadFile catches them.
		try (FileReader fileReader = fr;
				BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			String tempString;
			while ((tempString = bufferedReader.readLine()) != null) {
				// Lines are appended with no separator, so the lines AB and CD reach parseText as
				// ABCD.
				str.append(tempString);
			}
			return parseText(str.toString());
		}
	}

	/**
	 * Read content from stream
	 * 
	 * @param rs
	 *            Input stream
	 * @return a hashbale key-value map
	 */
	public static Hashtable parseStream(InputStream rs) {
		if (rs == null) {
			return null;
		}
		// Copies the whole stream into memory in 4096-byte chunks and closes the stream; any read
		// failure is logged and gives null.
		try (InputStream inputStream = rs;
				ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[4096];
			int nrOfBytes;
			while (-1 != (nrOfBytes = inputStream.read(buffer))) {
				output.write(buffer, 0, nrOfBytes);
			}
			return parseBytes(output.toByteArray());
		} catch (Exception e) {
			logger.severe("read license.dat failed. " + e);
		}
		return null;
	}

	public static Hashtable parseBytes(byte[] btarray) {
		// Null or empty arrays give null before any decoding happens.
		if (btarray == null || btarray.length == 0) {
			return null;
		}
		// Decodes with the platform default charset, so how non-ASCII content is read depends on
		// the JVM's default encoding.
		String compressedKey = new String(btarray);
		return parseText(compressedKey);
	}

	public static Hashtable parseText(String compressedKey) {
		if (compressedKey == null || compressedKey.length() == 0) {
			return null;
		}
		// 先判断是文件还是字符串
        // 如果是文件，直接读取
        File keyFile = new File(compressedKey);
        // A string that is a path to an existing regular file is read as a file; its content comes
        // back through parseReader into this method, where it is again tested as a path before
        // decryption.
        if (keyFile.isFile()) {
            return loadFile(keyFile);
        }
		// 读取License Key
		String text = decrypt(compressedKey);
		// A text that can't be decrypted with the key gives no table.
		if (text == null) {
			return null;
		}
		// The decrypted text is read as line-oriented key=value pairs.
		return parseProperties(new StringReader(text));
	}

	/**
	 * Builds a fresh table each call; a later line with the same key replaces the earlier value.
	 */
	private static Hashtable parseProperties(StringReader reader) {
		Hashtable licenseTable = new Hashtable();
		try (BufferedReader br = new BufferedReader(reader)) {
			String str = "";
			while ((str = br.readLine()) != null) {
				// if blank line, ignore
				if (str.length() == 0) {
					continue;
				}
				// 对解析出的每一行，按=分割
				int index = str.indexOf("=");
				// Only the first equals sign splits, so a=b=c yields key a and value b=c; lines
				// with no equals sign (index -1) or starting with one (index 0) are dropped.
				if (index > 0) {
					licenseTable.put(str.substring(0, index), str.substring(index + 1));
				}
			}
			return licenseTable;
		} catch (Exception e) {
			// A read failure here terminates the JVM with status 1 rather than returning null.
			System.exit(1);
		}
		return null;
	}

	/**
	 * 设置当前软件类型
	 *
	 * @param licenseInType
	 *            licenseIntype
	 */
	public final TongTechLicense createLicense(Hashtable trustTable, String licenseInType) {
		// Stores the resolved type on the instance, so a parser keeps the type of its last call;
		// the table itself is only read by the routine chosen below.
		this.licenseType = ProductType.fromAbbreviation(licenseInType);
		if (licenseType.equals(ProductType.TW)) {
			return createTwLicense(trustTable);
		} else if (licenseType.equals(ProductType.Lic)) {
			// The Lic branch uses TongLIC_ and Lic_ key names plus a bare Edition key;
			// TW_Max_Number and the license server keys have no field here and fall to the
			// extension lists.
			if (trustTable == null || trustTable.isEmpty()) {
				return null;
			}
			String[] trustTableKeys = new String[trustTable.size()];
			// Keys are taken as a snapshot array, so iteration follows Hashtable order, not the
			// order of lines in the license text.
			trustTable.keySet().toArray(trustTableKeys);
			TongTechLicense license = new TongTechLicense();
			StringBuilder keys = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < trustTableKeys.length; i++) {
				String key = trustTableKeys[i];
				Object value = trustTable.get(trustTableKeys[i]);
				// Key matches ignore case, and each value is cast to String, which holds for
				// tables built by parseProperties.
				if (key.equalsIgnoreCase("consumer_name")) {
					license.setCustomerName((String) value);
				} else if (key.equalsIgnoreCase("project_name")) {
					license.setProjectName((String) value);
				} else if (key.equalsIgnoreCase("project_id")) {
					license.setProjectId((String) value);
				} else if (key.equalsIgnoreCase("bargain_id")) {
					license.setBargainId((String) value);
				} else if (key.equalsIgnoreCase("license_type")) {
					license.setLicenseType((String) value);
				} else if (key.equalsIgnoreCase("create_date")) {
					license.setCreateDate((String) value);
				} else if (key.equalsIgnoreCase("end_date")) {
					license.setEndDate((String) value);
				}
				// TW属性字段
				else if (key.equalsIgnoreCase("TongLIC_Product_Name")) {
					license.setMelneTixName((String) value);
				} else if (key.equalsIgnoreCase("TongLIC_Version_Number")) {
					license.setMelneTixVersion((String) value);
				} else if (key.equalsIgnoreCase("Edition")) {
					license.setMelneTixEdition((String) value);
				} else if (key.equalsIgnoreCase("TW_CPU_COUNT")) {
					license.setCpuCount((String) value);
				} else if (key.equalsIgnoreCase("bindip")) {
					license.setIpAddress((String) value);
				} else if (key.equalsIgnoreCase("BindMac")) {
					license.setMAC_ADDRESS((String) value);
				} else if (key.equalsIgnoreCase("Lic_Hardware_Id")) {
					license.setHardwareId((String) value);
				} else {
					// Each unrecognised entry is appended with a trailing comma, and both lists
					// are set again in full on every append; keys x and y with values 1 and 2 end
					// as x,y, and 1,2, and are matched by position.
					if (value instanceof String) {
						keys.append(key).append(",");
						values.append(value).append(",");
						license.setExternPropertiesName(keys.toString());
						license.setExternPropertiesValue(values.toString());
					}
				}
			}
			return license;
		} else if (licenseType.equals(ProductType.Other)) {
			// Other and THS both go to createOtherLicense with the raw abbreviation, which becomes
			// the prefix of the product keys.
			return createOtherLicense(trustTable, licenseInType);
		} else if (licenseType.equals(ProductType.THS)) {
			return createOtherLicense(trustTable, licenseInType);
		} else {
			// Any other resolved type falls back to the TW key names.
			return createTwLicense(trustTable);
		}
	}

	/**
	 * Maps TW-style keys; a null or empty table gives null, otherwise a license with only the
	 * matched fields set.
	 */
	private static TongTechLicense createTwLicense(Hashtable twTable) {
		if (twTable == null || twTable.isEmpty()) {
			return null;
		}
		String[] twTableKeys = new String[twTable.size()];
		twTable.keySet().toArray(twTableKeys);
		TongTechLicense license = new TongTechLicense();
		StringBuilder keys = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < twTableKeys.length; i++) {
			String key = twTableKeys[i];
			Object value = twTable.get(twTableKeys[i]);
			if (key.equalsIgnoreCase("consumer_name")) {
				license.setCustomerName((String) value);
			} else if (key.equalsIgnoreCase("project_name")) {
				license.setProjectName((String) value);
			} else if (key.equalsIgnoreCase("project_id")) {
				license.setProjectId((String) value);
			} else if (key.equalsIgnoreCase("bargain_id")) {
				license.setBargainId((String) value);
			} else if (key.equalsIgnoreCase("license_type")) {
				license.setLicenseType((String) value);
			} else if (key.equalsIgnoreCase("create_date")) {
				license.setCreateDate((String) value);
			} else if (key.equalsIgnoreCase("end_date")) {
				license.setEndDate((String) value);
			}
			// TW属性字段
			else if (key.equalsIgnoreCase("TW_Product_Name")) {
				// TW product keys carry the TW_ prefix, unlike the TongLIC_ names in the Lic
				// branch.
				license.setMelneTixName((String) value);
			} else if (key.equalsIgnoreCase("TW_Version_Number")) {
				license.setMelneTixVersion((String) value);
			} else if (key.equalsIgnoreCase("TW_Edition")) {
				license.setMelneTixEdition((String) value);
			} else if (key.equalsIgnoreCase("TW_CPU_COUNT")) {
				license.setCpuCount((String) value);
			} else if (key.equalsIgnoreCase("bindip")) {
				license.setIpAddress((String) value);
			} else if (key.equalsIgnoreCase("BindMac")) {
				license.setMAC_ADDRESS((String) value);
			} else if (key.equalsIgnoreCase("TW_Hardware_Id")) {
				license.setHardwareId((String) value);
			} else if (key.equalsIgnoreCase("TW_Max_Number")) {
				license.setMaxNumber((String) value);
			} else if (key.equalsIgnoreCase("TW_License_Server")) {
				license.setLicenseServer((String) value);
			} else if (key.equalsIgnoreCase("TW_License_Server_Version")) {
				license.setLicenseServerVersion((String) value);
			} else {
				if (value instanceof String) {
					keys.append(key).append(",");
					values.append(value).append(",");
					license.setExternPropertiesName(keys.toString());
					license.setExternPropertiesValue(values.toString());
				}
			}
		}
		return license;
	}

	/**
	 * Same mapping as createTwLicense, except that product name, version and edition are looked up
	 * under the given prefix and TW_IpAddress is also accepted.
	 */
	private static TongTechLicense createOtherLicense(Hashtable otherTable, String product) {
		if (otherTable == null || otherTable.isEmpty()) {
			return null;
		}
		// Removes the TW product keys from the caller's own table before reading it, so they
		// neither set product fields nor reach the extension lists; Hashtable.remove matches case
		// exactly, so differently cased variants stay and become extensions.
		otherTable.remove("TW_Product_Name");
		otherTable.remove("TW_Version_Number");
		otherTable.remove("TW_Edition");

		// The key array is sized after the removals, so it holds only the remaining entries.
		String[] twTableKeys = new String[otherTable.size()];
		otherTable.keySet().toArray(twTableKeys);
		TongTechLicense license = new TongTechLicense();
		StringBuilder keys = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < twTableKeys.length; i++) {
			String key = twTableKeys[i];
			Object value = otherTable.get(twTableKeys[i]);
			if (key.equalsIgnoreCase("consumer_name")) {
				license.setCustomerName((String) value);
			} else if (key.equalsIgnoreCase("project_name")) {
				license.setProjectName((String) value);
			} else if (key.equalsIgnoreCase("project_id")) {
				license.setProjectId((String) value);
			} else if (key.equalsIgnoreCase("bargain_id")) {
				license.setBargainId((String) value);
			} else if (key.equalsIgnoreCase("license_type")) {
				license.setLicenseType((String) value);
			} else if (key.equalsIgnoreCase("create_date")) {
				license.setCreateDate((String) value);
			} else if (key.equalsIgnoreCase("end_date")) {
				license.setEndDate((String) value);
			}
			// Product Name, VersionNumber,Edition
			else if (key.equalsIgnoreCase(product.concat("_Product_Name"))) {
				license.setMelneTixName((String) value);
			} else if (key.equalsIgnoreCase(product.concat("_Version_Number"))) {
				license.setMelneTixVersion((String) value);
			} else if (key.equalsIgnoreCase(product.concat("_Edition"))) {
				license.setMelneTixEdition((String) value);
			} else if (key.equalsIgnoreCase("TW_CPU_COUNT")) {
				license.setCpuCount((String) value);
			} else if (key.equalsIgnoreCase("bindip") || key.equalsIgnoreCase("TW_IpAddress")) {
				license.setIpAddress((String) value);
			} else if (key.equalsIgnoreCase("BindMac")) {
				license.setMAC_ADDRESS((String) value);
			} else if (key.equalsIgnoreCase("TW_Hardware_Id")) {
				license.setHardwareId((String) value);
			} else if (key.equalsIgnoreCase("TW_Max_Number")) {
				license.setMaxNumber((String) value);
			} else if (key.equalsIgnoreCase("TW_License_Server")) {
				license.setLicenseServer((String) value);
			} else if (key.equalsIgnoreCase("TW_License_Server_Version")) {
				license.setLicenseServerVersion((String) value);
			} else {
				if (value instanceof String) {
					keys.append(key).append(",");
					values.append(value).append(",");
					license.setExternPropertiesName(keys.toString());
					license.setExternPropertiesValue(values.toString());
				}
			}
		}

		return license;
	}

	/**
	 * Null or empty input gives null without calling the cipher; otherwise the cipher's result,
	 * including null, is passed back to parseText.
	 */
	private static String decrypt(String compressedKey) {
		if (compressedKey == null || compressedKey.length() == 0) {
			return null;
		}
		return cipher.decryptAll(compressedKey);
	}

}
