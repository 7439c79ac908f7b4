package zendavex;

import java.util.Random;

/**
 * Store information about the taxon.
 */
public class Taxon implements Comparable {

  private int charPointer;
  private String label;
  private char[] matrix;
  private char[] originalMatrix;
  private static char matchChar = Character.MAX_VALUE;

  /**
   * Data type, the DNA/RNA flag and the random generator are static, so they are shared by every
   * taxon.
   */
  private static int dataType;
  public final static int STANDARD = 0;
  public final static int DNA = 1;
  public final static int RNA = 2;
  public final static int PROTEIN = 3;
  public final static int UNKNOWN = 4;
  public final static String [] NAME = {"standard", "dna", "rna", "protein", "unknown"};
  public final static String [] SYMBOLS = {"01", "atgc", "augc", "arndcqeghilkmfpstwyvz", ""};
  private static boolean isDNAorRNA;
  private static Random rnd;


  /* Weights used to resolve ambiguous characters at random. Each row of
  RESOLUTION_MATRIX corresponds to the ambiguity code at the same index of
  MATRIX_ROW, each column to the nucleotide at the same index of MATRIX_COL.
  Every row sums to 12.
  */
  public final static char[] MATRIX_COL = {'g','c','a','t'};

  public final static char[] MATRIX_ROW = {'b','d','h','k','m','n','r','s','v','w','x','y','-'};

  public final static int[][] RESOLUTION_MATRIX = 
  {
    {4,4,0,4}, // b
    {4,0,4,4}, // d
    {0,4,4,4}, // h
    {6,0,0,6}, // k
    {0,6,6,0}, // m
    {3,3,3,3}, // n
    {6,0,6,0}, // r
    {6,6,0,0}, // s
    {4,4,4,0}, // v
    {0,0,6,6}, // w
    {3,3,3,3}, // x
    {0,6,0,6}, // y
    {3,3,3,3}  // -
  };

  public final static int OFFSET_BUG = 0;


  /**
   * Sets both flags itself because resolveCharacter needs rnd before resolving an ambiguous code.
   */
  public static void main(String arg[]){
    isDNAorRNA = true;
    rnd = new Random(System.currentTimeMillis());
    System.out.println(Taxon.resolveCharacter('y'));
  }



  public Taxon(String label) {

    this.label = label;

  }




  /**
   * Expects initializeCharacterMatrix first. Writing past its size throws. A match character
   * copies mainTaxon's character at the same position, so mainTaxon must already be filled that
   * far.
   */
  public void appendCharToMatrix(char character, Taxon mainTaxon){

    // Character.MAX_VALUE means no match character has been set.
    if (matchChar != Character.MAX_VALUE && matchChar == character){
      matrix[charPointer] = mainTaxon.getCharAt(charPointer);
      charPointer++;
    }else{
      // Characters are stored in lower case, which is what resolveCharacter and inferIsDNAorRNA
      // compare against.
      matrix[charPointer++] = Character.toLowerCase(character);
    }
  }



  /**
   * Adds all of the data in the String to the character matrix
   */
  public void appendCharToMatrix(String characters, Taxon mainTaxon) {

    for (int i = 0; i < characters.length(); i++) {

      appendCharToMatrix(characters.charAt(i), mainTaxon);
    }
  }




  /**
   * Unlike symbolsMatchDataType this needs the same order as well as the same symbols, ignoring
   * case only.
   */
  public static void checkDataTypeSymbols(String symbols)throws Exception{
    if (!SYMBOLS[dataType].equalsIgnoreCase(symbols)){
      throw new Exception("WARNING: Data type symbols do not match '" 
          + SYMBOLS[dataType] + "' expected, but " + symbols + " found");
    }
  }



  public int compareTo(Object other){

    // Orders by label only. Anything other than a Taxon throws ClassCastException.
    Taxon b = (Taxon)other;

    return this.label.compareTo(b.getLabel());
  }



  /**
   * Get data at this location in the matrix.
   */
  public char getCharAt(int i) {

    return matrix[i];
  }


  /**
   * Get the label.
   */
  public String getLabel() {

    return label;
  }


  /**
   * Get the number of characters in the matrix.
   */
  public int getNchar() {

    return matrix.length;
  }


  /**
   * @return char[] character matrix
   */
  public char[] getMatrix(){
    return this.matrix;
  }



  public static int getDataType(){
    return dataType;
  }



  public static String getDataTypeName(){
    return NAME[dataType];
  }



  public static String getDataTypeSymbols(){
    return SYMBOLS[dataType];
  }



  /**
   * This is different to isDNAorRNA because the user can override those data
   */
  public static boolean inferIsDNAorRNA(String sequence){
    double probability;
    int checked = 0;
 
    // Only lower-case nucleotide letters are counted, so upper-case input counts as
    // non-nucleotide.
    for (int i=0;i<sequence.length();i++){
      if (sequence.charAt(i)=='a' 
          || sequence.charAt(i)=='c' 
          || sequence.charAt(i)=='g' 
          || sequence.charAt(i)=='t'
          || sequence.charAt(i)=='u'){
        checked++;
      }
    }

    // An empty sequence gives 0/0 = NaN, which fails the test and is classed as protein.
    probability = (double) checked / sequence.length();
    System.out.println("probability:"+probability);
    // More than 75% nucleotide letters is needed. RNA input is still recorded as DNA. This does
    // not create rnd.
    isDNAorRNA = probability > 0.75;
    if (isDNAorRNA){
      dataType = DNA;
    }else{
      dataType = PROTEIN;
    }

    return isDNAorRNA;
  }



