/*
 * Asks for a new password twice in a modal dialog and keeps it only when both entries match.
 * Change copies the first field into password and compares it with the second; on a mismatch it
 * shows a warning and the dialog stays open. On a match it clears both fields and hides the
 * dialog. Cancel sets password to null, clears the fields and hides. All visible text comes from
 * the resource bundle, so the bundle must hold CHANGE_PASSWORD, CANCEL, CHANGE, PASSWORD,
 * DIFFERENT_PASSWORDS and ERROR.
 */
package dbutil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

public class ChangePasswordDialog extends JDialog {

  private static final long serialVersionUID = 8464722835691682820L;
  private JPanel dialogContentPane = null;
  private JButton cancelButton = null;
  private JButton changeButton = null;
  private JLabel passwordLabel = null;
  private JPasswordField passwordField = null;
  private JLabel passwordLabel2 = null;
  private JPasswordField passwordField2 = null;
  private EventHandler eventHandler = new EventHandler();
  /**
   * Result read through getPassword: null before any change and after a cancel, and the confirmed
   * text after a successful change.
   */
  private String password = null;

  private ResourceBundle rsc;

  class EventHandler implements ActionListener {
    @Override
    public void actionPerformed(final ActionEvent e) {
      if (e.getSource() == getJCancelButton()) {
        cancel();
      }

      if (e.getSource() == getJChangeButton()) {
        change();
      }
    }
  }

  /**
   * The system look and feel is set for the whole application, and any failure to set it is
   * ignored. rsc is stored before the content pane is built because every lazily created button
   * and label reads its text from it.
   */
  public ChangePasswordDialog(final Frame owner, final ResourceBundle rsc) {
    super(owner);
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (final Exception ex) {
    }
    this.rsc = rsc;
    setName("ChangePasswordDialog");
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setSize(380, 170);

    setModal(true);
    setTitle(rsc.getString("CHANGE_PASSWORD"));
    setContentPane(getJDialogContentPane());
    getJCancelButton().addActionListener(this.eventHandler);
    getJChangeButton().addActionListener(this.eventHandler);
  }

  private void cancel() {
    this.password = null;
    getJPasswordField().setText("");
    getJPasswordField2().setText("");
    setVisible(false);
  }

  private void change() {
    // password is assigned before the comparison, so after a mismatch it still holds the first
    // field's text until the user cancels or changes again. Two empty fields match, and the result
    // is then an empty string.
    this.password = new String(getJPasswordField().getPassword());
    final String password2 = new String(getJPasswordField2().getPassword());
    if (!this.password.equals(password2)) {
      JOptionPane.showMessageDialog(this, this.rsc.getString("DIFFERENT_PASSWORDS"), this.rsc.getString("ERROR"),
              JOptionPane.WARNING_MESSAGE);
      return;
    }
    getJPasswordField().setText("");
    getJPasswordField2().setText("");
    setVisible(false);
  }

  private JButton getJCancelButton() {
    if (this.cancelButton == null) {
      this.cancelButton = new JButton();
      this.cancelButton.setName("JCancelButton");
      this.cancelButton.setText(this.rsc.getString("CANCEL"));
      this.cancelButton.setBounds(205, 85, 100, 25);
    }
    return this.cancelButton;
  }

  private JButton getJChangeButton() {
    if (this.changeButton == null) {
      this.changeButton = new JButton();
      this.changeButton.setName("JChangeButton");
      this.changeButton.setText(this.rsc.getString("CHANGE"));
      this.changeButton.setBounds(95, 85, 100, 25);
    }
    return this.changeButton;
  }

  private JPanel getJDialogContentPane() {
    if (this.dialogContentPane == null) {
      this.dialogContentPane = new JPanel();
      this.dialogContentPane.setName("JDialogContentPane");
      this.dialogContentPane.setLayout(null);
      // With the null layout, the component names passed as constraints are not used; positions
      // come only from each component's bounds.
      this.dialogContentPane.add(getJCancelButton(), getJCancelButton().getName());
      this.dialogContentPane.add(getJChangeButton(), getJChangeButton().getName());
      this.dialogContentPane.add(getJPasswordLabel(), getJPasswordLabel().getName());
      this.dialogContentPane.add(getJPasswordField(), getJPasswordField().getName());
      this.dialogContentPane.add(getJPasswordLabel2(), getJPasswordLabel2().getName());
      this.dialogContentPane.add(getJPasswordField2(), getJPasswordField2().getName());
    }
    return this.dialogContentPane;
  }

  private JLabel getJPasswordLabel() {
    if (this.passwordLabel == null) {
      this.passwordLabel = new JLabel();
      this.passwordLabel.setName("JPasswordLabel");
      this.passwordLabel.setText(this.rsc.getString("PASSWORD"));
      this.passwordLabel.setBounds(10, 12, 80, 14);
    }
    return this.passwordLabel;
  }

  /**
   * Uses the same PASSWORD text and the same component name as the first label; only its y
   * position of 45 tells the two apart.
   */
  private JLabel getJPasswordLabel2() {
    if (this.passwordLabel2 == null) {
      this.passwordLabel2 = new JLabel();
      this.passwordLabel2.setName("JPasswordLabel");
      this.passwordLabel2.setText(this.rsc.getString("PASSWORD"));
      this.passwordLabel2.setBounds(10, 45, 80, 14);
    }
    return this.passwordLabel2;
  }

  private JPasswordField getJPasswordField() {
    if (this.passwordField == null) {
      this.passwordField = new JPasswordField();
      this.passwordField.setName("JPasswordField");
      this.passwordField.setBounds(95, 12, 210, 20);
    }
    return this.passwordField;
  }

  private JPasswordField getJPasswordField2() {
    if (this.passwordField2 == null) {
      this.passwordField2 = new JPasswordField();
      this.passwordField2.setName("JPasswordField");
      this.passwordField2.setBounds(95, 45, 210, 20);
    }
    return this.passwordField2;
  }

  public String getPassword() {
    return this.password;
  }

  @Override
  public void setVisible(final boolean vis) {
    if (vis) {
      // Asks for focus on the first field before the dialog is shown, so typing starts there.
      getJPasswordField().requestFocusInWindow();
    }
    super.setVisible(vis);
  }
}
