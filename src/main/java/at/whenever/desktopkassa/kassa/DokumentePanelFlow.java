package at.whenever.desktopkassa.kassa;

import at.whenever.desktopkassa.dao.DocumentDAO;
import at.whenever.desktopkassa.dao.PositionDAO;
import at.whenever.desktopkassa.https.ServerClient;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Position;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

/**
 * Shows documents as PanelItem tiles in a flowing, vertically scrolling panel. The constructor
 * flag chooses between all documents and one day's invoices.
 */
public class DokumentePanelFlow extends javax.swing.JPanel {

    private List<Document> dokumente = null;
    private ServerClient client;
    private DocumentDAO documentDAO = null;
    private boolean offenePosten = true;
    private int rowHeight = 25;

    public DokumentePanelFlow(boolean offenePosten) throws SQLException {
        initComponents();
        DateChooser.setDate(new Date(System.currentTimeMillis()));
        DateChooser.setFont(new Font("Verdana", Font.PLAIN, 24));

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 10, 10);
        PositionenPanel.setLayout(layout);
        // The height of 20000 lets FlowLayout wrap into many rows that the scroll pane can reach.
        // The width follows the viewport, so tiles wrap instead of extending sideways. At
        // construction the viewport width may still be 0, and the resize handler corrects it.
        PositionenPanel.setMaximumSize(new Dimension(PositionenScrollPane.getViewport().getWidth(), 20000));
        PositionenPanel.setPreferredSize(new Dimension(PositionenScrollPane.getViewport().getWidth(), 20000));
        JScrollBar vBar = PositionenScrollPane.getVerticalScrollBar();
        // The vertical scroll bar is widened to 60 pixels, presumably for touch use.
        vBar.setSize(60, vBar.getSize().height);
        vBar.setPreferredSize(vBar.getSize());

        documentDAO = new DocumentDAO();
        this.offenePosten = offenePosten;
        client = new ServerClient();
        update();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        DateChooser = new com.toedter.calendar.JDateChooser();
        SuchenButton = new javax.swing.JButton();
        PositionenScrollPane = new javax.swing.JScrollPane();
        PositionenPanel = new javax.swing.JPanel();