  public static boolean isDNAorRNA(){
    return isDNAorRNA;
  }



  /**
   * Is this the same taxon label?
   */

  public boolean isLabelled(String l) {

    return this.label.equals(l);
  }



  public void initializeCharacterMatrix(int size){

    this.matrix = new char[size + OFFSET_BUG];
    this.charPointer = 0;
  }



  public static char resolveCharacter(char character){

    if (!isDNAorRNA){
      return character;
    }

    // returns character if not ambiguous
    if (character == 'g'
        || character == 'c'
        || character == 'a'
        || character == 't'
        || character == 'u'){
      return character;
    }

    // find row index of the matrix (the one that corresponds to this ambiguous character)
    int row = 0;
    // A character missing from MATRIX_ROW falls back to the last row ('-'), which resolves
    // uniformly.
    for (;row!=MATRIX_ROW.length && MATRIX_ROW[row]!=character;row++){}
    if (row == MATRIX_ROW.length){
      // TODO : It should throw an exception
      row--;
    }

    // allocate randomly at proportional distribution (each row sums to 12)
    int possibilityIndex = rnd.nextInt(12);

    for (int i=0;i<MATRIX_COL.length;i++){
      if (possibilityIndex < RESOLUTION_MATRIX[row][i]){
        return MATRIX_COL[i];
      }else{
        possibilityIndex -= RESOLUTION_MATRIX[row][i];
      }
    }

    // TODO : Should throw an exception
    return ' ';
  }



  public void setCharacterMatrix(String matrix){
    initializeCharacterMatrix(matrix.length());

    for (int i = 0; i < matrix.length(); i++) {

      this.matrix[this.charPointer++] = Character.toLowerCase(matrix.charAt(i));
    }
  }



  public static void setDataType(String string)throws Exception{

    for (int i=0;i<NAME.length;i++){
      if (string.equalsIgnoreCase(NAME[i])){
        dataType = i;
        return;
      }
    }
    throw new Exception("WARNING: Data type not recognized '" + string + "'");
  }



  public static void setDataTypeFromSymbols(String symbols) throws Exception{

    // Tried in NAME order and the first match wins: "10" gives standard, "gcta" dna, "uagc" rna.
    for (int i=0;i<NAME.length;i++){
      if (symbolsMatchDataType(symbols, i)){
        dataType = i;
        return;
      }
    }
    throw new Exception("WARNING: Symbols not recognized '" + symbols + "'");
  }



  public static void setIsDNAorRNA(){
    isDNAorRNA = (dataType==DNA || dataType==RNA);
    rnd = new Random(System.currentTimeMillis());
  }



  /**
   * Set the match character.
   */
  public static void setMatchChar(char character){
    matchChar = character;
  }



  /**
   * Set the taxon's character matrix.
   */
  public void setMatrix(char [] matrix){
    this.matrix = matrix;
  }



  /**
   * Compares two String and returns true if the contents of the first String fits in the symbols provided
   * It relys by the method symbolsMatchDataType(String symbols,int symbolSet) using default dataTypeSymbol set
   */
  public static boolean symbolsMatchDataType(String symbols){
    return symbolsMatchDataType(symbols, dataType);
  }



  /**
   * Compares two String and returns true if the contents of the first String fits in the symbols provided
   */
  public static boolean symbolsMatchDataType(String symbols, int symbolSet){

    // if case-insensitive
    String normSymbols = symbols.toLowerCase();
    System.out.println("Symbols to analyse ["+normSymbols+"]");
    System.out.println("Symbols expected ["+SYMBOLS[symbolSet]+"]");

    // Equal length plus the duplicate and membership checks below means symbols must be a
    // permutation of the set. For the unknown set only an empty string matches.
    if (normSymbols.length() != SYMBOLS[symbolSet].length()){
      return false;
    }

    boolean[] checkOcurrences = new boolean[normSymbols.length()];
    for (int i=0;i<normSymbols.length();i++){ 
      // check occurrence
      boolean charExistInSet = false;
      // The bound uses normSymbols' length, which equals the set's length after the check above.
      for (int j=0;j<normSymbols.length() && !charExistInSet;j++){
        if (normSymbols.charAt(i)==SYMBOLS[symbolSet].charAt(j)){
          if (checkOcurrences[j]){
            // duplicated char in symbols
            return false;
          }
          checkOcurrences[j] = true;
          charExistInSet = true;
        }
      }
      if (!charExistInSet){
        // char not in symbols
        return false;
      }
    }

    return true;
  }



  /**
   * To string method.
   */
  public String toString() {

    StringBuffer text = new StringBuffer("Taxon '" + label +
        "' length '" + matrix.length + "':\n");

    for (int i=0; i < matrix.length; i++){

      text.append(matrix[i]);
    }

    return text.toString();
  }


  public void preserveMatrix(){
    // Keeps a reference, not a copy, so in-place edits of the matrix array also change the
    // preserved one. restoreMatrix only undoes replacement by setMatrix or
    // initializeCharacterMatrix.
    originalMatrix = matrix;
  }



  public void restoreMatrix(){
    matrix = originalMatrix;
  }





}
