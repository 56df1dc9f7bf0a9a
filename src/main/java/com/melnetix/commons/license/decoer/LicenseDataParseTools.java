/*
 * Front door for license data. The parse overloads hand a file, reader, stream, bytes or text to
 * LicenseFileParser to get a key-value table. transform builds the license object from that table,
 * and when no product abbreviation is given it derives one from the table's keys that end in
 * _Product_Name.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.utils.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * @description 许可证数据解析工具类
 */
public class LicenseDataParseTools {

	public static Hashtable parse(File file) {
		return LicenseFileParser.loadFile(file);
	}
	
	public static Hashtable parse(FileReader reader) {
		return LicenseFileParser.parseReader(reader);
	}
	
	public static Hashtable parse(InputStream reader) {
		return LicenseFileParser.parseStream(reader);
	}
	
	public static Hashtable parse(byte[] content) {
		return LicenseFileParser.parseBytes(content);
	}
	
	public static Hashtable parse(String content) {
		return LicenseFileParser.parseText(content);
	}

	@Deprecated
	public static TongTechLicense transform(Hashtable parse) {
		return transform(parse, null);
    }

	public static TongTechLicense transform(Hashtable parse, String productAbbre) {

		// An empty or null table, or an abbreviation passed in, skips derivation; a derived
		// abbreviation is lowercased before use.
		if (parse != null && !parse.isEmpty() && StringUtils.isEmpty(productAbbre)) {
			productAbbre = getProductAbbr(parse).toLowerCase();
		}

		TongTechLicense license = new LicenseFileParser().createLicense(parse, productAbbre);
		return license;
	}

	/**
	 * 获取许可证的产品简称
	 * 这里只处理以_Product_Name做为结尾的产品信息
	 * 在多个产品信息的情况下,只处理权重最高的一个
	 *
	 * @param parse 许可证明文信息
	 * @return 许可证中的产品简称
	 */
	public static String getProductAbbr(Hashtable parse) {
		PriorityQueue<ProductType> queue = new PriorityQueue<>();

		Set<String> propertyKeys = parse.keySet();
		Iterator<String> iterator = propertyKeys.iterator();
		String productEndWith = "_Product_Name";
		while (iterator.hasNext()) {
			String propertyKey = iterator.next();
			if (propertyKey.endsWith(productEndWith)) {
				String productAbbr = propertyKey.substring(0, propertyKey.lastIndexOf(productEndWith));
				ProductType type = ProductType.fromAbbreviation(productAbbr);
				// An unknown prefix is returned at once, in its original case, ahead of any known
				// type. With several unknown keys, the first one the Hashtable yields wins.
				if (type.name().equalsIgnoreCase(ProductType.Other.name())) {
					return productAbbr;
				}
				queue.add(type);
			}
		}

		// The queue orders by enum position, so TW beats THS and THS beats Lic. Keys
		// THS_Product_Name and TW_Product_Name give "TW", and a table with no matching key also
		// gives "TW".
		ProductType highestPriorityType = queue.peek();
		if (highestPriorityType == null) {
			return ProductType.TW.getAbbreviation().toUpperCase();
		} else {
			return highestPriorityType.getAbbreviation().toUpperCase();
		}
	}
}
