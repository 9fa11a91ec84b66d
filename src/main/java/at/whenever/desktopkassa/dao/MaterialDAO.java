/*
 * Reads, writes and deletes rows of the material table over JDBC and turns each result row into a
 * Material. Each instance opens its own Database in the constructor and keeps one Statement from
 * it. Raw SQL runs directly on that Statement, while parameterized SQL goes through query and
 * update, which prepare statements on the Statement's connection and bind every argument as a
 * string. The lookups share one row-to-Material mapping, copied into each method, and deleteWeb
 * builds on getList and deleteRow. Call close once when done, because afterwards no method here
 * can reach the database.
 */
package at.whenever.desktopkassa.dao;

import at.whenever.desktopkassa.model.Material;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class MaterialDAO {
    /**
     * Owns the connection behind db; close releases it after the statement.
     */
    private Database database = null;
    /**
     * Shared Statement: getGroupList, getSize and deleteAll run SQL on it directly, and query and
     * update borrow its connection. Running a new query on it closes any ResultSet it returned
     * before, so each such result is read to the end before the next call.
     */
    private Statement db = null;
    public static final String TAG = "MaterialDAO";
    /**
     * Each instance opens its own Database; any SQLException from Database or getStatement
     * propagates and no object is returned.
     */
    public MaterialDAO() throws SQLException {
        database = new Database();
         this.db = database.getStatement();
    }
    /**
     * Binds params in order to placeholders 1..n as strings, so their count must equal the number
     * of ? marks in sql. closeOnCompletion makes closing the returned ResultSet also close the
     * statement, which is why every caller closes its cursor.
     */
    private ResultSet query(String sql, String... params) throws SQLException {
        PreparedStatement stmt = db.getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; ++i) {
            stmt.setString(i + 1, params[i]);
        }
        stmt.closeOnCompletion();
        return stmt.executeQuery();
    }
    /**
     * Same binding as query, for statements that return no rows; the finally block closes the
     * prepared statement even when binding or execution throws.
     */
    private void update(String sql, String... params) throws SQLException {
        PreparedStatement stmt = db.getConnection().prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; ++i) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
    public void addMaterial(Material mat) throws  SQLException {
        // A null description throws NullPointerException here.
        String temp = mat.getDescription();
        // Descriptions over 255 characters are cut to their first 254; a 300-character text is
        // stored as 254 characters, while one of exactly 255 is kept whole.
        if(temp.length() > 255) { temp = temp.substring(0,254);}
        // Both quote kinds are stripped from the description, so It's "red" is stored as Its red.
        temp = temp.replaceAll("\"",""); temp = temp.replaceAll("'","");

        StringBuilder insert = new StringBuilder();
                insert.append("INSERT INTO material");

        insert.append("(");
            insert.append("id, ");
                insert.append("eancode, ");
                insert.append("number , ");
                insert.append("vendor , ");
                insert.append("purchaseprice , ");
                insert.append("salesprice , ");
                insert.append("salespricemwst , ");
                insert.append("description ,");
                insert.append("einheit ,");
                insert.append("maingroup,");
                insert.append("mwst,");
                insert.append("factor, ");
                insert.append("rabattoption, ");
                insert.append("einheit2 )");
                insert.append("VALUES (");
        // Placeholders and inline literals are mixed. The eight ? marks bind, in order, id,
        // eancode, number, vendor, cleaned description, einheit, maingroup and einheit2, while
        // prices, mwst, factor and rabattoption are written as quoted text straight from the
        // getters. Adding or moving a column means keeping the column list, the values list and
        // the argument order of the update call in step.
        insert.append("?,");
                insert.append("?,");
                insert.append("?,");
                insert.append("?,");
                insert.append("'"+mat.getPurchaseprice() + "',");
                insert.append("'"+mat.getSalesprice() + "',");
                insert.append("'"+mat.getSalespricemwst() + "',");
                insert.append("?,");
                insert.append("?,");
                insert.append("?,");
                insert.append("'"+mat.getMwst() + "',");
                // A null factor is written as 1.0.
                insert.append("'"+ String.valueOf(mat.getFactor() != null ?  mat.getFactor():1.) + "',");
                // The boolean becomes the text 'true' or 'false'.
                insert.append("'"+mat.isRabattoption() + "',");
                insert.append("?");
                insert.append(")");

        // Logs the SQL with its ? marks, not the bound values.
        System.out.println("INSERT: " + insert.toString());
        // A null einheit2 falls back to einheit, so both unit columns then hold the same value.
        update(insert.toString(), mat.getId(), mat.getEancode(), mat.getNumber(), mat.getVendor(),
                temp, mat.getEinheit(), mat.getMaingroup(),
                (mat.getEinheit2() != null ? mat.getEinheit2() : mat.getEinheit()));
    }


    public java.util.List<String> getGroupList() throws  SQLException {
        java.util.List<String> ret = new java.util.ArrayList<String>();
        // GROUP BY yields each maingroup once; rows without a group come back as one null entry,
        // which is skipped below.
        ResultSet mCursor =
                db.executeQuery("select maingroup from material GROUP BY maingroup");

        while (mCursor.next()) {
            String data = mCursor.getString("maingroup");
            if (data != null) {
                ret.add(data);
            }
        }
        mCursor.close();
        return ret;
    }
    public java.util.List<Material> getList(String group) throws SQLException  {
        java.util.List<Material> ret = new java.util.ArrayList<Material>();
        // Substring match on the group, plus every row without a group; an empty group becomes %%
        // and so returns the whole table.
        ResultSet mCursor = query("SELECT * FROM material"
                + " WHERE maingroup like ? or maingroup is null", "%" + group + "%");

        // Each row maps to a new Material; this column-to-setter mapping is repeated in every
        // lookup, so a new column has to be added to all of them.
        while (mCursor.next()) {
            Material mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
            ret.add(mat);
        }
        mCursor.close();
        return ret;
    }
    public java.util.List<Material> getListByEAN(String ean) throws SQLException  {
        java.util.List<Material> ret = new java.util.ArrayList<Material>();
        // Substring match, so an ean of 123 finds 9912345 as well as 123.
        ResultSet mCursor = query("SELECT * FROM material"
                + " WHERE eancode like ?", "%" + ean + "%");


        while (mCursor.next()) {
            Material mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
            ret.add(mat);
        }
        mCursor.close();
        return ret;
    }

    // Matches the EAN code, or each search word against description and vendor, joined by the given operator
    public java.util.List<Material> getListBySearch(String search, String combine) throws SQLException  {
        java.util.List<Material> ret = new java.util.ArrayList<Material>();
        // --REGEX-- is only a marker, replaced below by the per-word conditions before the SQL is
        // run.
        String query = "SELECT * FROM material"
                + " WHERE eancode like ? "
                 + " OR ( --REGEX-- )";
        StringBuilder temp = new StringBuilder();
        // Splitting on single spaces means two spaces in a row produce an empty word, whose
        // pattern %% matches any non-null text.
        String[] split = search.split(" ");
        String[] params = new String[split.length + 1];
        // params[0] is the whole search for the eancode test, and params[i + 1] belongs to word i,
        // matching the placeholder order in the built SQL.
        params[0] = "%" + search + "%";
        for(int i = 0; i < split.length; ++ i) {
            // Lowercasing both sides makes the word match case-insensitive; combine, for example
            // OR or AND, is appended raw after each condition.
            temp.append(" lower(concat(description, vendor)) like lower(?) "  + combine);
            params[i + 1] = "%" + split[i] + "%";
        }
        String subquery = temp.toString();
        // Cuts off the trailing combine. Example: search red pen with combine OR gives params %red
        // pen%, %red%, %pen% and two conditions joined by one OR, so a row matches if either word
        // occurs in description plus vendor or the whole text occurs in eancode.
        subquery = subquery.substring(0, subquery.length() - combine.length());
        query = query.replace("--REGEX--", subquery);
        System.out.println("QUERY: " + query);

        ResultSet mCursor = query(query, params);

        while (mCursor.next()) {
            Material mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
            ret.add(mat);
        }
        mCursor.close();
        return ret;
    }


    public List<Material> getSingleListByNumber(String ean) throws SQLException  {
        List<Material> ret = new java.util.ArrayList<Material>();
        // Exact match: the argument is compared with the number column by equality, unlike the
        // substring match in getListByNumber.
        ResultSet mCursor = query("SELECT * FROM material"
                + " WHERE number = ?", ean);

        while (mCursor.next()) {
            Material mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
            ret.add(mat);
        }
        mCursor.close();
        return ret;
    }
    public List<Material> getListByNumber(String ean) throws SQLException  {
        List<Material> ret = new java.util.ArrayList<Material>();
        // Substring match on the number column.
        ResultSet mCursor = query("SELECT * FROM material"
                + " WHERE number like ?", "%" + ean + "%");

        while (mCursor.next()) {
            Material mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
            ret.add(mat);
        }
        mCursor.close();
        return ret;
    }

    public Material getMaterialById(String id) throws SQLException  {
        // Stays null when no row has this id.
        Material mat = null;
        ResultSet mCursor = query("SELECT * FROM material"
                + " WHERE  id = ?", id);

        // If several rows share the id, the last one read is returned.
        while (mCursor.next()) {
            mat = new Material();
            mat.setId(mCursor.getString("id"));
            mat.setEancode(mCursor.getString("eancode"));
            mat.setNumber(mCursor.getString("number"));
            mat.setVendor(mCursor.getString("vendor"));
            mat.setPurchaseprice(mCursor.getDouble("purchaseprice"));
            mat.setSalesprice(mCursor.getDouble("salesprice"));
            mat.setSalespricemwst(mCursor.getDouble("salespricemwst"));
            mat.setDescription(mCursor.getString("description"));
            mat.setEinheit(mCursor.getString("einheit"));
            mat.setMaingroup(mCursor.getString("maingroup"));
            mat.setMwst(mCursor.getDouble("mwst"));
            mat.setFactor(mCursor.getDouble("factor"));
            mat.setEinheit2(mCursor.getString("einheit2"));
            mat.setRabattoption(mCursor.getBoolean("rabattoption"));
        }
        mCursor.close();
        return mat;
    }

    public long getSize() throws SQLException  {
        ResultSet mCursor = db.executeQuery("SELECT count(*) as count FROM material");
        // Stays 0 if the count query yields no row.
        long size = 0;

        if (mCursor.next()) {
            size = mCursor.getLong("count");
        }
        mCursor.close();
        return size;
    }

    public void deleteRow(String rowId) throws SQLException  {
        // Removes every row with this id, one statement per call.
        update("DELETE FROM material WHERE id=?", rowId);
    }
    public void deleteAll() throws SQLException  {
        // Empties the whole table through the shared statement.
        db.execute("DELETE FROM material");
    }

    // delete material from web: numeric ids above 1000 and all non-numeric ids
    public void deleteWeb()  throws SQLException {
        // Loads every material first (% becomes %%% and the null-group clause adds the rest), so
        // deleting rows does not change the list being walked.
        List<Material> mat = getList("%");
        for(Material material : mat) {
            // Only ids made of digits count as numeric: 1000 is kept, 1001 is deleted, and A12 or
            // 12a is deleted as non-numeric. A null id throws NullPointerException.
            if(material.getId().toLowerCase().matches("^[0-9]+$")) {
                // An all-digit id too large for long throws NumberFormatException, which ends the
                // loop part way through.
                if(Long.parseLong(material.getId()) > 1000) {
                    System.out.println("MaterialDAOdelete material LONG: " + material.getId());
                    deleteRow(material.getId());
                }
            } else {
                System.out.println("MaterialDAOdelete material STR: " + material.getId());
                deleteRow(material.getId());
            }
        }
    }
    /**
     * Closes the statement before the Database that owns its connection; the object cannot be used
     * afterwards.
     */
    public void close() throws  SQLException { db.close(); database.close(); }
}
