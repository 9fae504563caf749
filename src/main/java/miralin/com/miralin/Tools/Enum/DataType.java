/*
 * Data type codes held as strings, so compare them with equals.
 */
package miralin.com.miralin.Tools.Enum;

public interface DataType {

    String FUNCTION1 = "22";
    String BUSINESS_TRIP = "4";
    String ENDTRIP = "43";
    String FUNCTION2 ="44";
    String PERSONNAL_TRIP = "45";

}
