/*
 * Acts as a one-argument exp4j function that takes degrees and returns the sine after converting
 * to radians, so 30 gives about 0.5.
 */
package app.calc;

import com.example.simplecalculate.MainActivity;

import net.objecthunter.exp4j.function.Function;

/*
自定义函数：sin
角度计算
*/
public class SinFunction extends Function {
    public SinFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double apply(double... args) {
        return Math.sin(Math.toRadians(args[0]));
    }
}
