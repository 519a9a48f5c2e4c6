package roundtrip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
 *
 * This is the Main class, which produces the main window.
 * 
 */
 
final class FRTmain extends JFrame implements ActionListener {

 private static final long serialVersionUID = 1;
 

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
// Declarations
// Program name and version

private final String programName = "Fourier Round Trip";
private final String programVersion = "11.00";

// Warnings

private static String exitDialog = "Are you sure you want to close this program?\n";

// Menu items

private JMenuItem itemClose = new JMenuItem("Close");
private JMenuItem itemSettings = new JMenuItem("Settings");
private JMenuItem itemAbout = new JMenuItem("About");
private JMenuItem itemRelNotes = new JMenuItem("Release Notes");
private JMenuItem itemIHelp = new JMenuItem("Help");
private JMenuItem itemManual = new JMenuItem("Extract Manual");

// class variables

private SynthesisParameters synthParams;
private Point synthLastPosition = new Point(0,0);  // Position of synthesis frame in main window
private Dimension synthLastSize;                   // Size of synthesis frame absolute screen pixels


private AnalysisParameters analysisParams;   
private Point analysisLastPosition = new Point(30,50); // Position of analysis frame in main window
private Dimension analysisLastSize;  // Size of analysis frame absolute screen pixels
 
private Settings ourSettings;
private int initialWidth = 590;

private JTabbedPane tabbedPane = new JTabbedPane();
private AnalyPanelImExpParams imExpPanel;

private LineBorder panelsBorder;

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

public FRTmain() {

/*
 The following sets up a handler that catches exceptions occurring
 in any of the software's threads
 */

        
        Handler ourExceptionHandler = new Handler(); 
        // The default uncaught-exception handler is static and JVM-wide, so this covers every
        // thread, not only the current one. Any exception that reaches it ends the program with
        // status -1.
        Thread.currentThread().setDefaultUncaughtExceptionHandler(ourExceptionHandler);

// We setup the main window to make use of the most of the computer screen possible.

// We determine the dimensions of the computer screen, and use these to make the windows as large
// as possible.
        
    setTitle(programName + " " + programVersion);
    // Closing must do nothing by default so that the window listener below can ask for
    // confirmation first. Otherwise the frame would hide before the question is asked.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);      
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setPreferredSize( new Dimension(initialWidth, screenSize.height));

            
// The following ensures the Settings window has been initialised for use by the code to follow.
 
    ourSettings = new Settings(this);
    ourSettings.setResizable(true);
    ourSettings.setVisible(false);

// We define a Line border to be used around the plot panels.

    panelsBorder = new LineBorder(Color.lightGray,3);

// The following code initialises the (initial) size of the Analysis and Synthesis windows to a
// width of 950 pixels and a height of ~ 80% of that of the computer screen.

    Dimension initialSize = new Dimension
                       (950,(int)Math.round(screenSize.height * 0.80)); 

    // Both fields refer to the same Dimension object until a setter replaces one of them. For
    // example, a 1080-pixel-high screen gives 950 x 864.
    analysisLastSize = initialSize;
    synthLastSize = initialSize;

// The following asks for confirmation before the program is closed from the main window.

    this.getMainWindow().addWindowListener(new WindowAdapter() {
            @Override
            // This method, part of the interface WindowListener,  contains the code to be run
            // when the main window starts to close.
            public void windowClosing(WindowEvent windowEvent){
              int closeSelection = JOptionPane.showConfirmDialog(getMainWindow(),exitDialog,
                                                "Close Program?",JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE);
              // Choosing No, or dismissing the dialog, leaves the program running.
              if ( closeSelection == JOptionPane.YES_OPTION) {
                  System.exit(0);
              }
            }  // end of windowClosing
       }); // end of addWindowListener

// Code to make the Menu bar.      

    JMenuBar mainMenu = new JMenuBar();

// The following adds the Settings and Close menu items to the Program Menu

    JMenu menuProgram = new JMenu("Program");
    menuProgram.add(itemSettings);
    itemSettings.addActionListener(this);
    menuProgram.add(itemClose);
    itemClose.addActionListener(this);

// The following adds the Release Notes, About, Help and Extract Manual menu items to the Help Menu

    JMenu menuHelp = new JMenu("Help");
    menuHelp.add(itemRelNotes);
    itemRelNotes.addActionListener(this);
    menuHelp.add(itemAbout);
    itemAbout.addActionListener(this);
    menuHelp.add(itemIHelp);
    itemIHelp.addActionListener(this);
    menuHelp.add(itemManual);
    itemManual.addActionListener(this);


    mainMenu.add(menuProgram);
    mainMenu.add(menuHelp);
    setJMenuBar(mainMenu);

    itemSettings.setToolTipText("Open the settings window");
    itemClose.setToolTipText("Close the program");
    itemAbout.setToolTipText("Display information about the program");
    itemIHelp.setToolTipText("Display help information");
    itemManual.setToolTipText("Extract the user manual PDF to your disc and opens it");

//**********************************************************************************************
//  tabbed pane design

// Setting up the left-hand panel in the main window:

    Box leftPanel = Box.createVerticalBox();
    TitledBorder leftTitle = new TitledBorder(panelsBorder,"Synthesis Parameters",
                                         TitledBorder.LEFT,TitledBorder.TOP);
    leftPanel.setBorder(leftTitle);

    synthParams = new SynthesisParameters(this);
    leftPanel.add(synthParams);
    synthParams.focusOnRedraw();

// Setting up the right-hand panel in the main window:

    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    TitledBorder rightTitle = new TitledBorder(panelsBorder,"Analysis Parameters",
                                     TitledBorder.LEFT,TitledBorder.TOP);
    rightPanel.setBorder(rightTitle);

    analysisParams = new AnalysisParameters(this);
    rightPanel.add(analysisParams, BorderLayout.NORTH);
    JPanel strut = new JPanel();
    rightPanel.add(strut);
    imExpPanel = new AnalyPanelImExpParams();
    imExpPanel.initAnalyPanelImExpParams(analysisParams,this);

    // Tab order fixes the indices used by showSynthesisTab (0) and showAnalysisTab (1). Inserting
    // a tab before these shifts both.
    tabbedPane.addTab("Synthesis",null,synthParams,"Synthesis parameters");
    tabbedPane.addTab("Analysis",null,analysisParams,"Analysis parameters");
    tabbedPane.setBorder(new EmptyBorder(10,10,10,10));

    setLayout(new BorderLayout());
    add(tabbedPane,BorderLayout.CENTER);
    // The import/export panel sits below the tabs, so it stays visible whichever tab is selected.
    add(imExpPanel,BorderLayout.SOUTH);
    
   // pack applies the preferred size set above: 590 pixels wide and the full screen height.
   pack();
//*****************************************************

  } // end of constructor
  
  

/**
 * Shows the dialog, prints the stack trace to standard output and then exits. This can run on any
 * thread, since it is installed as the default handler.
 */
private final class Handler implements Thread.UncaughtExceptionHandler{
    @Override
    public void uncaughtException(Thread t, Throwable e){
        JOptionPane.showMessageDialog(null,"FRTmain.uncaughtException\nUncaught exception:"+
                                      e + " in thread:" + t + " name: " + t.getName() + 
                                      " state:" + t.getState());
        e.printStackTrace(System.out);
        System.exit(-1);
    }
} 
    
//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
/**
  * This method provides the actions to be performed when certain menu items or certain buttons
  *  are clicked.
 */
  
 
@Override
 public void actionPerformed(ActionEvent e) {
  
 // Throwable is caught here so that a failing menu action is reported in a dialog. Without the
 // catch it would reach the default handler, which exits the program.
 try {
  
// The following code determines which menu item, or which button, has been clicked.  

  String actionCommand = e.getActionCommand();

// The following is the code for the Close menu option of the Program Menu.
 
  switch(actionCommand) {
   // A JMenuItem's action command defaults to its label text, so these case strings must match the
   // menu labels exactly. Renaming an item sends its clicks to the default branch.
   case "Close":
  {
    int closeSelection=JOptionPane.showConfirmDialog(this.getMainWindow(),
                                                     exitDialog,
                                                     "Close Program?",
                                                     JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE);
    if (closeSelection == JOptionPane.YES_OPTION) {
     System.exit(0); 
    }    
     // Reached only when the user does not confirm closing.
     return;
  }

// The following is the code for the Settings menu item.

  case "Settings":
  {
    // Places Settings one main-window width to the left of the main window. With the main window
    // at x = 1330 and 590 wide, Settings lands at x = 740, 50 pixels below the top.
    ourSettings.setLocation(getMainWindow().getX()-getMainWindow().getWidth(),
                            getMainWindow().getY()+50);
    ourSettings.setVisible(true);  

    return;
   } 

// The following is the code for the About menu option of the Help Menu.

   case "About":
    {
     // Each click builds a new frame, and closing it disposes of that frame.
     final JFrame aboutFrame = new JFrame();
     aboutFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     aboutFrame.setLocation(50,50);
     JEditorPane aboutPane = new JEditorPane();
     aboutPane.setEditable(false);
     aboutPane.setContentType("text/html");
     aboutPane.addHyperlinkListener(new HyperlinkListener() {
      @Override   
      public void hyperlinkUpdate(HyperlinkEvent hle) {
      // Only a click opens the browser; hover enter and exit events are ignored.
      if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
         Desktop desktop = Desktop.getDesktop();
         try {
            // toURI can fail for a malformed link, and browse can fail with no browser available.
            // Both are only printed.
            desktop.browse(hle.getURL().toURI());
         } catch (Exception ex) {
            ex.printStackTrace();
            }
         }
     }
     });
     URL aboutURL = 
     Thread.currentThread().getContextClassLoader().getResource("about.html");
     // With the resource missing, a message is shown but the frame still opens with an empty pane.
     // The same holds for the Release Notes and Help pages.
     if (aboutURL != null) {
        try {
           aboutPane.setPage(aboutURL);
          } catch (IOException rne) {
             rne.printStackTrace();
          }
       } else {
          JOptionPane.showMessageDialog(this.getMainWindow(),
                                "FRTmain.actionPerformed\nAbout file not found");         
       }
           
     String versionText = "Program Version: " + programVersion + " Java Version: " + 
                         System.getProperty("java.version") + " JRE " + 
                         System.getProperty("java.runtime.version");
     JScrollPane aboutScrollPane = new JScrollPane(aboutPane);
     aboutScrollPane.setPreferredSize(new Dimension(600,400));
     TitledBorder tlIconPanelTitle = 
      new TitledBorder(new LineBorder(Color.lightGray,3),versionText,
                                        TitledBorder.LEFT,TitledBorder.TOP);
     aboutScrollPane.setBorder(tlIconPanelTitle);
     aboutFrame.add(aboutScrollPane);
     aboutFrame.setSize(600,400);
     aboutFrame.setLocation(this.getMainWindow().getX() + 80, this.getMainWindow().getY() + 80);
     aboutFrame.setVisible(true);

     return;
    }
  
// The following is the code for the Release Notes menu option of the Help menu.
  
    case "Release Notes":
    {
     JFrame relNotesFrame = new JFrame();      
     relNotesFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     relNotesFrame.setLocation(50,50);
     JEditorPane relNotesPane = new JEditorPane();
     relNotesPane.setEditable(false);
     relNotesPane.setContentType("text/html"); 

     URL relNotesURL = 
     Thread.currentThread().getContextClassLoader().getResource("relnotes.html");
     if (relNotesURL != null) {
         try {
            relNotesPane.setPage(relNotesURL);
         } catch (IOException rne) {
             rne.printStackTrace();
         }
     } else JOptionPane.showMessageDialog(
                       getMainWindow(),
                       "FRTmain.actionPerformed\nRelease Notes file not found");
     JScrollPane relNotesScrollPane = new JScrollPane(relNotesPane);
     relNotesScrollPane.setPreferredSize(new Dimension(700,600));
     relNotesFrame.setLocation(getMainWindow().getX() + 100, getMainWindow().getY() +100);
     relNotesFrame.add(relNotesScrollPane);
 
     relNotesFrame.setSize(700,600);
     relNotesFrame.setVisible(true);
     return;
    }
   
// The following is the code for the Help menu option of the Help menu.
  
  case "Help" :
    {
     JFrame helpFrame = new JFrame();      
     helpFrame.setLocation(250,350);
     helpFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     JEditorPane helpPane = new JEditorPane();
     helpPane.setEditable(false);
     helpPane.setContentType("text/html"); 

     URL helpURL = 
     Thread.currentThread().getContextClassLoader().getResource("help.html");
     if (helpURL != null) {
         try {
            helpPane.setPage(helpURL);
         } catch (IOException rne) {
             rne.printStackTrace();
         }
     } else JOptionPane.showMessageDialog(
                       getMainWindow(),
                       "FRTmain.actionPerformed\nHelp file not found");
     JScrollPane helpScrollPane = new JScrollPane(helpPane);
     helpScrollPane.setPreferredSize(new Dimension(600,400));
     helpFrame.add(helpScrollPane);
     helpFrame.setSize(550,350);
     helpFrame.setLocation(getMainWindow().getX()+ 60,getMainWindow().getY() + 60);
     helpFrame.setVisible(true);
      return;
     }   
 
// The following is the code for the Extract Manual menu option of the Help menu.
  
  case "Extract Manual" :
    {
// The manual is first written next to the jar file (or into the class folder).
     Path jarPath = Paths.get(FRTmain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
     String jarPathString = jarPath.toString();
     if (jarPathString.endsWith(".jar")) {
         jarPathString = jarPath.getParent().toString();
         }
     jarPathString = jarPathString + File.separator + programName + "_" + programVersion + ".pdf";
     jarPath = Paths.get(jarPathString);
      // A relative name resolves against this class's package, so the manual must sit at
      // roundtrip/FRT_Manual.pdf. The HTML pages are looked up through the context class loader
      // from the classpath root instead.
      InputStream manualStream = this.getClass().getResourceAsStream("FRT_Manual.pdf");
      File manualFile = null;
      boolean manualOK = false;
      
      if (manualStream != null )  {
         try {
            // An earlier extracted copy of the manual is overwritten.
            Files.copy(manualStream,jarPath,StandardCopyOption.REPLACE_EXISTING);
            JOptionPane.showMessageDialog(getMainWindow(),
                                          "Manual copied to "+jarPath.toString()+"\nWill now open PDF");
            manualFile = jarPath.toFile();
            manualOK = true;
         } catch (IOException exc1) {
             JOptionPane.showMessageDialog(getMainWindow(),
                             "FRTmain.actionPerformed\nManual file could not be written to location of jar file");

// We will try the user's home directory instead

              try {
                  // Used only when writing next to the jar or class folder fails; the file name is
                  // the same as there.
                  Path userPath = Paths.get(
                        System.getProperty("user.home") + File.separator + 
                        programName + "_" + programVersion + ".pdf");
                  Files.copy(manualStream,userPath,StandardCopyOption.REPLACE_EXISTING);
                  JOptionPane.showMessageDialog(getMainWindow(),
                                        "Manual copied to " + userPath.toString() + "\nWill now open PDF");
                  manualFile = userPath.toFile();
                  manualOK = true;
              } catch (IOException exc2) {
                  JOptionPane.showMessageDialog(getMainWindow(),
                                         "FRTmain.actionPerformed\nManual file could not be written to user folder - see Help");
                }
            }
         manualStream.close();
        } else { // manualStream is null
          JOptionPane.showMessageDialog(getMainWindow(),
                             "FRTmain.actionPerformed\nManual file not found in jar file");
          }
        // The PDF is opened only after a successful copy, and only where the Desktop API is
        // supported. Otherwise the user is left with just the messages already shown.
        if (manualOK && Desktop.isDesktopSupported()) {
          try {
              Desktop.getDesktop().open(manualFile);
            } catch (IOException | IllegalArgumentException exd) {
               JOptionPane.showMessageDialog(getMainWindow(),
                     "FRTmain.actionPerformed\nCannot open user manual PDF file in desktop");
               }
            }
       return;
       }                                      
         
        
// Any other action command is reported as an invalid menu.

       default:
		// Any other action command lands here, including one from a menu item whose label does not
		// match a case above.
		JOptionPane.showMessageDialog(
           getMainWindow(),"FRTmain.actionPerformed" +
			"\nMenu Item Listener called with invalid menu.");
        return;
        }  // End of switch

    } // end of try block 
    catch(Throwable unforeseen) {
		String caughtProblemDisplay = Utils.displayError(unforeseen);		
		JOptionPane.showMessageDialog(this.getMainWindow(),
       "FRTmain.actionPerformed\nUnhandled Error!\n" + caughtProblemDisplay);
    } // end of catch
   } // end of actionPerformed

//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

/* 
 * This is the main routine which runs the whole program. It sets up the main window. 
 */
 public static void main(String[] args) {

      try {
        // Set before any component is created so that every window uses Metal. If it fails, the
        // default look and feel stays after the message.
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } catch (Exception e) {
       JOptionPane.showMessageDialog(null,"FRTmain.main" +
			   "\nCould not set Look and Feel to Metal.");
      }

    try {
       // Desktop.getDesktop and setQuitHandler throw UnsupportedOperationException on platforms
       // without desktop or quit-handler support. In that case the platform's own quit handling
       // stays in place.
       Desktop.getDesktop().setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(QuitEvent q, QuitResponse r) {
            // Only an explicit Yes lets the quit go ahead.
            if (JOptionPane.showConfirmDialog(null,
                                              exitDialog,
                                              "Close Program without saving?",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                r.performQuit();
            } else r.cancelQuit();
       }
    });
} catch (UnsupportedOperationException e) {}
//        
// The following is to override Java's handling of OSX key board shortcut combinations with the
// shortcuts known at least by Windows programmers.
   if (System.getProperty("os.name", "").toUpperCase(Locale.US).startsWith("MAC")) {
     InputMap im;
     // These are shared UI defaults, so changing them before any text component exists gives every
     // later text field, area and pane the Command-key bindings.
     im = (InputMap) UIManager.get("TextField.focusInputMap");
     setMacKeys(im);
        
     im = (InputMap) UIManager.get("FormattedTextField.focusInputMap");
     setMacKeys(im);
        
     im = (InputMap) UIManager.get("TextArea.focusInputMap");
     setMacKeys(im);
        
     im = (InputMap) UIManager.get("TextPane.focusInputMap");
     setMacKeys(im);
         
     im = (InputMap) UIManager.get("EditorPane.focusInputMap");
     setMacKeys(im);
   }

//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++       
  
