/*
 * Fills a new-project confirmation dialog by running the confirm.inf template into its display
 * pane; failures go to SXException.reportError.
 */
package com.zallador.ino.sxs.sxjwizard;

/**
	Confirms the new project information
*/
public class NewSXSConfirm extends ConfirmDlg
{	NewSXSDialog parent;
	
	public NewSXSConfirm (NewSXSDialog parent)
	{	super (parent);	
		this.parent = parent;
		setTitle ("New Project Information");
		// Must follow the parent assignment, since getApp reads parent.
		setText();
	}

	void setText ()
	{	try { new TemplateWriter (getApp(), new PanelWriter(displayPane)).process ("confirm.inf"); }
		catch (Exception e) { SXException.reportError (this, e); }
	}
	private WizardApp getApp () { return parent.getApp(); }
}
