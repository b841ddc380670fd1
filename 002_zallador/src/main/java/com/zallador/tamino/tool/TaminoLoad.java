package com.zallador.tamino.tool;

import com.zallador.standard.util.Args;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileInputStream;
import java.text.MessageFormat;

/**
 * Command-line entry point. main fills TlVars from the arguments and then starts TaminoLoadMain.
 */
public class TaminoLoad extends TaminoLoadMain {

    //===============================================================
    // T A M I N O   L O A D   C L A S S   V A R S
    //===============================================================
                
    /** This class holds all tl commands as a member */
    private static TlVars tlvars;

    TaminoLoad() {
        
    }
    
    //===============================================================
    // A P P L I C A T I O N   E X E C U T I O N
    //===============================================================
    
    /** Returns the TL version. */
    public String getVersion() {
		return TlVars.VERSION;	    
    } 
                
    public void startTL() {
    	try {
    		FileDialog fd = new FileDialog((Frame)null);
    		fd.setVisible(true);
			FileInputStream in = new FileInputStream( fd.getDirectory() + fd.getFile() );
			byte[] url = new byte[4096];
			int n = in.read( url );
			in.close();
			getAppletContext().showStatus("Taminload started URL: "+new String(url, 0, n));

    	} catch (Exception e)
    	{
			getAppletContext().showStatus("Exception in TL: "+e);
    	}

    }
    
    public void setURL(String url) {
		tlvars.url = url;    	
    }
    
    public void init() {
    }

    /** Read and interpret the optional command line parameters. Instantiate
     * an object of the TaminoLoad application class. Before that check if the
     * command line provides the minimum parameter requirements.
     */
    public static void main(String[] args) {
        
        // container for all specified option values
        tlvars = new TlVars();
        
        // Parse the command line arguments. Store the options in the tlvars
        // container. Process help/version options immediately.
        Args arg = new Args(args);
        
        // When -a is given, the application still starts after help, after the version, or with -f
        // missing.
        if (processCommands(arg, tlvars) == -1 && ! arg.contains("-a", 1)) return;
        
        // Next, run the loader; no applet is built, so no display is needed.
        TaminoLoadMain.main(tlvars);
    }
    
    /**
     * Process the command line options and store their values in the given TlVars.
     * -h and -v are detected and no further options are processed after that.
     * The -f option is required.
     
     * @param arg All command line args []
     * @param vars All commandline values
     * @return -1 if -h or -v was given or the -f option is missing, 0 if everything is fine.
     */
    private static int processCommands(Args arg, TlVars vars) {
        
        // Check options -h and -v if they exist and stop in this case because
        // no more option processing is required.
        if (arg.contains("-h", 1)) {
            printHelp(vars);
            return -1;
        } else if (arg.contains("-v", 1)) {
            System.out.println(TlResource.getMessage("TlName"));
            String msg = TlResource.getMessage("TlVersion");
            // MessageFormat puts the version into the {0} placeholder of the message.
            Object[] obj = new String[] {TlVars.VERSION};
            System.out.println(MessageFormat.format(msg, obj));
            return -1;
        }
        
        // Check if the -f option is present. If it is missing, the program
        // stops here.
        if ( ! arg.contains("-f", 1)) {
            System.out.println(TlResource.getMessage("TlNoFilePath"));
            return -1;
        }
        
        // Now, search the further non required arguments and set the
        // respective options in TlVars.
        vars.noInoId = arg.contains("-i", 1);
        vars.doshow = arg.contains("-l", 1);
        vars.showEncoded = arg.contains("-e", 1);
        vars.virtualDoc = arg.contains("-d", 1);
        vars.noUpload = arg.contains("-t", 1);
        vars.noInoEtc = arg.contains("-x", 1);
        vars.progress = arg.contains("-p", 1);
        
        // Assignments of text valued options
        vars.url = arg.get("-u", 1, null);
        
        String ms = arg.get("-m", 1, null);
        // Base-10 parse, so "-m 500" gives maxctr 500. A non-numeric value throws
        // NumberFormatException out of main.
        if (ms != null) vars.maxctr = Integer.valueOf(ms, 10);
              
		String su = arg.get("-a", 1, null);
		// Parsed like -m; a non-numeric value also throws NumberFormatException out of main.
		if ( su != null ) vars.TaminoNoErr = Integer.valueOf( su, 10 );

        vars.fileName = arg.get("-f", 1, null);
        
        vars.entdir = arg.get("-E", 1, null);
        
        String s = arg.get("-c", 1, null);
        // Without -c, charEncoding keeps the value it already had in TlVars.
        if (s != null) TlVars.charEncoding = s;
        
        return 0;
    }
    
    /** Print the detailed online help text defined in the resources file. */
    private static void printHelp(TlVars vars) {
        System.out.println(TlResource.getMessage("TlHelp"));

        // add the TL version (message string with param)
        String msg = TlResource.getMessage("TlVersion");
        Object[] args = new String[] {TlVars.VERSION};
        System.out.println(MessageFormat.format(msg, args));

        System.out.println(TlResource.getMessage("Tl_v_Option"));
        System.out.println(TlResource.getMessage("Tl_f_Option"));
        System.out.println(TlResource.getMessage("Tl_u_Option"));
        System.out.println(TlResource.getMessage("Tl_t_Option"));
        System.out.println(TlResource.getMessage("Tl_l_Option"));
        System.out.println(TlResource.getMessage("Tl_e_Option"));
        System.out.println(TlResource.getMessage("Tl_i_Option"));
        
        // insert the default value into the -m option string
        msg = TlResource.getMessage("Tl_m_Option");
        // The default maximum is inserted into the -m help text.
        args = new String[] {TlVars.defaultMaxctr.toString()};
        System.out.println(MessageFormat.format(msg, args));
        
        System.out.println(TlResource.getMessage("Tl_E_Option"));
        System.out.println(TlResource.getMessage("Tl_d_Option"));
        System.out.println(TlResource.getMessage("Tl_x_Option"));
        System.out.println(TlResource.getMessage("Tl_p_Option"));
        System.out.println(TlResource.getMessage("Tl_a_Option"));
    }
}
