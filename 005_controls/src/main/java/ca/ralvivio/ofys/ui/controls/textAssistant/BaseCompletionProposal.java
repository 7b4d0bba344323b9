/*
 * Base class for completion proposals that replace the word before the caret in a SourceViewer's
 * widget with a subclass's write string, after variable substitution. VARIABLE_TEXT holds
 * localized variable labels, and the VARIABLE_ constants index into it. setViewer must be called
 * before apply, which works on the widget directly and ignores its document argument.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IdentityVariablesReplacer;
import ca.ralvivio.ofys.ui.controls.IProposalListener;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class BaseCompletionProposal implements ICompletionProposal {

	private SourceViewer viewer;

    protected List<IProposalListener> lstProposalListener=new ArrayList<IProposalListener>();

	/**
	 * Order matters: each VARIABLE_ constant below is a position in this array, for example
	 * VARIABLE_TITLE is 5.
	 */
	public final static String[] VARIABLE_TEXT = { Messages.getString("NOM"),
	        Messages.getString("DATEDENAISSANCE"), Messages.getString("SEXE"),
	        Messages.getString("DATEDUJOUR"),
	        Messages.getString("NODOSSIER"), Messages.getString("TITRE"),
	        Messages.getString("DATEDERENCONTRE"),
	        Messages.getString("RAISONDECONSULTATION") };

        public static final int VARIABLE_NAME = 0;

        public static final int VARIABLE_BIRTH_DATE = 1;

        public static final int VARIABLE_GENDER = 2;

        public static final int VARIABLE_CURRENT_DATE = 3;

        public static final int VARIABLE_PATIENT_NO_DOSSIER = 4;

        public static final int VARIABLE_TITLE = 5;

        public static final int VARIABLE_ENCOUNTER_DATE = 6;

        public static final int VARIABLE_ENCOUNTER_REASON = 7;

    private final IVariablesReplacer<?> variablesReplacer;

    public abstract String getDisplayString();

    public abstract String getWriteString();

    public abstract String getAdditionalProposalInfo();

    public BaseCompletionProposal() {
        this(new IdentityVariablesReplacer());
    }

    /**
     * A null replacer falls back to IdentityVariablesReplacer, so variablesReplacer is never null.
     */
    public BaseCompletionProposal(IVariablesReplacer<?> variablesReplacer) {
        if(variablesReplacer == null){
            this.variablesReplacer = new IdentityVariablesReplacer();
        }else{
            this.variablesReplacer = variablesReplacer;
        }
    }

	/**
	 * Recreates the list if a subclass has set it to null, and ignores null listeners.
	 */
	public void addProposalListener(IProposalListener proposalListener){
		if(lstProposalListener==null)
			lstProposalListener=new ArrayList<IProposalListener>();
		if(proposalListener!=null)
			lstProposalListener.add(proposalListener);
	}

	public Image getImage() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void apply(IDocument document) {
		// The replacement spans from indDeb up to the caret. For "see pat" with the caret at 7,
		// the space at 3 is found, so indDeb is 4 and "pat" is replaced. With no space or line
		// break before the caret, indDeb stays 0 and the whole prefix is replaced.
		int pos = viewer.getTextWidget().getCaretOffset();
		int indDeb = 0;
		StringBuilder builder = new StringBuilder(viewer.getTextWidget()
		        .getText());
		// start of the word under the caret: just after the previous space or line break
		int cp = StringUtils.reverseIndexOf(builder, Math.min(pos - 1,
		        builder.length() - 1), '\n', ' ');
		if (cp != -1 && builder.length() != 0) {
			indDeb = cp + 1;
		}

		String replaced = variablesReplacer.replaceVariables(getWriteString());
        
        viewer.getTextWidget().replaceTextRange(indDeb, pos - indDeb, replaced);
        // The caret ends right after the inserted text: indDeb 4 and a 10-character result give
        // 14.
        viewer.getTextWidget().setCaretOffset(indDeb+replaced.length());
    }

    /**
     * Null tells JFace to leave the selection alone; apply has already placed the caret.
     */
    public Point getSelection(IDocument document) {
		return null;
	}

    public void setViewer(SourceViewer viewer) {
		this.viewer = viewer;
	}

}
