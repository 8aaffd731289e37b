/*
 * Checks and builds 26-character serial numbers made of three product characters, three version
 * characters, a dash, nine code characters, a dash, seven digits holding an expiry hour since the
 * epoch, and a two-digit check value. validateSer runs the stages in order and returns at the
 * first failure. Each stage sets the valid flag, a message from the resource bundle and a negative
 * status code on the SerialNumber. generateTrialNumber works the other way, extending a
 * 16-character prefix with an expiry hour taken from a duration table and then the matching check
 * value. RTU counts are looked up from the character at index 12.
 */
package com.sun.forte.licen;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class
SNValidation
	implements SerialConstants
{

/**
 * Status codes: -2 null, -3 too short, -4 too long, -11 bad version, -6 bad code character, digit
 * or check value, -5 misplaced dashes, -7 expired trial, -8 unexpired trial, -9 permanent; only -8
 * and -9 leave the serial valid.
 */
static void
validateSer(SerialNumber ss)
{
    int  gentrial = 0;

    if (ss.getSerialNo() == null) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Serial_null"));
	ss.setStatusCode(-2);
	return;
    }
    if (ss.getSerialNo().length() != 26) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Serial_number"));

	if (ss.getSerialNo().length() < 26)
	    ss.setStatusCode(-3);
	else
	    ss.setStatusCode(-4);
	return;
    }
    // Each helper first sets valid to true, so getValid afterwards reflects only that stage.
    validateProdVersion(ss);

    if (ss.getValid() == false)
	return;

    validateSerialInfo(ss);

    if (ss.getValid() == false)
	return;

    boolean isTrial = isTrialSer(ss.getSerialNo());

    if (ss.getSerialNo().charAt(6) == '-' &&
	ss.getSerialNo().charAt(16) == '-') {
	// Indexes 17 to 25 must all be digits, which covers both the expiry hour and the check value.
	if (Character.isDigit(ss.getSerialNo().charAt(17)) &&
	    Character.isDigit(ss.getSerialNo().charAt(18)) &&
	    Character.isDigit(ss.getSerialNo().charAt(19)) &&
	    Character.isDigit(ss.getSerialNo().charAt(20)) &&
	    Character.isDigit(ss.getSerialNo().charAt(21)) &&
	    Character.isDigit(ss.getSerialNo().charAt(22)) &&
	    Character.isDigit(ss.getSerialNo().charAt(23)) &&
	    Character.isDigit(ss.getSerialNo().charAt(24)) &&
	    Character.isDigit(ss.getSerialNo().charAt(25))) {

	    int chk   = SNValidation.generateCheck(ss.getSerialNo());
	    // The check is the two digits at indexes 24 and 25, read as a number from 0 to 99.
	    int chksn = new Integer(ss.getSerialNo().substring(24)).intValue();

	    if (chk != chksn) {
		ss.setValid(false);
		ss.setStatusMsg(snRes.getString("Error_Not_a_valid"));
		ss.setStatusCode(-6);
		return;
	    }
	    // A serial counts as trial when index 10 is anything but P, and its message carries the
	    // expiry date whether or not it has passed.
	    if (isTrial) {
		if (SNValidation.isExpired(ss.getSerialNo())) {
		    ss.setValid(false);
		    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
		    ss.setStatusMsg(snRes.getString("Error_This_serial") +
			sdf.format(SNValidation.getExpireDate(ss.getSerialNo())));
		    ss.setStatusCode(-7);
		}
		else {
		    ss.setValid(true);
		    SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
		    ss.setStatusMsg(snRes.getString("This_serial_number") +
			sdf.format(SNValidation.getExpireDate(ss.getSerialNo())));
		    ss.setStatusCode(-8);
		}
	    }
	    else {
		ss.setValid(true);
		ss.setStatusMsg(snRes.getString("Valid_permanent"));
		ss.setStatusCode(-9);
	    }
	}
	else {
	    ss.setValid(false);
	    ss.setStatusMsg(snRes.getString("Error_Not_a_valid"));
	    ss.setStatusCode(-6);
	    return;
	}
    }
    else {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Dash_character"));
	ss.setStatusCode(-5);
    }
} // end validateSer


