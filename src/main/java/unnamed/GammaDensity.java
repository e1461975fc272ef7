package unnamed;

// Gamma density with supplied/default scale and shape.
public final class GammaDensity implements Distribution {
    public boolean useParamScale = true;
    public double scale = 1.0;
    public double shape = 1.0;

    // PDF: gamma density with given scale/shape.
    public final double evaluate(double[] parValues, double[] parPoint) {
        double multiplier = scale;
        // While useParamScale is true, parValues[1] replaces scale as the multiplier, so parValues
        // needs at least two entries.
        if (useParamScale) {
            multiplier = parValues[1];
        }
        double logDensity = shape * MathUtils.log(parValues[0]) + (shape - 1.0)
                * MathUtils.log(parPoint[0]) - parPoint[0] * parValues[0] - MathUtils.logGamma(shape);
        return multiplier * MathUtils.exp(logDensity);
    }
}
