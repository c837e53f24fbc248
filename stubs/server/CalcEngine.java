/*
 * Stand-in for the maker's engineering engine behind /api/v1/m{type}/{step} (the five coil
 * calculation methods), which is not rebuilt here. Every answer is a CalVo (as JSON) that holds
 * the request's own inputs under the same names; every other field that the next screen, the
 * result screen and the Excel export read is a PLACEHOLDER worked out from those inputs by plain
 * arithmetic (not the maker's formulas, and not a fixed value), so that every screen of every
 * type can run. Lengths are in cm, temperatures in degrees, power in kW.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CalcEngine {

    static Map<String, Object> answer(int type, Map<String, String> inputs) {
        Map<String, Object> cal = new LinkedHashMap<>();
        double t = in(inputs, "t", 1000);
        double d2 = type == 4 ? (in(inputs, "a01", 10) + in(inputs, "a02", 10)) / 2 : in(inputs, "d2", 10);
        double g = in(inputs, "g", 100);
        double t6 = in(inputs, "t6", t * 0.05);
        double t3 = t / 60;
        long f0 = Math.round(250000 / (d2 * d2));
        long f1 = Math.max(50, Math.round(f0 / 500.0) * 500);
        double f = in(inputs, "f", f1);
        double g0 = 0.6165 * d2 * d2;
        double l0 = g / g0;
        double m1 = 7 / Math.sqrt(f);
        List<Double> tT6 = Arrays.asList(t6 * 0.5, t6, t6 * 1.5);
        List<Double> lL2 = new ArrayList<>();
        for (double rise : tT6) {
            lL2.add(round(l0 * 100 * t / (rise * 60)));
        }
        double l2 = in(inputs, "l2", lL2.get(1));
        double b2 = in(inputs, "b2", m1 * 1.57);
        double h0 = in(inputs, "h0", 1);
        double b3 = in(inputs, "b3", 0.64);
        double d1 = in(inputs, "d1", d2 * 1.3 + 2);
        long l1 = Math.round(in(inputs, "l1", l2 * 1.1));
        double u = in(inputs, "u", 380);

        cal.put("f0", f0);
        cal.put("f1", f1);
        cal.put("d2", d2);
        cal.put("n", Math.round(in(inputs, "n", 1 + Math.round(d2 / 10))));
        cal.put("t", t);
        cal.put("t6", t6);
        cal.put("f", Math.round(f));
        cal.put("g0", round(g0));
        cal.put("m1", round(m1));
        cal.put("l2", l2);
        cal.put("b2", b2);
        cal.put("a0", in(inputs, "a0", 0.9));
        cal.put("l0", round(l0));
        cal.put("g", g);
        cal.put("t3", round(t3));
        cal.put("n6", Math.round(in(inputs, "n6", 1)));
        cal.put("n1", Math.round(in(inputs, "n1", t >= 1000 ? 1 : 2)));
        cal.put("h0", h0);
        cal.put("b3", b3);
        cal.put("tT1", round(t * 0.4));
        cal.put("l1", l1);
        cal.put("tT6", tT6);
        cal.put("lL2", lL2);

        List<Map<String, Object>> groups = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            groups.add(group(d1 + k, l1, d2, g, t - t3, f, h0, b2, b3, u));
        }
        cal.put("groupDatas", groups);
        // the power and voltage screens show the first group and its first voltage
        Map<String, Object> first = groups.get(0);
        for (String key : new String[]{"d1", "g1", "y", "q1", "p", "p2", "p3", "u0"}) {
            cal.put(key, first.get(key));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> voltage = ((List<Map<String, Object>>) first.get("voltageDatas")).get(0);
        for (String key : new String[]{"u", "w", "i", "h", "z", "j", "c2", "ax", "v"}) {
            cal.put(key, voltage.get(key));
        }

        double p = (Double) first.get("p");
        double s9 = in(inputs, "s9", 50);
        double vv = in(inputs, "vv", round(p * 0.86 / 20));
        double b7 = in(inputs, "b7", 5);
        double x0 = round(2 * Math.PI * f * b7 * 1e-7);
        long w0 = Math.max(1, Math.round(x0 * 100));
        cal.put("s9", s9);
        cal.put("vv", vv);
        cal.put("s8", (double) Math.max(1, Math.round(p / s9)));
        cal.put("b7", b7);
        cal.put("x0", x0);
        cal.put("w0", w0);
        cal.put("wx", round((Double) voltage.get("w") - w0));
        cal.put("zh", round((Double) voltage.get("h") * 0.9));
        cal.put("v2", in(inputs, "v2", d2 / 10));
        cal.put("a01", in(inputs, "a01", d2));
        cal.put("a02", in(inputs, "a02", d2));
        cal.put("b01", in(inputs, "b01", d1));
        cal.put("b02", in(inputs, "b02", d1));
        // the rest of the request's inputs, under their own names
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            if (!cal.containsKey(input.getKey())) {
                cal.put(input.getKey(), input.getValue());
            }
        }
        return cal;
    }

    /** One coil group: its powers, efficiencies, impedances and one row per voltage. */
    private static Map<String, Object> group(double d1, long l1, double d2, double g, double rise, double f,
                                             double h0, double b2, double b3, double u) {
        Map<String, Object> group = new LinkedHashMap<>();
        double d = d1 + b3;
        double p1 = g * rise * 0.00018;
        double p2 = p1 * 0.1;
        double p3 = p1 * 0.3 * d / d2;
        double p = p1 + p2 + p3;
        double u0 = Math.sqrt(p * 10);
        double r3 = 1e-4 * d2 / d;
        double x3 = r3 * 1.2;
        double r0 = r3 * 0.3;
        double x6 = x3 * 2;
        double r1 = r3 + r0;
        double x1 = x3 + x6;
        group.put("i1", Math.round(p * 1000 / u0));
        group.put("l1", l1);
        group.put("d1", round(d1));
        group.put("d", round(d));
        group.put("g1", round(Math.PI * d * l1 * h0 * b2 * 8.9e-3));
        group.put("y", round(p1 / p));
        group.put("y1", round((p1 + p2) / p));
        group.put("y2", round(p1 / (p1 + p2)));
        group.put("q1", round(x1 == 0 ? 0 : r1 / Math.sqrt(r1 * r1 + x1 * x1)));
        group.put("p", round(p));
        group.put("p2", round(p2));
        group.put("p3", round(p3));
        group.put("p1", round(p1));
        group.put("p4", round(p * 0.05));
        group.put("p5", round(p * 0.02));
        group.put("u0", round(u0));
        group.put("iII", round(p * 1000 / u0));
        group.put("r0", r0);
        group.put("r1", r1);
        group.put("r3", r3);
        group.put("x1", x1);
        group.put("x3", x3);
        group.put("x6", x6);
        group.put("z1", Math.sqrt(r1 * r1 + x1 * x1));
        group.put("c5", round(0.5 + d2 / 100));
        group.put("p0", p * 0.01);
        group.put("u2", round(u0 * 0.9));
        group.put("r7", r1 * 1.1);
        group.put("x7", x1 * 1.1);
        group.put("r8", r3 * 0.8);
        group.put("x8", x3 * 0.8);
        List<Map<String, Object>> voltages = new ArrayList<>();
        for (double volts : new double[]{u, u * 1.5, u * 2}) {
            Map<String, Object> row = new LinkedHashMap<>();
            double w = round(volts / u0);
            double i = round(p * 1000 / volts);
            double h = round(l1 * 10 / w);
            double c = round(p * 1e9 / (2 * Math.PI * f * volts * volts));
            row.put("u", Math.round(volts));
            row.put("w", w);
            row.put("i", i);
            row.put("h", h);
            row.put("z", round(volts / i));
            row.put("j", round(i / (h * b2 * 10)));
            row.put("c", c);
            row.put("c1", round(c * 0.9));
            row.put("c2", round(c * 0.85));
            row.put("ax", "RFM" + Math.round(volts));
            row.put("v", (double) Math.max(1, Math.round(c / 100)));
            voltages.add(row);
        }
        group.put("voltageDatas", voltages);
        return group;
    }

    private static double in(Map<String, String> inputs, String name, double otherwise) {
        String value = inputs.get(name);
        return value == null ? otherwise : Double.parseDouble(value);
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }
}
