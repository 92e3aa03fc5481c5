/*
 * Acts as a one-argument exp4j function that returns the tangent of an angle in degrees, so 45
 * gives about 1.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：tan
角度计算
*/
public class TanDegFunction extends Function {
    public TanDegFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        // Only exactly 90 maps to infinity. Inputs such as -90 or 270 still go through Math.tan
        // and give very large finite values.
        if (args[0] == 90.0d) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.tan(Math.toRadians(args[0]));
    }
}
