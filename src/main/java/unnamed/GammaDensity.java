package unnamed;

// One-off: gamma density with supplied/default scale and shape.
public final class GammaDensity implements Distribution {
    public boolean useParamScale = true;
    public double scale = 1.0;
    public double shape = 1.0;

    // PDF: gamma density with given scale/shape.
    public final double evaluate(double[] parValues, double[] parParams) {
        double d1 = scale;
        // While useParamScale is true, parValues[1] replaces scale as the multiplier, so parValues
        // needs at least two entries.
        if (useParamScale) {
            d1 = parValues[1];
        }
        double d2 = shape * MathUtils.log(parValues[0]) + (shape - 1.0)
                * MathUtils.log(parParams[0]) - parParams[0] * parValues[0] - MathUtils.logGamma(shape);
        return d1 * MathUtils.exp(d2);
    }
}
