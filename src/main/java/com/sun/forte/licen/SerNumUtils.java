package com.sun.forte.licen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class provides methods for installing a serial number into a license
 * file. It makes calls to the SNValidation class.
 * <p>
 * Status messages and codes provided come from the SNValidation class and from
 * this class. The below describes (invalid) status codes generated from this
 * file.
 * <ul color="black">
 * <li>SN_ALREADY_INSTALLED -- The serial number string is already in the
 * license file.</li>
 * <li>SN_ERROR_WRITING -- An error occurred when writing to the license
 * file.</li>
 * <li>SN_ERROR_CREATING_DIR -- An attempt to create parent directories for the
 * license file failed.</li>
 * <li>SN_NOT_FILE -- The path to the license file is a directory, not a
 * file.</li>
 * <li>SN_ERROR_PRIV -- There is no write privilege for the license file.</li>
 * <li>SN_ERROR_PRIV_DIR -- There is no write privilege for the directory
 * containing the license file.</li>
 * <li>SN_ERROR_TRIAL_ERROR -- An attempt is being made to install a second
 * trial version of the same product.</li>
 * </ul>
 * @see SerialNumber
 * @see SNValidation
 *
**/

public class SerNumUtils implements SerialConstants {

   /**
    * Loaded once when the class initializes. Every status message below is looked up here by key,
    * and a missing key throws MissingResourceException at the point of use.
    */
   static ResourceBundle snRes =
      ResourceBundle.getBundle("com.sun.forte.licen.Bundle");

    /**
     * End-of-serial-number marker and the mask for the character bits.
    **/

    private static final int EOS_MARKER = 0xf0f0f0f0,
            IMASK = 0xfff;

    /**
     * dummy string to be used to clear status
    **/

    private static final String CLEAR_STAT = "";

   /**
    * Definition of UNIX file separator
   **/

   private static final String UNIX_FILE_SEP = "/";

   /**
    * Complete UNIX commands to set permissions for license file -- one
    * for Linux, the other for Solaris
   **/

   private static final String SOLARIS_CHMOD_CMD = "/usr/bin/chmod 644 ";
   /**
    * This command is tried only when starting the Solaris command throws IOException. Both
    * commands get the license file path appended after their trailing space.
    */
   private static final String   LINUX_CHMOD_CMD = "/bin/chmod 644 ";

   /**
    * Most recently read serial number Vector
   **/

   static private Vector serialNoVec = null;

   /**
    * Most recently read license file
   **/

   static private String serialLicFile = null;

   /**
    * Most recent status message.
   **/
   private static String serUtilStatus = null;

   /**
    * Most recent status code.
   **/
   private static int serUtilStatusCode = 0;

   /**
    * Constructor -- make it private!
   **/
   private SerNumUtils() {
   }

    /**
     * Installs a serial number into a license file.
     * @param serialno A string representing a serial number.
     * @param licFileStr Full path to the license file in which to store the
     * serial number.
     * @return SerialConstants.S_SUCCESS, or SerialConstants.S_FAIL to indicate
     * success or failure, respectively. If there is a failure of some sort, the
     * status message can be retrieved by calling SerNumUtils.getStatusMsg(),
     * and the status code by calling SerNumUtils.getStatusMsgCode().
     * @see SerNumUtils#getStatusMsg() SerNumUtils.getStatusMsg
     * @see SerNumUtils#getStatusMsgCode() SerNumUtils.getStatusMsgCode
    **/

