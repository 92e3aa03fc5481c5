/*
 * Plain mutable holder that pairs a name string with a value string.
 */
package app.calc;

public class LabelPair {
    public String name;
    public String value;
}
