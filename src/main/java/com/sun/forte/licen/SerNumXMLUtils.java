package com.sun.forte.licen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Contains the parsing and lookup code for the XML product name file that
 * accompanies the serial license file.
 * @see SerialNumber
 * @see SerNumUtils
 * @see SNValidation
**/

public class SerNumXMLUtils {
   /**
    * Resource bundle definition -- using com.sun.forte.licen.Bundle to get
    * strings
   **/
    static ResourceBundle snRes =
            ResourceBundle.getBundle("com.sun.forte.licen.Bundle");

   /**
    * This method builds the XML document structure from a file. The
    * getProductName method reads the parsed elements.
   **/

    static Element parseProdNameFile(File prodNameFile) {
      // Returns the root element, or null for a null argument or any configuration, parse or I/O
      // error. Callers therefore cannot tell a missing file from a malformed one.
      if (prodNameFile != null) {
         DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
         // setFeature throws ParserConfigurationException when the parser lacks a feature, and
         // that also yields null.
         try {
            // external entities and DTDs are never loaded
            factory.setFeature(
               "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
               "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(
               "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(prodNameFile);
            return doc.getDocumentElement();
          } catch (ParserConfigurationException pce) {  return null;
          } catch (SAXException se) {  return null;
          } catch (IOException ioe) {  return null;
          }
      }
      return null;
   }

    /**
     * Behaves the same as the File version, but reads from a stream.
     */
    static Element parseProdNameFile(InputStream prodNameIS) {
      if (prodNameIS != null) {
         DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
         try {
            // external entities and DTDs are never loaded
            factory.setFeature(
               "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
               "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(
               "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(prodNameIS);
            return doc.getDocumentElement();
          } catch (ParserConfigurationException pce) {  return null;
          } catch (SAXException se) {  return null;
          } catch (IOException ioe) {  return null;
          }
      }
      return null;
   }


    /**
     * Roots are searched in Vector order and null entries are skipped. The first element
     * grandchild whose trimmed text matches sernum supplies its prod_name attribute. When nothing
     * matches, the localized unknown-product string is returned.
     */
    static String getProductName(Vector docRootVec, String sernum) {
        Iterator idrv = docRootVec.iterator();
        while (idrv.hasNext()) {
            Element root = (Element) idrv.next();
        if (root != null) {
            NodeList children = root.getChildNodes();

            //  iterate through the children
            for (int ii = 0; ii < children.getLength(); ii++) {
                Node child = children.item(ii);

                // only element children are examined
                if (child instanceof Element) {

                    //  Note that this doesn't check for correctness of the
                    // Token child or context or attributes.
                    NodeList licTokList = child.getChildNodes();

                    // Assume that each element grandchild starts with a Text Node
                    for (int jj = 0; jj < licTokList.getLength(); jj++) {
                        Node grandchild = licTokList.item(jj);
                        if (grandchild instanceof Element) {
                            Element gchildElement = (Element) grandchild;
                            Text textNode =
                                    (Text) gchildElement.getFirstChild();
                            // Trimming lets the token sit on its own line inside the element.
                            String lictok = textNode.getData().trim();
                            // The token is passed second, so its version length decides how many
                            // characters are compared.
                            if (SerNumUtils.checkForMatchingSerNum(sernum,
                                    lictok)) {
                                // An element without this attribute gives an empty string, and the
                                // search stops there.
                                return gchildElement.getAttribute(
                                        SerialConstants.SN_PROD_NM_ATTR);
                            }
                        }
                    }
                }
            }
        }
        }
      return snRes.getString("RPT_product_name_ukn");
   }

}