   public static int installSer(String serialno, String licFileStr) {
      int status=S_SUCCESS;
      // Null or empty input is rejected before any file is touched. No early return below changes
      // the license file.
      if (serialno == null || serialno.equals("")) {
         serUtilStatus = snRes.getString("Error_Serial_null");
         serUtilStatusCode = SN_EMPTY;
         return S_FAIL;
      }
      // isValid() runs the full validation. On failure its message and code are copied here, so
      // callers read them from this class.
      SerialNumber snum = new SerialNumber(serialno);
      if (!snum.isValid()) {
         serUtilStatus = snum.getStatusMsg();
         serUtilStatusCode = snum.getStatusCode();
         return S_FAIL;
      }
      Vector serVec = new Vector();
      boolean isTrialSN = SerialNumber.isTrial(serialno);
      File licFile = new File(licFileStr);
      // Fails for a directory, for a read-only file, or for a parent directory that cannot be
      // created or written. checkLicFile sets the status itself.
      if (checkLicFile(licFile) != S_SUCCESS) return S_FAIL;
      // A missing file is not an error: serVec stays empty, and the new file will hold only this
      // serial number.
      if (licFileExists(licFile)) { // then read in what's there
         try {
            serVec = getAllLics(licFileStr);
         } catch (IOException ioe) {
            serUtilStatus =
                snRes.getString("Error_Unable_to_read") + licFileStr;
            serUtilStatusCode = SN_CANT_READ;
            return S_FAIL;
         }
      }
      // Only exact string duplicates are rejected here. Numbers with the same product and version
      // are handled by the trial check and by updateSerialVector.
      if (sameSerAlreadyInstalled(serialno, serVec)) {
         serUtilStatus = snRes.getString("Error_already_installed");
         serUtilStatusCode = SN_ALREADY_INSTALLED;
         return S_FAIL;
      }
      // if it's a trial SN, make sure we don't have retrial or 2 trials of
      // the same product
      if (isTrialSN && !serVec.isEmpty())
         if (prodAlreadyInstalled(serialno, serVec)) return S_FAIL;
      // now actually place the new number on the vector.
      updateSerialVector(serialno, serVec);
      // make a backup file just in case things crash
      try {
         // The backup is taken before the .TMP file is written, so the .BAK copy holds the
         // previous contents. A failed backup does not stop the install.
         backupLicfile(licFile);
      } catch (IOException ioe) { }
      // open up what will become the new license file.
      File tmpLicFile = new File(licFileStr + ".TMP");
      // The whole vector is written to "<path>.TMP" first, so a failed write leaves the existing
      // license file unchanged.
      status = realInstallSer(serVec, tmpLicFile);
      if (status != S_SUCCESS) return status;
      // actually overwrite the old license file
      if (!tmpLicFile.renameTo(licFile)) {
         // Some platforms refuse renameTo onto an existing file, so the old file is deleted and
         // the rename is retried. If that retry fails, only the .TMP and .BAK copies remain. A
         // successful retry returns before the chmod step.
         if (licFile.delete()) // try deleting the old license file
            if (tmpLicFile.renameTo(licFile)) return S_SUCCESS;  // try again
            else {
               MessageFormat msgFmt = new MessageFormat(
                     snRes.getString("Error_unable_to_move"));
               Object[] msgArgs = new Object[1];
               msgArgs[0] = tmpLicFile.toString();
               serUtilStatus = msgFmt.format(msgArgs);
               serUtilStatusCode = SN_UNABLE_TO_MOVE;
               return S_FAIL;
            }
         else {
            MessageFormat msgFmt = new MessageFormat(
                        snRes.getString("Error_unable_to_move"));
            Object[] msgArgs = new Object[1];
            msgArgs[0] = tmpLicFile.toString();
            serUtilStatus = msgFmt.format(msgArgs);
            serUtilStatusCode = SN_UNABLE_TO_MOVE;
            return S_FAIL;
         }
      }
      // this save can be ignored if an error occurs.
      // throw up this command since UNIX OSes are presumably okay with this,
      // and others (e.g., NT) won't register an IOException.
      String filesep = System.getProperty("file.separator");
      try {
         // Runs only when the file separator is "/". exec does not wait for chmod and its exit
         // status is never read.
         if (filesep.equals(UNIX_FILE_SEP)) // Solaris
            Runtime.getRuntime().exec(SOLARIS_CHMOD_CMD + licFile.toString());
      } catch (IOException ioe) {
         try { // try Linux version
            if (filesep.equals(UNIX_FILE_SEP))
               Runtime.getRuntime().exec(LINUX_CHMOD_CMD + licFile.toString());
         } catch (IOException ioee) {
         }
      }
      // Setting the permissions never affects the result, because the rename has already
      // succeeded.
      return S_SUCCESS;
   }

