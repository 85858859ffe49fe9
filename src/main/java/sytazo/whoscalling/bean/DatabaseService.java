/*
 * Copies the app's database file byte for byte, in 8 KB chunks, into a folder on external storage
 * and returns the copy.
 */
package sytazo.whoscalling.bean;

import sytazo.whoscalling.dao.DaoHelper;
import sytazo.whoscalling.utils.Constants;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DatabaseService extends ParentService {

    public DatabaseService(Context context) {
        super(context);
    }

    /**
     * Copies the database into Constants.DATABASE_FOLDER on external storage; null when it fails.
     */
    public File backup() {
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.DATABASE_FOLDER);
        File backup = new File(folder, DaoHelper.DATABASE_NAME);
        // The mkdirs result is not checked; if the folder is missing, the output stream throws
        // FileNotFoundException, which lands in the catch and gives null.
        folder.mkdirs();
        try {
            InputStream in = new FileInputStream(context.getDatabasePath(DaoHelper.DATABASE_NAME));
            // An existing backup with the same name is overwritten.
            OutputStream out = new FileOutputStream(backup);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return backup;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
