/*
 * A file-chooser filter that lets through directories, .class files under currDir, and jars that
 * contain the required class file. The constructor appends ".class" to the given class name when
 * it is missing. The class file is then compared, as a relative path, with each jar entry name.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileFilter;

class ClassFileFilter extends FileFilter
{
    File classfile;
    String currDir;

    public ClassFileFilter(String currDir, File classfile)
    {
        String fileName = classfile.toString();
        if(!fileName.endsWith(".class"))
            fileName += ".class";
        this.classfile = new File(fileName);
        this.currDir = currDir;
    }

    public boolean accept(File f)
    {
        // Directories always pass, so the user can browse into them.
        if(f.isDirectory())
        {
            return true;
        }
        else return isClassFile(f) || isJarFile(f);
    }

    public String getDescription()
    {
        // This text labels the filter in the file chooser.
        return "SXS Class File (.class;.jar)";
    }

    private boolean isClassFile(File f)
    {
        File originalFile = f;
        if(!f.getName().endsWith(".class"))
        {
            return false;
        }
        else
        {
            // Compared by path components, so a sibling directory whose name merely begins
            // with currDir's does not count.
            return f.toPath().startsWith(new File(currDir).toPath());
        }
    }

    // A jar is accepted only if it contains the required class file
    private boolean isJarFile(File f)
    {
        // The suffix test is case-sensitive, so a name ending in ".JAR" is rejected.
        if(!f.getPath().endsWith(".jar"))
        {
            return false;
        }
        else
        {
            try
            {
                // Try-with-resources closes the zip file on every return path, the early match
                // included.
                try (ZipFile zipfile = new ZipFile(f)) {
                Enumeration entries = zipfile.entries();
                while(entries.hasMoreElements())
                {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    // Wrapping the entry name in a File puts its '/' separators into the
                    // platform's path form before File.equals compares it with classfile.
                    File zipfilePathname = new File(entry.getName());
                    if(zipfilePathname.equals(classfile))
                    {
                        return true;
                    }
                }
                }
            }
            catch(IOException ioex)
            {
                // A jar that cannot be opened or read counts as not containing the class.
                return false;
            }
            return false;
        }
    }

    private static int packageLevel(File file)
    {
        int packageLevel = 0;
        File packageDir = file;
        while(packageDir != null)
        {
            packageDir = packageDir.getParentFile();
            if(packageDir != null)
                packageLevel++;
        }
        return packageLevel;
    }
}