    /**
     * Reads all serial numbers in the file.
     * @param licFile A String containing the absolute path to the license
     * file.
     * @exception java.io.IOException if an IOException occurs during reading.
     * @return A Vector containing java.lang.Strings, each of which is a serial
     * number. An empty Vector is returned if there are no serial numbers in
     * the file.
    **/

   public static Vector getAllLics(String licFile) throws java.io.IOException {
      // always reset this to null.
      serialLicFile = null;
      // Both caches are cleared first, so a failed or empty read never leaves an earlier file's
      // numbers cached.
      serialNoVec = null;
       Vector serialNos = new Vector();
      serUtilStatus = CLEAR_STAT;
      // The status code is reset to S_FAIL, not SN_SUCCESS, and a successful read leaves it there.
      serUtilStatusCode = S_FAIL;
      FileInputStream fp = new FileInputStream(licFile);
       DataInputStream dis = new DataInputStream(fp);
      char[] cser = new char[NO_SERIAL_CHARS];
      try {
         while (true) {
            // read a single serial number
             for (int ii = 0; ii < NO_SERIAL_CHARS; ii++) {
               // Each character has its own int, with the character in bits 4..11. Example:
               // 0x0186A410 & 0xfff = 0x410, and >> 4 gives 0x41 ('A').
               cser[ii] = (char)((dis.readInt() & IMASK) >> 4);
            }
            // A record is kept only when exactly NO_SERIAL_CHARS (26) characters are followed by
            // EOS_MARKER. Otherwise ints are skipped up to the next marker and the record is
            // dropped.
            if (EOS_MARKER == dis.readInt()) {
                serialNos.addElement(new String(cser));
            }
                else{
        while(dis.readInt() != EOS_MARKER);  // sloppy -- does not check for correct order 
            }
         }
      } catch (EOFException e) {
        // End of file is the only normal exit, and a partly read final record is dropped. Other
        // IOExceptions propagate. The caches are filled only when at least one number was read.
        fp.close();
         if (!serialNos.isEmpty()) {
            serialNoVec = serialNos;
            serialLicFile = licFile;
         }
         return serialNos;
      }
      finally {
        fp.close();
      }
   }

   /**
    * Retrieve the status message.
    * @see #getStatusMsgCode()
   **/
   public static String getStatusMsg() { return serUtilStatus; }

   /**
    * Retrieve the status message code.
    * @see #getStatusMsg()
   **/
   public static int getStatusMsgCode() { return serUtilStatusCode; }

    /**
     * Tells you whether a trial serial number has expired.
     * @param serialNo A String representing a serial number.
     * @return true if the serial number is expired, false otherwise. This
     * operation always returns false if the serial number is not a trial
     * serial number.
    **/

   public static boolean snHasExpired(String serialNo) {
      if (SerialNumber.isTrial(serialNo)) // then test for expiration
         return SNValidation.isExpired(serialNo);
      return false;
   }

    /**
     * Tells you whether a trial serial number has expired.
     * @param serialNo A SerialNumber object
     * @return true if the serial number is expired, false otherwise. This
     * operation always returns false if the serial number is not a trial
     * serial number.
    **/
   public static boolean snHasExpired(SerialNumber serialNo) {
      return snHasExpired(serialNo.getSerialNo());
   }