static void
generateTrialNumber(SerialNumber serial)
{
    int	 chk = 0;
    String buf = null;
    int expireLen = 0;
    int expirecode = 0;

    // The prefix must be exactly the 16 characters that come before the second dash.
    if (serial.getSerialNo() == null ||
	serial.getSerialNo().length() != 16) {
	serial.setValid(false);
	serial.setStatusMsg(snRes.getString("Error_Invalid_prefix"));
	serial.setStatusCode(-10);
	return;
    }

    NumberFormat nf7 = NumberFormat.getInstance();
    NumberFormat nf2 = NumberFormat.getInstance();

    nf7.setMaximumIntegerDigits(7);
    nf7.setMinimumIntegerDigits(7);
    nf7.setGroupingUsed(false);

    nf2.setMaximumIntegerDigits(2);
    nf2.setMinimumIntegerDigits(2);

    String tmpstr = serial.getSerialNo().substring(10, 11);

    // Only A to G are accepted at index 10; P marks a permanent serial, which gets no expiry.
    if (!checkCode(tmpstr, "A B C D E F G P") || tmpstr.equals("P")) {
      serial.setValid(false);
      serial.setStatusMsg(snRes.getString("Error_Invalid_prefix"));
      serial.setStatusCode(-10);
      return;
    }

    // The letter indexes the duration table, so 'C' selects SN_DURATION_TIMES[2], taken as days by
    // getExpireCode.
    expireLen = SerialConstants.SN_DURATION_TIMES[tmpstr.charAt(0) - 'A'];

    expirecode = SNValidation.getExpireCode(expireLen);

    // Prefix, dash and seven zero-padded digits make 24 characters, and the two-digit check brings
    // the total to 26; grouping is off so no separator enters the digits.
    buf = serial.getSerialNo() + '-' + nf7.format(expirecode);

    chk = SNValidation.generateCheck(buf);
    buf = buf + nf2.format(chk);

    serial.setSerialNo(buf);
}


/**
 * Checks indexes 7 to 15 one at a time against their allowed single-character lists and stops with
 * code -6 at the first mismatch.
 */
static void
validateSerialInfo(SerialNumber ss)
{
    String sernum = ss.getSerialNo();

    ss.setValid(true);

    if (!checkCode(sernum.substring(7, 8), "9 A B C D E F G H J K L M N P Q R S")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(8, 9), "S I L J N W B H V E 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(9, 10), "1 2 3 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(10, 11), "A B C D E F G P")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(11, 12), "O E K I L R P D C T G 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(12, 13), "I X Y L T C E F U G H J K N S A M B D")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(13, 14), "S E 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(14, 15), "N U T S 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
    if (!checkCode(sernum.substring(15, 16), "U E S G 9")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Invalid_serial"));
	ss.setStatusCode(-6);
	return;
    }
}


static void
validateProdVersion(SerialNumber ss)
{
    String prod = ss.getSerialNo().substring(0,3);
    String vers = ss.getSerialNo().substring(3,6);

    ss.setValid(true);

    // Accepts two digits followed by a letter or digit, or one of the listed three-letter codes;
    // anything else gets -11.
    if (!(Character.isDigit(vers.charAt(0)) &&
		Character.isDigit(vers.charAt(1)) &&
		Character.isLetterOrDigit(vers.charAt(2))) &&
	    !checkCode(vers, "SUB MNT REN SUS SUX SUC SUM SUP")) {
	ss.setValid(false);
	ss.setStatusMsg(snRes.getString("Error_Illegal_version"));
	ss.setStatusCode(-11);
    }
}



/**
 * Sums the characters at indexes 0 to 5, 7 to 15 and 17 to 23, alternately adding a value and its
 * complement (27 or 13 for letters, 9 for digits), subtracts the group at indexes 10 to 12, then
 * takes the absolute value modulo 100. The dashes and the check digits are skipped, so
 * generateTrialNumber can compute the check on its 24-character string before appending it.
 */
static int
generateCheck(String ser)
{
    int x0 = charToInt(ser.charAt(0))+1;
    int x1 = charToInt(ser.charAt(1))+1;
    int x2 = charToInt(ser.charAt(2))+1;

    int v0 = ser.charAt(3)-48;
    int v1 = ser.charAt(4)-48;
    int v2 = ser.charAt(5)-48;

    int z0 = charToInt(ser.charAt(7));
    int z1 = charToInt(ser.charAt(8));
    int z2 = charToInt(ser.charAt(9));
    int z3 = charToInt(ser.charAt(10));
    int z4 = charToInt(ser.charAt(11));
    int z5 = charToInt(ser.charAt(12));
    int z6 = charToInt(ser.charAt(13));
    int z7 = charToInt(ser.charAt(14));
    int z8 = charToInt(ser.charAt(15));

    int check = x0 + (27 - x1) + x2;

    check += v0 + (9 - v1) + v2;

    check += z0 + (13 - z1) + z2;
    check -= z3 + (27 - z4) + z5;
    check += z6 + (13 - z7) + z8 ;
    check += ser.charAt(17)-48;
    check += (9 - (ser.charAt(18)-48));
    check += ser.charAt(19)-48;
    check += 9 - (ser.charAt(20)-48);
    check += ser.charAt(21)-48;
    check += (9 - (ser.charAt(22)-48));
    check += ser.charAt(23) - 48;

    // A total of -137 becomes 137, which gives a check of 37.
    if (check < 0)
	check *= -1;

    return (check % 100);
}