  SwingUtilities.invokeLater(new Runnable(){
  @Override
  public void run(){

   try {
    Toolkit tk = Toolkit.getDefaultToolkit();
    // The property comes back as a Boolean and is unboxed by the cast. With dynamic layout off,
    // windows lay out again only when a resize drag ends rather than continuously.
    boolean dls=(boolean)tk.getDesktopProperty("awt.dynamicLayoutSupported");
    if (dls) tk.setDynamicLayout(false);
    } catch (HeadlessException h) {
       JOptionPane.showMessageDialog(null,"FRTmain.main\nHeadless Exception "+
                                                       h);
      }

   // The frame is built inside invokeLater so that all Swing construction happens on the event
   // dispatch thread.
   FRTmain mainWindow = new FRTmain();
   GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
   GraphicsDevice defaultScreen = ge.getDefaultScreenDevice();
   Rectangle rect = defaultScreen.getDefaultConfiguration().getBounds();
   // Aligns the main window's right edge with the right edge of the default screen. For example,
   // maxX 1920 and width 590 give x = 1330 at the top of the screen.
   int x = (int)rect.getMaxX() - mainWindow.getWidth();
   int y = 0;
   mainWindow.setLocation(x, y);

   mainWindow.setVisible(true);
   mainWindow.setMaximumSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize()));
   } // end of run method
  });
  } // End of main method

    /**
     * Maps Command with A, C, V and X to the standard editing actions, and Option with the left or
     * right arrow to word moves. Command with the arrows moves to line or document ends. Each
     * Shift variant extends the selection instead of moving the caret. The masks are distinct
     * bits, so adding them is the same as combining them.
     */
    private static void setMacKeys(InputMap im) {
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK),
               "select-all");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), 
               "copy-to-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), 
               "paste-from-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), 
               "cut-to-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), 
               "caret-previous-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK + 
                                      InputEvent.SHIFT_DOWN_MASK), "selection-previous-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.META_DOWN_MASK),
               "caret-begin-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.META_DOWN_MASK +
                                      InputEvent.SHIFT_DOWN_MASK), "selection-begin-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK),
               "caret-next-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK + 
                                      InputEvent.SHIFT_DOWN_MASK), "selection-next-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.META_DOWN_MASK),
               "caret-end-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.META_DOWN_MASK + 
                                      InputEvent.SHIFT_DOWN_MASK), "selection-end-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.META_DOWN_MASK),
               "caret-begin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.META_DOWN_MASK + 
                                      InputEvent.SHIFT_DOWN_MASK), "selection-begin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.META_DOWN_MASK),
               "caret-end");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.META_DOWN_MASK +
                                      InputEvent.SHIFT_DOWN_MASK), "selection-end");
    }
  