   /**
    * Find the serial number that matches the license token.
    * @param licTok A string displayed by the licensing function.
    * @param licFile A string representing the license file
    * @return A SerialNumber matching licTok. A null is returned in
    * case of an error, or if the serial number matching the license
    * token string was not found.
   **/
   public static SerialNumber checkForSerNum(String licTok, String licFile) {
      Vector sVec = new Vector();
      try {
         // Any read failure, including a missing file, gives null, the same as "not found".
         sVec = SerNumUtils.getAllLics(licFile);
      } catch (Exception ee) {
         return null;
      }
      if (sVec.isEmpty()) return null;
      Enumeration iser = sVec.elements();
      String serno;
      while (iser.hasMoreElements()) {
          serno = (String)iser.nextElement();
         // The first stored number matching the token's product and version wins. The result is
         // not validated.
         if (SerNumUtils.checkForMatchingSerNum(serno,licTok)) {
            return new SerialNumber(serno);
         }
      }
      return null;
   }


    /**
     * This method actually does the writing of the serial numbers to the
     * license file.
    **/

   private static int realInstallSer(Vector sVec, File licFile) {
      FileOutputStream fp = null;
       DataOutputStream out = null;
      serUtilStatus = CLEAR_STAT;
      // Status is reset first. On success it ends as SN_SUCCESS with the installed message.
      serUtilStatusCode = S_FAIL;
      Random randgen = new Random();
      try {
         // FileOutputStream truncates any .TMP file left by an earlier attempt.
         fp = new FileOutputStream(licFile);
         out = new DataOutputStream(fp);
      } catch (IOException ioe) {
         serUtilStatus = snRes.getString("Error_Unable_to_open");
         serUtilStatusCode = SN_CANT_OPEN;
         return S_FAIL;
      }
      // iterate through the vector of serial numbers and write them out.
       int[] sarr = new int[NO_SERIAL_CHARS];
      int ranInt;
      Enumeration iser = sVec.elements();
      String serialno;
      try {
         while (iser.hasMoreElements()) {
             serialno = (String) iser.nextElement();
             for (int ii = 0; ii < serialno.length(); ii++){
               // The character goes into bits 4..11, and a random value in [0, 99999] into bits 12
               // and up. Example: 'A' (0x41) gives 0x410, and random 6250 (0x186A) makes the word
               // 0x0186A410. Only characters up to 0xFF survive the reader's 12-bit mask.
               sarr[ii] = serialno.charAt(ii) << 4;
              ranInt = (int) (randgen.nextFloat()*100000);
              // 99999 << 12 = 409,591,808, which is below 2^29. Each data word therefore stays
              // positive and never equals EOS_MARKER, whose sign bit is set.
              ranInt <<= 12;
              sarr[ii] |= ranInt;
               out.writeInt(sarr[ii]);
            }
            // Every record ends with the marker, which lets the reader resynchronize after a
            // malformed record.
            out.writeInt(EOS_MARKER); // write out end-of-serial-no marker
         }
         fp.close();
         serUtilStatus = snRes.getString("Serial_number_has");
         serUtilStatusCode = SN_SUCCESS;
         return S_SUCCESS;
      } catch (IOException ioe) {
         serUtilStatus = snRes.getString("Error_Error_occurred");
         serUtilStatusCode = SN_ERROR_WRITING;
         return S_FAIL;
      }
   }

   /**
    * A directory at the path counts as not existing.
    */
   private static boolean licFileExists(File licFile) {
      if (!licFile.isDirectory() && licFile.exists()) return true;
      return false;
   }


