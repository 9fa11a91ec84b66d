/*
 * Fills a fresh test home with three materials through MaterialDAO, builds one MaterialEditPanel
 * on them, and then drives its Swing components by name. Text typed into EANTextField and fired as
 * an action fills MaterialTable and the label AnzahlTextfield. Choosing an entry in
 * MaterialGroupBox filters the table, and jButton2 sets the label back to the total. The panel is
 * static and shared, so the assertions depend on the materials being stored before the panel is
 * built, and on the order of the steps in the single test.
 */
package at.whenever.desktopkassa.kassa;

import static org.junit.Assert.*;

import at.whenever.desktopkassa.TestHome;
import at.whenever.desktopkassa.dao.MaterialDAO;
import at.whenever.desktopkassa.model.Material;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Material tab: search by EAN, number and text, the groups and the count. */
public class MaterialEditPanelTest
{
    /**
     * Built once in materials() after all three rows are stored; search and label both read it.
     */
    private static MaterialEditPanel panel;

    @BeforeClass
    public static void materials() throws Exception
    {
        TestHome.create();
        MaterialDAO materialDAO = new MaterialDAO();
        // Each row holds EAN, number, description and main group, and the number also serves as
        // the id. Two rows share Eisen and one is Elektro, so the group box later holds two items.
        String[][] rows = {{"9001234567890", "A-100", "Schraube verzinkt", "Eisen"}, {"9009999999999", "4711", "Dübel", "Eisen"},
            {"9005555555555", "B-7", "Kabel rot", "Elektro"}};
        for (String[] row : rows)
        {
            Material mat = new Material();
            mat.setId(row[1]);
            mat.setEancode(row[0]);
            mat.setNumber(row[1]);
            mat.setDescription(row[2]);
            mat.setMaingroup(row[3]);
            mat.setVendor("Fischer");
            mat.setPurchaseprice(1.0);
            mat.setSalesprice(2.0);
            mat.setSalespricemwst(2.4);
            mat.setMwst(20.0);
            materialDAO.addMaterial(mat);
        }
        materialDAO.close();
        panel = new MaterialEditPanel();
    }

    @Test
    public void searchGroupsAndCount() throws Exception
    {
        // The EAN, a number made only of digits and a number with letters each find exactly their
        // one material, and the label reads Anzahl followed by the hit count.
        assertEquals("[[A-100]] Anzahl: 1", search("9001234567890"));
        assertEquals("[[4711]] Anzahl: 1", search("4711"));
        assertEquals("[[B-7]] Anzahl: 1", search("B-7"));
        // all words first, then any word
        assertEquals("[[B-7]] Anzahl: 1", search("kabel fischer"));
        // No material holds both dübel and kabel, so the expected result falls back to every
        // material holding either word: 4711 and B-7, count 2.
        assertEquals("[[4711], [B-7]] Anzahl: 2", search("dübel kabel"));
        // found by its text and by its number: listed once
        assertEquals("[[A-100], [4711], [B-7]] Anzahl: 3", search("B"));

        // Two items, one per main group of the stored materials.
        JComboBox box = Gui.get(panel, "MaterialGroupBox");
        assertEquals(2, box.getItemCount());
        assertEquals("Eisen", box.getItemAt(0));
        // After Elektro is selected, the table shows only B-7, and the label switches from Anzahl
        // to Gesamt.
        Gui.edt(() -> box.setSelectedItem("Elektro"));
        assertEquals("[[B-7]] Gesamt: 1", Gui.cells(Gui.get(panel, "MaterialTable"), 0, 0) + " " + label());
        // After a click on jButton2, the label counts all three materials again.
        JButton neu = Gui.get(panel, "jButton2");
        Gui.edt(neu::doClick);
        assertEquals("Gesamt: 3", label());
    }

    /**
     * Sets the text and fires the field's action listeners on the event thread, as Enter would. It
     * then returns the first column of MaterialTable and the label text joined by a space, for
     * example "[[4711]] Anzahl: 1".
     */
    private static String search(String text) throws Exception
    {
        JTextField field = Gui.get(panel, "EANTextField");
        Gui.edt(() ->
        {
            field.setText(text);
            field.postActionEvent();
        });
        return Gui.cells(Gui.get(panel, "MaterialTable"), 0, 0) + " " + label();
    }

    private static String label() throws Exception
    {
        return ((JLabel) Gui.get(panel, "AnzahlTextfield")).getText();
    }
}
