package com.sun.forte.licen;

/**
 * Definitions of various constants referred to by
 * the licensing code.
**/

public interface SerialConstants {
/**
 * Values for return status from various methods.
**/

// status from most methods
   int S_SUCCESS = 0,
       S_FAIL    = -1;

   /**
    * Codes are unique only within a group. -1 is S_FAIL, SN_ILLEGAL_LIC_TOKEN_ERR and SN_NOT_SET,
    * and 0 is both S_SUCCESS and SN_SUCCESS. Read a code against the method that set it.
    */
   int SN_ILLEGAL_LIC_TOKEN_ERR = -1,
          SN_NOT_INIT = -2,
          SN_BAD_LIC_PATH = -4,
          SN_NOT_FOUND = -5,
          SN_ERROR = -6;

// Input errors for VALIDATE SerNum params
   int SN_NOT_SET = -1,
       SN_EMPTY = -2,
       SN_FORMAT_TOO_SHORT = -3,
       SN_FORMAT_TOO_LONG = -4,
       SN_INCORRECT_DASH = -5;

// Per serial number errors from VALIDATE
   int SN_INVALID = -6,
       SN_EXPIRED = -7,
       SN_VALID_TRIAL = -8,
       SN_VALID = -9,
       SN_INVALID_PREFIX = -10,
       SN_INVALID_VERSION = -11,
       SN_CANT_READ = -12;

// Error messages from INSTALL
   int SN_ALREADY_INSTALLED = -13,
       SN_UNABLE_TO_MOVE = -14,
       SN_CANT_OPEN = -15,
       SN_SUCCESS = 0,
       SN_ERROR_WRITING = -17,
       SN_NOT_FILE = -18,
       SN_ERROR_PRIV = -19,
       SN_ERROR_CREATING_DIR = -20,
       SN_ERROR_PRIV_DIR = -21,
       SN_ERROR_TRIAL_ERROR = -22;

//
// Serial generation parameters
//
   int NO_PREFIX_CHARS = 16,
       NO_SERIAL_CHARS = 26,
       NO_CHKSUM_CHARS = 2,
       NO_PARTIAL_SER = NO_SERIAL_CHARS - 2;

   int FIRST_DASH_POS  = 6;
   char SN_DASH    = '-';
   /**
    * The second dash falls at 16. Positions 7 to 15 hold the single-character segments from
    * SN_LOC_POS (7) to SN_CONFIG_POS (15).
    */
   int SECOND_DASH_POS = FIRST_DASH_POS + 10;
   /**
    * 86,400 seconds per day. MS_PER_HOUR is 3,600,000.
    */
   int SECS_PER_DAY = 24 * 60 * 60;
   int HOURS_PER_DAY = 24,
       HOURS_PER_HALF_DAY = 12,
       MS_PER_HOUR = 60 * 60 * 1000;

// Trial information
   String SN_SEP_CHAR = " ",
          SN_DATE_FMT = "MMMM d, yyyy";

// Indices for various serial number segments
   int SN_PRODUCT_POS   = 0, //  3 chars product code
       SN_PRODUCT_LEN   = 3,

       SN_VERSION_POS   = SN_PRODUCT_POS + SN_PRODUCT_LEN,
       SN_VERSION_LEN   = 3;

       // version codes for products with long version strings
   String SN_VERSION_CODES = "SUB MNT REN SUS SUX SUC SUM SUP";

       // the first dash lies between the version and the location code
   int SN_LOC_POS       = SN_VERSION_POS + SN_VERSION_LEN + 1;
   String SN_LOC_CODES     = "9 A B C D E F G H J K L M N P Q R S";

   int SN_OSPLAT_POS    = SN_LOC_POS + 1;
   String SN_OSPLAT_CODES  = "S I L J N W B H V E 9";

   int SN_HARDPLAT_POS  = SN_OSPLAT_POS + 1;
   String SN_HARDPLAT_CODES= "1 2 3 9";

   int SN_DURATION_POS  = SN_HARDPLAT_POS + 1;
   /**
    * There are eight codes but seven times. The last code equals SN_PERMANENT_SERIAL and has no
    * time entry.
    */
   String SN_DURATION_CODES= "A B C D E F G P"; // duration codes
   int SN_DURATION_TIMES[] = { 30, 60, 90, 180, 270, 365, 730 };

   String SN_PERMANENT_SERIAL = "P";

   int SN_CHANNEL_POS   = SN_DURATION_POS + 1;
   String SN_CHANNEL_CODES = "O E K I L R P D C T G 9";

   int SN_RTU_POS       = SN_CHANNEL_POS + 1;
       // RTU-specific identifiers...
       // SN_RTU_CODES_WITH_RTUS and SN_RTU_VALS correspond position by position.
   String SN_RTU_CODES     = "I X Y L T C E F U G H J K N S A M B D";
   int SN_RTU_UNLIMITED = -1,
       SN_RTU_NA        = -99; // for RTU codes that carry no RTU count
   /**
    * Fifteen codes for fifteen values: X pairs with 10, and S and A with SN_RTU_UNLIMITED. N, M, B
    * and D appear only in SN_RTU_CODES.
    */
   String SN_RTU_CODES_WITH_RTUS = "I X Y L T C E F U G H J K S A";
   int SN_RTU_VALS[] =  { 1, 10, 25, 50, 75, 100, 250, 500, 750, 1000,
                       2500, 5000, 10000, SN_RTU_UNLIMITED, SN_RTU_UNLIMITED };

   int SN_MEDIA_POS     = SN_RTU_POS + 1;
   String SN_MEDIA_CODES   = "S E 9";

   int SN_SALE_POS      = SN_MEDIA_POS + 1;
   String SN_SALE_CODES    = "N U T S 9";

   int SN_CONFIG_POS    = SN_SALE_POS + 1;
   String SN_CONFIG_CODES  = "U E S G 9";

   // only use this next variable to get the length of the license token
   int SN_LIC_TOK_LEN   = SN_VERSION_POS + SN_VERSION_LEN;

   String SN_SYSPROP_LICPATH = "serial.file.path",
          SN_XML_EXT = ".xml",
          SN_PROD_NM_ATTR = "prod_name";

}