        SuchenButton.setText("Suchen");
        SuchenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SuchenButtonActionPerformed(evt);
            }
        });

        PositionenScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Positionen"));
        PositionenScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        PositionenScrollPane.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        PositionenScrollPane.setHorizontalScrollBar(null);

        PositionenPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                PositionenPanelComponentResized(evt);
            }
        });

        javax.swing.GroupLayout PositionenPanelLayout = new javax.swing.GroupLayout(PositionenPanel);
        PositionenPanel.setLayout(PositionenPanelLayout);
        PositionenPanelLayout.setHorizontalGroup(
                PositionenPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 373, Short.MAX_VALUE)
        );
        PositionenPanelLayout.setVerticalGroup(
                PositionenPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 201, Short.MAX_VALUE)
        );

        PositionenScrollPane.setViewportView(PositionenPanel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(DateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 186, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(PositionenScrollPane))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(DateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(SuchenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(PositionenScrollPane)
                                .addContainerGap())
        );
    }

    private void SuchenButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            update();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The panel's width is reset from the viewport on every resize so the tiles keep wrapping. The
     * panel is then rebuilt through updateView().
     */
    private void PositionenPanelComponentResized(java.awt.event.ComponentEvent evt) {
        System.out.println("RESIZED");
        PositionenPanel.setMaximumSize(new Dimension(PositionenScrollPane.getViewport().getWidth(), 20000));
        PositionenPanel.setPreferredSize(new Dimension(PositionenScrollPane.getViewport().getWidth(), 20000));
        updateView();
    }

    //** Aktualisiert die Ansicht
    public void update() throws SQLException {
        // The date is read even in the offenePosten mode, which ignores it. A cleared chooser
        // therefore throws in both modes.
        java.sql.Date date = new java.sql.Date(DateChooser.getDate().getTime());
        // In the offenePosten mode every document is listed regardless of date, so the date
        // chooser is hidden.
        if (offenePosten) {
            dokumente = documentDAO.getList();
            DateChooser.setVisible(false);
        } else {
            dokumente = documentDAO.getListRechnungenByDate(date);
            DateChooser.setVisible(true);
        }
        updateView();
    }

    //** Redraw des Containers
    public void updateView() {
        Component comps[] = PositionenPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Only PanelItem tiles are removed. Other children of the panel are kept, and the
            // tiles are rebuilt from dokumente on every call.
            if (PanelItem.class.equals(comps[i].getClass())) {
                PositionenPanel.remove(comps[i]);
                System.out.println("removeComp");
            }
        }
        for (int i = 0; i < dokumente.size(); i++) {
            PanelItem item = new PanelItem(null, dokumente.get(i), documentDAO.getRechnungenBruttosummeById(String.valueOf(dokumente.get(i).getId())));
            item.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the editor directly. Because a double click also fires
                    // a single click first, the confirm dialog appears before it.
                    if (e.getClickCount() > 1) {
                        try {
                            DokumentNeuFrame frame = new DokumentNeuFrame(null, true, ((PanelItem) e.getSource()).getDocumentId());
                            frame.setVisible(true);
                            update();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    } else {
                        // A right click is the popup trigger, which runs the delete flow instead.
                        if (e.getClickCount() == 1 && !javax.swing.SwingUtilities.isRightMouseButton(e)) {
                            if (JOptionPane.showConfirmDialog(null, "Wollen Sie die offene Position öffnen?", "Öffnen?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                try {
                                    DokumentNeuFrame frame = new DokumentNeuFrame(null, true, ((PanelItem) e.getSource()).getDocumentId());
                                    frame.setVisible(true);
                                    update();
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    System.out.println("POPUP: " + e.isPopupTrigger());
                    // The popup trigger is checked on both press and release, since platforms
                    // differ in which event carries it.
                    if (e.isPopupTrigger()) {
                        deleteDocumentFree(((PanelItem) e.getSource()).getDocumentId());
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    System.out.println("POPUP: " + e.isPopupTrigger());
                    if (e.isPopupTrigger()) {
                        deleteDocumentFree(((PanelItem) e.getSource()).getDocumentId());
                    }
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
            PositionenPanel.add(item);
        }
        PositionenPanel.revalidate();
        PositionenPanel.repaint();
    }

    public void closeDB() {
        try {
            documentDAO.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void deleteDocumentFree(long documentid) {
        try {
            java.util.Properties props = new java.util.Properties();
            try (FileInputStream in = new FileInputStream(BezeichnerPanel.file)) {
                props.load(in);
            }
            String code = JOptionPane.showInputDialog(this, "Bitte geben Sie das Adminkennwort ein!");
            // "9999" is accepted when no "delete.key" is configured. A cancelled prompt returns
            // null and never matches.
            if (props.getProperty("delete.key", "9999").equals(code)) {
                PositionDAO positionDAO = new PositionDAO();
                List<Position> positionen = positionDAO.getList(documentid);
                positionDAO.close();
                // A document with any positions is refused. Only empty documents can be deleted.
                if (positionen.size() > 0) {
                    JOptionPane.showMessageDialog(this, "Dokument darf nicht gelöscht werden");
                } else {
                    documentDAO.deleteRow(documentid);
                    JOptionPane.showMessageDialog(this, "Dokument gelöscht");
                }
            } else {
                JOptionPane.showMessageDialog(this, "Adminkennwort nicht gültig");
            }
            update();
        } catch (Exception exc) {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Löschen des Dokumentes: " + exc.toString());
        }
    }

    // Variables declaration
    private com.toedter.calendar.JDateChooser DateChooser;
    private javax.swing.JPanel PositionenPanel;
    private javax.swing.JScrollPane PositionenScrollPane;
    private javax.swing.JButton SuchenButton;
}
