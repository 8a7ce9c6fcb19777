package unnamed;

public class LowPassFilter {
    /**
     * for tuning, 0 <= alpha <= 1. 0 : completely filtered out, 1 : input = output.
     */
    public static float smoothingFactor = 0.1f;

    /**
     * do lowPass filter with the default smoothing factor
     */
    public static float[] lowPass(float[] input, float[] output) {
        return lowPassWithFactor(input, output, smoothingFactor);
    }

    /**
     * do lowPass filter
     *
     * @param alpha  alpha between input and output, 0 : output, 1 : input
     */
    public static float[] lowPassWithFactor(float[] input, float[] output, float alpha) {
        // Both checks run before any write, so on bad input the exception leaves output unchanged.
        if (input == null || output == null)
            throw new NullPointerException("input and prev float arrays must be non-NULL");
        if (input.length != output.length)
            throw new IllegalArgumentException("input and prev must be the same length");

        for (int i = 0; i < input.length; i++) {
            // Moves each output value the alpha fraction of the way toward input, in place. With
            // alpha 0.1, an output of 0 and an input of 10 give 1.0, then 1.9.
            output[i] += alpha * (input[i] - output[i]);
        }
        return output;
    }
}
