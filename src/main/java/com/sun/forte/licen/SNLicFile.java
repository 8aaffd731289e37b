/*
 * Reads the serial-number strings of one license file through SerNumUtils.getAllLics and turns
 * them into SerialNumber objects kept in snArr. Both public loaders reset snArr, call the private
 * loader, and stop with its status when reading fails or nothing was read. The second loader keeps
 * only serials that match one of the given tokens and adds up the RTU counts of the valid ones.
 * The getters then report the list, status, error text and RTU total from the last load, and
 * getProductName relies on the path that load stored.
 */
package com.sun.forte.licen;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

public class
SNLicFile
{

  private String		licFilePath	=	null;
  /**
   * SerialNumber objects built from snVec; each load replaces this with a fresh list.
   */
  private ArrayList		snArr		=	null;
  /**
   * Raw serial strings from the last successful read; a read that throws leaves the earlier value
   * here.
   */
  private Vector		snVec		=	null;
  /**
   * Status of the last read: 0 on success, otherwise SN_NOT_FOUND or SN_ERROR.
   */
  private int			snFileStat	=	0;
  private String		snErrMsg	=	"";
  /**
   * Sum of RTUs over matched valid serials, or -1 once any of them reports -1; only the
   * token-filtered loader adds to it.
   */
  private int			totRTUs		=	0;
  static ResourceBundle		snRes =
    ResourceBundle.getBundle("com.sun.forte.licen.Bundle");


/**
 *				Constructor
 */
  public
  SNLicFile()
  {
    snArr = new ArrayList();

  } // end constructor


/**
 *				loadSerialNumbers
 *
 * @param	licPath		String
 * @return	int		validation/file load status
 */
  public int
  loadSerialNumbers (String licPath)
  {
    int		retStatus;

    retStatus = 0;

    licFilePath = licPath;

    snArr = new ArrayList();

    retStatus = loadSerialNumbers();

    if ( (retStatus != 0) || (snVec == null) ||
	    snVec.isEmpty() )
	return retStatus;

    // Reached only after a successful read of at least one serial, so a message from an earlier
    // failed load is cleared here.
    snErrMsg = "";

    Iterator		it = snVec.iterator();

    while (it.hasNext())
    {
	snArr.add(new SerialNumber( (String)it.next() ));
    }

    return retStatus;

  } // end loadSerialNumbers


/**
 *				loadSerialNumbers
 *
 * @param	licPath		String
 * @param	licToks		ArrayList
 * @return	int		validation/file load status
 */
  public int
  loadSerialNumbers (String licPath, ArrayList licToks)
  {
    int		retStatus;

    retStatus = 0;

    licFilePath = licPath;

    snArr = new ArrayList();

    retStatus = loadSerialNumbers();

    if ( (retStatus != 0) || (snVec == null) ||
	    snVec.isEmpty() )
	return retStatus;

    snErrMsg = "";

    Iterator	snIt = snVec.iterator();
    String	snum;

    while (snIt.hasNext())
    {
	snum = (String)snIt.next();

	Iterator itt = licToks.iterator();

	boolean	gotIt = false;

	// Stops at the first matching token, so each serial is added at most once even if several
	// tokens match; serials matching no token are dropped.
	while (itt.hasNext()  &&  !gotIt)
	{
	  gotIt = false;

	  if ( SerNumUtils.checkForMatchingSerNum(snum, (String)itt.next()) )
	  {
	    SerialNumber sn = new SerialNumber( snum );

	    snArr.add(sn);

	    if ( sn.isValid() )
	    {
		// -1 sticks: RTUs of 5 and 10 give 15, but 5, -1, 10 give -1.
		if ( SNValidation.getRTUs(snum) == -1  ||  totRTUs == -1 )
		    totRTUs = -1;
		else
		    totRTUs += SNValidation.getRTUs(snum);
	    }

	    gotIt = true;
	  }
	}
    }

    return retStatus;

  } // end loadSerialNumbers


/**
 *				loadSerialNumbers
 *
 */
  private int
  loadSerialNumbers()
  {
    int		retStatus = 0;

    // A missing file maps to SN_NOT_FOUND and any other read error to SN_ERROR, each with a
    // formatted message naming the path; FileNotFoundException must be caught first because it is
    // an IOException.
    try {
	snVec = SerNumUtils.getAllLics(licFilePath);
    }
    catch (FileNotFoundException ee)
    {
	MessageFormat	msgFmt = new MessageFormat(
	    snRes.getString("Error_lic_file_not_found"));
	Object msgArgs[] = {licFilePath};

	snErrMsg = msgFmt.format(msgArgs);

	retStatus = SerialConstants.SN_NOT_FOUND;
    }
    catch (IOException ee)
    {
	MessageFormat	msgFmt = new MessageFormat(
	    snRes.getString("Error_lic_file_read"));
	Object msgArgs[] = {licFilePath};

	snErrMsg = msgFmt.format(msgArgs);

	retStatus = SerialConstants.SN_ERROR;
    }
    // Recorded for getFileStat in every case, including 0 on success.
    snFileStat = retStatus;

    return retStatus;
  }


/**
 *				size
 */
  public int
  size()
  {
    // A list that was never loaded, or is empty, reports 0.
    if ( snArr == null  ||  snArr.isEmpty() )
	return 0;

    return snArr.size();

  } // end size


/**
 *				getLicPath
 */
  public String
  getLicPath()
  {
    return licFilePath;

  } // end getLicPath


/**
 *				getTotRTUs
 */
  public int
  getTotRTUs()
  {
    return totRTUs;

  } // end getTotRTUs


/**
 *				getErrMsg
 */
  public String
  getErrMsg()
  {
    return snErrMsg;

  } // end getErrMsg


/**
 *				getFileStat
 */
  public int
  getFileStat()
  {
    return snFileStat;

  } // end getFileStat


/**
 *				getSnArr
 */
  public ArrayList
  getSnArr()
  {
    return snArr;

  } // end getSnArr


/**
 *				getProductName
 *
 * @param	sernum		String
 * @return	String		name from the product name file beside the
 *				loaded license file, or the unknown-product text
 */
  public String
  getProductName(String sernum)
  {
    Vector		roots = new Vector();

    // The product name file is located from the last loaded license path, so a loader must run
    // first.
    roots.addElement(SerNumXMLUtils.parseProdNameFile(
	SerNumUtils.checkForProdNameFile(licFilePath)));

    return SerNumXMLUtils.getProductName(roots, sernum);

  } // end getProductName



} // end class SNLicFile
