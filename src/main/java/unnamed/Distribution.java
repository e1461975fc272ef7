package unnamed;

// A model function of fitted values at a point (GammaDensity is one).
public interface Distribution {
    // Value of the model with parameters parValues at the point parPoint.
    double evaluate(double[] parValues, double[] parPoint);
}
