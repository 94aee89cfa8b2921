/*
 * Opens a window for a PDF file that shows its name, the current page number out of the page
 * count, and a list of its signed and blank signature fields, read with OpenPDF's PdfReader. open
 * sets the file and reloads the fields before labelling the page, since goToPage needs the page
 * count that updateSignatureFields stores. The same reread also refreshes the DocumentInfo
 * returned by getDocumentInfo. main builds the viewer and one of three SignPdfDialog variants from
 * the command-line arguments, all on the Swing event thread.
 */
package unnamed;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.awt.BorderLayout;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The viewer window of a PDF document: its name, the page it shows and its signature fields.
 */
public final class PdfViewer {
    private final JFrame frame = new JFrame();
    private final JLabel pageLabel = new JLabel();
    private final JLabel statusLabel = new JLabel(" ");
    private final DefaultListModel<String> signatureFields = new DefaultListModel<>();
    private File file;
    private DocumentInfo documentInfo;
    private int pageCount;
    /**
     * Starts at 1, and open keeps the current page when another file is opened.
     */
    private int currentPage = 1;

    public PdfViewer(File file) {
        // DISPOSE_ON_CLOSE frees the window but does not by itself end the JVM.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.add(pageLabel, BorderLayout.NORTH);
        frame.add(new JScrollPane(new JList<>(signatureFields)), BorderLayout.CENTER);
        frame.add(statusLabel, BorderLayout.SOUTH);
        frame.setSize(600, 400);
        // Opened before setVisible so that the title, the field list and the page label are filled
        // when the window first shows.
        open(file);
        frame.setVisible(true);
    }

    /** Shows a document in the window. */
    public void open(File file) {
        this.file = file;
        frame.setTitle(file.getName());
        updateSignatureFields();
        goToPage(currentPage);
    }

    /** Reads the document's signature fields again. */
    public void updateSignatureFields() {
        try {
            // A new reader on each call; an IOException here or below comes out as
            // UncheckedIOException.
            PdfReader reader = new PdfReader(file.getPath());
            documentInfo = new DocumentInfo(reader);
            pageCount = reader.getNumberOfPages();
            AcroFields fields = reader.getAcroFields();
            // Cleared only after the file has been read, so a read that fails keeps the old list.
            signatureFields.clear();
            for (String name : fields.getSignedFieldNames()) {
                signatureFields.addElement(MessageFormat.format(Messages.get("digiSigner.viewer.signedField"), name));
            }
            // Blank fields are added after the signed ones, so signed fields come first in the
            // list.
            for (String name : fields.getFieldNamesWithBlankSignatures()) {
                signatureFields.addElement(MessageFormat.format(Messages.get("digiSigner.viewer.emptyField"), name));
            }
            reader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File getFile() {
        return file;
    }

    public JFrame getViewerFrame() {
        return frame;
    }

    public int getCurrentPageNumber() {
        return currentPage;
    }

    public void goToPage(int pageNumber) {
        currentPage = pageNumber;
        // For example, page 2 of a 5-page document formats the page message with 2 and 5.
        pageLabel.setText(MessageFormat.format(Messages.get("digiSigner.viewer.page"), pageNumber, pageCount));
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public void cancelSigning() {
        statusLabel.setText(Messages.get("digiSigner.viewer.signingCancelled"));
    }

    /**
     * Opens a PDF and shows the Sign PDF dialog: FILE signs invisibly, FILE FIELDNAME in an empty
     * signature field, FILE X Y WIDTH HEIGHT PAGE in a new field (PDF points, pages from 1).
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            PdfViewer viewer = new PdfViewer(new File(args[0]));
            SignPdfDialog dialog;
            // One argument signs invisibly, two name a field, and any more are read as x, y,
            // width, height and page from arguments 1 to 5.
            if (args.length == 1) {
                dialog = new SignPdfDialog(viewer);
            } else if (args.length == 2) {
                dialog = new SignPdfDialog(viewer, args[1]);
            } else {
                // Rectangle2D.Float takes x, y, width and height, so the arguments 100 200 150 50
                // 1 give a 150 by 50 point box at (100, 200) on page 1.
                dialog = new SignPdfDialog(viewer, new Rectangle2D.Float(Float.parseFloat(args[1]),
                        Float.parseFloat(args[2]), Float.parseFloat(args[3]), Float.parseFloat(args[4])),
                        Integer.parseInt(args[5]));
            }
            dialog.showSignDialog();
        });
    }
}