//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
 
//Produce a detailed description of a throw
    public String displayError(Throwable t) {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	t.printStackTrace(pw);
	String stackTrace = sw.toString();
	// Replaces the platform line separator with "\n". On Windows, for example, "\r\n" becomes
	// "\n", so dialogs show single line breaks.
	return stackTrace.replace(System.getProperty("line.separator"),"\n");
    }
 
    public String getProgramVersion() {
        return programVersion;
    }
    
    public String getProgramName() {
        return programName;
    }
    
    /**
     * Returns this frame itself, which serves as the parent for all dialogs and as the anchor for
     * placing child windows.
     */
    public JFrame getMainWindow() {
        return this;
    }
    
    public SynthesisParameters getSynthParams() {
        return synthParams;
    }

    public AnalysisParameters getAnalysisParamsWindow() {
        return analysisParams;
    }

    public Settings getSettings() {
        return ourSettings;
    }
    
    public SettingsColor getColorSettings() {
        return ourSettings.getColorSettings();
    }

    public AnalyPanelImExpParams getImExpPanel() {
        return imExpPanel;
    }
  
    public SettingsFont getFontSettings() {
        return ourSettings.getFontSettings();
    }
    
    public Point getAnalysisLastPosition() {
        return analysisLastPosition;
    }

    public void setAnalysisLastPosition(Point analysisLastPosition) {
        this.analysisLastPosition = analysisLastPosition;
    }

    public Dimension getAnalysisLastSize() {
        return analysisLastSize;
    }

    public void setAnalysisLastSize(Dimension analysisLastSize) {
        this.analysisLastSize = analysisLastSize;
    }

    public Point getSynthLastPosition() {
        return synthLastPosition;
    }

    public void setSynthLastPosition(Point synthLastPosition) {
        this.synthLastPosition = synthLastPosition;
    }

    public Dimension getSynthLastSize() {
        return synthLastSize;
    }

    public void setSynthLastSize(Dimension synthLastSize) {
        this.synthLastSize = synthLastSize;
    }

    /**
     * Index 0 is the Synthesis tab, by the order in which the tabs were added.
     */
    public void showSynthesisTab() {
        tabbedPane.setSelectedIndex(0);
    }
    
    /**
     * Index 1 is the Analysis tab.
     */
    public void showAnalysisTab() {
        tabbedPane.setSelectedIndex(1);
    }

}
