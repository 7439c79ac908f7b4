/*
 * Shows a Swing panel that ranks taxa, or groups in cluster mode, by values from
 * QuartetSet.frequencies. Two lists show each label beside its value, and their selections are
 * kept in step. A combo box switches between mean distance and mean index, and every change
 * rebuilds the lists through redrawLists. computeCV writes the mean, variance and coefficient of
 * variation into static fields, which callers read right after each call. updateSummary compares
 * the mean against values read from csv files stored next to the current input file, to produce a
 * p-value. The static getRankingResults repeats the statistics for the whole set and for each
 * taxon or group, and keeps them in a static RankingResults.
 */
package zendavex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class TaxonRankingPanel extends JPanel implements ActionListener {



	private Taxon [] taxon;

	private QuartetSet quartets;

	/**
	 * Overwritten by every computeCV call, so they hold only the latest result.
	 */
	private static double average;

	private static double variance;

	private static double coVariance;

	private JLabel summary;

	private JComboBox meanType;

	private JList taxa;

	private JList frequencies;





	/**
	 * Replaced on each getRankingResults call and returned by the no-argument getter.
	 */
	private static RankingResults rankingResults; 




	public TaxonRankingPanel(QuartetSet quartets, Taxon [] taxon) {

		super(new BorderLayout());

		summary = new JLabel();

		add(summary, BorderLayout.NORTH);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		this.taxon = taxon;

		this.quartets = quartets;

		taxa = new JList();

		frequencies = new JList();

		// Selection is matched by row index, which works because both lists are filled in the same
		// order with the same count.
		MouseAdapter mouse = new MouseAdapter() {

			public void mouseReleased(MouseEvent event) {
				if (event.getSource() == taxa) {
					frequencies.setSelectedIndex(taxa.getSelectedIndex());
				}
				else {
					taxa.setSelectedIndex(frequencies.getSelectedIndex());
				}
			}
		};

		taxa.addMouseListener(mouse);

		frequencies.addMouseListener(mouse);

		split.setResizeWeight(0.5);

		JPanel left = new JPanel(new BorderLayout());


		JLabel taxonName;


		if (ZendaVex.getClusterQuartets()){
			taxonName = new JLabel("Group name");
		}else{
			taxonName = new JLabel("Taxon name");
		}


		taxonName.setPreferredSize(new Dimension(100, 25));

		left.add(taxonName, BorderLayout.NORTH);

		left.add(new JScrollPane(taxa), BorderLayout.CENTER);

		split.setLeftComponent(left);

		JPanel right = new JPanel(new BorderLayout());

		String options[] = {"Mean distance", "Mean index"};

		meanType = new JComboBox(options);

		meanType.addActionListener(this);

		right.add(meanType, BorderLayout.NORTH);

		right.add(new JScrollPane(frequencies), BorderLayout.CENTER);

		split.setRightComponent(right);

		redrawLists();

		add(split, BorderLayout.CENTER);
	}





	/**
	 * Builds no components and leaves the lists and labels unset. It only fills the static ranking
	 * results.
	 */
	public TaxonRankingPanel(QuartetSet quartets, Taxon[] taxon, boolean useWeight){

		getRankingResults(quartets, taxon, useWeight);

	}





	public static RankingResults getRankingResults(QuartetSet quartets, Taxon[] taxon, boolean useWeight){



		Rank [] ranks = quartets.frequencies(taxon.length, useWeight);


		int rankingLength =  ranks.length;

		// Outside cluster mode, the number of items in the statistics is the count of forced plus
		// included taxa, not the length of the rank array.
		if (!ZendaVex.getClusterQuartets()){
			rankingLength = ZendaVex.getForceTaxa().length + ZendaVex.getIncludeTaxa().length;
		}


		computeCV(ranks, rankingLength);



		if (ZendaVex.getClusterQuartets()){



			int numberOfGroups = ZendaVex.getTaxaMatrix().length;

			int [][] groups = ZendaVex.getTaxaMatrix();

			// Row 0 holds the statistics for the whole set. The loop stores group i at row i,
			// starting from 1.
			rankingResults = new RankingResults(numberOfGroups + 1);

			rankingResults.setValues(0, average, variance, coVariance);




			for (int i=1; i< numberOfGroups; i++){



				Rank [] rank =  quartets.frequencies(taxon.length, useWeight, groups[i]);

				// Each subset is described with one item fewer than the whole, so N is
				// rankingLength - 1.
				computeCV(rank, rankingLength - 1);

				rankingResults.setValues(i, average, variance, coVariance);
			}




		}
		else
		{

			rankingResults = new RankingResults(taxon.length + 1);

			rankingResults.setValues(0, average, variance, coVariance);

			// The statistics for taxon i are stored at row i + 1.
			for (int i=0;i<taxon.length;i++){


				int [] taxonIndex = new int[1];
				taxonIndex[0] = i;




				Rank [] rank =  quartets.frequencies(taxon.length, useWeight,taxonIndex);


				computeCV(rank, rankingLength - 1);

				rankingResults.setValues(i + 1, average, variance, coVariance);


			}

		}


		return rankingResults;

	}





	public void actionPerformed(ActionEvent event) {



		redrawLists();
	}





	private void redrawLists() {
		// Choosing "Mean index" (index 1) calls frequencies with useWeight set to true.
		Rank [] ranks = quartets.frequencies(taxon.length, meanType.getSelectedIndex()==1);

		int rankingLength =  ranks.length;

		if (!ZendaVex.getClusterQuartets()){
			rankingLength = ZendaVex.getForceTaxa().length + ZendaVex.getIncludeTaxa().length;
		}



		// Only ranks with at least one quartet fill these arrays, in slots 0 to count-1. Any
		// remaining slots stay null.
		String [] listTaxa = new String[rankingLength];

		String [] listFreqs = new String [rankingLength];



		int count = 0;

		double maximum = -1;

		for (int i = 0; i < ranks.length; i++) {

			if (ranks[i].getQuartetCount() != 0) {

				if (ranks[i].getValue() > maximum) {

					maximum = ranks[i].getValue();

				}
			}
		}

		for (int i = 0; i < ranks.length; i++) {

			// Ranks are listed from the last element of the array to the first.
			Rank rank = ranks[ranks.length - i - 1];

			int number = rank.getQuartetCount();

			if (number != 0) {

				listTaxa[count] = rank.getLabel();

				// Gives the percentage of the maximum in hundredths. For example, 0.1234 against a
				// maximum of 0.4 gives 3085, shown as 30.85%.
				int value = (int)Math.round(rank.getValue() * 10000 / maximum);

				listFreqs[count] = Double.toString(rank.getValue())
				+ " based on " + number + " quartets. " + (value / 100)
				+ "." + makeTwoDigit (value % 100) + "% of the maximum.";

				count++;
			}
		}


		taxa.setListData(listTaxa);

		frequencies.setListData(listFreqs);


		computeCV(ranks,rankingLength);

		updateSummary(average, variance, coVariance);
	}




	/**
	 * Sums only ranks that have quartets, but divides by N rather than by their number, then uses
	 * N-1 for the variance. For example, 2, 4 and 6 with N=3 give a mean of 4, a variance of 4 and
	 * a coefficient of 0.5. N=1 divides by zero.
	 */
	private static void computeCV(Rank [] ranks, int N) {
		double sum = 0;

		for (int i = 0; i < ranks.length; i++) {

			if (ranks[i].getQuartetCount() != 0) {
				sum += ranks[i].getValue();

			}
		}

		average = sum / N;

		variance = 0;

		for (int i = 0; i < ranks.length; i++) {

			if (ranks[i].getQuartetCount() != 0) {
				double diff = ranks[i].getValue() - average;

				variance += diff * diff;
			}
		}

		variance /= (N - 1);

		coVariance = Math.sqrt(variance) / average;
	}



	private void updateSummary(double average, double variance,
			double coVariance) {



		String averageText = Double.toString(average);


		int countTotal = 0;
		int countGreaterThan = 0;

		String filename =  ZendaVex.getCurrentPathFilename();
		// The backward scan requires the path to contain File.separatorChar, because it stops only
		// when it finds one.
		int startPositionFilename  = filename.length()-1 ;

		// search backwards for the last path separator
		int pointer = filename.length()-1;
		while (startPositionFilename == filename.length()-1){
			if (filename.charAt(pointer) == File.separatorChar){
				startPositionFilename = pointer;
			}else{
				pointer--;
			}
		}


		try{
			String fileID = filename.substring(startPositionFilename + 1,filename.length());
			String pathID = filename.substring(0,startPositionFilename);

			File path = new File(pathID);
			File[] fileList = path.listFiles();

			// Counts every file in the same folder whose name starts with this file's name and
			// whose last three characters are csv, ignoring case.
			for (File usefulFile : fileList){

				String checkedFile = usefulFile.getName();

				if (checkedFile.startsWith(fileID)){
					if (checkedFile.substring(checkedFile.length() - 3, checkedFile.length()).equalsIgnoreCase("csv")){
						// TODO: every csv file whose name starts with the same ID is counted
						BufferedReader br = new BufferedReader (new FileReader(usefulFile));

						// just to consume the first line
						br.readLine();

						// Only the second line is read. Every column after the first is one
						// null-distribution value, compared with the observed average.
						String [] colValues = br.readLine().split(",");
						countTotal += colValues.length - 1;
						for (int column = 1; column < colValues.length; column++){
							if (Double.parseDouble(colValues[column]) > average){
								countGreaterThan++;
							}
						}

						br.close();
					}
				}
			}

		} catch (Exception e){
			// Any failure while reading stops the scan but keeps the counts gathered so far.
			e.printStackTrace();
		}
		// The p-value is the share of null values above the average, so 3 out of 500 gives 0.006.
		// With no values it is 0/0, which is NaN. NaN fails the <= test, so the text stays "No
		// null distribution found."
		double pvalue = (double)countGreaterThan/countTotal;


		String recombText = "No null distribution found.";
		if (countTotal !=0){
			recombText = "No significant evidence for recombination";
		}
		if (pvalue <=0.01){
			recombText = "Evidence for recombination!";
		}



		// The p-value is shown only for mean distance, even though it is computed in both modes.
		if (meanType.getSelectedIndex() == 0)

			summary.setText("Average: " + averageText + ",  P-value:"+ pvalue+" from "+countTotal+ " datasets. " + recombText);

		else

			summary.setText("Average: " + averageText);
	}




	/**
	 * @return rankingResults
	 */
	public static RankingResults getRankingResults() {



		return rankingResults;

	}



	/**
	 * Pads with a leading zero, so 5 becomes "05".
	 */
	private static String makeTwoDigit(int value) {
		if (value < 10) {
			return "0" + value;
		}
		return Integer.toString(value);
	}



}
