package app.model;

public final class ValueTable {
   public String[] names;
   public String[] values;
   public int columnCount;
   public int rowCount;

   /**
    * A value that is not an integer yields 1000 instead of throwing. An index outside values still
    * throws.
    */
   public final int parseIntAt(int index) {
      try {
         return Integer.parseInt(this.values[index]);
      } catch (NumberFormatException e) {
         System.out.println("Could not parse " + e);
         return 1000;
      }
   }

   public int defaultValue;
   public int minValue;
   public int maxValue;
   public int stepValue;
}
