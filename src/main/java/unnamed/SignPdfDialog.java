/*
 * Drives the signing dialog for a PDF viewer: it collects the certificate dialog's buttons and
 * certificate groups, reacts to their clicks, and finally builds signing parameters and starts a
 * background signing task. A caller picks one of three constructors to fix the signature mode,
 * then calls showSignDialog, which loads every known key store and opens the certificate dialog.
 * The dialog's buttons are handed back through the setters, which register this object as their
 * listener, so each click arrives in actionPerformed and is dispatched by comparing the event
 * source against the stored buttons. The certificate group must be set before any certificate
 * group is added, and the OK button before Enter or a double-click reaches a group.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SignPdfDialog implements ActionListener {

  /**
   * Class.toString yields "class " followed by the qualified name, so the logger name carries that
   * prefix.
   */
  static final Logger LOG = Logger.getLogger(SignPdfDialog.class.toString());

  //Core//

  PdfViewer viewer;

  /** Signing context. */
  private SigningContext signingContext;

  //Collaboration//

  AppSettings settings = AppSettings.getInstance();

  /**
   * License status decides, together with the certification setting, whether signing runs in demo
   * mode.
   */
  LicenseState licenseState = LicenseState.getInstance();

  //Data//

  DialogMode mode;

  /**
   * Set only by the field-name constructor and null in the other two modes; copied into the
   * signing parameters unchanged.
   */
  String fieldName;

  /**
   * The page the viewer showed when the dialog opened, or the page given with a rectangle; Cancel
   * returns the viewer to it.
   */
  int pageNumber;

  /**
   * Set only in rectangle mode and null otherwise.
   */
  Rectangle2D.Float fieldRectangle;

  /**
   * One group spans the radio buttons of every key store, so at most one certificate in the whole
   * dialog is selected at a time.
   */
  ButtonGroup certificateGroup;

  private JButton addKeyStoreButton;

  private JButton advancedButton;

  private JButton restoreDefaultsButton;

  private JButton signButton;

  private JButton demoSignButton;

  /**
   * No listener is added to this button here; Enter and double-clicks on a certificate group
   * trigger it through doClick.
   */
  JButton okButton;
  
  private JButton cancelButton;

  /**
   * Holds only KeyStoreButton instances, added by addCertificateGroup, which is what makes the
   * casts in actionPerformed hold; membership routes a click to the reload branch.
   */
  private Set primaryKeyStoreButtons = new HashSet();

  /**
   * Clicks on buttons in this set go to the remove-key-store branch.
   */
  private Set secondaryKeyStoreButtons = new HashSet();

  CertificateDialog certificateDialog;

  //Constructors//

  /**
   * Invisible signature mode.
   */
  public SignPdfDialog(PdfViewer viewer) {
    // Starts on the page currently shown so Cancel can return to it.
    this.viewer = viewer;
    mode = DialogMode.INVISIBLE;
    pageNumber = viewer.getCurrentPageNumber();
  }

  /**
   * Visible signature with field name.
   */
  public SignPdfDialog(PdfViewer viewer, String fieldName) {
    this.viewer = viewer;
    mode = DialogMode.FIELD_NAME;
    this.fieldName = fieldName;    
    pageNumber = viewer.getCurrentPageNumber();
  }

  /**
   * Visible signature with field rectangle.
   */
  public SignPdfDialog(PdfViewer viewer, Rectangle2D.Float fieldRectangle, int pageNumber) {
    // Takes the page from the caller rather than the viewer, since the rectangle belongs to that
    // page.
    this.viewer = viewer;
    mode = DialogMode.FIELD_RECTANGLE;
    this.fieldRectangle = fieldRectangle;
    this.pageNumber = pageNumber;
  }

  //Action for key stores, advanced button, sign buttons, cancel button, primary group, secondary group//

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Object source = e.getSource();
    if (source == null) {
      return;
    }
    // Every branch only schedules work with invokeLater, so this catch sees only scheduling
    // failures; each runnable handles its own errors.
    try {
      // Identity comparison, so only the exact button instances passed to the setters are
      // recognised.
      if (source == addKeyStoreButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            try {
              KeyStoreManager keyStoreManager = KeyStoreManager.getInstance();
              List keyStoreTypes = keyStoreManager.getAvailableKeyStores();
              KeyStoreTypeDialog keyStoreTypeDialog = new KeyStoreTypeDialog(viewer.getViewerFrame(), keyStoreTypes);
              keyStoreTypeDialog.setVisible(true);
              // A cancelled type choice or a null key store from the chooser ends the flow without
              // changes.
              if (keyStoreTypeDialog.isCancelled()) {
                return;
              }
              UserKeyStoreTypeEnum keyStoreType = keyStoreTypeDialog.getSelectedType();
              KeyStoreChooser keyStoreChooser = new KeyStoreChooser(viewer.getViewerFrame());
              KeyStoreSource keyStore = keyStoreChooser.addKeyStore(keyStoreType);
              if (keyStore == null) {
                return;
              }
              // A key store that is already registered is rejected with a message rather than
              // listed twice.
              if (keyStoreManager.getKeyStores().contains(keyStore)) {
                Messages.showMessage(certificateDialog, "digiSigner.dialog.error.title",
                    "digiSigner.dialog.signPdf.keyStoreAlreadyAddedError.msg");
                return;
              }
              // Certificates are loaded before the store is registered, so if loading throws, the
              // catch reports it and neither the manager nor the dialog gains the store.
              List certificates = keyStore.loadCertificates();
              keyStoreManager.addKeyStore(keyStore);
              certificateDialog.addKeyStore(keyStore, certificates);
              viewer.updateSignatureFields();
            }
            catch (Exception e) {
              ErrorReporter.report(e, viewer.getViewerFrame(), true, "digiSigner.dialog.signPdf.addKeyStoreError.msg",
                  new String[0]);
            }
          }
        });
      } else if (source == advancedButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            // Hands the certificate dialog to a separate signing process instead of signing here.
            SigningProcess signingProcess = new SigningProcess(viewer, certificateDialog);
            signingProcess.start();
          }
        });
      } else if (source == signButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            // Sign passes true to signPdf, the demo sign button false; this flag becomes the
            // visible argument of the signing task.
            signPdf(true);
          }
        });
      } else if (source == demoSignButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            signPdf(false);
          }
        });
      } else if (source == cancelButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            // Cancels signing in the viewer, moves it back to the starting page, then hides and
            // disposes the certificate dialog.
            viewer.cancelSigning();
            viewer.goToPage(pageNumber);
            certificateDialog.setVisible(false);
            certificateDialog.dispose();
          }
        });
      } else if (primaryKeyStoreButtons.contains(source)) {        
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {            
            KeyStoreButton keyStoreButton = (KeyStoreButton)source;
            KeyStoreSource keyStore = keyStoreButton.getKeyStore();
            List certificates = null;
            try {
              // If load or loadCertificates throws, certificates stays null and the finally block
              // still refreshes the dialog with that null list.
              keyStore.load();
              certificates = keyStore.loadCertificates();
            } catch (Exception ex) {
              ErrorReporter.report(ex, viewer.getViewerFrame(), 
                true, "digiSigner.dialog.signPdf.loadKeyStoreError.msg", new String[] {keyStore.getName()});
            } finally {
              certificateDialog.updateKeyStore(keyStore, certificates);
              viewer.updateSignatureFields();
            }
          }
        });
      } else if (secondaryKeyStoreButtons.contains(source)) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            String title = Messages.get("digiSigner.dialog.removeKeyStore.title");
            String message = Messages.get("digiSigner.dialog.removeKeyStore.confirmation.msg");
            // Any answer other than Yes, including closing the confirm box, leaves the key store
            // in place.
            int option = JOptionPane.showConfirmDialog(viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
              return;
            }
            KeyStoreButton keyStoreButton = (KeyStoreButton)source;
            KeyStoreSource keyStore = keyStoreButton.getKeyStore();
            try {
              KeyStoreManager keyStoreManager =  KeyStoreManager.getInstance();
              // When the manager fails, the error is logged and the method returns, but the
              // finally block still runs, so the store is removed from the certificate dialog and
              // the viewer's fields are refreshed anyway.
              keyStoreManager.removeKeyStore(keyStore);
            } catch (Exception ex) {
              LOG.log(Level.SEVERE, ex.getMessage(), ex);              
              return;
            } finally {
              certificateDialog.removeKeyStore(keyStore);
              viewer.updateSignatureFields();
            }
          }
        });
      } else if (source == restoreDefaultsButton) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            String title = Messages.get("digiSigner.dialog.restoreDefaults.title");
            String message = Messages.get("digiSigner.dialog.restoreDefaults.confirmation.msg");
            // Only an explicit Yes resets the settings.
            int option = JOptionPane.showConfirmDialog(viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
              return;
            }
            SignatureSettingsManager settingsManager = SignatureSettingsManager.getInstance();
            SignatureSettings settings = settingsManager.newSettings();
            certificateDialog.setSettings(settings);
            // Repacks so the dialog resizes to the reset fields.
            certificateDialog.pack();
            // Fresh default settings are shown in the dialog first, then saved.
            settingsManager.setSettings(settings);
          }
        });
      }
    } catch (Exception ex) {
      ErrorReporter.report(ex, viewer.getViewerFrame(), true, "digiSigner.dialog.error.exception.msg", new String[] {ex.getMessage()});
    }
  }

  /**
   * Shows "Sign PDF" dialog.
   */
  public final void showSignDialog() {
    try {
      // Each key store's certificates are read up front; a store that fails to load still appears,
      // with no certificate list.
      List keyStoreEntries = loadKeyStores();
      SignatureSettingsManager settingsManager = SignatureSettingsManager.getInstance();
      SignatureSettings settings = settingsManager.getSettings();
      certificateDialog = new CertificateDialog(viewer.getViewerFrame(), this, keyStoreEntries, settings);
      // Certification is enabled in the dialog only when the app allows it and the document is
      // not certified yet: only its first signature can certify it.
      if (this.settings.isCertificationEnabled()) {
        // The certification level comes from the document currently open in the viewer.
        CertificationLevelEnum certificationLevel = viewer.getDocumentInfo().getCertificationLevel();
        if (certificationLevel == CertificationLevelEnum.NOT_CERTIFIED) {
          certificateDialog.enableCertification();
        }
      }
      certificateDialog.setVisible(true);
    }
    catch (Exception e) {
      ErrorReporter.report(e, viewer.getViewerFrame(), true, "digiSigner.dialog.signPdf.showSignPdfDialogError.msg",
          new String[0]);
    }
  }

  /**
   * Loads key stores.
   *
   * @return list of key store entries
   */
  private List loadKeyStores() {
    // Builds one entry per registered key store in the manager's order.
    List keyStoreEntries = new ArrayList();
    KeyStoreManager keyStoreManager = KeyStoreManager.getInstance();
    List keyStores = keyStoreManager.getKeyStores();
    Iterator it = keyStores.iterator();
    while (it.hasNext()) {
      KeyStoreSource keyStore = (KeyStoreSource) it.next();
      List certificateInfos = null;
      try {
        certificateInfos = keyStore.loadCertificates();
      } catch (Exception e) {
        // The error is reported per store and the loop continues, so one broken store does not
        // hide the others.
        ErrorReporter.report(e, viewer.getViewerFrame(), true,
            "digiSigner.dialog.signPdf.loadKeyStoreError.msg",
            new String[] {keyStore.getName()});
      }
      // certificateInfos is null here if loading failed.
      KeyStoreEntry keyStoreEntry = new KeyStoreEntry(keyStore, certificateInfos);
      keyStoreEntries.add(keyStoreEntry);
    }
    return keyStoreEntries;
  }

  /**
   * Sets certificate group.
   *
   * @param certificateGroup
   */
  public final void setCertificateGroup(ButtonGroup certificateGroup) {
    // Must be called before addCertificateGroup or removeCertificateGroup, which both add to or
    // remove from this group directly.
    this.certificateGroup = certificateGroup;
  }

  /**
   * Sets "Add Key Store" button.
   *
   * @param addKeyStoreButton
   */
  public final void setAddKeyStoreButton(JButton addKeyStoreButton) {
    this.addKeyStoreButton = addKeyStoreButton;
    // Swing does not ignore repeated listeners, so calling this setter twice with the same button
    // makes each click handled twice.
    this.addKeyStoreButton.addActionListener(this);
  }

  /**
   * Sets "Advanced" button.
   *
   * @param advancedButton
   */
  public final void setAdvancedButton(JButton advancedButton) {
    this.advancedButton = advancedButton;
    this.advancedButton.addActionListener(this);
  }

  /**
   * Sets "Sign" button.
   *
   * @param signButton
   */
  public final void setSignButton(JButton signButton) {
    this.signButton = signButton;
    this.signButton.addActionListener(this);
  }

  /**
   * Sets "Demo Sign" button.
   *
   * @param demoSignButton
   */
  public final void setDemoSignButton(JButton demoSignButton) {
    this.demoSignButton = demoSignButton;
    this.demoSignButton.addActionListener(this);
  }

  /**
   * Sets "OK" button.
   *
   * @param okButton
   */
  public final void setOkButton(JButton okButton) {
    // Only stored; the button's own action is wired elsewhere.
    this.okButton = okButton;
  }

  /**
   * Sets "Cancel" button.
   *
   * @param cancelButton
   */
  public final void setCancelButton(JButton cancelButton) {
    this.cancelButton = cancelButton;
    this.cancelButton.addActionListener(this);
  }

  /**
   * Sets "Restore Defaults" button.
   *
   * @param restoreDefaultsButton
   */
  public final void setRestoreDefaultsButton(JButton restoreDefaultsButton) {
    this.restoreDefaultsButton = restoreDefaultsButton;
    this.restoreDefaultsButton.addActionListener(this);
  }

  /**
   * Sets certificate dialog.
   *
   * @param certificateDialog
   */
  public final void setCertificateDialog(CertificateDialog certificateDialog) {
    this.certificateDialog = certificateDialog;
    JRootPane rootPane = certificateDialog.getRootPane();
    KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    // Enter pressed anywhere in the focused dialog window runs EnterKeyAction with this object.
    rootPane.registerKeyboardAction(new EnterKeyAction(this), enterKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Adds certificate group.
   *
   * @param certificateGroup
   */
  public final void addCertificateGroup(CertificateGroup certificateGroup) {
    // Moves each radio button of the group into the shared group so selection is exclusive across
    // all key stores.
    Set radioButtons = certificateGroup.getRadioButtons();
    Iterator it = radioButtons.iterator();
    while (it.hasNext()) {
      CertificateRadioButton radioButton = (CertificateRadioButton) it.next();
      this.certificateGroup.add(radioButton);
    }
    // A group may have no primary or secondary button; only the ones present are tracked and
    // listened to.
    KeyStoreButton primaryKeyStoreButton = certificateGroup.getPrimaryKeyStoreButton();
    if (primaryKeyStoreButton != null) {
      primaryKeyStoreButtons.add(primaryKeyStoreButton);
      primaryKeyStoreButton.addActionListener(this);
    }
    KeyStoreButton secondaryKeyStoreButton = certificateGroup.getSecondaryKeyStoreButton();
    if (secondaryKeyStoreButton != null) {
      secondaryKeyStoreButtons.add(secondaryKeyStoreButton);
      secondaryKeyStoreButton.addActionListener(this);
    }
    // Enter on the group clicks OK; okButton must be set by then or the handler fails with a null
    // reference.
    certificateGroup.addKeyListener(new KeyAdapter() {
      public final void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {          
          okButton.doClick();
        }
      }
    });
    // A double-click of exactly two clicks clicks OK; single and triple clicks do nothing here.
    certificateGroup.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent e) {
        int count = e.getClickCount();
        if (count == 2) {
          okButton.doClick();
        }
      }
    });
  }

  /**
   * Removes certificate group.
   *
   * @param certificateGroup
   */
  public final void removeCertificateGroup(CertificateGroup certificateGroup) {
    // Mirrors addCertificateGroup: radio buttons leave the shared group and key store buttons stop
    // routing clicks here.
    Set radioButtons = certificateGroup.getRadioButtons();
    Iterator it = radioButtons.iterator();
    while (it.hasNext()) {
      CertificateRadioButton radioButton = (CertificateRadioButton) it.next();
      this.certificateGroup.remove(radioButton);
    }
    KeyStoreButton primaryKeyStoreButton = certificateGroup.getPrimaryKeyStoreButton();
    if (primaryKeyStoreButton != null) {
      primaryKeyStoreButtons.remove(primaryKeyStoreButton);
      primaryKeyStoreButton.removeActionListener(this);
    }
    KeyStoreButton secondaryKeyStoreButton = certificateGroup.getSecondaryKeyStoreButton();
    if (secondaryKeyStoreButton != null) {
      secondaryKeyStoreButtons.remove(secondaryKeyStoreButton);
      secondaryKeyStoreButton.removeActionListener(this);
    }
    // Drops the group's own key and mouse listeners and resets it after it has been detached.
    certificateGroup.removeListeners();
    certificateGroup.reset();
  }

  /**
   * Gets dialog mode.
   *
   * @return dialog mode.
   */
  public final DialogMode getMode() {
    return mode;
  }

  /**
   * Gets certificate dialog.
   *
   * @return certificate dialog.
   */
  public final CertificateDialog getCertificateDialog() {
    return certificateDialog;
  }

  /**
   * Checks whether document certification is allowed.
   *
   * @return true if document can be certified
   */
  public final boolean isCertificationAllowed() {
    DocumentInfo documentInfo = viewer.getDocumentInfo();
    // Delegates to the document info of the viewer's open document.
    return documentInfo.isCertificationAllowed();
  }

  /**
   * Gets signing context.
   *
   * @return signing context
   */
  public final SigningContext getSigningContext() {
    // Created on first request and reused afterwards, so every caller shares one context tied to
    // this dialog.
    if (signingContext == null) {
      signingContext = new SigningContext(this);
    }
    return signingContext;
  }

  /**
   * Gets selected certificate radio button.
   *
   * @param certificateGroup
   * @return selected radio button, or null if none is selected
   */
  static CertificateRadioButton getSelectedCertificate(ButtonGroup certificateGroup) {
    // Walks the group comparing each button's model with the group's selected model by identity;
    // for a group of three with the second selected it returns the second, and with nothing
    // selected or an empty group it returns null.
    Enumeration enumeration = certificateGroup.getElements();
    while (enumeration.hasMoreElements()) {
      // Every element is cast, so the group must hold only CertificateRadioButton instances or
      // this throws ClassCastException.
      CertificateRadioButton certificateRadioButton = (CertificateRadioButton) enumeration.nextElement();
      ButtonModel selectedButton = certificateGroup.getSelection();
      if (certificateRadioButton.getModel() == selectedButton) {
        return certificateRadioButton;
      }
    }
    return null;
  }

  //Helper methods//

  /**
   * Signs PDF.
   *
   * @param visible <code>true</code> if signature is visible
   */
  private void signPdf(final boolean visible) {
    // Checks run in a fixed order (certificate chosen, certificate error, time stamp password,
    // demo mode) and each early return leaves the certificate dialog open so the user can correct
    // the choice.
    try {
      SignatureSettings settings = certificateDialog.getSettings();

      // check if certificate is selected
      CertificateRadioButton certificateRadioButton = getSelectedCertificate(certificateGroup);
      // Without a selected certificate the user gets an error message and signing stops.
      if (certificateRadioButton == null) {
        Messages.showMessage(certificateDialog, "digiSigner.dialog.error.title",
            "digiSigner.dialog.signPdf.certNotChosenError.msg");
        return;
      }

      // check document certification
      if (this.settings.isCertificationEnabled()) {
        // The certificate error check applies only to visible modes, field name or rectangle, and
        // only when certification is enabled.
        if (mode != DialogMode.INVISIBLE) {
          // check signing context
          SigningContext signingContext = getSigningContext();
          CertificateInfo certificateInfo = signingContext.dialog.certificateDialog.getSelectedCertificate();
          String errorMessage = certificateInfo.getErrorMessage();
          if (errorMessage != null) {
            // The error is shown later through a task that receives the signing context, and
            // signing stops.
            SignatureErrorTask signatureErrorTask = new SignatureErrorTask(signingContext, errorMessage);
            SwingUtilities.invokeLater(signatureErrorTask);
            return;
          }
        }

        // ask for the time stamp server password if server and user name are set but no password is stored
        if (!StringUtils.isEmpty(settings.tsaServerUrl)
            && !StringUtils.isEmpty(settings.tsaServerAccount)
            && StringUtils.isEmpty(settings.tsaServerPassword)) {
          String title = Messages.get("digiSigner.dialog.password.timeStampServer.title");
          String message = Messages.get("digiSigner.dialog.password.enterTimeStampServerPassword.msg");
          // The password prompt has no parent window.
          PasswordDialog passwordDialog = new PasswordDialog(null, title, message);
          passwordDialog.setVisible(true);
          // Cancelling the prompt tells the user signing was cancelled and stops.
          if (passwordDialog.isCancelled()) {
            Messages.showMessage(certificateDialog, "digiSigner.dialog.default.title",
                "digiSigner.dialog.signPdf.signingProcessWasCanceled.msg");
            return;
          }
          String password = passwordDialog.getPassword();
          // The entered password goes into the same settings object that is passed to setSettings
          // below.
          settings.tsaServerPassword = password;
        }
      }

      //  Check license, demo signing option, confirmation dialog.
      SigningOptions signingOptions = new SigningOptions();
      boolean demoModeDisabled = viewer.getDocumentInfo().isDemoModeDisabled();
      // A document that disables demo mode is never signed in demo mode, whatever the license
      // state.
      if (demoModeDisabled) {
        signingOptions.demoMode = false;
      } else {
        // the product edition is fixed at build time
        if ("SIGNER".equals("SIGNER")) {
          // Demo mode applies only when certification is enabled and no license is held; for
          // example, certification enabled and unlicensed gives demo mode true.
          signingOptions.demoMode = this.settings.isCertificationEnabled() && !licenseState.isLicensed();
          if (signingOptions.demoMode) {
            boolean accepted;
            // A stored acceptance skips the demo dialog; otherwise the dialog's answer is used
            // and, if the user ticks don't-show-again, that acceptance is stored for later
            // signings.
            if (this.settings.isDemoSignAccepted()) {
              accepted = true;
            } else {
              String message = Messages.get("digiSigner.dialog.demoMode.signDemoMode.msg");
              DemoModeDialog dialog = new DemoModeDialog(certificateDialog, message);
              dialog.setVisible(true);
              boolean dontShowAgain = dialog.isDontShowAgain();
              if (dontShowAgain) {
                this.settings.setDemoSignAccepted(true);
              }
              accepted = dialog.isAccepted();
            }
            signingOptions.demoAccepted = accepted;
          }
        } else if ("KIT_DEMO".equals("SIGNER")) {
          signingOptions.demoMode = true;
          signingOptions.demoAccepted = true;
        } else if ("KIT_PROD".equals("SIGNER")) {
          signingOptions.demoMode = false;
        } else {
          throw new UnknownProductException("Unknown product name: SIGNER");
        }
      }
      // Declining demo mode stops here, before settings are saved or the dialog is closed.
      if (signingOptions.demoMode && !signingOptions.demoAccepted) {
        return;
      }

      //  Save settings.
      SignatureSettingsManager settingsManager = SignatureSettingsManager.getInstance();
      // Settings are saved only once all checks have passed, just before the dialog is hidden.
      settingsManager.setSettings(settings);

      //  Hide signature dialog.
      certificateDialog.setVisible(false);
      certificateDialog.dispose();

      // Sign PDF.
      boolean demoMode = signingOptions.demoMode;
      // Reads the selection again from the shared group; the group still holds its buttons after
      // the dialog is disposed.
      certificateRadioButton = getSelectedCertificate(certificateGroup);
      KeyStoreSource keyStoreSource = certificateRadioButton.getKeyStore();
      // The private key and certificate chain both come from the selected button's key entry.
      KeyStore.PrivateKeyEntry privateKeyEntry = certificateRadioButton.getPrivateKeyEntry();
      SigningParams params = new SigningParams();
      params.mode = mode;
      params.provider = keyStoreSource.getProvider();
      params.privateKey = privateKeyEntry.getPrivateKey();
      params.certificateChain = privateKeyEntry.getCertificateChain();
      params.keyStoreType = keyStoreSource.getType();
      // fieldName and fieldRectangle are null outside their own modes, so only the field for the
      // current mode is filled in.
      params.fieldName = fieldName;
      params.fieldRectangle = fieldRectangle;
      params.pageNumber = pageNumber;
      params.demoMode = demoMode;
      params.settings = settings;
      if (this.settings.isCertificationEnabled()) {
        CertificateProvider certificateProvider = CertificateProvider.getInstance();
        // The certificate info is looked up by the appearance id stored in the settings.
        CertificateInfo certificateInfo = certificateProvider.getCertificate(settings.appearanceId);
        params.certificateInfo = certificateInfo;
        params.useTimestamp = false;
      } else {
        // Without certification an empty certificate info is passed instead of a looked-up one.
        params.certificateInfo = new EmptyCertificateInfo();
        params.useTimestamp = false;
      }
      // The task is run through a progress dialog over the viewer frame, using the parameters
      // built above and the visible flag from the clicked button.
      SigningTaskRunnable task = new SigningTaskRunnable(viewer, params, visible);
      SigningProgressDialog signingProgressDialog = new SigningProgressDialog(viewer.getViewerFrame(), task);
      signingProgressDialog.start();
    }
    catch (Exception e) {
      // Any exception in the checks or while building the parameters is reported with the general
      // signing error message.
      ErrorReporter.report(e, viewer.getViewerFrame(), true, "digiSigner.dialog.signPdf.signError.msg",
          new String[0]);
    }
  }
}
