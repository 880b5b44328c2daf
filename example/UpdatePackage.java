import com.crystaldecisions.sdk.occa.infostore.internal.InfoObject;
import com.sap.dqw.cpb.lcm.CleansingPackageUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Example caller: renames the reference data files of a package whose files
 * are held in a local folder, through the stand-in for the platform SDK.
 *
 * java -cp target/classes example/UpdatePackage.java <packageId> <folder>
 *
 */
public class UpdatePackage {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		// the stand-in saves the package's properties beside its folder
		File saved = new File(folder.getPath() + ".properties");
		long lastSaved = saved.lastModified();

		System.out.println(new CleansingPackageUpdater()
				.updateReferenceDataFileNames(new InfoObject(Integer
						.parseInt(args[0]), folder)));
		String[] names = folder.list();
		Arrays.sort(names);
		for (String name : names) {
			System.out.println(name);
		}

		if (saved.lastModified() == lastSaved) {
			System.out.println("SI_CP_PUBLISH_NAME: none saved");
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(saved)) {
			properties.load(in);
		}
		System.out.println("SI_CP_PUBLISH_NAME: \""
				+ properties.getProperty("SI_CP_PUBLISH_NAME") + "\"");
	}
}
