/*
 * Data access for the document table, where a document counts as an invoice once its number is
 * something other than "0". Each method builds its own SQL on the single Statement taken from a
 * Database at construction and maps every row into a Document with the same column-to-setter
 * sequence. A document's date is stored twice: as epoch milliseconds in date, which is read back,
 * and as java.sql.Date text (yyyy-mm-dd) in datetext, which the date filters compare against.
 * createDocument, then save, then close is the lifecycle one instance supports.
 */
package at.whenever.desktopkassa.dao;

import at.whenever.desktopkassa.model.Document;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DocumentDAO {
	/**
	 * Owns the underlying connection; close releases it after the statement.
	 */
	private Database database = null;
	/**
	 * One Statement shared by every method, so by JDBC rules a new executeQuery on it closes any
	 * ResultSet still open from an earlier call.
	 */
	private Statement db = null;

	public static final String TAG = "PositionDAO";

	public DocumentDAO() throws SQLException {
		database = new Database();
		db = database.getStatement();
	}

	/**
	 * create a new document and insert it into the db
	 * 
	 * @param text
	 * @throws SQLException
	 */
	public Document createDocument(String text) throws SQLException {
		// New documents start with number and bonnumber "0", so they appear in getList and not in
		// the invoice queries until save stores a real number.
		Document doc = new Document();
		doc.setText(text);
		doc.setDate(new java.sql.Date(System.currentTimeMillis()));
		doc.setNumber("0");
		doc.setBonnumber("0");
		doc.setEditor("");
		doc.setZahlart("");
		PreparedStatement stmt = db.getConnection().prepareStatement("INSERT INTO document(text , date , datetext , number, printurl,bonnumber, editor,zahlart ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		// String.valueOf turns a null object value into the text null, which is then stored
		// instead of SQL NULL.
		stmt.setString(1, String.valueOf(text));
		// date column gets epoch millis and datetext the yyyy-mm-dd form of the same value;
		// getDocument reads only the millis back.
		stmt.setString(2, String.valueOf(doc.getDate().getTime()));
		stmt.setString(3, String.valueOf(doc.getDate()));
		stmt.setString(4, String.valueOf(doc.getNumber()));
		stmt.setString(5, String.valueOf(doc.getPrinturl()));
		stmt.setString(6, String.valueOf(doc.getBonnumber()));
		stmt.setString(7, String.valueOf(doc.getEditor()));
		stmt.setString(8, String.valueOf(doc.getZahlart()));
		stmt.execute();
		stmt.close();
		// The generated id is fetched over the same connection right after the insert, so the
		// insert must already have executed; the loop leaves the last value read.
		ResultSet mCursor = db
				.executeQuery(" SELECT last_insert_id()");
		while (mCursor.next()) {
			doc.setId(mCursor.getInt("last_insert_id()"));
		}
		return doc;
	}

	/**
	 * save document in db (only if it already has an id)
	 * 
	 * @param doc
	 * @throws SQLException
	 */
	public void save(Document doc) throws SQLException {
		// A document without a positive id was never inserted, so nothing is written for it and no
		// error is raised.
		if (doc.getId() > 0) {
			PreparedStatement stmt = db.getConnection().prepareStatement("UPDATE document SET "
					+ "text = ?, date = ?, datetext = ?, printurl = ?, number = ?, "
					+ "bonnumber = ?, editor = ?, zahlart = ? WHERE id = ?");
			// Placeholder order here (printurl before number) differs from the insert; each index
			// must match its column in this UPDATE text.
			stmt.setString(1, String.valueOf(doc.getText()));
			stmt.setString(2, String.valueOf(doc.getDate().getTime()));
			stmt.setString(3, String.valueOf(doc.getDate()));
			stmt.setString(4, String.valueOf(doc.getPrinturl()));
			stmt.setString(5, String.valueOf(doc.getNumber()));
			stmt.setString(6, String.valueOf(doc.getBonnumber()));
			stmt.setString(7, String.valueOf(doc.getEditor()));
			stmt.setString(8, String.valueOf(doc.getZahlart()));
			stmt.setString(9, String.valueOf(doc.getId()));
			stmt.execute();
			stmt.close();

		}
	}

	/**
	 * get a document by id
	 * 
	 * @param documentId
	 * @return
	 * @throws SQLException
	 */
	public Document getDocument(long documentId) throws SQLException {
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE id = '"
				+ documentId + "' ");

		Document doc = null;

		// If several rows share the id the last one wins; with no row the method returns null.
		while (mCursor.next()) {
			doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
		}

		mCursor.close();
		return doc;
	}
	
	public Document getDocumentByBonnumber(String bonnumber) throws SQLException {
		// Both sides are lower-cased, so the bonnumber match ignores case; several matches leave
		// the last row, none gives null.
		PreparedStatement stmt = db.getConnection().prepareStatement("SELECT * FROM document WHERE lower(bonnumber) = lower(?) ");
		stmt.setString(1, String.valueOf(bonnumber));
		ResultSet mCursor = stmt.executeQuery();

		Document doc = null;

		while (mCursor.next()) {
			doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
		}

		mCursor.close();
		stmt.close();
		return doc;
	}

	/**
	 * returns all documents without invoice number (number '0')
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Document> getList() throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		// Only documents still carrying the initial number "0" are returned, that is,
		// non-invoices.
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE number = '0'");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}

	/**
	 * returns all documents
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Document> getAll() throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		ResultSet mCursor = db.executeQuery("SELECT * FROM document");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}

	/**
	 * returns all documents without invoice number (number '0') of the given date
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Document> getListByDate(Date datum) throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		// datetext is compared as text against Date.toString, so only rows whose stored yyyy-mm-dd
		// text equals the given day match.
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE number = '0' AND datetext = '" + datum + "'");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}
	
	/**
	 * returns all invoices (number other than '0')
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Document> getListRechnungen() throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		// Every document whose number was changed from "0" counts as an invoice here.
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE number <> '0'");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}
	/**
	 * Prefix search: "12" becomes the pattern "12%" and matches numbers or bonnumbers starting
	 * with 12. Columns are lower-cased but the input is not, so letters must be passed in lower
	 * case; % or _ in the input act as wildcards. No number filter is applied, so non-invoice
	 * documents whose bonnumber matches are returned too.
	 */
	public List<Document> getListRechnungenByNumber(String number) throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		PreparedStatement stmt = db.getConnection().prepareStatement("SELECT * FROM document WHERE lower(number) like ? OR lower(bonnumber) like ? ");
		stmt.setString(1, number + "%");
		stmt.setString(2, number + "%");
		ResultSet mCursor = stmt.executeQuery();
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		stmt.close();
		return ret;
	}
	public List<Document> getListRechnungenByDate(Date datum) throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		// Same invoice filter as getListRechnungen, narrowed to one day by exact datetext text.
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE number <> '0' AND datetext = '" + datum + "'");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}
	public List<Document> getListRechnungenVonBis(Date datumVon,Date datumBis) throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		
		Calendar cal = Calendar.getInstance();  
		
		cal.setTimeInMillis(datumBis.getTime());
		cal.set(Calendar.HOUR, 23); 
		cal.set(Calendar.MINUTE, 59);    
		cal.set(Calendar.SECOND, 59);    
		cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		long datumBisLong = cal.getTimeInMillis();
		cal.setTimeInMillis(datumVon.getTime());
		cal.set(Calendar.HOUR, 0); 
		cal.set(Calendar.MINUTE, 0);    
		cal.set(Calendar.SECOND, 0);    
		cal.set(Calendar.MILLISECOND,0);
		long datumVonLong = cal.getTimeInMillis();
		// Dashes are removed from stored datetext and from both bounds, so yyyy-mm-dd turns into
		// the number yyyymmdd and BETWEEN includes both the start and the end day.
		String sql = "SELECT * FROM document WHERE number <> '0'  AND (CAST(REPLACE(datetext, '-') AS NUMERIC) between '" + datumVon.toString().replaceAll("-", "") + "' AND '" + datumBis.toString().replaceAll("-", "") + "') ";
		System.out.println("VONBISSQL: " + sql);
		ResultSet mCursor = db.executeQuery(sql);
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}
	/**
	 * Sums gprice of all positions whose document is an invoice of that day. A database error is
	 * printed and thrown to the caller; SQL SUM of no rows reads as 0.0 through getDouble.
	 */
	public Double getRechnungenSummeByDate(Date datum) throws SQLException {
		Double sum = 0.00;
		try {
			ResultSet mCursor = db.executeQuery("select sum(gprice) as summe from position WHERE document in ( select id from document where number <> '0' AND datetext = '" + datum.toString() + "')");
			// An aggregate without GROUP BY returns exactly one row, so next is called unchecked.
			mCursor.next();
			sum = mCursor.getDouble("summe");
			mCursor.close();
		} catch(SQLException exc) {
			exc.printStackTrace();
			throw exc;
		}

		return sum;
	}
	/**
	 * Totals gprice of all positions tied to one document id; any exception is printed and
	 * swallowed, so callers then get 0.0, the same as for a document with no positions.
	 */
	public Double getRechnungenBruttosummeById(String id) {
		Double sum = 0.00;
		try {
			PreparedStatement stmt = db.getConnection().prepareStatement("select sum(gprice) as summe from position WHERE document = ?");
			stmt.setString(1, String.valueOf(id));
			ResultSet mCursor = stmt.executeQuery();
			mCursor.next();
			sum = mCursor.getDouble("summe");
			mCursor.close();
			stmt.close();
		} catch(Exception exc) {
			exc.printStackTrace();
		}

		return sum;
	}

	/**
	 * delete a document
	 * 
	 * @param rowId
	 * @throws SQLException
	 */
	public void deleteRow(long rowId) throws SQLException {
		// Removes only the document row; this statement does not touch position rows pointing at
		// it.
		db.execute("DELETE FROM document WHERE id=" + rowId);
	}

	/**
	 * delete all documents
	 * 
	 * @throws SQLException
	 */
	public void deleteAll() throws SQLException {
		// Empties the whole document table.
		db.execute("DELETE FROM document");
	}

	/**
	 * close db connection
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// The statement is closed before the Database that owns its connection; the DAO is
		// unusable afterwards.
		db.close();
		database.close();
	}

	public List<Document> getListRechnungenById(Long id) throws SQLException {
		List<Document> ret = new ArrayList<Document>();
		// Returns up to 20 invoices with an id above the given one; with no ORDER BY, which 20
		// come back is left to the database.
		ResultSet mCursor = db.executeQuery("SELECT * FROM document WHERE number <> '0' AND id > '" + id + "' limit 20");
		while (mCursor.next()) {
			Document doc = new Document();
			doc.setId(mCursor.getLong("id"));
			doc.setText(mCursor.getString("text"));
			doc.setDate(new java.sql.Date(mCursor.getLong("date")));
			doc.setNumber(mCursor.getString("number"));
			doc.setPrinturl(mCursor.getString("printurl"));
			doc.setBonnumber(mCursor.getString("bonnumber"));
			doc.setEditor(mCursor.getString("editor"));
			doc.setZahlart(mCursor.getString("zahlart"));
			ret.add(doc);
		}

		mCursor.close();
		return ret;
	}

}
