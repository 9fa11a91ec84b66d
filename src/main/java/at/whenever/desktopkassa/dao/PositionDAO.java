/*
 * Stores and loads the line items of a document in the position table, mapping rows to Position
 * objects. Like MaterialDAO, it opens its own Database in the constructor and keeps one Statement.
 * Inserts and updates bind their text fields through update, which prepares on that Statement's
 * connection, while lookups and deletes build SQL with the numeric ids inlined and run it on the
 * Statement itself. addMaterial creates a new item from a Material, save inserts or rewrites one
 * from a Position, and deleteRow also removes the discount rows that point at the deleted item
 * through rabattpositionid.
 */
package at.whenever.desktopkassa.dao;

import at.whenever.desktopkassa.model.Material;
import at.whenever.desktopkassa.model.Position;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PositionDAO {
    /**
     * database supplies the Statement db, and every method uses db, either directly or for its
     * connection.
     */
    private Database database = null; private Statement db = null;
    public static final String TAG = "PositionDAO";
    /**
     * Each instance opens its own Database; any SQLException from it propagates.
     */
    public PositionDAO() throws SQLException {
        database = new Database();
        this.db = database.getStatement();
    }
    /**
     * Binds params as strings to placeholders 1..n and closes the prepared statement in finally,
     * also on failure; execute accepts any statement kind.
     */
    private void update(String sql, String... params) throws SQLException {
        PreparedStatement stmt = db.getConnection().prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; ++i) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.execute();
        } finally {
            stmt.close();
        }
    }

    /**
     * Creates a new item for one unit of the material: menge 1.0, positionnumber 0, eprice from
     * salesprice, gprice from salespricemwst, and no discount link (FALSE, 0). Only einheit,
     * description and the material id are bound; the prices, mwst and documentId are written as
     * quoted text.
     */
    public void addMaterial(Material mat, long documentId) throws SQLException {
        StringBuilder insert = new StringBuilder();
        insert.append("INSERT INTO position");
        insert.append("(document , ");
        insert.append("positionnumber , ");
        insert.append("einheit , ");
        insert.append("description , ");
        insert.append("menge , ");
        insert.append("eprice , ");
        insert.append("gprice , ");
        insert.append("materialid , ");
        insert.append("calcpurchaseprice ,");
        insert.append("mwst,");
        insert.append("rabattposition,");
        insert.append("rabattpositionid )");
        insert.append("VALUES (");
        insert.append("'" + documentId + "',");
        insert.append("'" + "0" + "',");
        insert.append("?,");
        insert.append("?,");
        insert.append("'" + "1.0" + "',");
        insert.append("'" + mat.getSalesprice() + "',");
        insert.append("'" + mat.getSalespricemwst() + "',");
        insert.append("?,");
        insert.append("'" + mat.getPurchaseprice() + "',");
        insert.append("'" + mat.getMwst() + "',");
        insert.append("FALSE,");
        insert.append("0");
        insert.append(")");
        // The argument order must follow the three ? marks: einheit, description, material id.
        update(insert.toString(), mat.getEinheit(), mat.getDescription(), mat.getId());
    }

    /**
     * An id of 0 marks a position not yet stored. Any other id is updated in place, and if no row
     * has that id, nothing is written.
     */
    public void save(Position pos, long documentId) throws SQLException {
        if(0 == pos.getId()) { // neue position adden statt replacen
            StringBuilder insert = new StringBuilder();
            insert.append("INSERT INTO position");
            insert.append("(document , ");
            insert.append("positionnumber , ");
            insert.append("einheit , ");
            insert.append("description , ");
            insert.append("menge , ");
            insert.append("eprice , ");
            insert.append("gprice , ");
            insert.append("materialid , ");
            insert.append("calcpurchaseprice ,");
            insert.append("mwst,");
            insert.append("rabattposition,");
            insert.append("rabattpositionid )");
            insert.append("VALUES (");
            insert.append("'" + documentId + "',");
            insert.append("'" + "0" + "',");
            insert.append("?,");
            insert.append("?,");
            insert.append("'" + pos.getMenge() + "',");
            insert.append("'" + pos.getEprice() + "',");
            insert.append("'" + pos.getGprice() + "',");
            insert.append("?,");
            insert.append("'" + pos.getCalcPurchasePrice() + "',");
            insert.append("'" + pos.getMwst() + "',");
            // The discount flag is stored as '1' or '0', while addMaterial writes FALSE.
            insert.append("'" + (pos.isRabattposition() ? "1":"0") + "',");
            insert.append("'" + pos.getRabattpositionid() + "'");
            insert.append(")");
            update(insert.toString(), pos.getEinheit(), pos.getDescription(), pos.getMaterialid());
        }  else {
            // Rewrites every column of the row, including positionnumber reset to '0'; the three
            // bound values keep the same order as in the insert branch.
            StringBuilder replace = new StringBuilder();
            replace.append("UPDATE position SET ");
            replace.append("document = '").append(documentId).append("', ");
            replace.append("positionnumber = '0', ");
            replace.append("einheit = ?, ");
            replace.append("description = ? , ");
            replace.append("menge = '").append(pos.getMenge()).append("', ");
            replace.append("eprice = '").append(pos.getEprice()).append("', ");
            replace.append("gprice = '").append(pos.getGprice()).append("', ");
            replace.append("materialid = ?, ");
            replace.append("calcpurchaseprice = '").append(pos.getCalcPurchasePrice()).append("',");
            replace.append("mwst = '").append(pos.getMwst()).append("', ");
            replace.append("rabattposition = '").append((pos.isRabattposition() ? "1":"0")).append("', ");
            replace.append("rabattpositionid = '").append(pos.getRabattpositionid()).append("' ");
            // Matches the row by position id only; documentId is written, not checked, so this can
            // move a position to another document.
            replace.append(" WHERE id = '").append(pos.getId()).append("'").append("");
            update(replace.toString(), pos.getEinheit(), pos.getDescription(), pos.getMaterialid());
        }
    }
    /**
     * Finds the item of a material within one document, with materialId compared as quoted text.
     * Returns null when none matches and the last row read when several do.
     */
    public Position getPositionByMaterial(long materialId, long documentId) throws SQLException {
        ResultSet mCursor =
                db.executeQuery("select " +
                        "* from position " +
                        "WHERE document = '" + documentId + "' AND " +
                        " materialid = '" + materialId  + "'");

        Position pos = null;
        while(mCursor.next()) {
            pos = new Position();
            pos.setId(mCursor.getLong("id"));
            pos.setDocument(mCursor.getLong("document"));
            pos.setPositionnumber(mCursor.getString("positionnumber"));
            pos.setEinheit(mCursor.getString("einheit"));
            pos.setDescription(mCursor.getString("description"));
            pos.setMenge(mCursor.getDouble("menge"));
            pos.setEprice(mCursor.getDouble("eprice"));
            pos.setGprice(mCursor.getDouble("gprice"));
            pos.setMaterialid(mCursor.getString("materialid"));
            pos.setCalcPurchasePrice(mCursor.getDouble("calcpurchaseprice"));
            pos.setMwst(mCursor.getDouble("mwst"));
            pos.setRabattposition(mCursor.getBoolean("rabattposition"));
            pos.setRabattpositionid(mCursor.getLong("rabattpositionid"));
        }
        mCursor.close();
        return pos;
    }
    /**
     * Same mapping as getPositionByMaterial, keyed by position id within the document; returns
     * null if the id belongs to another document.
     */
    public Position getPosition(long id, long documentId) throws SQLException {
        ResultSet mCursor = db.executeQuery("SELECT * FROM position WHERE document = '"+documentId+"' AND " +
                "id = '" + id + "'");
        Position pos = null;
        while(mCursor.next()) {
            pos = new Position();
            pos.setId(mCursor.getLong("id"));
            pos.setDocument(mCursor.getLong("document"));
            pos.setPositionnumber(mCursor.getString("positionnumber"));
            pos.setEinheit(mCursor.getString("einheit"));
            pos.setDescription(mCursor.getString("description"));
            pos.setMenge(mCursor.getDouble("menge"));
            pos.setEprice(mCursor.getDouble("eprice"));
            pos.setGprice(mCursor.getDouble("gprice"));
            pos.setMaterialid(mCursor.getString("materialid"));
            pos.setCalcPurchasePrice(mCursor.getDouble("calcpurchaseprice"));
            pos.setMwst(mCursor.getDouble("mwst"));
            pos.setRabattposition(mCursor.getBoolean("rabattposition"));
            pos.setRabattpositionid(mCursor.getLong("rabattpositionid"));
        }
        mCursor.close();
        return pos;
    }

    /**
     * Returns all items of one document, in the order the database returns them.
     */
    public java.util.List<Position> getList(long documentId) throws SQLException {
        java.util.List<Position> ret = new ArrayList<Position>();
        ResultSet mCursor = db.executeQuery("SELECT * FROM position WHERE document = '"+documentId+"'");

        while(mCursor.next() ) {
            Position pos = new Position();
            pos.setId(mCursor.getLong("id"));
            pos.setDocument(mCursor.getLong("document"));
            pos.setPositionnumber(mCursor.getString("positionnumber"));
            pos.setEinheit(mCursor.getString("einheit"));
            pos.setDescription(mCursor.getString("description"));
            pos.setMenge(mCursor.getDouble("menge"));
            pos.setEprice(mCursor.getDouble("eprice"));
            pos.setGprice(mCursor.getDouble("gprice"));
            pos.setMaterialid(mCursor.getString("materialid"));
            pos.setCalcPurchasePrice(mCursor.getDouble("calcpurchaseprice"));
            pos.setMwst(mCursor.getDouble("mwst"));
            pos.setRabattposition(mCursor.getBoolean("rabattposition"));
            pos.setRabattpositionid(mCursor.getLong("rabattpositionid"));
            // Debug output only; it does not change the returned list.
            System.out.println("RABATTPOS: "+ mCursor.getBoolean("rabattposition"));
            System.out.println("RABATTPID: "+ mCursor.getBoolean("rabattpositionid"));
            ret.add(pos);
        }
        mCursor.close();
        return ret;
    }

    /**
     * Returns every position of every document, with the same mapping and debug output as getList.
     */
    public java.util.List<Position> getAll() throws SQLException {
        java.util.List<Position> ret = new ArrayList<Position>();
        ResultSet mCursor =  db.executeQuery("SELECT * FROM position");

        while(mCursor.next() ) {
            Position pos = new Position();
            pos.setId(mCursor.getLong("id"));
            pos.setDocument(mCursor.getLong("document"));
            pos.setPositionnumber(mCursor.getString("positionnumber"));
            pos.setEinheit(mCursor.getString("einheit"));
            pos.setDescription(mCursor.getString("description"));
            pos.setMenge(mCursor.getDouble("menge"));
            pos.setEprice(mCursor.getDouble("eprice"));
            pos.setGprice(mCursor.getDouble("gprice"));
            pos.setMaterialid(mCursor.getString("materialid"));
            pos.setCalcPurchasePrice(mCursor.getDouble("calcpurchaseprice"));
            pos.setMwst(mCursor.getDouble("mwst"));
            pos.setRabattposition(mCursor.getBoolean("rabattposition"));
            pos.setRabattpositionid(mCursor.getLong("rabattpositionid"));
            System.out.println("RABATTPOS: "+ mCursor.getBoolean("rabattposition"));
            System.out.println("RABATTPID: "+ mCursor.getBoolean("rabattpositionid"));
            ret.add(pos);
        }
        mCursor.close();
        return ret;
    }

    /**
     * Deleting an item also deletes the discount rows attached to it. Example: deleting position 7
     * removes row 7 and every row with rabattposition true and rabattpositionid 7. The item goes
     * first, then its discounts.
     */
    public void deleteRow(long rowId) throws SQLException {
        db.execute("delete from position WHERE id=" + rowId);
        db.execute("delete from position WHERE rabattposition = true AND rabattpositionid=" + rowId);
    }
    /**
     * Removes only the discount rows of a document and leaves its regular items.
     */
    public void deleteRabatte(long docId) throws  SQLException {
        db.execute("delete from position WHERE rabattposition = true AND document ="+ docId);
    }
    /**
     * Removes every item of the document, discount rows included.
     */
    public void deleteFromDocument(long docId) throws SQLException {
        db.execute("delete from position WHERE document="+ docId);
    }
    /**
     * Empties the position table for all documents.
     */
    public void deleteAll() throws  SQLException { db.execute("DELETE FROM position"); }

    /**
     * Closes the shared Statement that every method here relies on, so none of them can be used
     * afterwards.
     */
    public void close() throws  SQLException { db.close(); }
}
