package at.whenever.desktopkassa;

import at.whenever.desktopkassa.dao.Database;
import at.whenever.desktopkassa.kassa.MainFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A fresh user.home for one test class (each class runs in its own JVM): ~/DesktopKassa with the
 * given config.conf values and the database created as MainFrame.startDatabase creates it. Call it
 * before any program class reads user.home.
 */
public class TestHome
{
    public static File create(String... config) throws Exception
    {
        File home = Files.createTempDirectory("kassa").toFile();
        // Set before anything reads user.home, so the program's config and database land in this
        // temp folder.
        System.setProperty("user.home", home.getPath());
        File folder = new File(home, "DesktopKassa");
        folder.mkdirs();
        Properties properties = new Properties();
        // Arguments come as key, value pairs; a trailing key without a value is dropped.
        for (int i = 0; i + 1 < config.length; i += 2)
        {
            properties.setProperty(config[i], config[i + 1]);
        }
        properties.store(new FileOutputStream(new File(folder, "config.conf")), null);
        // Set before the first Database is opened, so every DAO in this JVM uses the file in this
        // folder.
        MainFrame.dbargs = "jdbc:h2:file:" + folder.getPath() + File.separator + "database.db";
        Database db = new Database();
        db.onCreate();
        db.onUpgrade();
        db.close();
        return folder;
    }
}
