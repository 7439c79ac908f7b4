/*
 * Static helpers for file input and output. processArguments turns command-line arguments into a
 * key-value table. loadFile uses getExtension and arrayContains to choose the NEXUS or FASTA
 * reader, after recording the file as the current one. getEpsGraphics2D opens an EPS drawing
 * surface on a new file, and dumpCharacterData writes taxa out as text.
 */
package zendavex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import org.jibble.epsgraphics.EpsGraphics2D;

public abstract class IOHandler
{
    /**
     * Each argument becomes a key, and it takes the following argument as its value when that
     * argument is not null and does not start with '-', else the empty string (Hashtable takes no
     * null). For example, {"-c", "-in", "a.nex", "-w", "50"} maps -c to "", -in to a.nex and -w to 50.
     */
    public static Hashtable processArguments(String[] args)
    {
        Hashtable h = new Hashtable();

        int i = 0;
        while(i<args.length)
        {
            String key = args[i++];
            String val = null;

            if(i<args.length && args[i]!= null && args[i].charAt(0) != '-')
            {
                val = args[i++];
            }

            h.put(key, val == null ? "" : val);
        }

        return h;
    }

    public static EpsGraphics2D getEpsGraphics2D(String file, int width, int height) throws Exception {
        // The stream goes to the EpsGraphics2D object, which draws into it inside a box running
        // from the origin to width by height.
        FileOutputStream out = new FileOutputStream(file);
        return new EpsGraphics2D("ZendaVex output", out, 0, 0,
          width, height);
    }

    public static String getExtension(File path)
    {
        String s = path.getName();

        int i = s.lastIndexOf('.');

        // The dot must be neither the first nor the last character. So "a.NEX" gives "nex", while
        // ".profile" and "data." both give "".
        if (i > 0 &&  i < s.length() - 1)
        {
            return s.substring(i+1).toLowerCase();
        }
        else
            return "";
    }

    public static void dumpCharacterData(Taxon[] taxon)
    {
        try
        {
            // FileWriter creates or overwrites char_dump.txt in the working directory.
            PrintWriter pw =  new PrintWriter(new BufferedWriter(new FileWriter("char_dump.txt")));

            for(int i=0; i<taxon.length; i++)
            {
                // Each taxon's toString text takes one line.
                pw.println(taxon[i]);
            }

            pw.flush();
            pw.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    public static void loadFile(File file)
    {
        String fileExtension = getExtension(file);
        // The file is recorded as current before dispatch, even when its extension is unknown.
        ZendaVex.setCurrentFile(file);
        // The comparison is case-sensitive, and getExtension has already lowercased the extension,
        // so a mixed-case entry in an EXTENSION array never matches here.
        if (arrayContains(fileExtension, NexusFilter.EXTENSION))
        {
            System.out.println("nexus");
            NexusIO.loadFile(file);
        }
        else if (arrayContains(fileExtension, FastaFilter.EXTENSION))
        {
            System.out.println("fasta");
            // Clearing NexusIO's flag makes code that checks it treat a FASTA load as a single
            // data set.
            NexusIO.setContainsMultipleDataSets(false);
            FastaIO.loadFile(file);
        }
        else
            System.out.println("unknown");
    }

    /**
     * Walks the array with equals, so extension must not be null; getExtension never returns null.
     */
    public static boolean arrayContains(String extension, String[] array)
    {
        for (int y = 0; y < array.length; y++)
            if (extension.equals(array[y]))
                return true;

        return false;
    }

}
