package com.sun.forte.licen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * This is the instance object containing the serial number information.
 * Methods in this class are essentially wrappers which call methods in the
 * class <em>SNValidation</em>.
 * <p>
 * The status codes mentioned in this page are set by the <em>SNValidation</em>
 * class.
 * <p>
 * A serial number is in one of the following states:
 * <ul color="black">
 * <li>SN_NOT_SET -- The serial number string has not been set.</li>
 * <li>SN_VALID -- The serial number is valid.</li>
 * <li>SN_INVALID -- The serial number string is not valid.</li>
 * <li>SN_EXPIRED -- The serial number is a trial serial number and has
 * expired.</li>
 * <li>SN_VALID_TRIAL -- The serial number is a trial serial number and is
 * valid.</li>
 * </ul>
 * @see SerNumUtils
 * @see SNValidation
**/


public class SerialNumber {

   /**
    * Used only for the date pattern in getExpDate.
    */
   static ResourceBundle snRes =
      ResourceBundle.getBundle("com.sun.forte.licen.Bundle");

    private boolean valid;

    private String statusMsg;

   /**
    * Stays SN_NOT_SET until SNValidation sets a code, for example through isValid().
    */
   private int statusCode = SerialConstants.SN_NOT_SET;

    private String serialNo;

   /**
    * Creates a SerialNumber without a serial number value.
   **/

   public SerialNumber() {
      valid = false;
      statusMsg = ""; // no real message is indicated.
      serialNo = null;
   }

    /**
     * Creates a SerialNumber with a <em>serialNo</em> value.
     * @param serno A String containing the serial number.
    **/

   public SerialNumber(String serno) {
      // The object starts invalid, and nothing is validated until isValid() is called.
      valid = false;
      statusMsg = ""; // no real message is indicated.
      serialNo = serno;
   }

    /**
     * Returns true if the serial number has been validated, false otherwise.
     * @return True if the serial number has been validated and is valid, false
     * otherwise. Note that a trial license token will test valid if it is
     * still in its trial period.
    **/
   public boolean isValid() {
      // Validation reruns on every call and may rewrite valid, statusMsg and statusCode through
      // the package setters. Call it again after setSerialNo.
      SNValidation.validateSer(this);
      return valid;
   }

    /**
     * Returns the status message contained within a SerialNumber object.
     * @return The Status Message label from this serial number.
    **/

   public String getStatusMsg() { return statusMsg; }

    /**
     * Returns the status message code contained within a SerialNumber object.
     * @return The Status Message Code from this serial number.
    **/

   public int getStatusCode() { return statusCode; }

    /**
     * Sets the serial number. Note that the serial number must be validated
     * with a call to isValid() prior to calling other methods which depend on
     * the validity value of the serial number.
     * @param newSerialNo A String containing the new serial number value.
    **/

   public void setSerialNo(String newSerialNo) { serialNo = newSerialNo; }

    /**
     * Gets the serial number.
     * @return The serial number
    **/

   public String getSerialNo() { return serialNo; }

    /**
     * Sets a trial serial number value. The license token must be of the form
     * as returned by the licensing function. If the first token is N, then the
     * restriction is that the trial period may not be changed at all. If the
     * first token is S, then the trial period may be altered in length (and a
     * new trial number is generated), as long as the duration is not made
     * shorter than the relevant token's time.
     * @param licToken The license token string.
    **/

   public void generateTrial(String licToken) {
      // Any existing serial number is overwritten by the token before SNValidation works on this
      // object.
      serialNo = licToken;
      SNValidation.generateTrialNumber(this);
   }

    /**
     * Sets a value indicating whether the serial number has been validated.
     * @param newValid A boolean indicating validity.
    **/

   void setValid(boolean newValid) { valid = newValid; }

    /**
     * Returns a value indicating whether the serial number has been validated.
     * Note that this will only be current if isValid() has been called
     * <em>after</em> setSerialNo() has been called.
    **/

   boolean getValid() { return valid; }

    /**
     * Is the serial number expired, e.g., are used up?
     * @return True if the serial number has expired, false otherwise.
     * @see SerialNumber#isTrial() Trial Number Tests
    **/

   public boolean isExpired() {
      return SNValidation.isExpired(serialNo);
   }

