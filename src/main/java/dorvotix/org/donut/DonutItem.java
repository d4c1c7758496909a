package dorvotix.org.donut;

/**
 * Simple Class for handling each piece of the donut
 */
public class DonutItem
{
   /**
    * Plain data for one slice of the donut. The fields are read and set directly.
    */
   public int count;
   public int color;
   public float percent;
   public String label;
}
