package dbviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A window displaying text, such as the content of a CLOB or XML value.
 */
public class TextFrame extends JFrame
{
   private static final long serialVersionUID = -5633515570637867267L;

// GUI variables 
   private JPanel contentPane = new JPanel();
   private JTextArea text;
   private JFrame depFrame;
   private JScrollPane textScrollPane;

   /**
    * Constructs the panel displaying the text.
    * @param title the title of the frame
    * @param text the text to be displayed
    * @param parent parent window
    */
   public TextFrame(String title, String text, Component parent)
   {
      this(title, text);
      this.setLocationRelativeTo(parent);
   }

   /**
    * Constructs the panel displaying the text.
    * @param title the title of the frame
    * @param text the text to be displayed
    */
   public TextFrame(String title, String text)
   {
      super(title);
      contentPane.setLayout(new BorderLayout());
      textScrollPane = new JScrollPane(getInputTextArea(),
                                       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      contentPane.add(textScrollPane, BorderLayout.CENTER);
      setContentPane(contentPane);
      // A trailing newline is always added; a null text shows as "null".
      getInputTextArea().setText(text + "\n");
      textScrollPane.getVerticalScrollBar().setValue(0);
      textScrollPane.getHorizontalScrollBar().setValue(0);
   }

   /**
    * Created on first call, read-only. The constructor calls this, so text is never null
    * afterwards.
    */
   public JTextArea getInputTextArea() {
      if (text == null) {
         text = new JTextArea();
         text.setName("TextArea");
         text.setEditable(false);
         text.setFont(new Font( "Consolas", Font.BOLD, 15 ) );
      }
      return text;
   }

   public void setDependentFrame(JFrame depFrame) {
      this.depFrame = depFrame;
   }

   @Override
   public void setVisible(boolean on) {
      // A dependent frame is shown or hidden together with this one, before it.
      if (depFrame != null) depFrame.setVisible(on);
      // Scrolling resets to the top-left each time visibility changes.
      textScrollPane.getVerticalScrollBar().setValue(0);
      textScrollPane.getHorizontalScrollBar().setValue(0);
      super.setVisible(on);
   }

   public void appendText(String txt) {
      text.setText(text.getText() + txt);
      // Moving the caret to the end scrolls the appended text into view.
      text.setCaretPosition(text.getDocument().getLength());
   }
}
