package oracle.essbase.platform.util;

/**
 * Conversions between Boolean, int 0/1 and the strings "0"/"1".
 */
public class PrimitiveUtil {

    /**
     * Utility to convert boolean false/true => 0/1
     * @param input
     * @return
     */
    public static int convertToNumber(Boolean input) {
        int result = 0;                 // default is false
        // Null maps to 0, the same as false.
        if ( input != null ) {
                if (input == true)
                    result = 1;
        }
        return result;
    }

    /**
     * Utility to convert int value (0/1) to boolean output (false/true)
     * @param input
     * @return
     */
    public static boolean convertToBoolean(Integer input) {
        boolean result = false;        // default is false
        if ( input != null ) {
                // Only exactly 1 is true; 2, -1 and null all give false.
                if (input == 1)
                    result = true;
        }
        return result;
    }

    /**
     * Utility to convert string value ("0"/"1") to boolean output (false/true)
     * @param input
     * @return
     */
    public static boolean convertToBoolean(String input) {
        boolean result = false;        // default is false
        if ( input != null ) {
                // Only the exact string "1" is true; " 1", "true" and null give false.
                if (input.equals("1"))
                    result = true;
        }
        return result;
    }
    
    /**
     * Utility to convert string value to integer 
     * @param input
     * @return
     */
    public static int convertToInt(String input) {
        // Throws NumberFormatException for null, blank or out-of-range text such as "2147483648".
        return Integer.parseInt(input);
    }
    
    public static boolean isValidPositiveNumber(String input) {
        boolean result = false; 
        
        try {
            // True only for 1 through Integer.MAX_VALUE; "0", "-5", "abc" and null all give false.
            int value = convertToInt(input);
            if (value > 0) {
                result = true;
            }
        }
        catch (NumberFormatException ex) {
            //Do nothing
        }
        return result;        
    }
}
