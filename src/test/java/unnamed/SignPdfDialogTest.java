/*
 * Drives the Sign PDF dialog end to end. Each test writes a two-page PDF with an empty signature
 * field Sig1, launches PdfViewer.main on it, then clicks buttons, fills fields and answers option
 * panes in the showing windows. It checks the signed file, stored settings and shown messages.
 * Helpers poll on the event thread every 50 ms, for up to 300 tries, until a window or component
 * appears. setUp clears the stored properties and singletons so each test starts fresh, and
 * closeWindows disposes every window afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job of the Sign PDF dialog as a user would, answering every dialog through its window.
 */
class SignPdfDialogTest {
    /**
     * JUnit gives each test a fresh temporary folder, and both the PDF and its signed copy are
     * written there.
     */
    @TempDir
    File folder;
    File pdf;

    @BeforeEach
    void setUp() throws Exception {
        // Deleting the properties file in the user's home and clearing the singletons gives every
        // test no kept key stores and no saved settings.
        Files.deleteIfExists(Paths.get(System.getProperty("user.home"), ".signpdf.properties"));
        AppSettings.instance = null;
        KeyStoreManager.instance = null;
        // This singleton is reset through reflection with setAccessible, unlike the two above,
        // which are assigned directly.
        Field settingsManager = SignatureSettingsManager.class.getDeclaredField("instance");
        settingsManager.setAccessible(true);
        settingsManager.set(null, null);
        pdf = new File(folder, "doc.pdf");
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Page one"));
        // Adds an empty signature field Sig1 at 100,600 to 300,680 on page one, which the
        // named-field tests sign.
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setFieldName("Sig1");
        field.setWidget(new Rectangle(100, 600, 300, 680), null);
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        writer.addAnnotation(field);
        // The second page lets tests place a new field on page 2.
        document.newPage();
        document.add(new Paragraph("Page two"));
        document.close();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window, on the event thread, keeps a viewer or dialog left open by one
        // test from being found by showing() in the next.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void startsInInvisibleMode() throws Exception {
        CertificateDialog dialog = start();
        assertEquals(DialogMode.INVISIBLE, dialog.controller.getMode());
        // The frame title is the opened file's name, which signed() also polls for.
        assertEquals("doc.pdf", dialog.controller.viewer.getViewerFrame().getTitle());
    }

    @Test
    void addsKeyStoreRefusesTheSameFileAndKeepsIt() throws Exception {
        CertificateDialog dialog = start();
        addKeyStore(dialog, "signer.p12");
        assertEquals(1, radios(dialog).size());
        click(dialog, "addKeyStore");
        click(pane(KeyStoreTypeDialog.class), "OK");
        chooseFile("signer.p12");
        answerPassword("secret");
        assertMessage("keyStoreAlreadyAddedError");
        assertEquals(1, radios(dialog).size());
        // Clearing the singletons again makes KeyStoreManager reload from stored settings, showing
        // the first key store was saved and the refused one was not.
        AppSettings.instance = null;
        KeyStoreManager.instance = null;
        assertEquals(List.of(new KeyStoreSource(UserKeyStoreTypeEnum.PKCS12, resource("signer.p12"))),
                KeyStoreManager.getInstance().getKeyStores());
    }

    @Test
    void loadsKeptKeyStoreWithItsPassword() throws Exception {
        // The key store is kept before start, so the dialog lists no certificates until load and a
        // password.
        KeyStoreManager.getInstance().addKeyStore(new KeyStoreSource(UserKeyStoreTypeEnum.PKCS12, resource("signer.p12")));
        CertificateDialog dialog = start();
        assertTrue(radios(dialog).isEmpty());
        click(dialog, "load");
        // A wrong password leads to an error pane in a plain JDialog; the test then loads again
        // with the right password.
        answerPassword("wrong");
        JOptionPane error = pane(JDialog.class);
        assertTrue(error.getMessage().toString().startsWith("Cannot load key store signer.p12."));
        click(error, "OK");
        click(dialog, "load");
        answerPassword("secret");
        waitFor(() -> radios(dialog).size() == 1);
    }

