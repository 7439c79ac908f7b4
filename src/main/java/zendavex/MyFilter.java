package zendavex;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * MyFilter is the base class
 * used by Fasta Filter and Nexus Filter to determine
 * the types of files that each filter will accept.
 */
class MyFilter extends FileFilter  {
    public String[] EXTENSION;

    public MyFilter (String[] ex) {
        EXTENSION = ex;
    }

    public boolean accept(File f)
    {
        try
        {
            // Directories are accepted so the chooser can browse into them.
            if(f.isDirectory()) return true;
            String ext = IOHandler.getExtension(f);
            for (int i = 0; i < EXTENSION.length; i++)
                if (EXTENSION[i].equalsIgnoreCase(ext))
                    return true;

            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public String getDescription() {
        return "Generic filter";
    }

    /**
     * Appends the first extension when the chosen path ends with none of them. For example, "run"
     * with {"nex", "nxs"} becomes "run.nex". The check is case-sensitive.
     */
    public String getPath(JFileChooser chooser)
    {
        String s = chooser.getSelectedFile().getPath();

        boolean worked = false;

        for (int i = 0; i < EXTENSION.length; i++)
            if (s.endsWith(EXTENSION[i]))
                worked = true;

        if (worked == false)
            s += "." + EXTENSION[0];

        return s;
    }
}
