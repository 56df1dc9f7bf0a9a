package com.melnetix.commons.license.decoer;

import com.melnetix.commons.utils.StringUtils;

/**
 * @description 产品类型，0-other;1-tw;2-ths;3-lic;数值越低权重越大
 */
public enum  ProductType {

    /**
     * other
     */
    Other("other"),

    /**
     * tw
     */
    TW("tw"),

    /**
     * ths
     */
    THS("ths"),

    /**
     * lic
     */
    Lic("lic");

    /**
     * 产品类型缩写
     */
    private String abbreviation;

    ProductType(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public final String getAbbreviation() {
        return abbreviation;
    }

    /**
     * 根据产品类型缩写获取产品类型
     *
     * @param abbr 产品类型缩写
     * @return 产品类型
     */
    public static ProductType fromAbbreviation(String abbr) {
        ProductType[] array = ProductType.values().clone();
        for (ProductType member : array) {
            // Ignores case, so "THS" and "ths" both match; a null abbr matches none.
            if (member.abbreviation.equalsIgnoreCase(abbr)) {
                return member;
            }
        }
        // An unknown non-empty abbreviation maps to Other; an empty or null one gives TW.
        if (StringUtils.isNotEmpty(abbr)) {
            return Other;
        }
        return TW;
    }
}
