/*
 * Lets file dialogs accept FASTA alignment files, passing MyFilter its four extensions along with
 * a description that names them.
 */
package zendavex;

/** File dialog filter for FASTA alignments. */
class FastaFilter extends MyFilter {
    public static final String[] EXTENSION = {"fas", "fasta", "fa", "fsa"};

    public FastaFilter() {
        super(EXTENSION);
    }

    public String getDescription() {
        return "FASTA alignment (*.fas, *.fasta, *.fa, *.fsa)";
    }
}
