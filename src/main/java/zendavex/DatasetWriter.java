/*
 * When the GUI is shown, sets the progress bar to the dataset count, then has Permutator permute
 * all taxa for the current dataset counter.
 */
package zendavex;

/**
 * <p>Description: writes resampled datasets to file </p>
 */
class DatasetWriter extends Thread {
    public DatasetWriter() {
    }

    /**
     * Write the resampled datasets to file
     */
    public void run() {
        if (ZendaVex.getShowGUI()) {
               ScanWindow.thisWindow.setProgressBarMax(ScanWindow.thisWindow.getNdatasets());
                    ScanWindow.setStatus("Writing datasets");
                }
        // Shuffle choice 0 writes nothing; choices 1 and 2 differ only in the third argument
        // passed to Permutator.
        if (ZendaVex.getShuffleChoice() == 1)
              Permutator.permuteSequences(ZendaVex.getAllTaxon(), ZendaVex.getDatasetCounter(), false, true);
            else if (ZendaVex.getShuffleChoice() == 2)
              Permutator.permuteSequences(ZendaVex.getAllTaxon(), ZendaVex.getDatasetCounter(), true, true);
    }

}
