/*
 * Tests SerialNumber validation, trial generation and expiry queries, and provides the helpers
 * that the other license tests build their serials from. A valid trial serial is 26 characters:
 * the 16-character token, a dash, then digits ending in a two-digit check number from
 * SNValidation.generateCheck. The fault cases copy a freshly generated trial and alter one part,
 * so each one fails on a single rule and reports its own status code.
 */
package com.sun.forte.licen;

import static com.sun.forte.licen.SerialConstants.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import org.junit.Test;

public class SerialNumberTest {
   /** Product ABC, version 10A, duration A (30 days), RTU code X (10 RTUs). */
   static final String TOKEN = "ABC10A-9S1AOXS9U";

   /**
    * Generates a trial from the token and returns only the serial string; the SerialNumber object
    * is discarded.
    */
   static String trial(String token) {
      SerialNumber sn = new SerialNumber();
      sn.generateTrial(token);
      return sn.getSerialNo();
   }

   /** A trial of the token that expired in 1970, with a correct check number. */
   static String expiredTrial(String token) {
      // 16 token characters plus these 8 give 24, and the two check digits bring the length to a
      // valid 26.
      String ser = token + "-0000100";
      return ser + String.format("%02d", SNValidation.generateCheck(ser));
   }

   private static void assertInvalid(int code, String serial) {
      SerialNumber sn = new SerialNumber(serial);
      assertFalse(serial, sn.isValid());
      assertEquals(serial, code, sn.getStatusCode());
   }

   @Test
   public void generatedTrialIsValid() {
      SerialNumber sn = new SerialNumber(trial(TOKEN));
      assertTrue(sn.isValid());
      assertEquals(SN_VALID_TRIAL, sn.getStatusCode());
      assertTrue(sn.getStatusMsg().endsWith(sn.getExpDate()));
   }

   @Test
   public void validationRejectsEachFault() {
      String good = trial(TOKEN);
      // The first 24 characters, which is everything before the two check digits.
      String hours = good.substring(0, 24);
      int check = SNValidation.generateCheck(good);
      assertInvalid(SN_EMPTY, null);
      // 25 and 27 characters sit one below and one above the valid length of 26.
      assertInvalid(SN_FORMAT_TOO_SHORT, good.substring(0, 25));
      assertInvalid(SN_FORMAT_TOO_LONG, good + "0");
      // Position 16 must be the dash that follows the token.
      assertInvalid(SN_INCORRECT_DASH, good.substring(0, 16) + "0" + good.substring(17));
      assertInvalid(SN_INVALID, good.substring(0, 7) + "Z" + good.substring(8));
      // Modulo 100 keeps the changed check number at two digits, so only its value is wrong; for
      // example, 99 becomes 00.
      assertInvalid(SN_INVALID, hours + String.format("%02d", (check + 1) % 100));
      // A lowercase letter placed among the trailing digits.
      assertInvalid(SN_INVALID, good.substring(0, 23) + "x" + good.substring(24));
      // A non-digit in the version part gets its own code rather than SN_INVALID.
      assertInvalid(SN_INVALID_VERSION, "ABCX0A" + good.substring(6));
      assertInvalid(SN_EXPIRED, expiredTrial(TOKEN));
   }

   @Test
   public void generateTrialTakesDurationFromToken() {
      SerialNumber sn = new SerialNumber();
      sn.generateTrial("ABC10A-9S1GOXS9U");
      assertTrue(sn.getSerialNo().startsWith("ABC10A-9S1GOXS9U-"));
      // Duration code G gives 730 days, against 30 days for the A in TOKEN.
      assertEquals(730, sn.getDaysUntilExpire());
   }

   @Test
   public void generateTrialRejectsBadTokens() {
      // The cases are null, a token one character short, the permanent code P, and an unknown
      // duration Z; all are refused with SN_INVALID_PREFIX.
      for (String token : new String[] {null, "ABC10A-9S1AOXS9", "ABC10A-9S1POXS9U", "ABC10A-9S1ZOXS9U"}) {
         SerialNumber sn = new SerialNumber();
         sn.generateTrial(token);
         assertEquals(token, SN_INVALID_PREFIX, sn.getStatusCode());
      }
   }

   @Test
   public void trialAndExpiryQueries() {
      SerialNumber sn = new SerialNumber(trial(TOKEN));
      assertTrue(sn.isTrial());
      assertTrue(SerialNumber.isTrial(sn));
      assertTrue(SerialNumber.isTrial(sn.getSerialNo()));
      assertFalse(sn.isExpired());
      assertFalse(SerNumUtils.snHasExpired(sn));
      assertEquals(30, sn.getDaysUntilExpire());
      // getExpDate is getExpirDate formatted with SN_DATE_FMT.
      assertEquals(new SimpleDateFormat(SN_DATE_FMT).format(sn.getExpirDate()), sn.getExpDate());
   }

   @Test
   public void expiredAndPermanentQueries() {
      SerialNumber old = new SerialNumber(expiredTrial(TOKEN));
      assertTrue(old.isExpired());
      assertTrue(SerNumUtils.snHasExpired(old));
      // For an expired number, getDaysUntilExpire returns the SN_EXPIRED code instead of a day
      // count.
      assertEquals(SN_EXPIRED, old.getDaysUntilExpire());
      // duration code P: not a trial, so never expired (the check number is not valid)
      String permanent = "ABC10A-9S1POXS9U-000010000";
      assertFalse(SerialNumber.isTrial(permanent));
      assertFalse(SerNumUtils.snHasExpired(permanent));
      // A bare six-character prefix does not count as a trial.
      assertFalse(SerialNumber.isTrial("ABC10A"));
   }
}
