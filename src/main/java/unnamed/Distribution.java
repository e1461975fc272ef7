package unnamed;

// One-off: a model function of fitted values at a point (GammaDensity is one).
public interface Distribution {
    // Value of the model with parameters parValues at the point parParams.
    double evaluate(double[] parValues, double[] parParams);
}
