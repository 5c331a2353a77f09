/*
 * Immutable record of one motion sample: three x/y/z triples, a timestamp and an integer event
 * type, all set once in the constructor.
 */
package analytics.sensor;

final class MotionEvent {
    final float firstX;
    final float firstY;
    final float firstZ;
    final float secondX;
    final float secondY;
    final float secondZ;
    final float thirdX;
    final float thirdY;
    final float thirdZ;
    final long timestamp;
    final int eventType;

    MotionEvent(float firstArgX, float firstArgY, float firstArgZ,
        float secondArgX, float secondArgY, float secondArgZ,
        float thirdArgX, float thirdArgY, float thirdArgZ,
        long timestampArg, int eventTypeArg) {

        this.firstX = firstArgX;
        this.firstY = firstArgY;
        this.firstZ = firstArgZ;
        this.secondX = secondArgX;
        this.secondY = secondArgY;
        this.secondZ = secondArgZ;
        // Only the third triple is multiplied by 100 here, so an input of 0.25 is stored as 25.0,
        // and later deltas and logs see the scaled value.
        this.thirdX = 100.0F * thirdArgX;
        this.thirdY = 100.0F * thirdArgY;
        this.thirdZ = 100.0F * thirdArgZ;
        this.timestamp = timestampArg;
        this.eventType = eventTypeArg;
    }
}
