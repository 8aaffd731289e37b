import com.sun.forte.licen.SNLicFile;
import com.sun.forte.licen.SerNumUtils;
import com.sun.forte.licen.SerialConstants;
import com.sun.forte.licen.SerialNumber;
import java.util.ArrayList;

/**
 * Generates a trial serial number from a license token, installs it into a
 * license file and lists what the file then holds, with the product names
 * from the product name file beside it.
 * Run after the build: java -cp target/classes examples/LicenseExample.java TOKEN FILE
 */
public class LicenseExample {
   public static void main(String[] args) {
      String token = args[0], licFile = args[1];

      SerialNumber trial = new SerialNumber();
      trial.generateTrial(token);
      if (trial.getStatusCode() == SerialConstants.SN_INVALID_PREFIX || !trial.isValid()) {
         System.out.println(trial.getStatusMsg() + " (" + trial.getStatusCode() + ")");
         System.exit(1);
      }
      System.out.println("Trial: " + trial.getSerialNo() + ": " + trial.getStatusMsg()
         + " (" + trial.getStatusCode() + "), expires " + trial.getExpDate());

      int status = SerNumUtils.installSer(trial.getSerialNo(), licFile);
      System.out.println("Install: " + SerNumUtils.getStatusMsg()
         + " (" + SerNumUtils.getStatusMsgCode() + ")");
      if (status != SerialConstants.S_SUCCESS) System.exit(1);

      SNLicFile lic = new SNLicFile();
      lic.loadSerialNumbers(licFile);
      for (Object o : lic.getSnArr()) {
         SerialNumber sn = (SerialNumber) o;
         sn.isValid();
         System.out.println(sn.getSerialNo() + " (" + lic.getProductName(sn.getSerialNo()) + ")"
            + (sn.isTrial() ? " trial: " : " permanent: ") + sn.getStatusMsg());
      }
      ArrayList<String> tokens = new ArrayList<>();
      tokens.add(token);
      lic.loadSerialNumbers(licFile, tokens);
      System.out.println("Total RTUs for " + token + ": " + lic.getTotRTUs());
   }
}