    @Test
    void removesKeyStore() throws Exception {
        CertificateDialog dialog = start();
        addKeyStore(dialog, "signer.p12");
        click(dialog, "remove");
        click(pane(JDialog.class), "Yes");
        waitFor(() -> radios(dialog).isEmpty());
        assertTrue(KeyStoreManager.getInstance().getKeyStores().isEmpty());
        // Removal also stores keyStores as an empty string in AppSettings.
        assertEquals("", AppSettings.getInstance().getValue("keyStores"));
    }

    @Test
    void signsNamedFieldInDemoMode() throws Exception {
        // One argument after the PDF path names the field to sign.
        CertificateDialog dialog = start("Sig1");
        addKeyStore(dialog, "signer.p12");
        // The first text field holds the reason, which is read back from the verified signature
        // below.
        SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class).get(0).setText("Approved"));
        select(dialog, 0);
        click(dialog, "sign");
        JOptionPane demo = pane(DemoModeDialog.class);
        // Ticking this box before Yes is what makes isDemoSignAccepted true at the end.
        click(demo, Messages.get("digiSigner.dialog.demoMode.dontShowAgain"));
        click(demo, "Yes");
        PdfReader reader = signed(dialog);
        PdfPKCS7 signature = reader.getAcroFields().verifySignature("Sig1");
        assertTrue(signature.verify());
        assertEquals("Approved", signature.getReason());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Signed in demo mode"));
        assertTrue(AppSettings.getInstance().isDemoSignAccepted());
    }

    @Test
    void certifiesNewFieldOnItsPage() throws Exception {
        // Five arguments give x, y, width, height and page of a new field: 10, 20, 100, 50 on page
        // 2.
        CertificateDialog dialog = start("10", "20", "100", "50", "2");
        addKeyStore(dialog, "signer.p12");
        SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class).get(0).setSelectedItem(CertificationLevelEnum.FORM_FILLING));
        select(dialog, 0);
        click(dialog, "sign");
        click(pane(DemoModeDialog.class), "Yes");
        PdfReader reader = signed(dialog);
        AcroFields fields = reader.getAcroFields();
        String name = fields.getSignedFieldNames().get(0);
        assertTrue(fields.verifySignature(name).verify());
        // Positions are the page, then the corners, so 10,20 with size 100 by 50 on page 2 becomes
        // 2, 10, 20, 110, 70.
        assertArrayEquals(new float[] {2, 10, 20, 110, 70}, fields.getFieldPositions(name));
        DocumentInfo info = new DocumentInfo(reader);
        assertEquals(CertificationLevelEnum.FORM_FILLING, info.getCertificationLevel());
        assertFalse(info.isCertificationAllowed());
        // Opening the certified output shows its certification combo disabled.
        pdf = new File(folder, "doc-signed.pdf");
        // closeWindows is called directly to dispose the first viewer before start opens a second
        // one.
        closeWindows();
        assertFalse(find(start(), JComboBox.class).get(0).isEnabled());
    }

    @Test
    void advancedSettingsAreUsedInSigning() throws Exception {
        CertificateDialog dialog = start("Sig1");
        addKeyStore(dialog, "signer.p12");
        click(dialog, "advanced");
        JOptionPane advanced = pane(JDialog.class);
        // The first combo of the advanced form is the hash algorithm.
        SwingUtilities.invokeAndWait(() -> find(advanced, JComboBox.class).get(0).setSelectedItem(HashAlgorithmEnum.SHA512));
        click(advanced, "OK");
        select(dialog, 0);
        click(dialog, "demoSign");
        click(pane(DemoModeDialog.class), "Yes");
        AcroFields fields = signed(dialog).getAcroFields();
        // After demoSign, Sig1 is still listed among blank signature fields, so the verified
        // signature is in another field.
        assertEquals(List.of("Sig1"), fields.getFieldNamesWithBlankSignatures());
        PdfPKCS7 signature = fields.verifySignature(fields.getSignedFieldNames().get(0));
        assertTrue(signature.verify());
        assertEquals("SHA512", signature.getHashAlgorithm());
    }

    @Test
    void restoresDefaults() throws Exception {
        // A reason set in the shared settings before start must appear in the dialog's first text
        // field.
        SignatureSettingsManager.getInstance().getSettings().reason = "Old reason";
        CertificateDialog dialog = start();
        assertEquals("Old reason", find(dialog, JTextField.class).get(0).getText());
        click(dialog, "restoreDefaults");
        click(pane(JDialog.class), "Yes");
        waitFor(() -> find(dialog, JTextField.class).get(0).getText().isEmpty());
        // Restoring defaults also stores an empty reason under signature.reason.
        assertEquals("", AppSettings.getInstance().getValue("signature.reason"));
    }

    @Test
    void cancelReturnsToPageAndClosesDialog() throws Exception {
        CertificateDialog dialog = start("10", "20", "100", "50", "2");
        click(dialog, "cancel");
        waitFor(() -> !dialog.isShowing());
        PdfViewer viewer = dialog.controller.viewer;
        // After Cancel the viewer shows the page given in the arguments, here 2.
        assertEquals(2, viewer.getCurrentPageNumber());
        assertTrue(find(viewer.getViewerFrame(), JLabel.class).stream()
                .anyMatch(label -> label.getText().equals(Messages.get("digiSigner.viewer.signingCancelled"))));
    }

    @Test
    void enterAndDoubleClickClickOk() throws Exception {
        CertificateDialog dialog = start();
        addKeyStore(dialog, "signer.p12");
        // Runs the action bound to Enter on the root pane, as pressing Enter would. With no
        // certificate chosen, this shows certNotChosenError.
        SwingUtilities.invokeAndWait(() -> dialog.getRootPane()
                .getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)).actionPerformed(null));
        assertMessage("certNotChosenError");
        select(dialog, 0);
        SwingUtilities.invokeAndWait(() -> radios(dialog).get(0)
                .dispatchEvent(new MouseEvent(radios(dialog).get(0), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        // Answering No to the demo prompt must leave the dialog open and write no signed file.
        click(pane(DemoModeDialog.class), "No");
        waitFor(() -> showing(DemoModeDialog.class) == null);
        assertTrue(dialog.isShowing());
        assertFalse(new File(folder, "doc-signed.pdf").exists());
    }

    @Test
    void signingStopsForExpiredCertificateAndCancelledTimeStampPassword() throws Exception {
        CertificateDialog dialog = start("Sig1");
        addKeyStore(dialog, "expired.p12");
        addKeyStore(dialog, "signer.p12");
        // Index 0 is expected to be the expired certificate added first.
        select(dialog, 0);
        click(dialog, "sign");
        assertMessage("certExpiredError");
        // With a TSA URL and account set, signing asks for the time-stamp password, and Cancel
        // there stops the signing.
        dialog.getSettings().tsaServerUrl = "http://localhost/tsa";
        dialog.getSettings().tsaServerAccount = "user";
        select(dialog, 1);
        click(dialog, "sign");
        click(pane(PasswordDialog.class), "Cancel");
        assertMessage("signingProcessWasCanceled");
    }

    @Test
    void settingsRoundTripThroughAppSettings() {
        SignatureSettings settings = new SignatureSettings();
        settings.reason = "Reason";
        settings.hashAlgorithm = HashAlgorithmEnum.SHA384;
        settings.tsaServerPassword = "password";
        settings.savePassword = false;
        settings.saveSettings();
        AppSettings.instance = null;
        SignatureSettings loaded = new SignatureSettings();
        loaded.loadSettings();
        // With savePassword false, the password is not stored and loads back empty.
        assertEquals(List.of("Reason", HashAlgorithmEnum.SHA384, "", false),
                List.of(loaded.reason, loaded.hashAlgorithm, loaded.tsaServerPassword, loaded.savePassword));
        // Once signing is disabled, saving still stores the reason but not the hash algorithm. A
        // fresh load gets SHA256 while the stored value stays SHA384.
        AppSettings.getInstance().setValue("app.signingEnabled", false);
        loaded.reason = "Other";
        loaded.hashAlgorithm = HashAlgorithmEnum.SHA1;
        loaded.saveSettings();
        loaded = new SignatureSettings();
        loaded.loadSettings();
        assertEquals(List.of("Other", HashAlgorithmEnum.SHA256), List.of(loaded.reason, loaded.hashAlgorithm));
        assertEquals("SHA384", AppSettings.getInstance().getValue("signature.hashAlgorithm"));
    }

    private CertificateDialog start(String... args) throws Exception {
        // Puts the PDF path before any extra arguments, as a command line would.
        PdfViewer.main(ArrayUtils.insert(0, args, pdf.getPath()));
        return (CertificateDialog) waitFor(() -> showing(CertificateDialog.class));
    }

    private void addKeyStore(CertificateDialog dialog, String name) throws Exception {
        // Counting first makes the wait below finish only when a new certificate appears.
        int count = onEdt(() -> radios(dialog).size());
        click(dialog, "addKeyStore");
        click(pane(KeyStoreTypeDialog.class), "OK");
        chooseFile(name);
        answerPassword("secret");
        waitFor(() -> radios(dialog).size() > count);
    }

    private void chooseFile(String name) throws Exception {
        // The file chooser is found inside a plain JDialog, and its selection is set and approved
        // directly.
        JFileChooser chooser = inside(JDialog.class, JFileChooser.class);
        File file = resource(name);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private void answerPassword(String password) throws Exception {
        JOptionPane pane = pane(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> find(pane, JPasswordField.class).get(0).setText(password));
        click(pane, "OK");
    }

    private PdfReader signed(CertificateDialog dialog) throws Exception {
        // Waits until the viewer has opened doc-signed.pdf, which happens once signing finishes.
        waitFor(() -> dialog.controller.viewer.getViewerFrame().getTitle().equals("doc-signed.pdf"));
        return new PdfReader(new File(folder, "doc-signed.pdf").getPath());
    }

    private void assertMessage(String name) throws Exception {
        JOptionPane pane = pane(JDialog.class);
        // Short names are completed to the key digiSigner.dialog.signPdf.<name>.msg.
        assertEquals(Messages.get("digiSigner.dialog.signPdf." + name + ".msg"), pane.getMessage());
        click(pane, "OK");
    }

    private static File resource(String name) throws Exception {
        return new File(SignPdfDialogTest.class.getResource("/" + name).toURI());
    }

    /**
     * Matches the exact window class, not subclasses, and among several showing windows returns
     * the last in getWindows order.
     */
    private static Window showing(Class<?> type) {
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w.getClass() == type)
                .reduce((first, last) -> last).orElse(null);
    }

    private static JOptionPane pane(Class<?> windowType) throws Exception {
        return inside(windowType, JOptionPane.class);
    }

    /** The first component of a type in the showing window of exactly windowType. */
    private static <T> T inside(Class<?> windowType, Class<T> type) throws Exception {
        return waitFor(() -> {
            Window window = showing(windowType);
            // Returns null while the window or component is missing, so waitFor keeps polling.
            return window == null ? null : find(window, type).stream().findFirst().orElse(null);
        });
    }

    private static void click(Container container, String text) throws Exception {
        // Text starting in lowercase is a key under digiSigner.dialog.signPdf., and other text is
        // a literal label such as OK or Yes. Only a showing button matches.
        String label = Character.isLowerCase(text.charAt(0)) ? Messages.get("digiSigner.dialog.signPdf." + text) : text;
        AbstractButton button = waitFor(() -> find(container, AbstractButton.class).stream()
                .filter(b -> label.equals(b.getText()) && b.isShowing()).findFirst().orElse(null));
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private static List<CertificateRadioButton> radios(CertificateDialog dialog) {
        return find(dialog, CertificateRadioButton.class);
    }

    private static void select(CertificateDialog dialog, int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> radios(dialog).get(index).doClick());
    }

    /**
     * Walks the tree depth first, each parent before its children, so get(0) is the first match in
     * that order.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // Polls up to 300 times, 50 ms apart, about 15 seconds in all, before failing.
        for (int i = 0; i < 300; i++) {
            T value = onEdt(probe);
            // Both null and Boolean.FALSE count as not ready, so a probe may return either a
            // condition or the object it looks for.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The probe runs on the event thread so Swing state is read there. get blocks the test
        // thread until it finishes and rethrows its failure wrapped in an ExecutionException.
        SwingUtilities.invokeLater(task);
        return task.get();
    }
}
