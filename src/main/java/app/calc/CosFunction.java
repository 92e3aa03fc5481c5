/*
 * Acts as a one-argument exp4j function that takes degrees and returns the cosine after converting
 * to radians, so 60 gives about 0.5.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：cos
角度计算
*/
public class CosFunction extends Function {
    public CosFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        return Math.cos(Math.toRadians(args[0]));
    }
}
