package app.model;

public final class ValueTable {
   public String[] titles;
   public String[] distances;
   public int defaultSegment;
   public int defaultTime;

   /**
    * A value that is not an integer yields 1000 instead of throwing. An index outside distances still
    * throws.
    */
   public final int getValueAt(int index) {
      try {
         return Integer.parseInt(this.distances[index]);
      } catch (NumberFormatException e) {
         System.out.println("Could not parse " + e);
         return 1000;
      }
   }

   public int minDistance;
   public int maxDistance;
   public int minPace;
   public int maxPace;
}
