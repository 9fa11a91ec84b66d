/*
 * Shared helpers for the Swing tests: reflective access to private fields, blocking runs on the
 * event thread, polling for shown windows and answering JOptionPane dialogs. They also flatten
 * table cells into one string for a single assertEquals and book a paid sale straight through the
 * DAOs. TODAY and TEN_DAYS_AGO are fixed when the class loads, so every test in one JVM shares the
 * same two dates.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Position;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Plumbing shared by the panel tests. */
final class Gui
{
    static final java.sql.Date TODAY = new java.sql.Date(System.currentTimeMillis());
    /**
     * 86,400,000 ms is one day, so this is exactly ten days before TODAY's instant.
     */
    static final java.sql.Date TEN_DAYS_AGO = new java.sql.Date(TODAY.getTime() - 10 * 86400000L);

    /** A private member of a panel or dialog, e.g. one of its components. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception
    {
        // getDeclaredField sees only fields declared in the owner's own class, not inherited ones.
        // Any other name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked here; a wrong target type fails with a ClassCastException where
        // the caller assigns the result.
        return (T) field.get(owner);
    }

    static void edt(Runnable action) throws Exception
    {
        // invokeAndWait blocks until the action has run; it must not be called on the event thread
        // itself. An action that opens a modal dialog would block it too, which is why clicks that
        // open one use invokeLater.
        SwingUtilities.invokeAndWait(action);
    }

    /** Waits for a shown window that passes the test. */
    static Window shown(Predicate<Window> test) throws Exception
    {
        // Polls 100 times at 100 ms, so it waits about ten seconds before failing.
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window.isShowing() && test.test(window))
                {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such window shown");
    }

    /** Answers the JOptionPane that appears with the given option and returns its message. */
    static String answer(int option) throws Exception
    {
        // A JOptionPane dialog is recognised by a JOptionPane as the first component of its
        // content pane.
        JDialog dialog = (JDialog) shown(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        // Setting the pane's value closes the dialog that JOptionPane created, returning that
        // option to the waiting code.
        edt(() -> pane.setValue(option));
        // String.valueOf makes a non-string message comparable too.
        return String.valueOf(pane.getMessage());
    }

    /** The table's cells of the given columns, from the given row on, one list per row. */
    static String cells(JTable table, int fromRow, int... columns)
    {
        List<List<Object>> rows = new ArrayList<>();
        // Rows run from fromRow to the end, with cells in the order the columns are given. For
        // example, columns 0 and 1 of two rows give "[[a, b], [c, d]]".
        for (int row = fromRow; row < table.getRowCount(); row++)
        {
            List<Object> cells = new ArrayList<>();
            for (int column : columns)
            {
                cells.add(table.getValueAt(row, column));
            }
            rows.add(cells);
        }
        return rows.toString();
    }

    /**
     * A paid sale of the given day as DokumentNeuFrame books it: the invoice numbered "BAR" with
     * one position per {gprice, mwst} and its Kassabuch entry.
     */
    static Document sale(java.sql.Date day, double[]... positions) throws Exception
    {
        DocumentDAO documentDAO = new DocumentDAO();
        PositionDAO positionDAO = new PositionDAO();
        Document doc = documentDAO.createDocument("Kunde");
        double summe = 0;
        for (double[] price : positions)
        {
            Position pos = new Position();
            pos.setMenge(1.0);
            pos.setEinheit("Stk");
            pos.setDescription("Ware");
            pos.setEprice(price[0]);
            // With a quantity of 1, the unit and total prices are both the given price.
            pos.setGprice(price[0]);
            pos.setMaterialid("1");
            pos.setCalcPurchasePrice(0.0);
            pos.setMwst(price[1]);
            positionDAO.save(pos, doc.getId());
            // The cash book Soll is the plain sum of the given prices; {120, 20} and {110, 10}
            // give 230.
            summe += price[0];
        }
        doc.setNumber("BAR");
        doc.setZahlart("BAR");
        doc.setEditor(ServerClient.username);
        // The bon number is the year from the day's yyyy-MM-dd text, a slash and the document id.
        doc.setBonnumber(day.toString().substring(0, 4) + "/" + doc.getId());
        doc.setDate(day);
        documentDAO.save(doc);
        Kassabuch kb = new Kassabuch();
        // The cash book text "R-" plus the bon number ties the entry to the invoice.
        kb.setText("R-" + doc.getBonnumber());
        kb.setSoll(summe);
        kb.setHaben(0.0);
        kb.setPaymenttype("BAR");
        kb.setEditor(ServerClient.username);
        kb.setDocumentid(doc.getId());
        kb.setDate(day);
        kb.setDatetext(String.valueOf(day));
        KassabuchDAO kassabuchDAO = new KassabuchDAO();
        kassabuchDAO.createKassabuch(kb);
        kassabuchDAO.close();
        positionDAO.close();
        documentDAO.close();
        return doc;
    }
}