   /**
    * The directory test must come first, since exists() and canWrite() also hold for a writable
    * directory. A path without a parent is checked against user.dir. Missing parent directories
    * are created here, even if a later step fails.
    */
   private static int checkLicFile(File licFile) {
      if (licFile.isDirectory()) {
         serUtilStatus =
                snRes.getString("Error_File_name") + licFile.toString();
         serUtilStatusCode = SN_NOT_FILE;
         return S_FAIL;
      } else if (licFile.exists()) {
         if (!licFile.canWrite()) {
            serUtilStatus =
                snRes.getString("Error_Unable_to_write") + licFile.toString();
            serUtilStatusCode = SN_ERROR_PRIV;
            return S_FAIL;
         }
      } else {
         String parent = licFile.getParent();
         if (parent == null) {
            parent = System.getProperty("user.dir");
         }
         File dir = new File(parent);
         if (!dir.exists()) {
           if (!dir.mkdirs()) {
              serUtilStatus =
                   snRes.getString("Error_Unable_to" )+dir.toString();
                serUtilStatusCode = SN_ERROR_CREATING_DIR;
                return S_FAIL;
            }
         }
         if (!dir.canWrite()) {
            serUtilStatus =
                snRes.getString("Error_Unable_to_write1") + dir.toString();
            serUtilStatusCode = SN_ERROR_PRIV_DIR;
            return S_FAIL;
         }
      }
      return S_SUCCESS;
   }

    /**
     * True when any installed number shares product and version with the new one, existing
     * non-trial numbers included. It also sets the trial error status, so the caller only returns
     * S_FAIL.
     */
    private static boolean prodAlreadyInstalled(String serialno, Vector sVec) {
    if(sVec.isEmpty())return false;
                    String serno;
       Enumeration iser = sVec.elements();
                    while (iser.hasMoreElements()) {
                        serno = (String)iser.nextElement();
            if (checkForMatchingSerNum(serialno, serno)) {
               serUtilStatus = snRes.getString("Error_Trial_error");
                    serUtilStatusCode = SN_ERROR_TRIAL_ERROR;
                    return true;
                    }
         }
       return false;
   }

   /**
    * Appends the new number, except that the first installed trial number with the same product
    * and version is replaced. The new number then goes at the end. Trial installs with such a
    * match are rejected earlier, so only a non-trial number replaces a trial.
    */
   private static void updateSerialVector(String serialno, Vector sVec) {
      if (sVec.isEmpty()) {
         sVec.addElement(serialno);
         return;
      }
      Enumeration iser = sVec.elements();
      String serno;
      while(iser.hasMoreElements()) {
          serno = (String)iser.nextElement();
         if (SerialNumber.isTrial(serno)) {
            if (checkForMatchingSerNum(serialno, serno)) {
               // Returning right after the removal keeps the Enumeration from advancing over the
               // modified Vector.
               sVec.removeElement(serno);
               sVec.addElement(serialno);
               return;
            }
         }
      }
      sVec.addElement(serialno);
   }


