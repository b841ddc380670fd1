/*
 * Main window of the wizard: it puts a SourcePane editor over a status label, builds the menu bar,
 * and sends each menu action to the editor, to AppMain or to a dialog. The View, SXS and Java
 * menus start disabled; afterOpenProject enables them and close disables them again. Actions that
 * hand work to another tool first call conditionalSave or close on the editor and stop if it
 * returns false. sourceState records whether Install.xml or the Java source is shown, and this
 * decides whether saving reopens the project or only rescans for Javadoc comments.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.CaretEvent;

public class MainFrame extends JFrame {
  /* Kennzeichen für die Sicht auf den Quellcode */
  static final int VIEW_UNDEF = -1;
  static final int VIEW_SOURCE = 0;
  static final int VIEW_INST = 1;
  /**
   * Set by display and setViewChecked; stays VIEW_UNDEF until a file is displayed or a view is
   * chosen. VIEW_INST makes a save reopen the project.
   */
  int sourceState = VIEW_UNDEF;
  JMenuBar mnuMain = new JMenuBar();
  JMenu mnuFile = new JMenu();
  JMenuItem mnuFileExit = new JMenuItem();
  JMenu mnuHelp = new JMenu();
  JMenuItem mnuHelpAbout = new JMenuItem();
  JLabel statusBar = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuItem mnuFileNew = new JMenuItem();
  AppMain app;
  JMenuItem mnuFileOpen = new JMenuItem();
  /**
   * Built with this frame as its owner during field initialisation, so it already exists when
   * jbInit places it in the centre and initMainFrame registers the project listener.
   */
  SourcePane fileContent = new SourcePane(this);
  JMenu mnuSXS = new JMenu();
  JMenuItem mnuSXSInsert = new JMenuItem();
  JMenu mnuView = new JMenu();
  JCheckBoxMenuItem mnuViewInstall = new JCheckBoxMenuItem();
  JCheckBoxMenuItem mnuViewSource = new JCheckBoxMenuItem();
  JMenuItem mnuSXSPack = new JMenuItem();
  JMenuItem mnuFileClose = new JMenuItem();
  JMenuItem mnuFileSave = new JMenuItem();
  JMenuItem mnuHelpHelp = new JMenuItem();
  /** "find"-Bereich. Wird nach dem Anzeigen des Fensters markiert.
  @see #this_componentShown*/
  SourceRange range = null;
  JMenu mnuJava = new JMenu();
  JMenuItem mnuJavaCompile = new JMenuItem();
  JMenuItem mnuJavaCopy = new JMenuItem();
  JMenuItem mnuJavadoc = new JMenuItem();
  JMenu mnuEdit = new JMenu();
  JMenuItem mnuEditCut = new JMenuItem();
  JMenuItem mnuEditCopy = new JMenuItem();
  JMenuItem mnuEditPaste = new JMenuItem();
  JMenuItem mnuEditClear = new JMenuItem();
  JMenuItem mnuEditSelAll = new JMenuItem();
  JMenuItem mnuEditFind = new JMenuItem();
  JMenuItem mnuEditFindNext = new JMenuItem();
  JMenuItem mnuEditReplace = new JMenuItem();
  JMenuItem mnuConfigureHelp = new JMenuItem();
  /**
   * Without an AppMain, jbInit sets no window icon and enableJavadoc keeps the Javadoc item
   * disabled.
   */
  public MainFrame() {
    initMainFrame(null);
  }
  public MainFrame(AppMain aApp) {
    initMainFrame(aApp);
  }
  /**
   * app must be set before jbInit, which reads it for the icon. mnuInit runs after jbInit so that
   * its MessageStringArray entries are applied to items that already exist and already sit in
   * their menus.
   */
  private void initMainFrame(AppMain aApp) {
    app = aApp;
    // Window events reach the MainFrameWindowListener, so closing the window goes through onClose.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    jbInit();
    mnuInit();
    // Each save notification from the editor ends up in fileContent_onProjectFileSaved, whose
    // result is returned to the editor.
    fileContent.addProjectListener(new MyProjectListener());
  }
  /** ProjectListener, mit dem auf eventuelle neue Projekte gehört wird */
  public class MyProjectListener implements ProjectListener {
    public boolean onProjectFileSaved() {
      return fileContent_onProjectFileSaved();
    }
  }
  //Component initialization
  private void jbInit() {
    // Texts set below are placeholders; mnuInit applies MessageStringArray entries to the same
    // items afterwards. Close and Save start disabled.
    getContentPane().setLayout(borderLayout1);
    getContentPane().setBackground(SystemColor.control);
    setSize(new Dimension(800, 600));
    setTitle(AppMain.TITLE);
    // Closing goes through onClose alone, which may refuse it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addComponentListener(new MainFrameComponentListener(this));
    this.addWindowListener(new MainFrameWindowListener(this));
    statusBar.setText(" ");
    mnuFile.setText("#File#");
    mnuFileExit.setText("#Exit#");
    mnuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fileExit_actionPerformed();
      }
    });
    mnuHelp.setText("#Help#");
    mnuHelpAbout.setText("#About#");
    mnuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        helpAbout_actionPerformed(e);
      }
    });
    mnuFileNew.setText("#New#");
    mnuFileNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuFileNew_actionPerformed(e);
      }
    });
    mnuFileOpen.setText("#Open#");
    mnuFileOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuFileOpen_actionPerformed(e);
      }
    });
    // SXS, View and Java stay disabled until afterOpenProject enables them once a project is open.
    mnuSXS.setEnabled(false);
    mnuSXS.setText("#SXS#");
    mnuSXSInsert.setText("#Add#");
    mnuSXSInsert.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuSXSInsert_actionPerformed(e);
      }
    });
    mnuView.setEnabled(false);
    mnuJava.setEnabled(false);
    mnuView.setText("#View#");
    mnuViewInstall.setText("Install.xml");
    mnuViewInstall.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuViewInstall_actionPerformed(e);
      }
    });
    mnuViewSource.setText("#Source#");
    mnuViewSource.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuViewSource_actionPerformed(e);
      }
    });
    mnuSXSPack.setText("#Pack#");
    mnuSXSPack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuSXSPack_actionPerformed(e);
      }
    });
    fileContent.setBackground(SystemColor.window);
    mnuFileClose.setEnabled(false);
    mnuFileClose.setText("#Close#");
    mnuFileClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuFileClose_actionPerformed(e);
      }
    });
    mnuFileSave.setEnabled(false);
    mnuFileSave.setText("#Save#");
    mnuFileSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuFileSave_actionPerformed(e);
      }
    });
    mnuHelpHelp.setText("#Help#");
    mnuHelpHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuHelpHelp_actionPerformed(e);
      }
    });
    mnuJava.setEnabled(false);
    mnuJava.setText("#Java#");
    mnuJavaCompile.setText("#Compile#");
    mnuJavaCompile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuJavaCompile_actionPerformed(e);
      }
    });
    mnuJavaCopy.setText("#Copy#");
    mnuJavaCopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuJavaCopy_actionPerformed(e);
      }
    });
    mnuJavadoc.setText("#Javadoc#");
    mnuJavadoc.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuJavadoc_actionPerformed(e);
      }
    });
    mnuEdit.setText("#edit#");
    mnuEditCut.setText("#cut#");
    mnuEditCut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditCut_actionPerformed(e);
      }
    });
    mnuEditCopy.setText("#copy#");
    mnuEditCopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditCopy_actionPerformed(e);
      }
    });
    mnuEditPaste.setText("#paste#");
    mnuEditPaste.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditPaste_actionPerformed(e);
      }
    });
    mnuEditClear.setText("#clear#");
    mnuEditClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditClear_actionPerformed(e);
      }
    });
    mnuEditSelAll.setText("#selall#");
    mnuEditSelAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditSelAll_actionPerformed(e);
      }
    });
    mnuEditFind.setText("#find#");
    mnuEditFind.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditFind_actionPerformed(e);
      }
    });
    mnuEditFindNext.setText("#findnext#");
    mnuEditFindNext.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditFindNext_actionPerformed(e);
      }
    });
    mnuEditReplace.setText("#replace#");
    mnuEditReplace.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuEditReplace_actionPerformed(e);
      }
    });
    mnuConfigureHelp.setText("Configure Help Browser");
    mnuConfigureHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnuConfigureHelp_actionPerformed(e);
      }
    });
    // Items are added in display order, and the separators group open and close, save, and exit.
    mnuFile.add(mnuFileNew);
    mnuFile.add(mnuFileOpen);
    mnuFile.add(mnuFileClose);
    mnuFile.addSeparator();
    mnuFile.add(mnuFileSave);
    mnuFile.addSeparator();
    mnuFile.add(mnuFileExit);
    // nur außerhalb von Windows kann der Help-Browser konfiguriert werden
    if (!Sxsdk.isOSWindows()) {
      mnuHelp.add(mnuConfigureHelp);
    }
    mnuHelp.add(mnuHelpHelp);
    mnuHelp.addSeparator();
    mnuHelp.add(mnuHelpAbout);
    mnuMain.add(mnuFile);
    mnuMain.add(mnuEdit);
    mnuMain.add(mnuView);
    mnuMain.add(mnuSXS);
    mnuMain.add(mnuJava);
    mnuMain.add(mnuHelp);
    this.setJMenuBar(mnuMain);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    getContentPane().add(fileContent, BorderLayout.CENTER);
    mnuSXS.add(mnuSXSInsert);
    mnuSXS.add(mnuSXSPack);
    mnuView.add(mnuViewInstall);
    mnuView.add(mnuViewSource);
    mnuJava.add(mnuJavaCompile);
    mnuJava.add(mnuJavaCopy);
    mnuJava.addSeparator();
    mnuJava.add(mnuJavadoc);
    mnuEdit.add(mnuEditCut);
    mnuEdit.add(mnuEditCopy);
    mnuEdit.add(mnuEditPaste);
    mnuEdit.add(mnuEditClear);
    mnuEdit.add(mnuEditSelAll);
    mnuEdit.addSeparator();
    mnuEdit.add(mnuEditFind);
    mnuEdit.add(mnuEditFindNext);
    mnuEdit.add(mnuEditReplace);
    // The icon comes from AppMain, so it is set only when an app was passed in.
    if (app != null)
      setIconImage(getApp().getIcon().getImage());
  }
  /** Menüeintrag initialisieren */
  private void mnuInit() {
    // mnuEditEnable(false) runs after mnuEditInit, so cut, copy and clear start disabled until a
    // selection exists. Paste, select all and the find items stay enabled.
    mnuFileInit();
    mnuEditInit();
    mnuEditEnable(false);
    mnuViewInit();
    mnuSXSInit();
    mnuJavaInit();
    mnuHelpInit();
  }
  private void mnuFileInit() {
    mnuFileInit("");
  }
  /**
   * filename goes to MessageStringArray together with the file-menu id; the overload with no
   * argument passes an empty string. Entry 0 labels the menu and entries 1 to 5 label its items in
   * menu order.
   */
  private void mnuFileInit(String filename) {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_JMNU_FILE, filename);
    s.getAt(0).toButton(mnuFile);
    s.getAt(1).toButton(mnuFileNew);
    s.getAt(2).toButton(mnuFileOpen);
    s.getAt(3).toButton(mnuFileClose);
    s.getAt(4).toButton(mnuFileSave);
    s.getAt(5).toButton(mnuFileExit);
  }
  private void mnuEditInit() {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_JMNU_EDIT);
    s.getAt(0).toButton(mnuEdit);
    s.getAt(1).toButton(mnuEditCut);
    s.getAt(2).toButton(mnuEditCopy);
    s.getAt(3).toButton(mnuEditPaste);
    s.getAt(4).toButton(mnuEditClear);
    s.getAt(5).toButton(mnuEditSelAll);
    s.getAt(6).toButton(mnuEditFind);
    s.getAt(7).toButton(mnuEditFindNext);
    s.getAt(8).toButton(mnuEditReplace);
  }
  private void mnuEditEnable(boolean e) {
    mnuEditCut.setEnabled(e);
    mnuEditCopy.setEnabled(e);
    mnuEditClear.setEnabled(e);
  }
  private void mnuViewInit() {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_JMNU_VIEW);
    s.getAt(0).toButton(mnuView);
  }
  /** Caret bewegt, nun muss Aktivierung der Edit-Einträge überprüft werden */
  public void onCaretUpdate(CaretEvent e) {
    // Dot and mark differ only while a range is selected: dot 10 and mark 4 enable the items, and
    // dot 7 with mark 7 disables them.
    mnuEditEnable(e.getDot() != e.getMark());
  }
  private void mnuSXSInit() {
    // Label parameter used before a project is open; afterOpenProject passes the source file name
    // instead.
    mnuSXSInit("SXS");
  }
  private void mnuSXSInit(String root) {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_JMNU_SXS, root);
    s.getAt(0).toButton(mnuSXS);
    s.getAt(1).toButton(mnuSXSInsert);
    s.getAt(2).toButton(mnuSXSPack);
  }
  private void mnuJavaInit() {
    // Used when no source is loaded; onSourceChanged passes the Java file name when one exists.
    mnuJavaInit("#Source#");
  }
  private void mnuJavaInit(String name) {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_JMNU_JAVA, name);
    s.getAt(0).toButton(mnuJava);
    s.getAt(1).toButton(mnuJavaCompile);
    s.getAt(2).toButton(mnuJavaCopy);
    s.getAt(3).toButton(mnuJavadoc);
    // Each relabel also rechecks the Javadoc item, so it always follows the current option.
    enableJavadoc();
  }
  /** Kommentare vorhanden */
  private void enableJavadoc() {
    mnuJavadoc.setEnabled(app != null && getApp().getJavadocOption());
  }
  private void mnuHelpInit() {
    MessageStringArray s = new MessageStringArray(MessageStringArray.IDS_MNU_HELP, AppMain.TITLE);
    s.getAt(0).toButton(mnuHelp);
    s.getAt(1).toButton(mnuHelpHelp);
    s.getAt(2).toButton(mnuHelpAbout);
  }
  //File|Exit action performed
  public void fileExit_actionPerformed() {
    // confirm close
    onClose();
  }
  /** dann prüfen wir, ob das Fenster geschlossen wird .... */
  public void onClose() {
    // close(true) lets the editor ask about unsaved changes; a false result cancels the exit, and
    // the frame stays open.
    if (!fileContent.close(true)) {
      return;
    }
    /* speichert die applikationsbezogenen Optionen*/
    getApp().onExit();
    // Reached only after AppMain.onExit has returned.
    System.exit(0);
  }
  //Help|About action performed
  public void helpAbout_actionPerformed(ActionEvent e) {
    MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    // Centres the dialog over the frame. For example, a 400x300 dialog over an 800x600 frame at
    // (100,50) is placed at (300,200).
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    // Because the dialog is modal, show blocks here until it closes.
    dlg.setModal(true);
    dlg.show();
  }
  /** Benutzer möchte eine Instfn oder Install.xml neu anlegen */
  void mnuFileNew_actionPerformed(ActionEvent e) {
    // Nothing happens if the editor refuses to close its current file.
    if (!fileContent.close(false)) {
      return;
    }
    // The frame stays disabled while NewSXSDialog is open; onDialogClosed re-enables it and brings
    // it to the front.
    setEnabled(false);
    new NewSXSDialog(this);
  }
  /** Anzeigevorgang beendet. Wieder erlauben, daß die Hauptebene bedienbar wird*/
  public void onDialogClosed() {
    setEnabled(true);
    toFront();
  }
  public AppMain getApp() {
    return app;
  }
  public ImageIcon getIcon() {
    return getApp().getIcon();
  }
  /** Datei anzeigen.
  aTitle: Titel vor dem Programmnamen, bei null nur der Programmname
  aInstall: anzuzeigende Datei
  */
  public void display(String aTitle, File aInstall) {
    // The view state depends only on the file name: a file named Install.xml in any directory
    // gives VIEW_INST, and any other file gives VIEW_SOURCE. If open throws, the error is reported
    // with this frame as parent, and the state and title keep their old values.
    try {
      fileContent.open(aInstall);
      if (isInstallfile(aInstall)) {
        sourceState = VIEW_INST;
      } else {
        sourceState = VIEW_SOURCE;
      }
      if (aTitle == null) {
        setTitle(AppMain.TITLE);
      } else {
        // A title of Foo gives "Foo - " followed by AppMain.TITLE.
        setTitle(aTitle + " - " + AppMain.TITLE);
      }
    } catch (SXException err) {
      err.reportError(this);
    } catch (Throwable t) {
      SXException.reportError(this, t);
    }
  }
  /** Bei Änderungen an install.xml werden hier die zugehörigen Menuoptionen
  aktualisiert
  */
  public void onSourceChanged(String filename) {
    // A null filename means no source is loaded: the labels go back to their defaults and Save is
    // disabled.
    if (filename != null) {
      mnuFileInit(filename);
      // The Java menu gets the file name of the SXO's Java source, or an empty name when there is
      // no SXO.
      mnuJavaInit(getJavaFilename());
      mnuFileSave.setEnabled(true);
    } else {
      mnuFileInit();
      mnuJavaInit();
      mnuFileSave.setEnabled(false);
    }
  }
  /** Projekt schließen
  @param ask true=wenn geändert wurde, soll nachgefragt werden.
  @return true, wenn geschlossen wurde, sonst false.
  */
  public boolean close(boolean ask) {
    // Menus are disabled only when the editor really closed; otherwise false is returned and
    // nothing changes.
    if (fileContent.close(ask)) {
      // Menupunkte deaktivieren
      setTitle(AppMain.TITLE);
      mnuView.setEnabled(false);
      mnuSXS.setEnabled(false);
      mnuJava.setEnabled(false);
      mnuFileClose.setEnabled(false);
    } else {
      return false;
    }
    return true;
  }
  /** Projekt wurde geöffnet. Menueupdate.
  */
  public void afterOpenProject(String aSrcFilename) {
    // A newly opened project always starts in the source view with its View, SXS, Java and Close
    // entries enabled.
    setViewChecked(VIEW_SOURCE);
    // Menupunkte aktivieren
    mnuView.setEnabled(true);
    mnuSXS.setEnabled(true);
    mnuJava.setEnabled(true);
    mnuFileClose.setEnabled(true);
    // Menu "SXS" beschriften
    mnuSXSInit(aSrcFilename);
    // Kommentare?
    setJavadocOption(fileContent.indexOf("/**")>=0);
    enableJavadoc();
  }
  /*** Aktion des Menupunktes Open bzw. Projekt öffnen */
  void mnuFileOpen_actionPerformed(ActionEvent e) {
    try {
      ProjectOpener o = new ProjectOpener(this);
      String inst = o.openFile("Install.xml");
      // An empty name means no file was chosen, and nothing happens.
      // openProject closes the current project first, asking to save it.
      if (inst.length()>0) {
        app.openProject(inst);
      }
    } catch (Throwable t) {
      // Unlike display, errors here are reported without this frame as parent.
      SXException.reportError(t);
    }
  }
  /** Aktualisiere Menupunktanzeigen
  (Name für die Option "Source")
  */
  void setSourcefile(File aFile) {
    // Only the file name is shown, but the absolute path is kept as the action command, and
    // mnuViewSource_actionPerformed opens that path.
    mnuViewSource.setText(aFile.getName());
    mnuViewSource.setActionCommand(aFile.getAbsolutePath());
    mnuView.setEnabled(true);
  }
  /** Pfad der Install.xml für die Option "Install.xml" setzen
  */
  void setInstfile(File aFile) {
    // The stored absolute path is what mnuViewInstall_actionPerformed opens later.
    mnuViewInstall.setActionCommand(aFile.getAbsolutePath());
    mnuView.setEnabled(true);
  }
  /** Antwortmöglichkeiten für View einstellen */
  void setViewChecked(int inOption) {
    // Any value other than VIEW_SOURCE, VIEW_UNDEF included, checks the Install.xml item. The two
    // check items are kept mutually exclusive here and not by a button group.
    sourceState = inOption;
    if (inOption == VIEW_SOURCE) {
      mnuViewSource.setState(true);
      mnuViewInstall.setState(false);
    } else {
      mnuViewSource.setState(false);
      mnuViewInstall.setState(true);
    }
  }
  /** lasse AppMain die Klasse entscheiden */
  public File getJavaClass() {
    return app.getJavaClass();
  }
  /** Fenster zentrieren und anzeigen
  */
  public void display() {
    // The frame size is clamped to the screen only for the centring arithmetic and is never set
    // back, so an oversized frame keeps its size and lands at the origin. For example, a 1024x768
    // screen and an 800x600 frame give location (112,84).
    this.validate();
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frmSize = getSize();
    if (frmSize.height>screenSize.height)
        frmSize.height = screenSize.height;
    if (frmSize.width>screenSize.width)
        frmSize.width = screenSize.width;
    setLocation((screenSize.width-frmSize.width)/2,
          (screenSize.height-frmSize.height)/2);
    setVisible(true);
  }
  /** "Find" finden
  siehe Doku von this_componentShown
  */
  public void select(SourcePos start, SourcePos end) {
    // The selection is made now and also kept in range, because this_componentShown repeats it
    // once the window is shown.
    display();
    fileContent.select(start, end);
    range = new SourceRange(start, end);
  }
  public String getInstfn() {
    return app.getInstfn();
  }
  /** true -> der Quellcode enthält Javadoc-Kommentare
  */
  public void setJavadocOption(boolean b) {
    app.setJavadocOption(b);
  }
  public boolean getJavadocOption() {
    return app.getJavadocOption();
  }
  void mnuSXSInsert_actionPerformed(ActionEvent e) {
    try {
      // If conditionalSave returns false, the action stops before the dialog opens.
      if (!fileContent.conditionalSave()) {
        return;
      }
      AddSXFBox box = new AddSXFBox(this, "#New SXF#", true);
      AddSXFBoxHandler h = new AddSXFBoxHandler(box, app.getSXO());
      ParserSXF ret = h.display(box);
      // A null result from the dialog means nothing is written.
      if (ret == null) {
        return;
      }
      app.write(ret);
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void mnuViewInstall_actionPerformed(ActionEvent e) {
    try {
      // wenn was geändert wurde, erst fragen und speichern
      if (!fileContent.close(false)) {
        return;
      }
      // The check mark moves only after the stored Install.xml path has opened without an
      // exception.
      fileContent.open(mnuViewInstall.getActionCommand());
      setViewChecked(VIEW_INST);
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void mnuViewSource_actionPerformed(ActionEvent e) {
    try {
      // wenn was geändert wurde, erst fragen und speichern
      if (!fileContent.close(false)) {
        return;
      }
      // Opens the path stored by setSourcefile; the check mark follows only on success.
      fileContent.open(mnuViewSource.getActionCommand());
      setViewChecked(VIEW_SOURCE);
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void mnuSXSPack_actionPerformed(ActionEvent e) {
    // The packing window is created only after pending changes have been dealt with.
    if (!fileContent.conditionalSave()) {
      return;
    }
    try {
      new PackFrame(this);
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  /** Schließe Projekt */
  void mnuFileClose_actionPerformed(ActionEvent e) {
    try {
      // Delegates to AppMain; any failure is reported to the user and not propagated.
      app.closeProject();
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void mnuFileSave_actionPerformed(ActionEvent e) {
    try {
      fileContent.save();
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void this_windowClosed(WindowEvent e) {
    // Both the closing and the closed event lead to onClose, which ends the process once the
    // editor agrees.
    onClose();
  }
  void this_windowClosing(WindowEvent e) {
    onClose();
  }
  void mnuHelpHelp_actionPerformed(ActionEvent e) {
    HelpBrowser.show(getApp(), this);
  }
  /** Content wird angezeigt.
  Wenn es einen range gibt, dann bilden wir den nach.
  */
  void this_componentShown(ComponentEvent e) {
    // Replays the selection saved by select once the window is visible. Clearing range keeps later
    // show events from repeating it.
    if (range != null) {
      fileContent.select(range.first, range.last);
    }
    range = null;
  }
  /** javac aktivieren
  */
  void compile() throws SXException, IOException {
    // wenn was geändert wurde, erst fragen und speichern
    if (!fileContent.conditionalSave()) {
      return;
    }
    // erst einmal Infos sammeln und dann starten
    JavaCompiler j = new JavaCompiler(this, getApp().getSXO());
    // The compiler is set up from this frame and the project's SXO before it starts.
    j.start();
  }
  /** javadoc aktivieren
  */
  void javadoc() throws SXException, IOException {
    // wenn was geändert wurde, erst fragen und speichern
    if (!fileContent.conditionalSave()) {
      return;
    }
    // erst einmal Infos sammeln und dann starten
    Javadoc j = new Javadoc(this,  getApp().getSXO());
    j.start();
  }
  /** in den Clipboard den Befehl generieren, der die Übersetzung durchführt
  */
  void copyJavacall() throws SXException {
    // Builds the command string from the same JavaCompiler setup that compile uses, with no save
    // check. The selection is passed as its own clipboard owner.
    String s = new JavaCompiler(this, getApp().getSXO()).getExecString();
    Clipboard clipboard = getToolkit().getSystemClipboard();
    StringSelection sel = new StringSelection(s);
    clipboard.setContents(sel, sel);
  }
  void mnuJavaCompile_actionPerformed(ActionEvent e) {
    try {
      compile();
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  void mnuJavaCopy_actionPerformed(ActionEvent e) {
    try {
      copyJavacall();
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  /** Wenn die install.xml gesichert wurde, dann Projekt neu öffnen.
  Sonst prüfen, ob es Kommentare gibt, und die Javadoc-Option setzen.
  Diese Methode ist ProjectListener.onProjectFileSaved()
  @returns true=ging, false=Nachfolger nicht ausführen
  */
  boolean fileContent_onProjectFileSaved() {
    // While the editor is exiting, nothing is reopened or rescanned, and the caller may go on.
    if (fileContent.isExiting()) {
      return true;
    }
    // Saving Install.xml changes the project definition, so the project is reopened and the result
    // of that reopen is returned.
    if (sourceState == VIEW_INST) {
      // gleiches Projekt mit neuer install.xml öffnen
      return app.openProject();
    }
    setJavadocOption(fileContent.indexOf("/**")>=0);
    return true;
  }
  /** true, wenn die Datei Install.xml heißt */
  private boolean isInstallfile(File f) {
    // Only the last path segment is compared: /a/b/Install.xml matches. Case handling follows
    // File.equals on the running platform.
    return new File(f.getName()).equals(new File("Install.xml"));
  }
  void mnuJavadoc_actionPerformed(ActionEvent e) {
    try {
      javadoc();
    } catch (Throwable t) {
      SXException.reportError(t);
    }
  }
  /** Name des in Parser eingestellten Java-file (ohne Pfad) ermitteln
  */
  private String getJavaFilename() {
    // Returns only the last segment of the configured Java source path, so src/a/Foo.java gives
    // Foo.java.
    SXO sxo = app.getSXO();
    if (sxo == null) {
      return "";
    }
    return new File(sxo.getJavaSourceName()).getName();
  }
  void mnuEditCut_actionPerformed(ActionEvent e) {
    // The edit actions delegate directly to the editor pane with no save or state check.
    fileContent.cut();
  }
  void mnuEditCopy_actionPerformed(ActionEvent e) {
    fileContent.copy();
  }
  void mnuEditPaste_actionPerformed(ActionEvent e) {
    fileContent.paste();
  }
  void mnuEditClear_actionPerformed(ActionEvent e) {
    fileContent.clear();
  }
  void mnuEditSelAll_actionPerformed(ActionEvent e) {
    fileContent.selectAll();
  }
  void mnuEditFind_actionPerformed(ActionEvent e) {
    fileContent.findText();
  }
  void mnuEditFindNext_actionPerformed(ActionEvent e) {
    fileContent.findNext();
  }
  void mnuEditReplace_actionPerformed(ActionEvent e) {
    fileContent.replace();
  }

  void mnuConfigureHelp_actionPerformed(ActionEvent e) {
    // Only reachable outside Windows, where jbInit adds this item.
    HelpBrowser.configure(this);
  }

}
