package analytics.sensor.util;

/**
 * Three values held together, like android.util.Pair for two.
 */
public final class Triple<A, B, C> {
    /**
     * The fields are final, but the objects they refer to are stored as given.
     */
    public final A first;
    public final B second;
    public final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
