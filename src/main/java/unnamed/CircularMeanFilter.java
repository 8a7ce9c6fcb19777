package unnamed;

/**
 * Class implementing a running circular mean filter.
 */

public class CircularMeanFilter {

    private int size;
    private double[] samples;
    private int index;
    private boolean filled;
    /**
     * getMean returns NaN until the first sample is added.
     */
    private double mean = Double.NaN;

    /**
     * Creates a new instance of this class, with the given number of samples.
     */
    public CircularMeanFilter(int desiredSamples) {
        size = desiredSamples;
        index = 0;
        samples = new double[desiredSamples];
    }

    /**
     * Adds a value to the filter.
     *
     * @param value value to add (radians,  in the range +/-PI)
     */
    public void addSample(double value) {
        samples[index] = value;
        // After the last slot the index wraps to 0 and the buffer counts as full, so the oldest
        // sample is overwritten next.
        if (index == size - 1) {
            index = 0;
            filled = true;
        } else {
            index++;
        }
        recomputeMean();
    }

    /**
     * Returns the result of the filter.
     *
     * @return filtered value (radians, in the range +/-PI)
     */
    public double getMean() {
        return mean;
    }

    /**
     * Angles are averaged through their sines and cosines so values either side of +/-PI don't
     * cancel: 3.1 and -3.1 average near PI, not 0.
     */
    private void recomputeMean() {
        int count = size;
        if (!filled) {
            count = index;
        }
        if (count == 1) {
            mean = samples[0];
        } else {
            double sumSin = 0.0;
            double sumCos = 0.0;
            for (int i = 0; i < count; i++) {
                sumSin += Math.sin(samples[i]);
                sumCos += Math.cos(samples[i]);
            }
            mean = Math.atan2(sumSin, sumCos);
        }
    }

}
