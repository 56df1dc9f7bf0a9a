/*
 * Runs licences from TestSupport through the pipelines of LicenseValidateService and through
 * single validators, checking the result codes. product() builds the instance properties a licence
 * is compared with: version, edition or edition info, name, and a current instance timestamp.
 * local() runs the local pipeline. That pipeline stops at a warning as well as at a refusal, so
 * its code shows which rule ended the run. The last test compares the upload, node and remote
 * pipelines, which leave out different checks.
 */
package com.melnetix.commons.license.validate;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.license.bean.response.ResponseFactory;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.utils.CryptoConstants;
import com.melnetix.commons.license.utils.HardWareIdTools;
import com.melnetix.commons.license.utils.cipher.AESUtil;
import com.melnetix.commons.license.validate.pipeline.validators.CreateDateValidator;
import com.melnetix.commons.license.validate.pipeline.validators.EditionValidator;
import com.melnetix.commons.license.validate.pipeline.validators.EndDateValidator;
import com.melnetix.commons.license.validate.pipeline.validators.InstanceTimeValidator;
import com.melnetix.commons.license.validate.pipeline.validators.IpAddressValidator;
import com.melnetix.commons.license.validate.pipeline.validators.LicenseValidator;
import com.melnetix.commons.license.validate.pipeline.validators.MacAddressValidator;
import com.melnetix.commons.license.validate.pipeline.validators.VersionValidator;
import com.melnetix.commons.utils.IPUtils;

import org.junit.Assume;
import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J5: validate a licence, through the pipelines and each rule.
 */
public class LicenseValidateServiceTest {

    /**
     * An id encrypted with the same key as real ones but built from text naming another host, so
     * it never matches this machine.
     */
    private static final String OTHER_HOST_ID = AESUtil.encrypt("id@0000_host@elsewhere", CryptoConstants.aesKey);

