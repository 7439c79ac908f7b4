/*
 * Lets file dialogs accept NEXUS alignment files, passing MyFilter its three extensions along with
 * a description.
 */
package zendavex;

/** File dialog filter for NEXUS alignments. */
class NexusFilter extends MyFilter {
    public static final String[] EXTENSION = {"nex", "nexus", "nxs"};

    public NexusFilter() {
        super(EXTENSION);
    }

    public String getDescription() {
        return "NEXUS alignment (*.nex, *.nexus, *.nxs)";
    }
}
