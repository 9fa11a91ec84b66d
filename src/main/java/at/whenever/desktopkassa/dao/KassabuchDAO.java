/*
 * Data access for kassabuch, the cash book, whose rows hold a text, debit (soll) and credit
 * (haben) amounts, a payment type, an editor and the id of a linked document. Every method runs
 * SQL on the one Statement taken from a Database at construction and maps rows into Kassabuch
 * objects the same way. Dates are kept as epoch millis in date and as yyyy-mm-dd text in datetext;
 * the day and range queries work only on datetext. createKassabuch inserts and assigns the id,
 * save updates by that id, and close releases the connection.
 */
package at.whenever.desktopkassa.dao;

import at.whenever.desktopkassa.model.Kassabuch;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class KassabuchDAO {
	private Database database = null;
	/**
	 * Shared by all methods, so a later query on it closes a ResultSet still open from an earlier
	 * one.
	 */
	private Statement db = null;

	public static final String TAG = "KassabuchDAO";

	public KassabuchDAO() throws SQLException {
		database = new Database();
		db = database.getStatement();
	}

	/**
	 * insert a new cash book entry into the db
	 * 
	 * @param kb
	 * @throws SQLException
	 */
	public Kassabuch createKassabuch(Kassabuch kb) throws SQLException {
		// datetext is taken from the caller's getDatetext value, so the caller must set it before
		// inserting.
		PreparedStatement stmt = db.getConnection().prepareStatement("INSERT INTO kassabuch(text , date , datetext , soll, haben, paymenttype,editor,documentid  ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		stmt.setString(1, String.valueOf(kb.getText()));
		stmt.setString(2, String.valueOf(kb.getDate().getTime()));
		stmt.setString(3, String.valueOf(kb.getDatetext()));
		stmt.setString(4, String.valueOf(kb.getSoll()));
		stmt.setString(5, String.valueOf(kb.getHaben()));
		stmt.setString(6, String.valueOf(kb.getPaymenttype()));
		stmt.setString(7, String.valueOf(kb.getEditor()));
		stmt.setString(8, String.valueOf(kb.getDocumentid()));
		stmt.execute();
		stmt.close();
		

		// The FROM clause yields one row per kassabuch row, each carrying the same last inserted
		// id, so the loop sets the same id repeatedly.
		ResultSet mCursor = db
				.executeQuery("SELECT last_insert_id() FROM kassabuch");
		while (mCursor.next()) {
			kb.setId(mCursor.getInt("last_insert_id()"));
		}

		mCursor.close();
		return kb;
	}

	/**
	 * save cash book entry in db (only if it already has an id)
	 * 
	 * @param kb
	 * @throws SQLException
	 */
	public void save(Kassabuch kb) throws SQLException {
		// Entries without a positive id are skipped silently.
		if (kb.getId() > 0) {
			PreparedStatement stmt = db.getConnection().prepareStatement("UPDATE kassabuch SET "
					+ "text = ?, date = ?, datetext = ?, soll = ?, haben = ?, "
					+ "editor = ?, paymenttype = ?, documentid = ? WHERE id = ?");
			stmt.setString(1, String.valueOf(kb.getText()));
			stmt.setString(2, String.valueOf(kb.getDate().getTime()));
			// Unlike createKassabuch, datetext is rebuilt from getDate, so any separately set
			// datetext is overwritten by the date's yyyy-mm-dd form.
			stmt.setString(3, String.valueOf(kb.getDate()));
			stmt.setString(4, String.valueOf(kb.getSoll()));
			stmt.setString(5, String.valueOf(kb.getHaben()));
			stmt.setString(6, String.valueOf(kb.getEditor()));
			stmt.setString(7, String.valueOf(kb.getPaymenttype()));
			stmt.setString(8, String.valueOf(kb.getDocumentid()));
			stmt.setString(9, String.valueOf(kb.getId()));
			stmt.execute();
			stmt.close();

		}
	}

	/**
	 * get a cash book entry by id
	 * 
	 * @param kbId
	 * @return
	 * @throws SQLException
	 */
	public Kassabuch getKassabuch(long kbId) throws SQLException {
		ResultSet mCursor = db.executeQuery("SELECT * FROM kassabuch WHERE id = '"
				+ kbId + "' ");

		Kassabuch kb = null;

		// Last matching row wins; no row means null is returned.
		while (mCursor.next()) {
			kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setDatetext(mCursor.getString("datetext"));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));

		}

		mCursor.close();
		return kb;
	}

	/**
	 * returns all cash book entries
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<Kassabuch> getList() throws SQLException {
		List<Kassabuch> ret = new ArrayList<Kassabuch>();
		ResultSet mCursor = db.executeQuery("SELECT * FROM kassabuch");
		while (mCursor.next()) {
			Kassabuch kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));
			kb.setDatetext(mCursor.getString("datetext"));
			ret.add(kb);
		}

		mCursor.close();
		return ret;
	}

	public List<Kassabuch> getList(long startid) throws SQLException {
		List<Kassabuch> ret = new ArrayList<Kassabuch>();
		// Keyset paging: passing 40 returns entries with ids 41 upward in id order, at most 20;
		// pass the last id of one page to get the next, and 0 for the first.
		ResultSet mCursor = db.executeQuery("SELECT * FROM kassabuch WHERE id > " + startid +  " "  + " ORDER BY id " + " LIMIT 20");
		while (mCursor.next()) {
			Kassabuch kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));
			kb.setDatetext(mCursor.getString("datetext"));
			ret.add(kb);
		}

		mCursor.close();
		return ret;
	}
	public List<Kassabuch> getListByDateVonBis(Date von, Date bis) throws SQLException {
		List<Kassabuch> ret = new ArrayList<Kassabuch>();
		// Dashes are stripped from datetext and both bounds, so days compare as yyyymmdd numbers
		// and both end days are included.
		ResultSet mCursor = db.executeQuery("SELECT * FROM kassabuch WHERE (CAST(REPLACE(datetext, '-') AS NUMERIC) between '" + von.toString().replaceAll("-", "") + "' AND '" + bis.toString().replaceAll("-", "") + "') ");
		while (mCursor.next()) {
			Kassabuch kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));
			kb.setDatetext(mCursor.getString("datetext"));
			ret.add(kb);
		}

		mCursor.close();
		return ret;
	}
	public List<Kassabuch> getListByDate(String datumtext) throws SQLException {
		List<Kassabuch> ret = new ArrayList<Kassabuch>();
		System.out.println("DATE TEXT : " + datumtext);
		// Exact text match, so datumtext must be in the same form stored in datetext, such as
		// Date.toString output.
		PreparedStatement stmt = db.getConnection().prepareStatement("SELECT * FROM kassabuch WHERE datetext = ?");
		stmt.setString(1, String.valueOf(datumtext));
		ResultSet mCursor = stmt.executeQuery();
		while (mCursor.next()) {
			Kassabuch kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));
			kb.setDatetext(mCursor.getString("datetext"));
			ret.add(kb);
		}

		mCursor.close();
		stmt.close();
		return ret;
	}
	
	public List<Kassabuch> getListByDocumentid(long documentid) throws SQLException {
		List<Kassabuch> ret = new ArrayList<Kassabuch>();
		// Collects all cash book entries linked to the given document.
		ResultSet mCursor = db.executeQuery("SELECT * FROM kassabuch where documentid = '" + String.valueOf(documentid) +"'");
		while (mCursor.next()) {
			Kassabuch kb = new Kassabuch();
			kb.setId(mCursor.getLong("id"));
			kb.setText(mCursor.getString("text"));
			kb.setDate(new java.sql.Date(mCursor.getLong("date")));
			kb.setSoll(mCursor.getDouble("soll"));
			kb.setHaben(mCursor.getDouble("haben"));
			kb.setPaymenttype(mCursor.getString("paymenttype"));
			kb.setEditor(mCursor.getString("editor"));
			kb.setDocumentid(mCursor.getInt("documentid"));
			kb.setDatetext(mCursor.getString("datetext"));

			ret.add(kb);
		}

		mCursor.close();
		return ret;
	}

	/**
	 * delete a cash book entry
	 * 
	 * @param kb
	 * @throws SQLException
	 */
	public void delete(Kassabuch kb) throws SQLException {
		// Deletes by the entry's id only; an entry with id 0 matches nothing unless such a row
		// exists.
		db.execute("DELETE FROM kassabuch where id = '"
				+ kb.getId() + "'");
	}

	/**
	 * delete all cash book entries
	 * 
	 * @throws SQLException
	 */
	public void deleteAll() throws SQLException {
		// Empties the table with TRUNCATE rather than row-by-row DELETE.
		db.execute("truncate table kassabuch");
	}

	/**
	 * close db connection
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// Statement first, then the owning Database; the DAO cannot be reused afterwards.
		db.close();
		database.close();
	}

}