    private static Map<String, String> product(String version, String edition) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productVersion", version);
        map.put("melnetixEdition", edition);
        map.put("melneTixName", "MelneTix");
        // The instance timestamp is the current time, which lets the instance-time rule pass
        // unless a test replaces it.
        map.put("instanceTimestamp", String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * Gives an ISO date relative to today. For example, day(-10) is ten days ago.
     */
    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private static int code(LicenseValidator validator, TongTechLicense license, Map properties) {
        return validator.validate(license, properties).getCode();
    }

    private static int local(TongTechLicense license) {
        return LicenseValidateService.initLocalValves().validateForInstance(license, product("7.0", "Standard")).getCode();
    }

    @Test
    public void theLocalPipelinePassesAValidLicence() {
        Response response = LicenseValidateService.initLocalValves().validateForInstance(TestSupport.license(), product("7.0", "Standard"));
        assertTrue(response.isResult());
        assertEquals(200, response.getCode());
        // A null licence yields 512 rather than an exception; the warning bundle pairs 512 with
        // nofile.
        assertEquals(512, LicenseValidateService.initLocalValves().validateForInstance(null, product("7.0", "Standard")).getCode());
    }

    @Test
    public void versionRules() {
        TongTechLicense license = TestSupport.license();
        VersionValidator validator = new VersionValidator();
        // A licence version of five or more characters accepts any instance version it prefixes,
        // such as 7.0.12 for 7.0.12.3. The shorter 7.0 must match exactly, so 7.0.1 and an empty
        // version are refused.
        license.setMelneTixVersion("7.0.12");
        assertEquals(200, code(validator, license, product("7.0.12.3", null)));
        license.setMelneTixVersion("7.0");
        assertEquals("a prefix under five characters", 503, code(validator, license, product("7.0.1", null)));
        assertEquals(200, code(validator, license, product("7.0", null)));
        assertEquals(503, code(validator, license, product("", null)));
        // Under the other product name, 5.0 accepts 5.9 but refuses 6.0. The local pipeline, whose
        // product version is 7.0, refuses it as well.
        license.setMelneTixName("TongLIC");
        license.setMelneTixVersion("5.0");
        assertEquals(200, code(validator, license, product("5.9", null)));
        assertEquals(503, code(validator, license, product("6.0", null)));
        assertEquals(503, local(license));
    }

    @Test
    public void editionByName() {
        EditionValidator validator = new EditionValidator();
        // The edition name matches ignoring case, and an empty instance edition accepts the
        // licence. Light does not match the licence's edition.
        assertEquals(200, code(validator, TestSupport.license(), product("7.0", "STANDARD")));
        assertEquals(200, code(validator, TestSupport.license(), product("7.0", "")));
        assertEquals(503, code(validator, TestSupport.license(), product("7.0", "Light")));
    }

    @Test
    public void editionByEditionInfo() {
        // When the edition property is JSON edition info, the licence edition decides which flags
        // must be set. Each row gives one info that passes and one that fails; Empty has no
        // passing info. For example, Standard passes with console alone and fails once agent is
        // also set.
        String[][] rows = {
            // licence edition, info that matches, info that does not
            {"Asdp", info(false, false, false, true), info(true, false, false, true)},
            {"Education", info(true, true, true, false), info(false, false, false, true)},
            {"Enterprise", info(false, false, true, false), info(false, false, true, true)},
            {"Standard", info(false, true, false, false), info(false, true, true, false)},
            {"Light", info(false, false, false, true), info(false, true, false, false)},
            {"GF", info(true, false, false, false), info(false, false, false, false)},
            {"Empty", null, info(false, false, false, false)},
        };
        EditionValidator validator = new EditionValidator();
        TongTechLicense license = TestSupport.license();
        for (String[] row : rows) {
            license.setMelneTixEdition(row[0]);
            if (row[1] != null) {
                assertEquals(row[0], 200, code(validator, license, product("7.0", row[1])));
            }
            assertEquals(row[0], 503, code(validator, license, product("7.0", row[2])));
        }
    }

    private static String info(boolean isGF, boolean console, boolean agent, boolean asdp) {
        // Builds the edition info JSON with the four flags in a fixed order.
        return "{\"isGF\":" + isGF + ",\"console\":" + console + ",\"agent\":" + agent + ",\"asdp\":" + asdp + "}";
    }

    @Test
    public void hardwareId() {
        TongTechLicense license = TestSupport.license();
        // An id generated on this host passes the whole local pipeline, and the foreign id stops
        // it with 505.
        license.setHardwareId(new HardWareIdTools().generate());
        assertEquals(200, local(license));
        license.setHardwareId(OTHER_HOST_ID);
        assertEquals(505, local(license));
    }

    @Test
    public void createDateAndInstanceTime() {
        TongTechLicense license = TestSupport.license();
        // A create date of tomorrow stops the pipeline with 504. An impossible month and day makes
        // the validator return 502 rather than throw, and it needs no properties.
        license.setCreateDate(day(1));
        assertEquals(504, local(license));
        license.setCreateDate("2020-13-45");
        assertEquals(502, code(new CreateDateValidator(), license, null));

        license.setCreateDate("2020-06-01");
        Map<String, String> properties = product("7.0", "Standard");
        // Epoch day times 86400000 is that day's midnight UTC in milliseconds, a month before the
        // create date, so the instance-time rule returns 504. With no timestamp at all the rule
        // passes.
        properties.put("instanceTimestamp", String.valueOf(LocalDate.of(2020, 5, 1).toEpochDay() * 86400000L));
        assertEquals(504, code(new InstanceTimeValidator(), license, properties));
        properties.remove("instanceTimestamp");
        assertEquals(200, code(new InstanceTimeValidator(), license, properties));
    }

    @Test
    public void endDateWithBufferAndNearExpiry() {
        TongTechLicense license = TestSupport.license();
        EndDateValidator validator = new EndDateValidator();
        // Eleven days past the end fails outright, and the pipeline reports 500.
        license.setEndDate(day(-11));
        assertFalse(validator.validate(license, null).isResult());
        assertEquals(500, local(license));
        // Ten days past the end is still inside the buffer, so the result is true with 202, and
        // the pipeline stops at that warning.
        license.setEndDate(day(-10));
        Response lessBuffer = validator.validate(license, null);
        assertTrue(lessBuffer.isResult());
        assertEquals(202, lessBuffer.getCode());
        assertEquals("the pipeline stops at the warning", 202, local(license));
        // Fourteen days ahead is still near expiry and warns with 201, while fifteen days ahead
        // passes with 200.
        license.setEndDate(day(14));
        Response near = validator.validate(license, null);
        assertTrue(near.isResult());
        assertEquals(201, near.getCode());
        license.setEndDate(day(15));
        assertEquals(200, code(validator, license, null));
        // An end date of -1 passes with 200.
        license.setEndDate("-1");
        assertEquals(200, code(validator, license, null));
    }

    @Test
    public void ipAddress() {
        // The first local address and its prefix up to the last dot build three allowed forms: the
        // exact address, a list holding a wildcard, and a range over the last part. Each form
        // passes.
        String localIp = IPUtils.getLocalIp().get(0);
        String prefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
        TongTechLicense license = TestSupport.license();
        IpAddressValidator validator = new IpAddressValidator();
        for (String allowed : new String[] {localIp, "203.0.113.9, " + prefix + "*", prefix + "0-" + prefix + "255"}) {
            license.setIpAddress(allowed);
            assertEquals(allowed, 200, code(validator, license, null));
        }
        // An address outside the list stops the pipeline with 508. A range missing its upper end
        // makes the validator return 502.
        license.setIpAddress("203.0.113.7");
        assertEquals(508, local(license));
        license.setIpAddress("10.0.0.1-");
        assertEquals(502, code(validator, license, null));
    }

    @Test
    public void macAddress() {
        List<String> macs = IPUtils.getLocalMacs();
        // Assume skips the test, rather than failing it, on a host without a MAC address.
        Assume.assumeFalse("this host has no MAC address", macs.isEmpty());
        // The regex puts a colon after every pair of characters except the last and upper-cases
        // the MAC, so this host's entry is in colon form unlike the dashed entry beside it.
        String mac = macs.get(0).toUpperCase().replaceAll("(..)(?!$)", "$1:");
        TongTechLicense license = TestSupport.license();
        MacAddressValidator validator = new MacAddressValidator();
        license.setMAC_ADDRESS("00-00-5e-00-53-01," + mac);
        assertEquals(200, code(validator, license, product("7.0", "Standard")));
        license.setMAC_ADDRESS("00-00-5e-00-53-01");
        assertEquals(516, local(license));
        // Edition info with iSBindMac false turns the MAC check off, so a licence lacking this
        // host's MAC passes.
        String unbound = "{\"isGF\":false,\"console\":true,\"agent\":false,\"asdp\":false,\"iSBindMac\":false}";
        assertEquals(200, code(validator, license, product("7.0", unbound)));
    }

    @Test
    public void thePipelineStopsAtTheFirstRefusalAndRefusesWhenEmpty() {
        final List<String> reached = new ArrayList<String>();
        LicenseValidator refuse = new LicenseValidator() {
            public Response validate(TongTechLicense license, Map properties) {
                reached.add("refuse");
                return ResponseFactory.genExceptionResult("no");
            }
        };
        LicenseValidator after = new LicenseValidator() {
            public Response validate(TongTechLicense license, Map properties) {
                reached.add("after");
                return ResponseFactory.genSuccessResult();
            }
        };
        // The refusal returns 502, and the validator after it is never reached, so only one call
        // is recorded.
        assertEquals(502, new LicenseValidateService(refuse, after).validateForLicense(TestSupport.license()).getCode());
        assertEquals(1, reached.size());
        // A pipeline built with no validators refuses with 302.
        assertEquals(302, new LicenseValidateService().validateForLicense(TestSupport.license()).getCode());
    }

    @Test
    public void uploadAndNodePipelines() {
        TongTechLicense license = TestSupport.license();
        license.setMelneTixVersion("9.9");
        HardWareIdTools tools = new HardWareIdTools();
        // The upload pipeline skips the version check but checks the hardware id, and the node
        // pipeline does the reverse. The remote pipeline accepts the foreign hardware id.
        assertEquals("no version check", 200, LicenseValidateService.genUploadValidateService(tools).validateForInstance(license, product("7.0", null)).getCode());
        assertEquals(503, LicenseValidateService.genNodeValidateService(tools).validateForInstance(license, product("7.0", null)).getCode());
        license.setMelneTixVersion("7.0");
        license.setHardwareId(OTHER_HOST_ID);
        assertEquals(505, LicenseValidateService.genUploadValidateService(tools).validateForInstance(license, product("7.0", null)).getCode());
        assertEquals("no hardware check", 200, LicenseValidateService.genNodeValidateService(tools).validateForInstance(license, product("7.0", null)).getCode());
        assertEquals(200, LicenseValidateService.initRemoteValves().validateForInstance(license, product("7.0", "Standard")).getCode());
    }
}