    /**
     * Calculates the number of days left before expiry. This is for use with
     * trial serial numbers.
     * @return The number of days between the current date and the expiration
     * date of the serial number. If the serial number has already expired,
     * returns the value -7 (SN_EXPIRED).
    **/

   public int getDaysUntilExpire() {
      // An expired number returns SN_EXPIRED (-7) instead of a day count.
      if (isExpired()) return SerialConstants.SN_EXPIRED;
      long expdate = SNValidation.getExpireDate(serialNo).getTime();
      long curdate = System.currentTimeMillis();
      long remainder = expdate - curdate;
      remainder /= 1000; // convert to seconds
      remainder /= 60; // convert to minutes
      remainder /= 60; // convert to hours
      remainder /= 24; // convert to days
      // The divisions truncate toward zero. 36 hours left gives 1, and less than 24 hours gives 0.
      return (int)remainder;
   }

    /**
     * Get the expiration date formatted suitably for messages.
     * @return A String representing the expiration date corresponding to the
     * serial number.
     * @see #getExpirDate()
    **/

   public String getExpDate() {
      Date expdate = SNValidation.getExpireDate(serialNo);
      // When SNValidation returns no date, the result is an empty string.
      if (expdate != null) {
         DateFormat sdf =
          new SimpleDateFormat(snRes.getString("RPT_date_format"));
         // The pattern comes from the bundle key RPT_date_format, not from SN_DATE_FMT.
         return sdf.format(expdate);
      } else return "";
   }

    /**
     * Get the expiration date in a Date format.
     * @return A Date representing the expiration date corresponding to the
     * serial number.
     * @see #getExpDate()
    **/

   public Date getExpirDate() {
      return SNValidation.getExpireDate(serialNo);
   }


      // These tests are only for a single serial number.

    /**
     * Is the serial number a <em>trial</em> or a <em>regular</em> serial
     * number?
     * @return True if the serial number is a trial serial number, false
     * otherwise. Note that this does not test for validity of the serial
     * number, nor does this check for expiration. If the return value is true,
     * the trial period might have expired, however. Call isExpired() to find
     * this status.
     * @see SerialNumber#isExpired() isExpired()
    **/

   // Trial Number Tests
   public boolean isTrial() {
      // Does not validate, and works on whatever serialNo holds, including null.
      return SNValidation.isTrialSer(serialNo);
   }

    /**
     * Is the serial number a <em>trial</em> or a <em>regular</em> serial
     * number?
     * @param serNo A serial number.
     * @return True if the serial number is a trial serial number, false
     * otherwise. Note that this does not test for validity of the serial
     * number, nor does this check for expiration. If the return value is true,
     * the trial period might have expired, however. Call isExpired() to find
     * this status. This is a convenience method, and is synonymous with the
     * class method isTrial(String).
     * @see SerialNumber#isTrial() isTrial()
     * @see SerialNumber#isTrial(String) isTrial(String)
    **/
    public static boolean isTrial(SerialNumber serNo) {
      // serNo must not be null, since getSerialNo is called on it.
      return SNValidation.isTrialSer(serNo.getSerialNo());
   }

    /**
     * Is the serial number a <em>trial</em> or a <em>regular</em> serial
     * number?
     * @param serNo A String containing the serial number.
     * @return True if the serial number is a trial serial number, false
     * otherwise. Note that this does not test for validity of the serial
     * number, nor does this check for expiration. If the return value is true,
     * the trial period might have expired, however. Call isExpired() to find
     * this status. This is a convenience method, and is synonymous with the
     * class method isTrial(SerialNumber).
     * @see SerialNumber#isTrial() isTrial()
     * @see SerialNumber#isTrial(SerialNumber) isTrial(SerialNumber)
    **/

    public static boolean isTrial(String serNo) {
      return SNValidation.isTrialSer(serNo);
   }

   /**
    * This is a method to be used to help communication between the SNValidation
    * class and the SerialNumber class.
   **/
   void setStatusMsg(String newStatusMsg) { statusMsg = newStatusMsg; }

   /**
    * This is a method to be used to help communication between the SNValidation
    * class and the SerialNumber class.
   **/
   void setStatusCode(int newStatusCode) { statusCode = newStatusCode; }

}
