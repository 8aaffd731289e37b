/*
 * Exercises the static SerNumUtils helpers that install serial numbers into a license file and
 * read them back. installSer returns S_SUCCESS or S_FAIL and leaves a detailed code in shared
 * static state, which is read through getStatusMsgCode and getStatusMsg. Because that state is
 * static, each check must read it right after the install it belongs to. The tests also cover
 * getAllLics, lookup by token, product-and-version matching, and locating the product name file.
 */
package com.sun.forte.licen;

import static com.sun.forte.licen.SerialConstants.*;
import static com.sun.forte.licen.SerialNumberTest.TOKEN;
import static com.sun.forte.licen.SerialNumberTest.trial;
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerNumUtilsTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** Writes license file records: each character in bits 4..11 of an int, then the end marker. */
   static void writeLicFile(File file, String... serials) throws IOException {
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
         for (String ser : serials) {
            for (char c : ser.toCharArray()) out.writeInt(c << 4);
            out.writeInt(0xf0f0f0f0);
         }
      }
   }

   /**
    * Checks both the S_FAIL return and the detailed static code, and passes the serial as the
    * message so a failing case can be identified.
    */
   private static void assertInstallFails(int code, String serial, String path) {
      assertEquals(serial, S_FAIL, SerNumUtils.installSer(serial, path));
      assertEquals(serial, code, SerNumUtils.getStatusMsgCode());
   }

   @Test
   public void installAddsToLicenseFileAndBacksUp() throws IOException {
      // The folders a/b do not exist yet, so installSer is expected to create them.
      String path = new File(tmp.getRoot(), "a/b/serial.dat").getPath();
      String first = trial(TOKEN), second = trial("XYZ20A-9S1AOSS9U");
      assertEquals(S_SUCCESS, SerNumUtils.installSer(first, path));
      assertEquals(S_SUCCESS, SerNumUtils.installSer(second, path));
      assertEquals(SN_SUCCESS, SerNumUtils.getStatusMsgCode());
      assertEquals(SerNumUtils.snRes.getString("Serial_number_has"), SerNumUtils.getStatusMsg());
      assertEquals(Arrays.asList(first, second), SerNumUtils.getAllLics(path));
      // The .BAK copy holds the file as it was before the second install, which is only the first
      // serial.
      assertEquals(Arrays.asList(first), SerNumUtils.getAllLics(path + ".BAK"));
   }

   @Test
   public void installRejectsBadInput() throws IOException {
      String path = new File(tmp.getRoot(), "serial.dat").getPath();
      String first = trial(TOKEN);
      assertInstallFails(SN_EMPTY, null, path);
      assertInstallFails(SN_EMPTY, new String(""), path); // not the interned literal
      // Dropping the first character leaves the serial one character short.
      assertInstallFails(SN_FORMAT_TOO_SHORT, first.substring(1), path);
      assertEquals(S_SUCCESS, SerNumUtils.installSer(first, path));
      // Installing the same serial a second time is refused.
      assertInstallFails(SN_ALREADY_INSTALLED, first, path);
      // another location code: a second trial of product ABC, version 10A
      assertInstallFails(SN_ERROR_TRIAL_ERROR, trial("ABC10A-ES1AOXS9U"), path);
      // A directory given as the license path is rejected with SN_NOT_FILE.
      assertInstallFails(SN_NOT_FILE, trial("XYZ20A-9S1AOSS9U"), tmp.getRoot().getPath());
      // None of the refused installs changed the file.
      assertEquals(Arrays.asList(first), SerNumUtils.getAllLics(path));
   }

   @Test
   public void getAllLicsSkipsDamagedRecord() throws IOException {
      File lic = tmp.newFile("serial.dat");
      String good = trial(TOKEN);
      // The first record carries an extra character; the reader must skip it and still read the
      // record that follows.
      writeLicFile(lic, good + "X", good);
      assertEquals(Arrays.asList(good), SerNumUtils.getAllLics(lic.getPath()));
   }

   /**
    * getAllLics throws on a missing file, whereas SNLicFile.loadSerialNumbers returns
    * SN_NOT_FOUND.
    */
   @Test(expected = FileNotFoundException.class)
   public void getAllLicsOfMissingFileThrows() throws IOException {
      SerNumUtils.getAllLics(new File(tmp.getRoot(), "none.dat").getPath());
   }

   @Test
   public void checkForSerNumFindsNumberOfToken() {
      String path = new File(tmp.getRoot(), "serial.dat").getPath();
      String ser = trial(TOKEN);
      SerNumUtils.installSer(ser, path);
      assertEquals(ser, SerNumUtils.checkForSerNum(TOKEN, path).getSerialNo());
      assertNull(SerNumUtils.checkForSerNum("ABC10B-9S1AOXS9U", path));
      // A missing license file yields null rather than an exception.
      assertNull(SerNumUtils.checkForSerNum(TOKEN, path + ".none"));
   }

   @Test
   public void matchComparesProductAndTwoOrThreeVersionChars() {
      // The product and the first two version characters match, and the sixth characters 1 and 9
      // are both digits, so they are ignored.
      assertTrue(SerNumUtils.checkForMatchingSerNum("XYZ201-9S1AOXS9U", "XYZ209"));
      // Once either sixth character is a letter (1 against A, in either order), it is compared as
      // well, and the match fails.
      assertFalse(SerNumUtils.checkForMatchingSerNum("XYZ201-9S1AOXS9U", "XYZ20A"));
      assertFalse(SerNumUtils.checkForMatchingSerNum("XYZ20A-9S1AOXS9U", "XYZ201"));
      assertFalse(SerNumUtils.checkForMatchingSerNum("ABC201-9S1AOXS9U", "XYZ201"));
      // A null serial gives false rather than throwing.
      assertFalse(SerNumUtils.checkForMatchingSerNum(null, "XYZ201"));
   }

   @Test
   public void prodNameFileOfPathWithoutFolder() {
      // With no folder in the path, the name file is a relative serial.xml.
      assertEquals(new File("serial.xml"), SerNumUtils.checkForProdNameFile("serial.dat"));
   }
}
