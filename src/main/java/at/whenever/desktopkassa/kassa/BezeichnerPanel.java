/*
 * Keeps a list of name strings and a table of customer records, loading both from files under the
 * user's home folder and writing them back after each change. The constructor reads config.conf
 * into properties and liste, and customer.conf into customerjson, then builds the left table over
 * liste and calls loadCustomerTable to parse customerjson into customerlist for the right table.
 * Typing in the text field and pressing Enter runs dosearch, which fills searchlist, and the left
 * table shows searchlist instead of liste while the field holds any text. Adding, deleting and
 * downloading change liste in memory and then call save, which rewrites both files. Both table
 * models ignore listeners, so each change is followed by a direct call to tableChanged.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Customer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class BezeichnerPanel extends JPanel
{
    /**
     * Settings file whose "customer" key holds liste joined with "~/~". Of the path constants,
     * only this one and customerfile are read or written in this class.
     */
    public final static String file = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"config.conf";
    /**
     * Properties file whose "customerjson" key holds the raw JSON text that loadCustomerTable
     * parses.
     */
    public final static String customerfile = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"customer.conf";
    public final static String fileKassabuch = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"kassabuch.conf";
    public final static String syncfile = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"sync.file";
    public final static String lagerfile = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"lager.file";
    public final static String lagernummerfile = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"lagernummer.file";
    public final static String rabattfile = System.getProperty("user.home")+File.separator+"DesktopKassa"+File.separator+"rabatt.conf";
    
    /**
     * Contents of config.conf. It supplies "download.user" for the download check, and save
     * replaces it with a fresh load before writing.
     */
    private Properties properties=null;          
    /**
     * Entries shown in the left table. Entries from the server carry an "{ONLINE}" prefix, which
     * the table hides and the download step uses to find the entries it replaces.
     */
    private List<String> liste;
    
    private ServerClient client;
    
    private int rowHeight=25;
    /**
     * JSON array text in which each element wraps a record under "Customer". It starts as "[]" and
     * is replaced by customer.conf or by the server, and save writes it back.
     */
    private String customerjson="[]";
    
    /**
     * Entries from liste that matched the last dosearch call. The left table reads this list only
     * while the text field is not empty.
     */
    private  List<String> searchlist=null;
    /**
     * Customer records parsed from customerjson. loadCustomerTable creates this list once and then
     * clears and refills it, so the right table's model always reads the current list.
     */
    private List<Customer> customerlist=null;
    
    public BezeichnerPanel()
    {
        this.initComponents();
        
        // Widens the vertical scroll bar to 60 pixels and makes that its preferred size, so the
        // layout keeps the wider bar.
        JScrollBar vBar = BezeichnerScrollpane.getVerticalScrollBar();
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());
        
        properties=new Properties();
        try
        {
            try (FileInputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }
            this.liste=new ArrayList<String>();
            // Entries are separated by "~/~", and split drops trailing empty strings. For example,
            // "A~/~{ONLINE}B~/~" as written by save gives ["A", "{ONLINE}B"].
            String[] temp = properties.getProperty("customer","").split("~/~");
            for(int i =0;i<temp.length;i++)
            {
                this.liste.add(temp[i]);
            }
            
            File customerfilelocal = new File(customerfile);
            Properties customerproperties = new Properties();
            if(customerfilelocal.exists())
            {
                try (FileInputStream in = new FileInputStream(customerfile))
                {
                    customerproperties.load(in);
                }
            }
            // This is reached only when config.conf loaded. On a load failure customerjson keeps
            // its starting value, an empty JSON array, as does a missing customer.conf.
            customerjson = customerproperties.getProperty("customerjson","[]");
        }
        catch(FileNotFoundException exc)
        {
            // A missing config.conf leaves the list empty, and customer.conf is then not read at
            // all.
            this.liste=new ArrayList<String>(); 
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            this.liste=new ArrayList<String>();
        }
        
        // Client whose getCustomer and getCustomerJson calls supply the data for the download
        // button.
        this.client = new ServerClient();
        
        TableModel modelTable = new TableModel()
        {
            @Override
            public int getRowCount()
            {
                // The same non-empty test is used in getValueAt and in the delete handler, so row
                // numbers always index the same list that is on screen.
                if(NameTextField.getText()!=null&&!"".equals(NameTextField.getText()))
                {
                    return searchlist.size();
                }
                return liste.size();
            }

            @Override
            public int getColumnCount()
            {
                return 1;
            }

            @Override
            public String getColumnName(int column)
            {
                return "Name";
            }

            @Override
            public Class<?> getColumnClass(int column)
            {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }

            @Override
            public Object getValueAt(int row, int column)
            {
                if(NameTextField.getText()!=null&&!"".equals(NameTextField.getText()))
                {
                    // "{ONLINE}" is 8 characters long, so substring(8) shows only the name. For
                    // example, "{ONLINE}Muster" is shown as "Muster".
                    if(searchlist.get(row).startsWith("{ONLINE}"))
                    {
                        return searchlist.get(row).substring(8);
                    }
                    return searchlist.get(row);
                }
                if(liste.get(row).startsWith("{ONLINE}"))
                {
                    return liste.get(row).substring(8);
                }
                return liste.get(row);
            }

            @Override
            public void setValueAt(Object o, int row, int column)
            {
                
            }

            // Listeners are not stored, so the JTable is never told about changes. Each caller
            // calls MaterialTable.tableChanged after changing a list.
            @Override
            public void addTableModelListener(TableModelListener listener)
            {
        
            }

            @Override
            public void removeTableModelListener(TableModelListener listener)
            {
        
            }
        };
        
        MaterialTable.addMouseListener(new MouseListener(){

            @Override
            public void mouseClicked(MouseEvent me)
            {
                
            }

            @Override
            public void mousePressed(MouseEvent me)
            {
                // Double-click deletes one entry after the user confirms. The click count is
                // checked on press, and the removed entry is the selected row.
                if(me.getClickCount()>1)
                {
                    int option = JOptionPane.showConfirmDialog(BezeichnerPanel.this, "Diese Adresse löschen", "Löschen", JOptionPane.YES_NO_OPTION);
                    if(option==JOptionPane.YES_OPTION)
                    {
                        int row = MaterialTable.getSelectedRow();
                        if(row>-1)
                        {
                            if(NameTextField.getText()!=null&&!"".equals(NameTextField.getText()))
                            {
                                // While a search is active, the row indexes searchlist. The entry
                                // is removed there, and then the first equal string is removed
                                // from liste. With duplicates, only the first copy in liste goes.
                                liste.remove(searchlist.remove(row));
                            }
                            else
                            {
                                liste.remove(row);
                            }
                        }
                        MaterialTable.tableChanged(new TableModelEvent(MaterialTable.getModel()));
                        save();
                    }
                }
                // A popup trigger, usually a right-click, offers to clear every entry, both manual
                // and downloaded.
                if(me.isPopupTrigger())
                {
                    int option = JOptionPane.showConfirmDialog(BezeichnerPanel.this, "Alle Adressen löschen", "Löschen", JOptionPane.YES_NO_OPTION);
                    if(option==JOptionPane.YES_OPTION)
                    {
                        liste.clear();
                        MaterialTable.tableChanged(new TableModelEvent(MaterialTable.getModel()));
                        save();
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent me)
            {
                
            }

            @Override
            public void mouseEntered(MouseEvent me)
            {
                
            }

            @Override
            public void mouseExited(MouseEvent me)
            {
                
            }
        });
        // Replaces the empty DefaultTableModel set in initComponents with the model over liste and
        // searchlist.
        MaterialTable.setModel(modelTable);
        MaterialTable.setRowHeight(this.rowHeight);
        
        this.loadCustomerTable();
        // Created after the model is set. While the constructor runs, the new text field is empty,
        // so the model reads only liste.
        this.searchlist=new ArrayList<String>();
    }
    
    /**
     * Parses customerjson into customerlist and installs a new read-only seven-column model on
     * CustomerTable. It runs from the constructor and again after each download. If parsing throws
     * partway, the error is printed and the records added before that point stay in the list.
     */
    private void loadCustomerTable()
    {
        try
        {
            JSONArray customerarray = new JSONArray(customerjson);
            
            if(this.customerlist==null)
            {
                this.customerlist=new ArrayList<Customer>();
            }
            else
            {
                this.customerlist.clear();
            }
            
            JSONObject item = null;
            for(int i=0;i<customerarray.length();i++)
            {
                // Each array element must be an object with a "Customer" object inside. Any other
                // shape throws and stops the loop.
                item=customerarray.getJSONObject(i).getJSONObject("Customer");
                System.out.println(i+": "+item.toString());
                Customer customer = new Customer();
                // Unlike the other fields, id is checked only for presence, not for JSON null. The
                // other setters run only when the key exists and is not null, so missing fields
                // keep whatever value a new Customer holds.
                if(item.has("id"))
                {
                    customer.setId(item.getString("id"));
                }
                if(item.has("customernumber")&&!item.isNull("customernumber"))
                {
                    customer.setCustomernumber(item.getString("customernumber"));
                }
                if(item.has("name")&&!item.isNull("name"))
                {
                    customer.setName(item.getString("name"));
                }
                if(item.has("street")&&!item.isNull("street"))
                {
                    customer.setStreet(item.getString("street"));
                }
                if(item.has("streetnumber")&&!item.isNull("streetnumber"))
                {
                    customer.setStreetnumber(item.getString("streetnumber"));
                }
                if(item.has("city")&&!item.isNull("city"))
                {
                    customer.setCity(item.getString("city"));
                }
                if(item.has("zipcode")&&!item.isNull("zipcode"))
                {
                    customer.setZipcode(item.getString("zipcode"));
                }
                if(item.has("uidnumber")&&!item.isNull("uidnumber"))
                {
                    customer.setUidnumber(item.getString("uidnumber"));
                }
                customerlist.add(customer);
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        
        TableModel modelCustomerTable = new TableModel()
        {
            @Override
            public int getRowCount()
            {
                return customerlist.size();
            }

            @Override
            public int getColumnCount()
            {
                return 7;
            }

            @Override
            public String getColumnName(int column)
            {
                String val="name";
                // Column order is name, street, house number, postcode, city, customer number and
                // UID, and getValueAt uses the same order. Any other index gets the header "name".
                switch(column)
                {
                    case 0:
                    {
                        val="name";
                        break;
                    }
                    case 1:
                    {
                        val="Straße";
                        break;
                    }
                    case 2:
                    {
                        val="Hausnr.";
                        break;
                    }
                    case 3:
                    {
                        val="PLZ";
                        break;
                    }
                    case 4:
                    {
                        val="Ort";
                        break;
                    }
                    case 5:
                    {
                        val="Kundennr.";
                        break;
                    }
                    case 6:
                    {
                        val="UID";
                        break;
                    }
                }
                return val;
            }

            @Override
            public Class<?> getColumnClass(int column)
            {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }

            @Override
            public Object getValueAt(int row, int column)
            {
                // Column indexes 0 to 6 map to the same fields as getColumnName. The starting
                // value "name" is returned only for an index outside that range.
                String val="name";
                switch(column)
                {
                    case 0:
                    {
                        val=customerlist.get(row).getName();
                        break;
                    }
                    case 1:
                    {
                        val=customerlist.get(row).getStreet();
                        break;
                    }
                    case 2:
                    {
                        val=customerlist.get(row).getStreetnumber();
                        break;
                    }
                    case 3:
                    {
                        val=customerlist.get(row).getZipcode();
                        break;
                    }
                    case 4:
                    {
                        val=customerlist.get(row).getCity();
                        break;
                    }
                    case 5:
                    {
                        val=customerlist.get(row).getCustomernumber();
                        break;
                    }
                    case 6:
                    {
                        val=customerlist.get(row).getUidnumber();
                        break;
                    }
                }
                return val;
            }

            @Override
            public void setValueAt(Object o, int row, int column)
            {
                
            }

            @Override
            public void addTableModelListener(TableModelListener listener)
            {
                
            }

            @Override
            public void removeTableModelListener(TableModelListener listener)
            {
                
            }
        };
        
        CustomerTable.setModel(modelCustomerTable);
        // Forces a repaint from the new data, because the model keeps no listeners to notify.
        CustomerTable.tableChanged(new TableModelEvent(CustomerTable.getModel()));
    }
    
    /**
     * Builds the widgets and lays them out with GroupLayout: a label, then the text field with the
     * two buttons, then the two tables side by side. The empty table models set here are replaced
     * by the constructor and by loadCustomerTable.
     */
    private void initComponents() {

        jLabel2 = new JLabel();
        NameTextField = new JTextField();
        NeuButton = new JButton();
        DownloadButton = new JButton();
        BezeichnerScrollpane = new JScrollPane();
        MaterialTable = new JTable();
        BezeichnerScrollpane1 = new JScrollPane();
        CustomerTable = new JTable();

        jLabel2.setText("Materialstamm");

        // Fires on Enter, so searchlist changes only then and not on every keystroke.
        NameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NameTextFieldActionPerformed(evt);
            }
        });

        NeuButton.setText("Neu");
        NeuButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                NeuButtonActionPerformed(evt);
            }
        });

        DownloadButton.setText("Download Kunden");
        DownloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DownloadButtonActionPerformed(evt);
            }
        });

        MaterialTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        BezeichnerScrollpane.setViewportView(MaterialTable);

        CustomerTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        BezeichnerScrollpane1.setViewportView(CustomerTable);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(NameTextField, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(NeuButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(DownloadButton))
                    .addComponent(jLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(BezeichnerScrollpane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BezeichnerScrollpane1, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(DownloadButton)
                    .addComponent(NeuButton)
                    .addComponent(NameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(BezeichnerScrollpane1, GroupLayout.DEFAULT_SIZE, 292, Short.MAX_VALUE)
                    .addComponent(BezeichnerScrollpane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
    }

    private void NameTextFieldActionPerformed(ActionEvent evt) {
        this.dosearch();
    }

    private void NeuButtonActionPerformed(ActionEvent evt) {
        this.addNew();
    }

    private void DownloadButtonActionPerformed(ActionEvent evt) {
        // The download runs only when the static ServerClient.username equals the "download.user"
        // setting, which defaults to "admin" when the key is missing.
        if(properties.getProperty("download.user","admin").equals(ServerClient.username))
        {
            try
            {
                // Both server calls run before liste is touched. If either throws, the list and
                // file stay unchanged.
                // A call that gets no answer returns null, and temp.length then throws here.
                String[] temp = this.client.getCustomer();
                System.out.println("LENGTH: "+temp.length);
                this.customerjson=this.client.getCustomerJson();
                // Removes all earlier downloaded entries so a new download replaces them instead
                // of adding duplicates. The i-- undoes the index shift after each removal, so
                // neighbouring "{ONLINE}" entries are not skipped.
                for(int i =0;i<this.liste.size();i++)
                {
                    if(this.liste.get(i).startsWith("{ONLINE}"))
                    {
                        this.liste.remove(i);
                        i--;
                    }
                }
                // Tags each server name with "{ONLINE}" so the next download can find and replace
                // it. Manual entries are kept.
                for(int i =0;i<temp.length;i++)
                {
                    this.liste.add("{ONLINE}"+temp[i]);
                }
                // Saves before refreshing, so both files hold the new list and JSON even if
                // refreshing the table fails.
                this.save();
                this.MaterialTable.tableChanged(new TableModelEvent(this.MaterialTable.getModel()));
                // Parses the JSON that was just downloaded into the customer table.
                this.loadCustomerTable();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, "nicht berechtigt nur Benutzer: "+properties.getProperty("download.user","admin"));
        }
        
        
    }

    // Variables declaration - do not modify
    private JScrollPane BezeichnerScrollpane;
    private JScrollPane BezeichnerScrollpane1;
    private JTable CustomerTable;
    private JButton DownloadButton;
    private JTable MaterialTable;
    private JTextField NameTextField;
    private JButton NeuButton;
    private JLabel jLabel2;
    // End of variables declaration
    
    private void addNew()
    {
        try
        {
            // Adds the field's text as typed, even when it is empty. While a search is active, the
            // table shows searchlist, so the new entry appears there only after the next dosearch.
            this.liste.add(this.NameTextField.getText());
            this.save();
            this.MaterialTable.tableChanged(new TableModelEvent(MaterialTable.getModel()));
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * Writes liste to config.conf and customerjson to customer.conf. Each file is read first so
     * that its other keys are written back unchanged. Errors are printed and not passed to the
     * caller.
     */
    private void save()
    {
        try
        {
            // Reloads config.conf before writing so that keys changed outside this panel since the
            // constructor are not overwritten. If the read fails, the error is printed and saving
            // goes on with whatever was loaded.
            this.properties = new Properties();
            try (FileInputStream in = new FileInputStream(file))
            {
                this.properties.load(in);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
            StringBuilder builder=new StringBuilder();
            
            // Each entry, the last one included, is followed by "~/~". For example, ["A","B"] is
            // stored as "A~/~B~/~", and the constructor's split turns that back into two entries.
            for(int i =0;i<liste.size();i++)
            {
                builder.append(liste.get(i));
                builder.append("~/~");
            }
            properties.setProperty("customer", builder.toString());
            try (FileOutputStream out = new FileOutputStream(file))
            {
                properties.store(out, "Config");
            }
            
            File customerfilelocal = new File(customerfile);
            Properties customerproperties = new Properties();
            // customer.conf is created here if it is missing, since the read step is skipped and
            // the write step creates the file.
            if(customerfilelocal.exists())
            {
                try (FileInputStream in = new FileInputStream(customerfile))
                {
                    customerproperties.load(in);
                }
            }
            customerproperties.setProperty("customerjson", this.customerjson);
            try (FileOutputStream out = new FileOutputStream(customerfile))
            {
                customerproperties.store(out, "Customerfile");
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * Rebuilds searchlist with every entry in liste that contains the field's text, then refreshes
     * the table. The match is case-sensitive and is made on the stored string, so "{ONLINE}"
     * entries also match text within their prefix.
     */
    public void dosearch()
    {
        try
        {
            if(searchlist==null)
            {
                searchlist=new ArrayList<String>();
            }
            searchlist.clear();
            
            String text=NameTextField.getText();
            for(int i=0;i<liste.size();i++)
            {
                if(liste.get(i).contains(text))
                {
                    searchlist.add(liste.get(i));
                }
            }
            // When the text is empty, every entry matches, but the model shows liste anyway
            // because it checks for empty text.
            MaterialTable.tableChanged(new TableModelEvent(MaterialTable.getModel()));
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /**
     * Replaces properties with a fresh read of config.conf. On failure, the error is printed and
     * properties stays empty, so the download check falls back to the "admin" default.
     */
    public void loadProperties()
    {
        properties=new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            properties.load(in);
            
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
