/*
Stand-in for ChemAxon's Marvin Beans sketcher (chemaxon.marvin.beans.MSketchPane), a licensed
bean that no package registry serves. It is no structure sketcher: it shows the molfile as
editable text, and hands back that text as the user has left it.
*/
package chemaxon.marvin.beans;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MSketchPane extends JScrollPane {

	private final JTextArea m_textArea = new JTextArea(20, 60);

	public MSketchPane() {
		setViewportView(m_textArea);
	}

	public void setMol(String mol) {
		m_textArea.setText(mol);
	}

	/**
	 * Returns the text as it stands; the format is not converted, as EditorDialog asks only for "mol".
	 */
	public String getMol(String format) {
		return m_textArea.getText();
	}

	/**
	 * This stand-in has no Close item, so there is nothing to enable or disable.
	 */
	public void setCloseEnabled(boolean enabled) {
	}
}
