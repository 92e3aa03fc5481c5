/*
 * Acts as a one-argument exp4j function that returns the arc cosine in degrees, so 0.5 gives 60
 * and inputs outside [-1, 1] give NaN.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：arccos
角度计算
*/
public class ArcCosFunction extends Function {
    public ArcCosFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        return Math.toDegrees(Math.acos(args[0]));
    }
}