static boolean
isExpired(String serial)
{
    boolean  expired = false;
    long     serhours = 0;
    long     curhours = 0;

    // Whole hours since the epoch; a serial is expired only when its hour is strictly earlier than
    // this.
    curhours = System.currentTimeMillis() / (60L*60L*1000L);

    String tser = serial.substring(17, 24);

    serhours = new Integer(tser).intValue();

    if (serhours < curhours) {
	expired = true;
    }
    return expired;
}


static Date
getExpireDate(String serial)
{
    int    hourStr = 0;
    long   serhours = 0;
    String tser = serial.substring(17, 24);

    serhours = new Integer(tser).intValue();

    // serhours is a long, so the millisecond product is computed in long arithmetic and does not
    // overflow int.
    return (new Date(serhours * 60 * 60 * 1000));
}


/**
 * True only when chkstr equals one whole space-separated token, so multi-character values such as
 * version codes also match.
 */
static boolean
checkCode(String chkstr,  String instr )
{
    StringTokenizer tkn = new StringTokenizer( instr, " " );
    while (tkn.hasMoreTokens()) {
	if (chkstr.equals(tkn.nextToken()))
	    return true;
    }
    return false;
}


/**
 * Maps 'A'..'Z' to 0..25 and '0'..'9' to 0..9; any other character gives -1.
 */
static int
charToInt(char from)
{
    int temp = -1;
    int retval = -1;

    if (Character.isDigit(from)) {
      retval = Character.getNumericValue(from);
    } else if (Character.isLetter(from) && Character.isUpperCase(from)) {
      retval = Character.getNumericValue(from) - Character.getNumericValue('A');
    }

    if (from <= 'Z' && from >= 'A')
	temp = from - 65;
    else if (from <= '9' && from >= '0')
	temp = from - 48;

    return temp;

}


/**
 * A null string, or one whose length is not 26, is never treated as trial.
 */
static boolean
isTrialSer( String ser )
{
    boolean		isTrial = false;

    if (ser == null)
	return isTrial;

    if (ser.length() != 26)
	return isTrial;

    if (!ser.substring(10, 11).equals("P"))
	isTrial = true;

    return isTrial;

} // end isTrialSer


/**
 * True when indexes 3 to 5 are two digits followed by a letter.
 */
static boolean
isProdSpec(String ser)
{
    boolean isProdsp;

    isProdsp = false;

    if (Character.isDigit(ser.charAt(3)) &&
	Character.isDigit(ser.charAt(4)) &&
	Character.isLetter(ser.charAt(5))) {
	isProdsp = true;
    }
    return isProdsp;

} // end isProdSpec


/*
 *	generate an Expire Time for a Trial Period.
 *	This method calculates the number of hours between Jan1 1970
 *	up to the next appropriate day, including  the expire period
 *	and the slop factor.
 */
static int
getExpireCode(int expirelen)
{
    int hours;
    hours = 0;

    // With expirelen 30 and takeoffdays 0 this is the current hour plus 720 + 12, that is 732
    // hours ahead.
    hours = (int)(System.currentTimeMillis() / (60L*60L*1000L)) +
	   (24*expirelen) + 12 - (takeoffdays*24);

    return hours;
}


/**
 * The position of the index-12 character in this list selects the SN_RTU_VALS entry, so 'X' at
 * position 1 reads SN_RTU_VALS[1]. A character missing from the list leaves count at 15, and any
 * count past the end of the table returns 0.
 */
static int
getRTUs(String snum)
{
    int		count = 0;
    StringTokenizer	tkn =
	new StringTokenizer("I X Y L T C E F U G H J K S A", " ");

    String	chkstr = snum.substring(12, 13);

    // The loop stops on a match before incrementing, so count is the zero-based position of the
    // match.
    while ( tkn.hasMoreTokens() && !chkstr.equals(tkn.nextToken()) )
	 count++;

    if (count > SerialConstants.SN_RTU_VALS.length - 1)
	return 0;

    return SerialConstants.SN_RTU_VALS[count];

} // end getRTUs


static ResourceBundle snRes =
	ResourceBundle.getBundle("com.sun.forte.licen.Bundle");

/**
 * Whole days subtracted from each generated expiry hour; it is 0 here.
 */
private static int takeoffdays = 0;

}
