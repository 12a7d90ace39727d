/*
 * Shows a Marvin sketcher in a Swing window with OK and Cancel buttons and blocks the caller until
 * the window closes. showModal queues the window's construction on the event dispatch thread and
 * waits on a one-count latch. The OK button, the Cancel button and the window's close box each end
 * in setDialogResultAndClose, which records the result, disposes the frame and releases the latch.
 * The constructor's structure is loaded into the sketcher, and only OK replaces it with the edited
 * molecule, so after Cancel getStructure returns the original value.
 */
import chemaxon.marvin.beans.MSketchPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.concurrent.CountDownLatch;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EditorDialog {
	
	/**
	 * Spacing in pixels for the struts around the button row; the button size below is also in
	 * pixels.
	 */
	private static final int marginToDialogBorder = 12;
	private static final int marginBetweenComponents = 6;
	private static final int DefaultButtonWidth = 75;
	private static final int DefaultButtonHeight = 23;
	
	private JFrame m_frame;
	
	private final CountDownLatch m_latch = new CountDownLatch(1);
	/**
	 * Defaults to "Cancel"; only the OK handler stores another value.
	 */
	private String m_dialogResult = "Cancel";
	private String m_structure;
	private String m_structureFormat;


    private void createAndShowGUI() {
    	
            // This title is replaced by the setTitle call below before the frame is shown.
            m_frame = new JFrame("FrameDemo");
            m_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

	    	final MSketchPane sketchPane = new MSketchPane();		            
	    	JPanel contentPanel = new JPanel();
	    	contentPanel.setLayout(new BorderLayout());
	    	contentPanel.add(sketchPane);
	    	
	    	Box buttonBox = Box.createHorizontalBox();	
        	// The leading glue pushes both buttons to the right edge, with one strut between them
        	// and another before the border.
        	buttonBox.add(Box.createHorizontalGlue());
    	    final JButton okButton = new JButton("OK");
    	    okButton.setPreferredSize(new Dimension(DefaultButtonWidth, DefaultButtonHeight));
            buttonBox.add(okButton);
        	buttonBox.add(Box.createHorizontalStrut(marginBetweenComponents));
    	    final JButton cancelButton = new JButton("Cancel");
    	    cancelButton.setPreferredSize(new Dimension(DefaultButtonWidth, DefaultButtonHeight));
            buttonBox.add(cancelButton);
        	buttonBox.add(Box.createHorizontalStrut(marginToDialogBorder));
        	
        	Box vBox = Box.createVerticalBox();
        	vBox.add(Box.createVerticalStrut(marginBetweenComponents));
        	vBox.add(buttonBox);
        	vBox.add(Box.createVerticalStrut(marginToDialogBorder));
        	contentPanel.add(vBox, BorderLayout.PAGE_END);
        	
	    	m_frame.getContentPane().add(contentPanel);
    	    
    	    m_frame.addWindowListener(new WindowListener() {

				@Override
				public void windowActivated(WindowEvent event) {
				}

				@Override
				public void windowClosed(WindowEvent event) {
				}

				@Override
				public void windowClosing(WindowEvent event) {
					// Without this, closing by the title bar would never count down the latch and
					// showModal would wait forever.
					setDialogResultAndClose("Cancel");
				}

				@Override
				public void windowDeactivated(WindowEvent event) {
				}

				@Override
				public void windowDeiconified(WindowEvent event) {
				}

				@Override
				public void windowIconified(WindowEvent event) {
				}

				@Override
				public void windowOpened(WindowEvent event) {
				}
    	    });

            final ActionListener okButtonActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	Object o = e.getSource();	                	
                    if (o == okButton) {
                    	// The edited molecule is read in "mol" format before the frame is
                    	// disposed.
                    	m_structure = sketchPane.getMol("mol");
                    	setDialogResultAndClose("OK");
                    }
                }
            };

            final ActionListener cancelButtonActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	Object o = e.getSource();
                    if (o == cancelButton) {
                    	setDialogResultAndClose("Cancel");
                    }
                }
            };
	    	
            okButton.addActionListener(okButtonActionListener);
            cancelButton.addActionListener(cancelButtonActionListener);

            
    	    m_frame.setTitle("Structure Editor");

    	    // A null or empty starting structure leaves the sketcher blank.
    	    if ((m_structure != null) && !m_structure.isEmpty())
    	    	sketchPane.setMol(m_structure);
    	    sketchPane.setCloseEnabled(false);
    	    
            m_frame.pack();
            m_frame.setVisible(true);
    }
    
    protected void setDialogResultAndClose(String result) {
    	System.out.println("Done editing.");
    	// The result is stored before countDown, and the latch makes this write visible to the
    	// thread returning from await in showModal.
    	m_dialogResult = result;
    	m_frame.dispose();
		m_latch.countDown();
	}

	/**
	 * Blocks until the dialog closes, then returns "OK" or "Cancel". It must not run on the event
	 * dispatch thread: the queued construction would then never run and await would never return.
	 */
	public String showModal() throws InterruptedException {
    	System.out.println("Before frame creation.");
    	SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	createAndShowGUI();
            }
        });
    	m_latch.await();
    	System.out.println("After frame creation");
    	return m_dialogResult;
    }
    
    public String getDialogResult() {
    	return m_dialogResult;
    }
    
    public String getStructure() {
    	return m_structure;
    }

	public EditorDialog(String structureFormat, String structure) {
		m_structure = structure;
		m_structureFormat = structureFormat;
	}
}
