/*
 * Reorders or resamples alignment columns the same way in every taxon, always starting from each
 * taxon's preserved matrix. A scan calls this once per dataset of a null distribution. If a write
 * is asked for, each resampled dataset is also appended, as a NEXUS data block, to a file named
 * after the current input. The random generator and the print switch are static and shared by
 * every caller.
 */
package zendavex;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Random;

/**
 * Resamples the columns of the alignment for the datasets of a null distribution, and writes the
 * resampled datasets to file when asked to.
 */
public class Permutator {

    /**
     * This is set through setPrintToFile and read by every later call to the four-argument-free
     * permuteSequences.
     */
    private static boolean printToFile = false;
    private static Random random = new Random();

    public static void setPrintToFile(boolean print) {
        printToFile = print;
    }

    /** Resamples before a dataset's scan; with printing on, DatasetWriter writes it first. */
    public static void permuteSequences(Taxon[] taxa, int dataset, boolean bootstrap) {
        // With printing on, this branch does not resample here itself.
        if (printToFile)
            new DatasetWriter().run();
        else
            permuteSequences(taxa, dataset, bootstrap, false);
    }

    /**
     * Gives every taxon the columns of its preserved matrix in one random order shared by all
     * taxa: a permutation, or with bootstrap columns drawn with replacement. With write, the
     * dataset is appended to the resampled NEXUS file, which dataset 1 starts anew.
     */
    public static void permuteSequences(Taxon[] taxa, int dataset, boolean bootstrap, boolean write) {
        // Restoring first means each dataset is drawn from the preserved columns, not from the
        // previous dataset's resampling.
        for (Taxon t : taxa)
            t.restoreMatrix();
        // All taxa are taken to have as many columns as the first.
        int nchar = taxa[0].getNchar();
        int[] columns = new int[nchar];
        for (int i = 0; i < nchar; i++)
            columns[i] = bootstrap ? random.nextInt(nchar) : i;
        if (!bootstrap) {
            // This is a Fisher–Yates shuffle: each position swaps with a random one at or below
            // it, which gives every order the same chance.
            for (int i = nchar - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int c = columns[i];
                columns[i] = columns[j];
                columns[j] = c;
            }
        }
        // A single columns array serves every taxon, so site i of all taxa still comes from the
        // same original column.
        for (Taxon t : taxa) {
            char[] original = t.getMatrix();
            char[] resampled = new char[nchar];
            for (int i = 0; i < nchar; i++)
                resampled[i] = original[columns[i]];
            t.setMatrix(resampled);
        }
        if (write) {
            String file = ZendaVex.getCurrentPathFilename() + "-resampled.nex";
            try {
                // Dataset 1 truncates the file, and every later dataset appends to it.
                PrintWriter pw = new PrintWriter(new FileWriter(file, dataset != 1));
                pw.println("begin data;");
                pw.println("dimensions ntax=" + taxa.length + " nchar=" + nchar + ";");
                pw.println("matrix");
                for (Taxon t : taxa)
                    pw.println(t.getLabel() + " " + new String(t.getMatrix()));
                pw.println(";");
                pw.println("end;");
                pw.close();
            } catch (Exception e) {
                VisRDGUI.displayError("Could not write " + file + ": " + e.getMessage());
            }
            // Progress is only reported on the writing path, as the number of the dataset just
            // written.
            ScanWindow.updateProgress(dataset);
        }
    }
}
