package app.calc;

import com.example.simplecalculate.MainActivity;

import f.a.a.d.a;

/*
自定义函数：sin
角度计算
*/
public class SinFunction extends a {
    /**
     * Takes one operand in degrees, so 90 gives 1.0.
     */
    public SinFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double a(double... args) {
        return Math.sin(Math.toRadians(args[0]));
    }
}
