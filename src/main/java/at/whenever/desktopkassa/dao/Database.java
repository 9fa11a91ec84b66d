/*
 * Opens a connection to an H2 database given by MainFrame.dbargs, writes at most one backup zip
 * per day, and holds the SQL that creates and migrates the material, position, document and
 * kassabuch tables. The constructor sets up the shared connection and one shared Statement, which
 * onCreate, onUpgrade and restore all run their SQL through. onCreate makes any missing tables
 * from the current definitions, and onUpgrade then runs every migration step in a fixed order,
 * logging and skipping each step that fails. getStatement hands out further statements on the same
 * connection, and close ends it.
 */
package at.whenever.desktopkassa.dao;

import at.whenever.desktopkassa.kassa.MainFrame;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

	private static final String TAG = "DATABASE";
	public static final int DATABASE_VERSION = 6;
	public static final String MY_DB_NAME = "whenever";

	public static final String MATERIAL_DB_TABLE = "material";
	public static final String POSITION_DB_TABLE = "position";
	public static final String DOCUMENT_DB_TABLE = "document";
	public static final String KASSABUCH_DB_TABLE = "kassabuch";

	

	/**
	 * The material columns factor, einheit2 and rabattoption are not in this definition, so a
	 * table created from it gets them only through onUpgrade steps 5_1, 5_2 and 6_3.
	 */
	private static final String DB_CREATE_MATERIAL = "CREATE TABLE IF NOT EXISTS "
			+ MATERIAL_DB_TABLE
			+ " (id varchar(64) primary key , "
			+ "eancode varchar(50), "
			+ "number varchar(50) NOT NULL, "
			+ "vendor varchar(255) , "
			+ "purchaseprice decimal NOT NULL, "
			+ "salesprice decimal NOT NULL, "
			+ "salespricemwst decimal NOT NULL, "
			+ "description varchar(255) NOT NULL,"            
			+ "einheit varchar(10),"+ "maingroup varchar(64),mwst decimal not null )";

	/**
	 * rabattposition and rabattpositionid come only from onUpgrade steps 6_1 and 6_2; the document
	 * column is indexed by DB_INDEX_2.
	 */
	private static final String DB_CREATE_POSITION = "CREATE TABLE IF NOT EXISTS "
			+ POSITION_DB_TABLE
			+ " (id integer primary key AUTO_INCREMENT, "
			+ "document long , "
			+ "positionnumber varchar(50) NOT NULL, "
			+  "einheit varchar(10) , "                 
			+ "description varchar(255) NOT NULL, "
			+ "menge decimal NOT NULL, "
			+ "eprice decimal NOT NULL, "
			+ "gprice decimal NOT NULL, "
			+ "materialid varchar(64) NOT NULL, "
			+ "calcpurchaseprice decimal NOT NULL,"
			+ "mwst decimal NOT NULL)" ;
	
	

	/**
	 * bonnumber, editor and zahlart are added to this table by onUpgrade steps 3_2, 4_1 and 4_2
	 * rather than defined here.
	 */
	private static final String DB_CREATE_DOCUMENT = "CREATE TABLE IF NOT EXISTS "
			+ DOCUMENT_DB_TABLE
			+ " (id integer primary key AUTO_INCREMENT, "
			+ "text varchar(255) , "
			+ "date long , "
			+ "datetext varchar(16), "
			+ "printurl varchar(512), "
			+ "number varchar(32)  )";

	/**
	 * No upgrade step touches kassabuch, so this definition alone decides its columns.
	 */
	private static final String DB_CREATE_KASSABUCH = "CREATE TABLE IF NOT EXISTS "
			+ KASSABUCH_DB_TABLE
			+ " (id integer primary key AUTO_INCREMENT, "
			+ "text varchar(255) , "
			+ "datetext varchar(16), "
			+ "paymenttype varchar(32) not null, "
			+ "date long, "
			+ "soll DECIMAL not null,"
			+ "haben DECIMAL not null,"
			+ "documentid integer not null, "
			+ "editor varchar(128) not null,"
			+ "bonnumber varchar(128),"
			+ "zahlart varchar(128) )";



	private static final String DB_UPDATE_1_1 = "ALTER TABLE " + DOCUMENT_DB_TABLE + " ADD COLUMN datetext TEXT;";
	/**
	 * The old tables are renamed away first so that the following CREATE TABLE IF NOT EXISTS
	 * really builds them with the current definition instead of finding them present. Where the
	 * old rows cannot be copied into the new table, onUpgrade puts the old table back.
	 */
	private static final String DB_UPDATE_2_3_1 = "ALTER TABLE " + MATERIAL_DB_TABLE + " RENAME TO " + MATERIAL_DB_TABLE + "TEMP";
	private static final String DB_UPDATE_2_3_2 = "ALTER TABLE " + POSITION_DB_TABLE + " RENAME TO " + POSITION_DB_TABLE	+ "TEMP";
	private static final String DB_UPDATE_2_3_3 = DB_CREATE_MATERIAL;
	private static final String DB_UPDATE_2_3_4 = DB_CREATE_POSITION;
	/**
	 * SELECT * maps columns by position, so the TEMP table and the new table need the same columns
	 * in the same order; otherwise the copy fails and the old table goes back in place.
	 */
	private static final String DB_UPDATE_2_3_5 = "INSERT INTO " + MATERIAL_DB_TABLE + " SELECT * FROM " + MATERIAL_DB_TABLE + "TEMP";
	private static final String DB_UPDATE_2_3_6 = "INSERT INTO " + POSITION_DB_TABLE + " SELECT * FROM " + POSITION_DB_TABLE	+ "TEMP";
	private static final String DB_UPDATE_3_1 =  "ALTER TABLE " + DOCUMENT_DB_TABLE + " ADD COLUMN printurl varchar(512);";
	/**
	 * IF NOT EXISTS lets both index steps succeed on every run instead of failing once the index
	 * is there.
	 */
	private static final String DB_INDEX_1 =  "CREATE INDEX IF NOT EXISTS materialidx ON " + MATERIAL_DB_TABLE + "(maingroup)    ";
	private static final String DB_INDEX_2 =  "CREATE INDEX IF NOT EXISTS positionidx ON " + POSITION_DB_TABLE + "(document)    ";
	private static final String DB_UPDATE_3_2 =  "ALTER TABLE " + DOCUMENT_DB_TABLE + " ADD COLUMN bonnumber varchar(128);";
	private static final String DB_UPDATE_4_1 =  "ALTER TABLE " + DOCUMENT_DB_TABLE + " ADD COLUMN editor varchar(128);";
	private static final String DB_UPDATE_4_2 =  "ALTER TABLE " + DOCUMENT_DB_TABLE + " ADD COLUMN zahlart varchar(128);";
	/**
	 * The default lets the NOT NULL column be added to a table that already has rows, which each
	 * get factor 1.
	 */
	private static final String DB_UPDATE_5_1 = "ALTER TABLE " + MATERIAL_DB_TABLE + " ADD COLUMN factor decimal not null default 1;";
	private static final String DB_UPDATE_5_2 = "ALTER TABLE " + MATERIAL_DB_TABLE + " ADD COLUMN einheit2 varchar(10);";
	private static final String DB_UPDATE_6_1 = "ALTER TABLE " + POSITION_DB_TABLE + " ADD COLUMN rabattposition boolean not null default false;";
	private static final String DB_UPDATE_6_2 = "ALTER TABLE " + POSITION_DB_TABLE + " ADD COLUMN rabattpositionid long ;";
	private static final String DB_UPDATE_6_3 = "ALTER TABLE " + MATERIAL_DB_TABLE + " ADD COLUMN rabattoption boolean not null default true;";
	/**
	 * Widens einheit2 from 10 to 50 characters, so it only succeeds after step 5_2 has created the
	 * column.
	 */
	private static final String DB_UPDATE_6_4 = "ALTER TABLE " + MATERIAL_DB_TABLE + " alter COLUMN einheit2 varchar(50);";
	
	
	
	/**
	 * conn is the one session, and db is a single Statement on it that the schema methods share.
	 */
	private Connection conn;
	private Statement db;

	public Database() throws SQLException {
		try {
			Class.forName("org.h2.Driver");
			// If the driver or the connection fails, the error is thrown to the caller as an
			// SQLException; a failed backup is only printed.
			conn =  DriverManager.getConnection(MainFrame.dbargs, "DB_USER", "DB_PASSWORD");
			
			db = conn.createStatement();
			
			// one backup file per day in the user's home folder
			System.out.println("CREATE BACKUP ------------");
			File folder = new File(System.getProperty("user.home") + File.separator + "DesktopKassa");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// java.sql.Date prints as yyyy-mm-dd, so the file name changes once a day and a second
			// start on the same day finds the file and skips the backup.
			File filename = new File(folder.getPath() + File.separator + new Date(System.currentTimeMillis()) + "-database.zip");
			
			if (!filename.exists()) {
			    // Single quotes in the path are doubled so it stays a valid SQL string literal for
			    // H2's BACKUP TO command.
			    db.execute("BACKUP TO '" + filename.getPath().replace("'", "''") + "'");
			} else {
				System.out.println("CREATE BACKUP : FILE ALREADY EXIST");
			}
			
		} catch (Exception exc) {
			if (db == null) {
				throw new SQLException(exc);
			}
			exc.printStackTrace();
		}
	}

	public void close() {
		try {
			// Closing the connection also ends the shared statement and any from getStatement; an
			// error here is only printed.
			conn.close();

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Unlike onUpgrade, the first failing statement stops the rest and its SQLException goes to
	 * the caller; tables that already exist are left as they are.
	 */
	public void onCreate() throws SQLException {
		
			System.out.println("DATABASE: ONCREATE: material");
			db.execute(DB_CREATE_MATERIAL);

			System.out.println("DATABASE: ONCREATE: position");
			db.execute(DB_CREATE_POSITION);

			System.out.println("DATABASE: ONCREATE: document");
			db.execute(DB_CREATE_DOCUMENT);

			System.out.println("DATABASE: ONCREATE: kassabuch");
			db.execute(DB_CREATE_KASSABUCH);
			
	}
	
	

	// runs every upgrade step; steps that are already applied fail and are only logged
	public void onUpgrade() {
		// set when this run renamed the table away, so a failed copy can put it back
		boolean materialRenamed = false;
		boolean positionRenamed = false;

		try {
			db.execute(DB_UPDATE_1_1);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_2_3_1);
			materialRenamed = true;
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_2_3_2);
			positionRenamed = true;
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_2_3_3);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_2_3_4);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			// If this copy fails after the rename, material would be left as a new, empty table
			// while the old rows sit in materialTEMP.
			db.execute(DB_UPDATE_2_3_5);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
			// Only a rename done in this run is undone; once materialTEMP exists from an earlier
			// run, the rename fails, the flag stays false and a failed copy leaves both tables as
			// they are.
			if (materialRenamed) {
				restore(MATERIAL_DB_TABLE);
			}
		}
		
		try {
			db.execute(DB_UPDATE_2_3_6);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
			if (positionRenamed) {
				restore(POSITION_DB_TABLE);
			}
		}
		
		
		
		try {
			db.execute(DB_UPDATE_3_1);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_INDEX_1);
		} catch (Exception exc) {
			System.out.println("IDX ERR: " + exc.toString());
		}
			
		try {
			db.execute(DB_INDEX_2);
		} catch (Exception exc) {
			System.out.println("IDX ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_4_1);
		} catch (Exception exc) {
			System.out.println("IDX ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_3_2);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_4_2);
		} catch (Exception exc) {
			System.out.println("IDX ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_5_1);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_5_2);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_6_1);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_6_2);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			db.execute(DB_UPDATE_6_3);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
		try {
			// Runs last, after 5_2 has had its chance to add einheit2.
			db.execute(DB_UPDATE_6_4);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
		
	}

	/**
	 * Drops the new, empty table and renames the old one back from TEMP, with its rows and
	 * columns; the later ALTER steps then add those of their columns that it lacks.
	 */
	private void restore(String table) {
		try {
			// The new table is dropped first so its name is free for the rename; if the drop
			// fails, the rename is skipped and the TEMP table stays.
			db.execute("DROP TABLE " + table);
			db.execute("ALTER TABLE " + table + "TEMP RENAME TO " + table);
		} catch (Exception exc) {
			System.out.println("UPD ERR: " + exc.toString());
		}
	}

	/**
	 * Each call opens a new Statement on the shared connection, separate from the one used for
	 * schema work.
	 */
	public Statement getStatement() throws SQLException {
		return conn.createStatement();
	}

}
