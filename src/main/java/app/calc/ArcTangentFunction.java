/*
 * Acts as a one-argument exp4j function that returns the arc tangent in degrees, so 1 gives 45 and
 * any finite input lands strictly between -90 and 90.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：arctan
角度计算
*/
public class ArcTangentFunction extends Function {
    public ArcTangentFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        return Math.toDegrees(Math.atan(args[0]));
    }
}
