/*
 * A two-step wizard that collects an SXS name on the first panel and a package, class name and
 * destination path on the second, keeping Finish enabled only while all four are non-empty. On
 * Finish it checks the instance file and its directory, asks for confirmation, and then has the
 * application create the project. The getters read the values straight from the step panels, so
 * the panels hold the only copy of the entered data.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.ActionEvent;
import java.io.File;

public class NewSXSDialog extends WizardFrame {
    /**
     * Sizes the stepPanels array: slot 0 holds the Step1Panel (name) and slot 1 holds the
     * Step2Panel (package, class, path).
     */
    static final int maxSteps = 2;

    static final String WIZ_TITLE =
        "Tamino X-Tension Java Wizard";

    public NewSXSDialog() {
        this(null);
    }

    public NewSXSDialog(MainFrame parent) {
        super(parent, maxSteps);

        this.parent=parent;
        if (parent!=null) parent.getApp().dictInit();
        try {
            jbInit();
            setTitle(WIZ_TITLE);
            // The getters below cast these slots to fixed panel types, so Step1Panel must stay at
            // index 0 and Step2Panel at index 1.
            stepPanels[0]=new Step1Panel(this);
            stepPanels[1]=new Step2Panel(this);
            finishInit();
            setSize(600,400);
            setLocation(200,200);
            setVisible(true);
            switchPanel();
        } catch (Throwable e) {
            SXException.reportError(this,e);
        }
    }

    private void jbInit() {
        // Finish starts disabled and is switched on only by enableFinish, once every field has
        // text.
        btnFinish.setEnabled(false);
    }


    void onClosed() {
        parent.onDialogClosed();
    }

    void onCancel() {
        this.dispose();
    }

    /**
     * Returns false only when checkProject refuses. A declined confirmation or a failed
     * createProject still returns true, and the dialog stays open and is brought to front.
     */
    boolean onFinish() {
        if (!checkProject())
            return false;
        NewSXSConfirm dlg=new NewSXSConfirm(this);
        dlg.setVisible(true);
        setEnabled(true);
        if (dlg.isOK()) {
            try {
                getApp().createProject();
                this.dispose();
            } catch (Exception e) {
                SXException.reportError(this,e);
            }
        }
        toFront();
        return true;
    }

    void onHelp() {
        HelpBrowser.show(getApp(),this);
    }


    public AppMain getApp() {
        return parent.getApp();
    }

    /**
     * For example, ("Foo", "com.x", "", "/tmp") leaves Finish disabled because the class name is
     * empty.
     */
    public void enableFinish(String name, String pkg, String cls, String dir) {
        btnFinish.setEnabled(allFieldsSet(name,pkg,cls,dir));
    }

    /**
     * Each _Given variant takes the value just typed for one field and reads the other three from
     * the panels, so the check sees the newest text before the panel stores it.
     */
    public void enableFinish_pkgGiven(String pkg) {
        enableFinish(getSXSName(),pkg,getClassname(),getDestPath());
    }

    public void enableFinish_classGiven(String cls) {
        enableFinish(getSXSName(),getPackage(),cls,getDestPath());
    }

    public void enableFinish_pathGiven(String path) {
        enableFinish(getSXSName(),getPackage(),getClassname(),path);
    }

    /**
     * Returns "" while the panel slot is still null, so a check made during construction treats
     * the field as empty rather than failing.
     */
    public String getSXSName() {
        Step1Panel tmp=(Step1Panel)stepPanels[0];
        if (tmp==null)
            return "";
        else
            return tmp.getSXSName();
    }

    public String getClassname() {
        Step2Panel tmp=(Step2Panel)stepPanels[1];
        if (tmp==null)
            return "";
        else
            return tmp.getClassname();
    }

    public String getDestPath() {
        Step2Panel tmp=(Step2Panel)stepPanels[1];
        if (tmp==null)
            return "";
        else
            return tmp.getDestPath();
    }

    public void setJavadocOption(boolean option) {
        parent.setJavadocOption(option);
    }

    public boolean getJavadocOption() {
        return parent.getJavadocOption();
    }

    public String getPackage() {
        Step2Panel tmp=(Step2Panel)stepPanels[1];
        if (tmp==null)
            return "";
        else
            return tmp.getPackage();
    }


    /**
     * Any empty argument yields false. A null argument would throw, but the getters return ""
     * rather than null for a missing panel.
     */
    private boolean allFieldsSet(String name, String pkg, String cls, String dir) {
        if (name.length()==0)
            return false;
        if (pkg.length()==0)
            return false;
        if (dir.length()==0)
            return false;
        if (cls.length()==0)
            return false;
        return true;
    }



    void btnNext_actionPerformed(ActionEvent e) {
        super.btnNext_actionPerformed(e);
    }

    /**
     * There are three outcomes: an existing instance file asks whether to overwrite it; an
     * existing parent directory passes; a missing directory offers to create it.
     */
    private boolean checkProject() {
        File inst=getApp().getInstFile();
        if (inst.exists())
            return existingFileWarning(inst.getAbsolutePath());
        File dir=inst.getParentFile();
        if (dir.exists())
            return true;
        return createFileWarning(dir);
    }

    private boolean existingFileWarning(String file) {
        // Goes on only when the report returns 0; any other choice cancels the finish.
        if (SXJException.newException(SXJException.IDWNG_PROJECT_EXISTS,file).reportError(this,2) == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns false if the user declines or if mkdirs fails, and shows an error in the second
     * case.
     */
    private boolean createFileWarning(File file) {
        if (!new SXJWarning(SXJWarning.IDWNG_CREATE_DIR,file.getAbsolutePath()).reportConfirm(this))
            return false;
        if (file.mkdirs())
            return true;
        new SXJError(SXJError.IDERR_CREATE_DIR_ERROR,file.getAbsolutePath()).reportError(this);
        return false;
    }

}
