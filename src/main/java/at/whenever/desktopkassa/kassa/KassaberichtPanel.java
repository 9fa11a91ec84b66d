/*
 * Shows a cash report for the date range set in two date pickers: the cash-book entries with a
 * totals row, sums per payment type and per user, and two tax-rate summaries. update() loads
 * invoices and cash-book entries for the range through the DAOs, fills the shared fields
 * kassabuch, dokumente, summeSoll, summeHaben and paymentSummen, rebuilds the mwst and istMwst
 * maps and then has the three tables redraw. The anonymous table models read those fields on every
 * call, so update() must run before the models are installed. The print button sends the entry
 * table and the tax table to one printer as two jobs, and closeDB() saves column widths and closes
 * the DAOs.
 */
package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.KassabuchDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Kassabuch;
import at.whenever.desktopkassa.model.Position;
import at.whenever.desktopkassa.model.User;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class KassaberichtPanel extends javax.swing.JPanel
{
	/**
	 * Invoices in the selected range, reloaded by update() and read only by setMwstList().
	 */
	private List<Document> dokumente = null;
	/**
	 * Cash-book entries in the range, sorted by update(); its size decides where the summary rows
	 * begin in the main table, and setIstMwstList() takes its documents from here.
	 */
	private List<Kassabuch> kassabuch = null;
	/**
	 * Only serverurl is set on this client here, from the "server" setting.
	 */
	private ServerClient client;
	private DocumentDAO documentDAO = null;
	private PositionDAO positionDAO = null;
	private KassabuchDAO kassabuchDAO = null;
	/**
	 * Row height for the two tax tables; the main table instead takes the configured font size
	 * plus 4.
	 */
	private int rowHeight = 25;

	/**
	 * Tax sums as decimal strings, keyed by each position's tax rate plus the extra keys "netto",
	 * "mwst" and "brutto"; rebuilt from dokumente by setMwstList().
	 */
	private Properties mwst = null;
	/**
	 * Sorted keys of mwst; MwstTable shows one row per key.
	 */
	private List<String> mwstKeys = null;
	/**
	 * Same layout as mwst, but built from the documents that cash-book entries point to.
	 */
	private Properties istMwst = null;
	private List<String> istMwstKeys = null;
	/**
	 * General settings loaded from BezeichnerPanel.file: users, server, the "brutto" price mode,
	 * printer name, page size and journal font size.
	 */
	private Properties properties = null;
	/**
	 * Column widths of the main table under keys "KassabuchTable.<index>.width", applied in the
	 * constructor and written back by closeDB().
	 */
	private Properties propertiesKassabuch = null;
	/**
	 * summeSoll and summeHaben are reset and summed over all entries in update() and shown in the
	 * totals row.
	 */
	private Double summeSoll = 0.0;
	private Double summeHaben = 0.0;

	/**
	 * Running sums as decimal strings: "<paymenttype>.soll" and "<paymenttype>.haben" for each
	 * payment type, and "<editor>" for each user, where the user sum adds only soll amounts.
	 */
	private Properties paymentSummen = null;

	/**
	 * Pattern "0.00" always prints two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat decFormat = null;

	/**
	 * Users parsed from the "users" setting; each one adds a summary row to the main table.
	 */
	private List<User> users = new ArrayList<User>();

	/** Creates new form KassaberichtPanel */
	public KassaberichtPanel() throws SQLException
	{
		// Must come first, since every line below works on the generated components.
		initComponents();

		decFormat = new DecimalFormat("0.00");

		// Both pickers start at the current moment, so the first report covers today.
		VonDateChooser.setDate(new Date(System.currentTimeMillis()));
		VonDateChooser.setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 24));
		VonDateChooser.addFocusListener(new FocusListener()
		{
			@Override public void focusGained(FocusEvent e)
			{
			}

			@Override public void focusLost(FocusEvent e)
			{
			}
		});

		BisDateChooser.setDate(new Date(System.currentTimeMillis()));
		BisDateChooser.setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 24));

		// The DAOs are created before update() is called below, which needs them.
		documentDAO = new DocumentDAO();
		positionDAO = new PositionDAO();
		kassabuchDAO = new KassabuchDAO();

		client = new ServerClient();

		properties = new Properties();
		propertiesKassabuch = new Properties();

		// Loads the general settings, then makes sure the width file exists (created empty if
		// absent) and loads it. When BezeichnerPanel.file is missing, the FileNotFoundException
		// skips the rest of this block, so the width file is neither created nor read and no saved
		// widths get applied.
		try
		{
			try (FileInputStream in = new FileInputStream(BezeichnerPanel.file))
			{
				properties.load(in);
			}

			File kbFile = new File(BezeichnerPanel.fileKassabuch);
			if (!kbFile.exists())
			{
				kbFile.createNewFile();
			}
			try (FileInputStream in = new FileInputStream(BezeichnerPanel.fileKassabuch))
			{
				propertiesKassabuch.load(in);
			}
		}
		catch (java.io.FileNotFoundException e)
		{
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		// Reads the same settings again and parses the user list; a failure is printed and leaves
		// users empty or partly filled.
		try
		{
			try (FileInputStream in = new FileInputStream(BezeichnerPanel.file))
			{
				properties.load(in);
			}

			users = new ArrayList<User>();
			String userString = properties.getProperty("users", "");

			// A value starting with "ENC:" is decrypted after those four characters are cut off,
			// using DES and ConfigPanel.KEY.
			if (userString.startsWith("ENC:"))
			{
				userString = ConfigPanel.decrypt(userString.substring(4, userString.length()), "DES", ConfigPanel.KEY);
			}
			client.serverurl = properties.getProperty("server", "www.kassenserver.example");
			// Entries are split on "~/~" and only parts holding ":" are passed to
			// User.loadFromString; an empty setting splits into one empty part, which is skipped,
			// so no user is added.
			String[] temp = userString.split("~/~");
			for (int i = 0; i < temp.length; i++)
			{
				if (temp[i].contains(":"))
				{
					User user = new User();
					user.loadFromString(temp[i]);

					users.add(user);

				}
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		paymentSummen = new Properties();
		// Must run before the models are set: getRowCount reads kassabuch, mwstKeys and
		// istMwstKeys, which stay null until update() fills them. Its SQLException leaves the
		// constructor.
		update();

		// and the table
		TableModel modelTable = new TableModel()
		{
			// Row layout example with 3 entries, 2 payment types and 2 users: rows 0-2 are
			// entries, row 3 the totals, rows 4-5 payment types, rows 6-7 users, giving 3 + 1 + 2
			// + 2 = 8.
			@Override public int getRowCount()
			{
				// one row for the totals, one per payment type and one per user
				return kassabuch.size() + 1 + BezahlenDialog.paymentliste.length + users.size();
			}

			@Override public int getColumnCount()
			{
				return 8;
			}

			@Override public String getColumnName(int i)
			{
				switch (i)
				{
					case 0:
						return "Datum";
					case 1:
						return "Bearbeiter";
					case 2:
						return "Zahlart";
					case 3:
						return "Einnahmen";
					case 4:
						return "Ausgaben";
					case 5:
						return "Text";
					case 6:
						return "Rechnungssumme";
					case 7:
						return "ID";
					default:
						return "Nummer";
				}
			}

			@Override public Class<?> getColumnClass(int i)
			{
				return String.class;
			}

			@Override public boolean isCellEditable(int i, int i1)
			{
				return false;
			}

			// Chooses the row kind by index: entries below kassabuch.size(), the totals row at
			// that index, payment rows up to size plus the payment count, user rows after that.
			@Override public Object getValueAt(int i, int col)
			{
				if (i < kassabuch.size())
				{
					switch (col)
					{
						case 0:
							return kassabuch.get(i).getDatetext();
						case 1:
							return kassabuch.get(i).getEditor();
						case 2:
							return kassabuch.get(i).getPaymenttype();
						case 3:
							return kassabuch.get(i).getSoll();
						case 4:
							return kassabuch.get(i).getHaben();
						case 5:
							return kassabuch.get(i).getText();
						case 6:
							// Queries documentDAO each time this cell is rendered; entries with a
							// document id of 0 or less show "keine Rechnung".
							if (kassabuch.get(i).getDocumentid() > 0)
							{
								return documentDAO.getRechnungenBruttosummeById(String.valueOf(kassabuch.get(i).getDocumentid()));
							}
							return "keine Rechnung";
						case 7:
							return kassabuch.get(i).getId();
					}
				}
				else if (i == kassabuch.size())
				{
					// Columns 6 and 7 of the totals row fall through to "NX" at the end.
					switch (col)
					{
						case 0:
							return "";
						case 1:
							return "";
						case 2:
							return "Summen";
						case 3:
							return decFormat.format(summeSoll);
						case 4:
							return decFormat.format(summeHaben);
						case 5:
							return "";
					}
				}
				else if (i > (kassabuch.size() + BezahlenDialog.paymentliste.length))
				{
					// user summen berechnen

					String name = users.get(i - 1 - kassabuch.size() - BezahlenDialog.paymentliste.length).getUsername();
					switch (col)
					{
						case 0:
							return "";
						case 1:
							return "Summe MA";
						case 2:
							return name;
						case 3:
							// The user sum holds soll amounts only, so the "Ausgaben" column stays
							// empty; a user with no entries in the range shows "0.00" from the "0"
							// default.
							return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name, "0")));
						case 4:
							return "";
						case 5:
							return "";
					}
				}
				else
				{
					// Payment rows: with 3 entries, row 4 maps to paymentliste index 4 - 1 - 3 =
					// 0.
					String name = BezahlenDialog.paymentliste[i - 1 - kassabuch.size()];
					switch (col)
					{
						case 0:
							return "";
						case 1:
							return "Summe von";
						case 2:
							return name;
						case 3:
							return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".soll", "0")));
						case 4:
							return decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".haben", "0")));
						case 5:
							// Shows the balance soll minus haben, e.g. 120.00 and 20.00 give
							// "Summe: 100.00"; a parse failure is printed and the cell shows "NX".
							try
							{
								return "Summe: " + decFormat.format(Double.parseDouble(paymentSummen.getProperty(name + ".soll", "0")) - Double.parseDouble(paymentSummen.getProperty(name + ".haben", "0")));
							}
							catch (Exception exc)
							{
								exc.printStackTrace();
							}
							return "NX";
					}
				}
				// Returned for columns 6 and 7 of every summary row.
				return "NX";
			}

			@Override public void setValueAt(Object o, int i, int i1)
			{

			}

			// Listener registration does nothing, so changes never reach the table through the
			// model; updateView() calls tableChanged on each table directly instead.
			@Override public void addTableModelListener(TableModelListener tl)
			{

			}

			@Override public void removeTableModelListener(TableModelListener tl)
			{

			}
		};

		KassabuchTable.addMouseListener(new MouseListener()
		{
			@Override public void mouseClicked(MouseEvent me)
			{

			}

			// A double press opens the selected entry's document in a DokumentNeuFrame, then calls
			// update() to reload all data and sums.
			@Override public void mousePressed(MouseEvent me)
			{
				// jump to dokument frame
				if (me.getClickCount() > 1)
				{
					int row = KassabuchTable.getSelectedRow();
					// summary rows below the entries have no Kassabuch object
					if (row < 0 || row >= kassabuch.size())
					{
						return;
					}
					Kassabuch kb = kassabuch.get(row);
					try
					{
						DokumentNeuFrame frame = new DokumentNeuFrame(null, true, kb.getDocumentid());
						frame.setVisible(true);
						update();
					}
					catch (Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}

			@Override public void mouseReleased(MouseEvent me)
			{

			}

			@Override public void mouseEntered(MouseEvent me)
			{

			}

			@Override public void mouseExited(MouseEvent me)
			{

			}
		});
		// Set before the renderers below: setModel rebuilds the columns from the model by default,
		// so renderers attached earlier would be dropped.
		KassabuchTable.setModel(modelTable);
		// set font size
		String fontsize = properties.getProperty("printer.journal.fontsize", "24");
		KassabuchTable.setFont(new java.awt.Font("Cantarell", java.awt.Font.PLAIN, Integer.parseInt(fontsize)));
		KassabuchTable.setRowHeight(Integer.parseInt(fontsize) + 4);
		TableColumn col = null;
		// summen renderer
		col = KassabuchTable.getColumnModel().getColumn(3);
		col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
		col = KassabuchTable.getColumnModel().getColumn(4);
		col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());
		col = KassabuchTable.getColumnModel().getColumn(6);
		col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());

		TableModel modelMwstTable = new TableModel()
		{
			@Override public int getRowCount()
			{
				return mwstKeys.size();
			}

			@Override public int getColumnCount()
			{
				return 2;
			}

			@Override public String getColumnName(int col)
			{
				if (col == 0)
				{
					return "Mwst";
				}
				return "Summe";
			}

			@Override public Class<?> getColumnClass(int i)
			{
				return String.class;
			}

			@Override public boolean isCellEditable(int i, int i1)
			{
				return false;
			}

			@Override public Object getValueAt(int row, int col)
			{
				if (col == 0)
				{
					return mwstKeys.get(row);
				}
				else
				{
					// darstellungsformat 0.00
					DecimalFormat df = new DecimalFormat("0.00");
					// Each stored sum is parsed and printed with two decimals, e.g. "15.2" shows
					// as "15.20".
					return df.format(Double.parseDouble(mwst.getProperty(mwstKeys.get(row))));
				}
			}

			@Override public void setValueAt(Object o, int i, int i1)
			{

			}

			@Override public void addTableModelListener(TableModelListener tl)
			{

			}

			@Override public void removeTableModelListener(TableModelListener tl)
			{

			}
		};
		MwstTable.setModel(modelMwstTable);
		MwstTable.setRowHeight(rowHeight);
		col = MwstTable.getColumnModel().getColumn(1);
		col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());

		// IST MWST

		TableModel modelIstMwstTable = new TableModel()
		{
			@Override public int getRowCount()
			{
				return istMwstKeys.size();
			}

			@Override public int getColumnCount()
			{
				return 2;
			}

			@Override public String getColumnName(int col)
			{
				if (col == 0)
				{
					return "Mwst";
				}
				return "Summe";
			}

			@Override public Class<?> getColumnClass(int i)
			{
				return String.class;
			}

			@Override public boolean isCellEditable(int i, int i1)
			{
				return false;
			}

			@Override public Object getValueAt(int row, int col)
			{
				if (col == 0)
				{
					return istMwstKeys.get(row);
				}
				else
				{
					// darstellungsformat 0.00
					DecimalFormat df = new DecimalFormat("0.00");
					return df.format(Double.parseDouble(istMwst.getProperty(istMwstKeys.get(row))));
				}
			}

			@Override public void setValueAt(Object o, int i, int i1)
			{

			}

			@Override public void addTableModelListener(TableModelListener tl)
			{

			}

			@Override public void removeTableModelListener(TableModelListener tl)
			{

			}
		};
		IstMwstTable.setModel(modelIstMwstTable);
		IstMwstTable.setRowHeight(rowHeight);
		col = IstMwstTable.getColumnModel().getColumn(1);
		col.setCellRenderer(new MaterialEditPanel.DoubleCellRenderer());

		// enlarge scrollbars
		JScrollBar vBar = MwstTableScrollPane.getVerticalScrollBar();
		vBar.setSize(60, vBar.getSize().height);
		vBar.setPreferredSize(vBar.getSize());

		vBar = KassabuchTableScrollpane.getVerticalScrollBar();
		vBar.setSize(60, vBar.getSize().height);
		vBar.setPreferredSize(vBar.getSize());

		vBar = IstMwstTableScrollPane.getVerticalScrollBar();
		vBar.setSize(60, vBar.getSize().height);
		vBar.setPreferredSize(vBar.getSize());

		if (propertiesKassabuch != null)
		{
			// Only positive saved widths are applied; the "-1" default leaves the column as laid
			// out. A non-numeric entry throws NumberFormatException.
			for (int i = 0; i < KassabuchTable.getColumnCount(); i++)
			{
				int size = Integer.parseInt(propertiesKassabuch.getProperty("KassabuchTable." + i + ".width", "-1"));
				if (size > 0)
				{
					KassabuchTable.getColumnModel().getColumn(i).setPreferredWidth(size);
				}
			}
		}
	}

	/**
	 * Sums tax per rate over all invoices in the range. With the "brutto" setting true, gprice is
	 * gross and a position's tax share is price / (100 + rate) * rate, e.g. 119 at 19 gives 19
	 * with netto 100; otherwise gprice is net and the share is price / 100 * rate, e.g. 100 at 19
	 * gives 19 with brutto 119.
	 */
	private void setMwstList()
	{
		// berechnen mwst summen
		mwst = new Properties();
		for (Document doc : dokumente)
		{
			List<Position> positionen = new ArrayList<>();
			try
			{
				// A failed query is logged and the document adds nothing, since positionen stays
				// the empty list.
				positionen = positionDAO.getList(doc.getId());
			}
			catch (SQLException ex)
			{
				Logger.getLogger(KassaberichtPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			Double netto = 0.0;
			Double mwstProz = 0.0;
			Double brutto = 0.0;
			for (int i = 0; i < positionen.size(); i++)
			{
				String mwstSatz = String.valueOf(positionen.get(i).getMwst());
				Double summeMwst = Double.parseDouble(mwst.getProperty(mwstSatz, "0"));
				BigDecimal bd = new BigDecimal(summeMwst);
				summeMwst = bd.doubleValue();

				System.out.println(mwstSatz + " mwst: " + summeMwst);
				if (Boolean.parseBoolean(properties.getProperty("brutto", "false")))
				{
					// tax share contained in a gross price
					Double singleMwst = ((positionen.get(i).getGprice() / (100 + positionen.get(i).getMwst())) * positionen.get(i).getMwst());

					brutto = brutto + positionen.get(i).getGprice();
					mwstProz = mwstProz + singleMwst;
					// In gross mode netto is derived as the running gross minus the running tax of
					// this document.
					netto = brutto - mwstProz;

					mwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
				}
				else
				{
					Double singleMwst = (positionen.get(i).getGprice()) / 100 * positionen.get(i).getMwst();
					netto = netto + positionen.get(i).getGprice();
					mwstProz = mwstProz + singleMwst;
					brutto = netto + mwstProz;

					mwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
				}
				bd = new BigDecimal(netto);
				netto = bd.doubleValue();

				bd = new BigDecimal(mwstProz);
				mwstProz = bd.doubleValue();

				bd = new BigDecimal(brutto);
				brutto = bd.doubleValue();
			}
			// This document's netto, tax and brutto are added onto the totals carried from earlier
			// documents under "netto", "mwst" and "brutto".
			netto = Double.parseDouble(mwst.getProperty("netto", "0.0")) + netto;
			mwstProz = Double.parseDouble(mwst.getProperty("mwst", "0.0")) + mwstProz;
			brutto = Double.parseDouble(mwst.getProperty("brutto", "0.0")) + brutto;
			mwst.setProperty("netto", String.valueOf(netto));
			mwst.setProperty("mwst", String.valueOf(mwstProz));
			mwst.setProperty("brutto", String.valueOf(brutto));
		}

		mwstKeys = new ArrayList<String>();
		Enumeration<Object> enumeration = mwst.keys();
		while (enumeration.hasMoreElements())
		{

			mwstKeys.add((String) enumeration.nextElement());
		}
		// Keys sort as strings, so "10" comes before "7", and rate keys starting with a digit come
		// before the letter keys "brutto", "mwst", "netto".
		Collections.sort(mwstKeys);
	}

	/**
	 * Same sums as setMwstList(), but over the documents the cash-book entries point to, not
	 * invoices dated in the range. Each document id above zero is fetched once, so several entries
	 * for one invoice count its positions once; a failed fetch is printed and that document is
	 * skipped.
	 */
	private void setIstMwstList()
	{
		// berechnen mwst summen
		istMwst = new Properties();

		// Ids already fetched, checked before each fetch to avoid duplicates.
		List<Long> added = new ArrayList<>();
		List<Document> docs = new ArrayList<>();
		for (Kassabuch kb : kassabuch)
		{
			if (!added.contains(kb.getDocumentid()) && kb.getDocumentid() > 0)
			{
				added.add(kb.getDocumentid());
				try
				{
					docs.add(documentDAO.getDocument(kb.getDocumentid()));
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
		}

		for (Document doc : docs)
		{
			List<Position> positionen = new ArrayList<>();
			try
			{
				positionen = positionDAO.getList(doc.getId());
			}
			catch (SQLException ex)
			{
				Logger.getLogger(KassaberichtPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			catch (Exception ex)
			{
				Logger.getLogger(KassabuchPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			Double netto = 0.0;
			Double mwstProz = 0.0;
			Double brutto = 0.0;
			for (int i = 0; i < positionen.size(); i++)
			{
				String mwstSatz = String.valueOf(positionen.get(i).getMwst());
				Double summeMwst = Double.parseDouble(istMwst.getProperty(mwstSatz, "0"));
				BigDecimal bd = new BigDecimal(summeMwst);
				summeMwst = bd.doubleValue();

				System.out.println(mwstSatz + " mwst: " + summeMwst);
				if (Boolean.parseBoolean(properties.getProperty("brutto", "false")))
				{
					// tax share contained in a gross price
					Double singleMwst = ((positionen.get(i).getGprice() / (100 + positionen.get(i).getMwst())) * positionen.get(i).getMwst());

					brutto = brutto + positionen.get(i).getGprice();
					mwstProz = mwstProz + singleMwst;
					netto = brutto - mwstProz;

					istMwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
				}
				else
				{
					Double singleMwst = (positionen.get(i).getGprice()) / 100 * positionen.get(i).getMwst();
					netto = netto + positionen.get(i).getGprice();
					mwstProz = mwstProz + singleMwst;
					brutto = netto + mwstProz;

					istMwst.setProperty(mwstSatz, String.valueOf(summeMwst + singleMwst));
				}
				bd = new BigDecimal(netto);
				netto = bd.doubleValue();

				bd = new BigDecimal(mwstProz);
				mwstProz = bd.doubleValue();

				bd = new BigDecimal(brutto);
				brutto = bd.doubleValue();
			}
			netto = Double.parseDouble(istMwst.getProperty("netto", "0.0")) + netto;
			mwstProz = Double.parseDouble(istMwst.getProperty("mwst", "0.0")) + mwstProz;
			brutto = Double.parseDouble(istMwst.getProperty("brutto", "0.0")) + brutto;
			istMwst.setProperty("netto", String.valueOf(netto));
			istMwst.setProperty("mwst", String.valueOf(mwstProz));
			istMwst.setProperty("brutto", String.valueOf(brutto));
		}

		istMwstKeys = new ArrayList<String>();
		Enumeration<Object> enumeration = istMwst.keys();
		while (enumeration.hasMoreElements())
		{

			istMwstKeys.add((String) enumeration.nextElement());
		}
		Collections.sort(istMwstKeys);
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
	 * content of this method is always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		KassabuchTableScrollpane = new javax.swing.JScrollPane();
		KassabuchTable = new javax.swing.JTable();
		VonDateChooser = new com.toedter.calendar.JDateChooser();
		SuchenButton = new javax.swing.JButton();
		MwstTableScrollPane = new javax.swing.JScrollPane();
		MwstTable = new javax.swing.JTable();
		SuchenButton1 = new javax.swing.JButton();
		IstMwstTableScrollPane = new javax.swing.JScrollPane();
		IstMwstTable = new javax.swing.JTable();
		BisDateChooser = new com.toedter.calendar.JDateChooser();

		KassabuchTable.setBackground(new java.awt.Color(254, 254, 254));
		KassabuchTable.setFont(new java.awt.Font("Cantarell", 0, 24));
		// Empty placeholder model; the constructor replaces it with the report model.
		KassabuchTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]
				{
				},
				new String[]
				{
				}) );
		KassabuchTableScrollpane.setViewportView(KassabuchTable);

		SuchenButton.setText("Suchen");
		// The search button reloads the report for the picked range.
		SuchenButton.addActionListener(new java.awt.event.ActionListener()
		{
			@Override public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				SuchenButtonActionPerformed(evt);
			}
		});

		MwstTable.setFont(new java.awt.Font("Cantarell", 0, 24));
		MwstTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]
				{
				},
				new String[]
				{
				}) );
		MwstTableScrollPane.setViewportView(MwstTable);

		// The button labelled "Drucken" prints the report.
		SuchenButton1.setText("Drucken");
		SuchenButton1.addActionListener(new java.awt.event.ActionListener()
		{
			@Override public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				SuchenButton1ActionPerformed(evt);
			}
		});

		IstMwstTable.setFont(new java.awt.Font("Cantarell", 0, 24));
		IstMwstTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]
				{
				},
				new String[]
				{
				}) );
		IstMwstTableScrollPane.setViewportView(IstMwstTable);

		// Top row holds both date pickers and the search button, with the print button pushed
		// right; the main table fills the middle, and the two tax tables sit side by side at the
		// bottom.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 198, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(BisDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 198, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(3, 3, 3)
				.addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(SuchenButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addComponent(KassabuchTableScrollpane, javax.swing.GroupLayout.Alignment.TRAILING)
				.addGroup(layout.createSequentialGroup()
				.addComponent(MwstTableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(IstMwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 496, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(VonDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
				.addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(SuchenButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addComponent(BisDateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(KassabuchTableScrollpane, javax.swing.GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(MwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(IstMwstTableScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
				);
	}// </editor-fold>//GEN-END:initComponents

	private void SuchenButtonActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_SuchenButtonActionPerformed

		try
		{
			// A start after the end moves the end to the start, so the range is never reversed
			// before update() reads it.
			if (VonDateChooser.getDate().getTime() > BisDateChooser.getDate().getTime())
			{
				BisDateChooser.setDate(VonDateChooser.getDate());
			}

			update();
		}
		catch (Exception exc)
		{
			// SQL and other errors during reload are only printed; the tables keep their last
			// data.
			exc.printStackTrace();
		}

	}//GEN-LAST:event_SuchenButtonActionPerformed

	private void SuchenButton1ActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_SuchenButton1ActionPerformed
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			PrinterJob pjob = PrinterJob.getPrinterJob();
			pjob.setJobName("Kassabericht- " + dateFormat.format(VonDateChooser.getDate()));

			// select printer

			String printer = properties.getProperty("printer.journal.selected", "");
			System.out.println("printer " + printer);

			if ("".equals(printer))
			{
				System.out.println("printer print pjob dialog");
				if (!pjob.printDialog())
				{
					return;
				}
			}
			else
			{
				System.out.println("look for printers ");
				boolean selectedPrinter = false;
				PrintService[] svc = PrinterJob.lookupPrintServices();
				// Names match without case; when several services match, the last one wins, and
				// with no match the user is told and nothing prints.
				for (int i = 0; i < svc.length; i++)
				{
					System.out.println("NAME[" + i + "}:" + svc[i].getName());
					if (svc[i].getName().equalsIgnoreCase(printer))
					{
						pjob.setPrintService(svc[i]);
						selectedPrinter = true;
					}

				}
				if (!selectedPrinter)
				{
					JOptionPane.showMessageDialog(this, "Kein Drucker gefunden");
					return;
				}
			}

			PageFormat pPageFormat = pjob.defaultPage();
			Paper pPaper = pPageFormat.getPaper();
			// Paper size is taken from the settings only when "printer.page.width" is set; the
			// height default applies only then. Units are points, 1/72 inch.
			if (properties.getProperty("printer.page.width") != null)
			{
				pPaper.setSize(Double.parseDouble(properties.getProperty("printer.page.width", "800.0")), Double.parseDouble(properties.getProperty("printer.page.height", "2970.0")));
			}
			// The printable area covers the whole sheet, with no margins.
			pPaper.setImageableArea(0.0, 0.0, pPaper.getWidth(), pPaper.getHeight());
			pPageFormat.setPaper(pPaper);

			pjob.defaultPage(pPageFormat);

			// {0} in the footer is filled with the page number by the table's printable.
			MessageFormat header = new MessageFormat("Kassenbericht (" + dateFormat.format(VonDateChooser.getDate()) + " - " + dateFormat.format(BisDateChooser.getDate()) + ")");
			MessageFormat footer = new MessageFormat("Seite {0,number,integer}                              Unterschrift: __________________");

			pjob.setJobName("Kassabericht");
			// FIT_WIDTH shrinks the table to the page width when it is wider.
			pjob.setPrintable(KassabuchTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, footer), pPageFormat);
			pjob.print();

			// mwst table also

			PrinterJob pjob2 = PrinterJob.getPrinterJob();
			pjob2.setJobName("KassaMWStUebersicht-" + dateFormat.format(VonDateChooser.getDate()));
			pjob2.setPrintService(pjob.getPrintService());
			pPageFormat = pjob2.defaultPage();
			pPaper = pPageFormat.getPaper();
			if (properties.getProperty("printer.page.width") != null)
			{
				pPaper.setSize(Double.parseDouble(properties.getProperty("printer.page.width", "800.0")), Double.parseDouble(properties.getProperty("printer.page.height", "2970.0")));
			}
			pPaper.setImageableArea(0.0, 0.0, pPaper.getWidth(), pPaper.getHeight());
			pPageFormat.setPaper(pPaper);

			pjob2.defaultPage(pPageFormat);

			header = new MessageFormat("MWSt. Übersicht (" + dateFormat.format(VonDateChooser.getDate()) + " - " + dateFormat.format(BisDateChooser.getDate()) + ")");
			footer = new MessageFormat("Seite {0,number,integer}");
			pjob2.setPrintable(MwstTable.getPrintable(JTable.PrintMode.FIT_WIDTH, header, footer), pPageFormat);

			pjob2.print();


		}
		catch (Exception exc)
		{
			// Any failure is printed; an error in the first job skips the second.
			exc.printStackTrace();
		}
	}//GEN-LAST:event_SuchenButton1ActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private com.toedter.calendar.JDateChooser BisDateChooser;
	private javax.swing.JTable IstMwstTable;
	private javax.swing.JScrollPane IstMwstTableScrollPane;
	private javax.swing.JTable KassabuchTable;
	private javax.swing.JScrollPane KassabuchTableScrollpane;
	private javax.swing.JTable MwstTable;
	private javax.swing.JScrollPane MwstTableScrollPane;
	private javax.swing.JButton SuchenButton;
	private javax.swing.JButton SuchenButton1;
	private com.toedter.calendar.JDateChooser VonDateChooser;
	// End of variables declaration//GEN-END:variables

	public void update() throws SQLException
	{
		java.sql.Date date = new java.sql.Date(VonDateChooser.getDate().getTime());
		java.sql.Date bisDate = new java.sql.Date(BisDateChooser.getDate().getTime());

		dokumente = documentDAO.getListRechnungenVonBis(date, bisDate);

		kassabuch = kassabuchDAO.getListByDateVonBis(date, bisDate);
		// Order comes from Kassabuch's own compareTo.
		Collections.sort(kassabuch);

		// New maps and zeroed totals on each call, so sums never carry over between searches.
		paymentSummen = new Properties();
		summeSoll = 0.0;
		summeHaben = 0.0;
		for (Kassabuch kb : kassabuch)
		{
			summeSoll += kb.getSoll();
			summeHaben += kb.getHaben();

			// summen!
			Double valueSoll = 0.0;
			Double valueHaben = 0.0;
			Double valueUser = 0.0;

			// Example for two entries of type P by editor E, one with soll 50 and one with haben
			// 20: "P.soll" = 50.0, "P.haben" = 20.0 and "E" = 50.0.
			valueSoll = Double.parseDouble(paymentSummen.getProperty(kb.getPaymenttype() + ".soll", "0.0"));
			valueHaben = Double.parseDouble(paymentSummen.getProperty(kb.getPaymenttype() + ".haben", "0.0"));
			valueUser = Double.parseDouble(paymentSummen.getProperty(kb.getEditor(), "0.0"));

			valueSoll += kb.getSoll();
			valueHaben += kb.getHaben();
			valueUser += kb.getSoll();
			paymentSummen.setProperty(kb.getPaymenttype() + ".soll", String.valueOf(valueSoll));
			paymentSummen.setProperty(kb.getPaymenttype() + ".haben", String.valueOf(valueHaben));
			paymentSummen.setProperty(kb.getEditor(), String.valueOf(valueUser));
		}

		// Runs after dokumente and kassabuch are loaded, since both methods read them;
		// updateView() comes last so the tables redraw with all new data.
		setMwstList();
		setIstMwstList();

		updateView();

	}

	private void updateView()
	{
		// A TableModelEvent holding only its source marks all rows as changed, so each table asks
		// its model again for row count and cells.
		KassabuchTable.tableChanged(new TableModelEvent(KassabuchTable.getModel()));
		MwstTable.tableChanged(new TableModelEvent(MwstTable.getModel()));
		IstMwstTable.tableChanged(new TableModelEvent(IstMwstTable.getModel()));
	}

	public void closeDB()
	{
		try
		{

			// Reloads the width file first, so keys other than the column widths in it are kept
			// when it is written back.
			propertiesKassabuch = new Properties();

			try (FileInputStream in = new FileInputStream(BezeichnerPanel.fileKassabuch))
			{
				propertiesKassabuch.load(in);
			}
			catch (java.io.FileNotFoundException e)
			{
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}

			if (propertiesKassabuch != null)
			{
				for (int i = 0; i < KassabuchTable.getColumnCount(); i++)
				{
					// Stores each column's current preferred width, which the constructor applies
					// on the next start.
					propertiesKassabuch.setProperty("KassabuchTable." + i + ".width", String.valueOf(KassabuchTable.getColumnModel().getColumn(i).getPreferredWidth()));
				}
			}

			// store last widths

			try (FileOutputStream out = new FileOutputStream(BezeichnerPanel.fileKassabuch))
			{
				propertiesKassabuch.store(out, "COnfig");
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}

			// The DAOs are closed after the widths are saved; a failed save is caught above, so it
			// does not stop these closes.
			documentDAO.close();
			positionDAO.close();
			kassabuchDAO.close();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
