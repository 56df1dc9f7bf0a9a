/*
 * Checks how LicenseDataParseTools turns a decoded key/value Hashtable into a TongTechLicense, and
 * how parse treats input it can't decode. transform takes the table and a product abbreviation
 * that decides which prefixed keys fill the product name, version and edition; keys no mapping
 * claims are collected as extra properties. getProductAbbr picks that abbreviation by weighing the
 * _Product_Name keys in the table. Each parse overload is expected to give null, not throw, for
 * unsigned, empty or missing input.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.license.bean.TongTechLicense;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J4: read a licence. A decoded table is handed to transform, since no text can be decoded with K.
 */
public class LicenseDataParseToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Alternating keys and values; an odd count throws an ArrayIndexOutOfBoundsException when the
     * last key's value is read.
     */
    private static Hashtable table(String... keysAndValues) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    @Test
    public void twLicenceFieldsAndExtraProperties() {
        // With a null abbreviation the TW keys fill the product fields, and keys of mixed case
        // such as project_name, bindip and BindMac are still mapped.
        TongTechLicense license = LicenseDataParseTools.transform(table("Consumer_Name", "ACME", "project_name", "p1",
            "Create_Date", "2020-01-01", "End_Date", "2030-01-01", "TW_Product_Name", "MelneTix",
            "TW_Version_Number", "7.0", "TW_Edition", "Standard", "bindip", "10.0.0.1", "BindMac", "aa:bb",
            "TW_Hardware_Id", "hw", "TW_Max_Number", "5", "Color", "blue"), null);

        assertEquals("ACME", license.getCustomerName());
        assertEquals("p1", license.getProjectName());
        assertEquals("2030-01-01", license.getEndDate());
        assertEquals("MelneTix", license.getMelneTixName());
        assertEquals("7.0", license.getMelneTixVersion());
        assertEquals("Standard", license.getMelneTixEdition());
        assertEquals("10.0.0.1", license.getIpAddress());
        assertEquals("aa:bb", license.getMAC_ADDRESS());
        assertEquals("hw", license.getHardwareId());
        assertEquals("5", license.getMaxNumber());
        // Color is the only unclaimed key; names and values are each joined with a trailing comma,
        // so one extra gives "Color," and "blue,".
        assertEquals("Color,", license.getExternPropertiesName());
        assertEquals("blue,", license.getExternPropertiesValue());
    }

    @Test
    public void thsLicenceReadsItsOwnProductKeysAndDropsTheTwOnes() {
        Hashtable table = table("THS_Product_Name", "Hub", "THS_Version_Number", "3.1", "THS_Edition", "Pro",
            "TW_Product_Name", "MelneTix", "TW_IpAddress", "10.0.0.2");
        // with both product names the TW one weighs more, so THS is named by the caller
        assertEquals("TW", LicenseDataParseTools.getProductAbbr(table));
        // The "THS" passed here overrides the TW that getProductAbbr would pick.
        TongTechLicense license = LicenseDataParseTools.transform(table, "THS");

        assertEquals("Hub", license.getMelneTixName());
        assertEquals("3.1", license.getMelneTixVersion());
        assertEquals("Pro", license.getMelneTixEdition());
        // TW_IpAddress still fills the IP address in a THS licence.
        assertEquals("10.0.0.2", license.getIpAddress());
        // TW_Product_Name is dropped rather than kept as an extra, so there are no extras at all
        // and the name list is null, not empty.
        assertNull(license.getExternPropertiesName());
    }

    @Test
    public void licLicenceReadsTheTongLicKeys() {
        // The lower-case "lic" is accepted: TongLIC_ keys and the bare "Edition" fill the product
        // fields, and Lic_Hardware_Id fills the hardware id.
        TongTechLicense license = LicenseDataParseTools.transform(table("Lic_Product_Name", "x",
            "TongLIC_Product_Name", "TongLIC", "TongLIC_Version_Number", "5.0", "Edition", "Std",
            "Lic_Hardware_Id", "hw"), "lic");

        assertEquals("TongLIC", license.getMelneTixName());
        assertEquals("5.0", license.getMelneTixVersion());
        assertEquals("Std", license.getMelneTixEdition());
        assertEquals("hw", license.getHardwareId());
        // Lic_Product_Name isn't claimed when "lic" is given, so it lands among the extras.
        assertEquals("Lic_Product_Name,", license.getExternPropertiesName());
    }

    @Test
    public void unknownProductReadsItsPrefixedKeys() {
        // With a null abbreviation and an unknown ABC_ product, the ABC_ keys fill the product
        // fields while TW_Max_Number is still read.
        TongTechLicense license = LicenseDataParseTools.transform(table("ABC_Product_Name", "Abc",
            "ABC_Version_Number", "2.0", "TW_Max_Number", "3"), null);

        assertEquals("Abc", license.getMelneTixName());
        assertEquals("2.0", license.getMelneTixVersion());
        assertEquals("3", license.getMaxNumber());
    }

    @Test
    public void productAbbreviationPicksTheHighestWeight() {
        // The weights rank an unknown prefix above TW, TW above THS and THS above Lic; Lic alone
        // comes back as upper-case "LIC", and a table with no product name gives TW.
        assertEquals("TW", LicenseDataParseTools.getProductAbbr(table("THS_Product_Name", "a", "TW_Product_Name", "b")));
        assertEquals("THS", LicenseDataParseTools.getProductAbbr(table("Lic_Product_Name", "a", "THS_Product_Name", "b")));
        assertEquals("LIC", LicenseDataParseTools.getProductAbbr(table("Lic_Product_Name", "a")));
        assertEquals("ABC", LicenseDataParseTools.getProductAbbr(table("ABC_Product_Name", "a", "TW_Product_Name", "b")));
        assertEquals("TW", LicenseDataParseTools.getProductAbbr(table("Consumer_Name", "a")));
    }

    @Test
    public void anEmptyTableGivesNoLicence() {
        // An empty or null table gives null whatever abbreviation is passed.
        assertNull(LicenseDataParseTools.transform(new Hashtable(), ""));
        assertNull(LicenseDataParseTools.transform(null, "lic"));
        // parse of empty bytes gives null, and the one-argument transform passes that null
        // through.
        assertNull("a refused licence", LicenseDataParseTools.transform(LicenseDataParseTools.parse(new byte[0])));
    }

    @Test
    public void aTextNotSignedForTheKeyGivesNoTable() throws Exception {
        // A line of 128 zero bytes in Base64, in the licence file's format but signed by no key.
        String text = "NEW_VERSION_LICENCE=" + Base64.getEncoder().encodeToString(new byte[128]) + "\n";
        File file = folder.newFile("license.dat");
        Files.write(file.toPath(), text.getBytes("UTF-8"));

        assertNull(LicenseDataParseTools.parse(file));
        assertNull(LicenseDataParseTools.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))));
        assertNull(LicenseDataParseTools.parse(text));
        // A missing file gives null rather than an exception.
        assertNull(LicenseDataParseTools.parse(new File(folder.getRoot(), "missing.dat")));
        assertNull(LicenseDataParseTools.parse(new byte[0]));
    }
}
