/*
 * Acts as a one-argument exp4j function that returns the tangent of a radian argument. Only the
 * exact double nearest pi/2 returns positive infinity instead of a huge finite value.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：tan
弧度计算
*/
public class TanRadFunction extends Function {
    public TanRadFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        if (args[0] == 1.5707963267948966d) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.tan(args[0]);
    }
}
