/*
 * Acts as a one-argument exp4j function that returns the arc sine in degrees, so 0.5 gives 30 and
 * inputs outside [-1, 1] give NaN.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：arcsin
角度计算
*/
public class ArcSinFunction extends Function {
    public ArcSinFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        return Math.toDegrees(Math.asin(args[0]));
    }
}
