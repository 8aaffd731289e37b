/*
 * Checks that SNLicFile loads serial numbers from a license file and answers questions about the
 * loaded set. Each test builds its file in a JUnit temporary folder, either with
 * SerNumUtils.installSer or as raw records through SerNumUtilsTest.writeLicFile. It then calls
 * loadSerialNumbers before it reads size, getSnArr, getTotRTUs or getProductName. Trial serials
 * come from the SerialNumberTest helpers, so these tests also depend on trial generation working.
 */
package com.sun.forte.licen;

import static com.sun.forte.licen.SerialConstants.*;
import static com.sun.forte.licen.SerialNumberTest.TOKEN;
import static com.sun.forte.licen.SerialNumberTest.expiredTrial;
import static com.sun.forte.licen.SerialNumberTest.trial;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SNLicFileTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void loadSerialNumbersReadsEveryNumber() {
      String path = new File(tmp.getRoot(), "serial.dat").getPath();
      String first = trial(TOKEN), second = trial("XYZ20A-9S1AOSS9U");
      // Two installs into the same new path; the second must append rather than overwrite.
      SerNumUtils.installSer(first, path);
      SerNumUtils.installSer(second, path);
      SNLicFile lic = new SNLicFile();
      assertEquals(S_SUCCESS, lic.loadSerialNumbers(path));
      assertEquals(2, lic.size());
      // Index 1 holding the second serial shows that the records load in file order.
      assertEquals(second, ((SerialNumber) lic.getSnArr().get(1)).getSerialNo());
   }

   @Test
   public void loadSerialNumbersOfMissingFile() {
      String path = new File(tmp.getRoot(), "none.dat").getPath();
      SNLicFile lic = new SNLicFile();
      // A missing file gives a status code rather than an exception, unlike
      // SerNumUtils.getAllLics.
      assertEquals(SN_NOT_FOUND, lic.loadSerialNumbers(path));
      assertEquals(0, lic.size());
      assertTrue(lic.getErrMsg(), lic.getErrMsg().contains(path));
   }

   @Test
   public void totRTUsAddsValidNumbersOfTokens() throws IOException {
      File file = tmp.newFile("serial.dat");
      // RTU codes: X is 10, I is 1 and S is unlimited; the expired trial does not count
      SerNumUtilsTest.writeLicFile(file, trial(TOKEN), trial("XYZ20A-9S1AOIS9U"),
         expiredTrial("DEF10A-9S1AOXS9U"), trial("QQQ10A-9S1AOSS9U"));
      SNLicFile lic = new SNLicFile();
      // Only numbers of the listed tokens are loaded, so the QQQ record is left out.
      lic.loadSerialNumbers(file.getPath(),
         new ArrayList<>(Arrays.asList(TOKEN, "XYZ20A-9S1AOIS9U", "DEF10A-9S1AOXS9U")));
      // The expired DEF number is still loaded, so the size is 3, but it adds nothing to the RTU
      // total.
      assertEquals(3, lic.size());
      assertEquals(11, lic.getTotRTUs());
      lic = new SNLicFile();
      // The bare prefix "QQQ10A" is enough to select the QQQ number, and its unlimited code makes
      // the whole total SN_RTU_UNLIMITED.
      lic.loadSerialNumbers(file.getPath(), new ArrayList<>(Arrays.asList(TOKEN, "QQQ10A")));
      assertEquals(2, lic.size());
      assertEquals(SN_RTU_UNLIMITED, lic.getTotRTUs());
   }

   @Test
   public void getProductNameFromFileBesideLicenseFile() throws IOException {
      String path = new File(tmp.getRoot(), "serial.dat").getPath();
      String unknown = SerNumXMLUtils.snRes.getString("RPT_product_name_ukn");
      SerNumUtils.installSer(trial(TOKEN), path);
      SNLicFile lic = new SNLicFile();
      lic.loadSerialNumbers(path);
      String serial = ((SerialNumber) lic.getSnArr().get(0)).getSerialNo();
      assertEquals(unknown, lic.getProductName(serial));
      // The name file sits beside serial.dat as serial.xml; the spaces and line break around
      // ABC10A must not stop the match.
      try (FileWriter xml = new FileWriter(new File(tmp.getRoot(), "serial.xml"))) {
         xml.write("<products><product><token prod_name=\"Other\">XYZ20A</token>\n"
            + "<token prod_name=\"ABC Studio 10\">\n ABC10A </token></product></products>");
      }
      // The same object sees the file written after loading, so the name file is read when
      // getProductName is called.
      assertEquals("ABC Studio 10", lic.getProductName(serial));
      assertEquals(unknown, lic.getProductName(trial("DEF10A-9S1AOXS9U")));
   }
}
