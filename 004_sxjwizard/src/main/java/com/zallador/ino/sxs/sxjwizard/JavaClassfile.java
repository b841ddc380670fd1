package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/**
 * Class: JavaClassfile
 *
 * This class is derived from file and offers auxiliary functions for
 * general java file handling.
 *
 * The class is designed for operations with two filename
 * components: Usually a classname and the root dir for the package
 * structure. (E.g.: c:\adapter\first\oos_model\MondAdapter.class. In
 * such a case the potential classname (see above file) is
 * oos_model\MondAdapter and c:\adapter the maximum root directory. To
 * set the root directory the class has a function makeRoot. In any
 * case the <code>getFullName</code> returns a java fully qualified
 * classfile; which may have a package prefix in case the root
 * directory is set properly. <code>getFullPath</code> returns the
 * fully qualified absolute file name, 
 */
public class JavaClassfile extends File {
    /**
     * Shared by all instances. It is null until makeRoot succeeds.
     */
    static private File root = null;
    public JavaClassfile(File file) {
        super(file.toString());
    }
    public JavaClassfile(String args) {
        super(args);
    }
    /**
     * Return the fully qualified final class.
     * Returns class name with package from this class minus the the root directory.
     *
     * @return the full name or an empty string
     */
    public File getFullName() {
        File p = new File(""); 
        File tfile = new File(this.toString());
        // Walks up the parents, prepending each name until root is reached. For example, with root
        // c:\adapter, c:\adapter\oos_model\MondAdapter gives oos_model\MondAdapter. A path that does
        // not lie below root, or any path before makeRoot, gives the empty name.
        do {
            p = new File(tfile.getName(), p.toString());
            tfile = tfile.getParentFile();
        } while (tfile != null && !tfile.equals(root));
        return tfile == null ? new File("") : p;
    }

    public String getFullPath() {
        // Resolves this path against root.
        File fullPath = new File(root, this.toString());
        return fullPath.getAbsolutePath();
    }

    /**
     * Return the java package path.
     * @return the parent path of the full name, or null
     */
    public String getPackageName() {
        return getFullName().getParent();
    }
    
    /**
     * Get full qualified class file name, no extension replacement is done.
     * @return The qualified classfile.
     */
    public File getFullFile() {
        // ".class" is appended to the full path as it stands.
        return new File(getFullPath() + ".class");
    }

    /**
     * Calculate the maximum java directory path.
     * @param base Path to a java file. Must not be null.
     * @param classFile JavaClassfile. Must not be null.
     * @throws SXJError if the proposed base and full file names are inconsistent.
     */
    static public void makeRoot(File base, File classFile)
    throws SXJError {
        File foundFn = new File(classFile.toString() + ".class");
        File foundBase = new File(base.getAbsolutePath());
        // Strips matching last components from both paths. With base
        // c:\adapter\first\oos_model\MondAdapter.class and class oos_model\MondAdapter the root
        // becomes c:\adapter\first.
        while (new File(foundBase.getName()).equals(new File(foundFn.getName()))) {
            foundBase = foundBase.getParentFile();
            foundFn   = foundFn.getParentFile();
            if (foundFn == null) {
                // Reached root directory
                root = foundBase;
                return;
            }
        }        
        // Any component that does not match raises SXJError 1, and root stays unchanged.
        throw new SXJError(SXJError.IDERR_SYNTAX_ERROR);
    }

	public static File getRoot() {
		return root;
	}

}
