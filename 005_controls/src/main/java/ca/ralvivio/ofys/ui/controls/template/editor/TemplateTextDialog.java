/*
 * Builds a dialog for editing one template's name and text, with four buttons for saving as new,
 * saving, deleting and cancelling. The constructor stores the template and accessor.
 * createCustomArea fills the name field and text control from the template. buttonPressed then
 * routes each button index to an action method. Save and delete go through the accessor, and if it
 * throws they show a warning and return false to the dialog.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TemplateTextDialog extends MyMessageDialogBuilder
{
	private XTemplate template;
	private TemplateAccessorClient accessor;
	private MyText txtName;
	private TemplateTextControl templateTextControl;
	
	public TemplateTextDialog(Shell shell,
			XTemplate template,
			TemplateAccessorClient accessor)
	{
		this.template = template;
		this.accessor = accessor;
		setButtonLabels("Ajouter comme nouveau", "Sauvegarder", "Supprimer", "Annuler");
		setDefaultButton(-1);
		setParent(shell);		
		setTitle( template.getName());
	}


	@Override
	protected boolean buttonPressed(int buttonid)
	{
		// Each index follows the order of the labels set in the constructor. An unknown index
		// falls through to return true.
		switch( buttonid )
		{
		case 0:
			return saveAsNew();
		case 1 :
			return save();
		case 2:
			return delete();
		case 3:
			return cancel();
		}
		return true;
	}

	private boolean cancel()
	{
		return true;
	}

	private boolean delete()
	{
		// A delete is sent only for a template with a stored id, meaning not null and not -1.
		// Otherwise nothing is sent and the method still returns true.
		if ( template.getId() != null && template.getId() != -1)
		{
			try
			{
				accessor.delete(template.getId());
			}
			catch( Exception e)
			{
				// Uses the name field's shell, so createCustomArea must have run before any button
				// action.
				MessageUtil.warningMsg(txtName.getShell(), e.getMessage());
				return false;
			}
		}
		return true;
	}


	private boolean save()
	{
		// The name and text are copied from the controls into the shared template before saving,
		// so the template keeps these edits even when the save fails.
		template.setName(txtName.getText().trim());
		template.setText(templateTextControl.getText());

		try
		{
			accessor.save(template);
		}
		catch (Exception e)
		{
			MessageUtil.warningMsg(txtName.getShell(), e.getMessage());
			return false;
		}
		return true;
	}



	private boolean saveAsNew()
	{
		// Clearing the id on the shared template makes the save create a new record. The id is
		// put back if that save fails.
		Integer oldId = template.getId();
		template.setId(null);
		if (save())
			return true;
		template.setId(oldId);
		return false;
	}


	@Override
	protected boolean customShouldTakeFocus()
	{
		return true;
	}


	@Override
	protected Control createCustomArea( Composite parent)
	{
		MyLabel lblName = new MyLabel(parent, SWT.LEFT);
		lblName.setText("Nom");
		
		txtName = new MyText(parent, SWT.SINGLE | SWT.BORDER);
		txtName.setText(template.getName());
		
		templateTextControl = new TemplateTextControl(parent, 0);
		
		templateTextControl.setText(template.getText());
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblName.setLayoutData( data );

		data = new FormData();
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtName.setLayoutData( data );

		data = new FormData();
		// The text control sits 15 pixels below the name field and has a fixed height of 400.
		data.top = new FormAttachment(txtName.getControl(),15);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 400;
		templateTextControl.setLayoutData( data );
		
		return parent;
	}


}
