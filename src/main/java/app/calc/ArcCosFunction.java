package app.calc;

import com.example.simplecalculate.MainActivity;

import f.a.a.d.a;

/*
自定义函数：arccos
角度计算
*/
public class ArcCosFunction extends a {
    public ArcCosFunction(MainActivity mainActivity, String name) {
        super(name, 1);
    }

    @Override
    public double a(double... args) {
        // The result is in degrees, from 0 to 180. Inputs outside -1..1 give NaN.
        return Math.toDegrees(Math.acos(args[0]));
    }
}
