/*
 * Defines an exp4j operator that computes n! as a double by repeated multiplication. The caller
 * supplies the operand count, the associativity and the precedence.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.operator.Operator;

/*
自定义函数：factorial
阶乘计算
*/
public class FactorialFunction extends Operator {
    public FactorialFunction(MainActivity mainActivity, String name, int operandCount, boolean leftAssociative, int precedence) {
        super(name, operandCount, leftAssociative, precedence);
    }

    @Override
    public double apply(double... args) {
        double result = 1.0d;
        // The int cast tests for a whole number: 3.5 throws and 3.0 passes. Values beyond int
        // range also throw, because the cast clamps them.
        if (((int) args[0]) != args[0]) {
            throw new IllegalArgumentException("Operand for factorial has to be an integer");
        } else if (args[0] < 0.0d) {
            throw new IllegalArgumentException("The operand of the factorial can not be less than zero");
        } else {
            // An input of 0 skips the loop and returns 1. An input of 5 gives 1·2·3·4·5 = 120.
            // Inputs from 171 up overflow to Infinity.
            for (int i = 1; ((double) i) <= args[0]; i++) {
                result *= (double) i;
            }
            return result;
        }
    }
}