   /**
    * Only an exact, case-sensitive match counts.
    */
   private static boolean sameSerAlreadyInstalled(String serialno, Vector sVec) {
      if (!sVec.isEmpty()) {
         // ensure that this sernum doesn't exist already; if it does, punt.
          String tmpser;
         Enumeration iser = sVec.elements();
         while(iser.hasMoreElements()) {
             tmpser = (String) iser.nextElement();
            if (serialno.equals(tmpser)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Reads one record from the current stream position with the same layout as getAllLics. It
    * returns null at end of file, including for a partial final record.
    */
   private static String readNextSN(DataInputStream dis) throws IOException {
      serUtilStatus = CLEAR_STAT;
      serUtilStatusCode = S_FAIL;
      char[] cser = new char[NO_SERIAL_CHARS];
      try {
         while (true) {
            for (int ii = 0; ii < NO_SERIAL_CHARS; ii++) {
               cser[ii] = (char)((dis.readInt() & IMASK) >> 4);
            }
            if (EOS_MARKER == dis.readInt()) {
               return new String(cser);
            }
                else{
        while(dis.readInt() != EOS_MARKER);  // sloppy -- does not check for correct order 
            }
         }
      } catch (EOFException e) {
         return null;
      }
   }

// when firstValid is set, only an unexpired matching serial number is returned.
   static SerialNumber checkForMatchingSerNum(Vector sVec,
                                              String licTok,
                                              boolean firstValid) {
      if (sVec == null || sVec.isEmpty()) return null;
      String serno;
      Enumeration iser = sVec.elements();
      while (iser.hasMoreElements()) {
          serno = (String) iser.nextElement();
         // With firstValid false, the first match is returned even if expired. With firstValid
         // true, expired matches are skipped, and null results if none is unexpired.
         if (checkForMatchingSerNum(serno,licTok)) {
            SerialNumber snum = new SerialNumber(serno);
            if (firstValid && !snum.isExpired()) return snum;
            else if (!firstValid) return snum;
         }
      }
      return null;
   }

   /**
    * Compares the 3-character product code, then the version. The version is 3 characters when
    * either string passes SNValidation.isProdSpec, otherwise only its first 2. Both strings need
    * at least SN_LIC_TOK_LEN (6) characters, and a null serno gives false.
    */
   public static boolean checkForMatchingSerNum(String serno, String licTok) {
      if (serno == null || serno.length() < SN_LIC_TOK_LEN
          || licTok.length() < SN_LIC_TOK_LEN) return false;
      String prodStr = licTok.substring(SN_PRODUCT_POS,
                                        SN_PRODUCT_POS + SN_PRODUCT_LEN);
      String verStr = null;
      int numChars = 0;
      // Test for SUS = SUS and for SUS != SUP
      if (prodStr.equals(serno.substring(SN_PRODUCT_POS,
                                        SN_PRODUCT_POS + SN_PRODUCT_LEN))) {
         // now check on version portion
         if (SNValidation.isProdSpec(licTok) || SNValidation.isProdSpec(serno))
            // then get 3-char string
            verStr = licTok.substring(SN_VERSION_POS,
                                  SN_VERSION_POS + SN_VERSION_LEN);
         else
            verStr = licTok.substring(SN_VERSION_POS,
                                  SN_VERSION_POS + (SN_VERSION_LEN - 1));
         numChars = verStr.length();
         // The version length comes from licTok, so argument order decides how many characters are
         // compared.
         if (verStr.equals(serno.substring(SN_VERSION_POS,
                                           SN_VERSION_POS + numChars))) {
            return true;
         }
      }
      return false;
   }

    /**
     * No file check is made. Example: "/opt/lic/serial.dat" becomes "/opt/lic/serial.xml". The
     * name is cut at its first dot, so "a.b.c" gives "a.xml". Null input gives null.
     */
    static File checkForProdNameFile(String licFilePath) {
       if (licFilePath != null) {  // then derive the product name file from the license file name
          File lfp = new File(licFilePath);
         String path = lfp.getParent();
          String fname   = lfp.getName();
          int dot = fname.indexOf(".");
          if (dot!= -1){
              fname=fname.substring(0,dot);
          }
          return new File(path, fname + SN_XML_EXT);
       }
      return null;
   }

    /**
     * Copies to "<path>.BAK", overwriting any earlier backup. Returns silently when the file is
     * missing or unreadable. Copy errors propagate, and close errors are ignored.
     */
    private static void backupLicfile(File licFile) throws IOException {
        File bacLicfile = new File(licFile + ".BAK");
      if (!licFile.exists()) return;
      if (!licFile.canRead()) return;
      FileInputStream from = null;
      FileOutputStream to=null;
      try {
         from = new FileInputStream(licFile);
         to = new FileOutputStream(bacLicfile);
          byte[] buffer = new byte[1024];
         int read;
         while ((read = from.read(buffer)) != -1) {
            to.write(buffer, 0, read);
         }
      }
      finally {
         if (from!=null) {
            try {
         from.close();
            } catch (IOException e) { }
         }
         if (to!=null) {
            try {
         to.close();
            } catch (IOException e) { }
         }
      }
   }

}
